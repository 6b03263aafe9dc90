/*
 * Walks the whole external storage tree recursively on the UI thread during onCreate. It fills two
 * parallel lists, files and display names, kept at the same index so a tapped row maps straight
 * back to its file. The chosen path goes back through setResult just before finish, for the
 * caller's onActivityResult.
 */
package com.lorberen.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.TordeRen.DJMusic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Audio picker. It lists the .mp3 and .wav files under shared storage, sub-folders included, and
 * returns the chosen one's absolute path in the extra "Path".
 */
public class ManagerAudioActivity extends Activity {
	private final List<File> songs = new ArrayList<File>();
	private final List<String> songNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_file_layout);
		findSongs(Environment.getExternalStorageDirectory());

		ListView lvListSong = findViewById(R.id.lvListSong);
		lvListSong.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, songNames));
		lvListSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes songs directly, because the adapter shows songNames,
				// which was filled in the same order.
				setResult(RESULT_OK, new Intent().putExtra("Path", songs.get(position).getAbsolutePath()));
				finish();
			}
		});
		if (songs.isEmpty()) {
			Toast.makeText(this, R.string.empty_directory, Toast.LENGTH_LONG).show();
		}
	}

	private void findSongs(File directory) {
		File[] files = directory.listFiles();
		// listFiles gives null for a folder that cannot be read, which just ends that branch of
		// the walk.
		if (files == null) return;
		// Sorting by path gives a stable order within each folder; sub-folders are searched at
		// their place in that order.
		Arrays.sort(files);
		for (File file : files) {
			// Lower-casing with a fixed locale makes names such as .MP3 or .Wav match too. The
			// list still shows the name as stored.
			String name = file.getName().toLowerCase(Locale.US);
			if (file.isDirectory()) {
				findSongs(file);
			} else if (name.endsWith(".mp3") || name.endsWith(".wav")) {
				songs.add(file);
				songNames.add(file.getName());
			}
		}
	}
}
