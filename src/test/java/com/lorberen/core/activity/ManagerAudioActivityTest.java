/*
 * Tests the audio picker as the player uses it. The player's open button starts the picker for
 * OPEN_FILE_REQUEST, the picker is built from that intent, and its result is handed back to the
 * player by hand. Files are written into the external storage directory first. The tests check
 * which files are listed, that a tapped song reaches the player by its path and name, and that
 * empty storage cancels without loading anything.
 */
package com.lorberen.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.TordeRen.DJMusic.MainActivity;
import com.TordeRen.DJMusic.R;
import com.TordeRen.DJMusic.TestAudio;
import com.lorberen.core.AppicationContants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ManagerAudioActivityTest {
	/**
	 * The picker scans this directory when it is set up, as the empty-storage toast right after
	 * setup shows, so each test writes its files here before calling openPicker.
	 */
	private final File storage = Environment.getExternalStorageDirectory();
	private ActivityController<MainActivity> player;
	private ShadowActivity.IntentForResult request;

	/** Opens the picker from the player's open button, as a user does. */
	private ManagerAudioActivity openPicker() {
		player = Robolectric.buildActivity(MainActivity.class).setup();
		player.get().findViewById(R.id.ibtOpen).performClick();
		// Kept so that returnToPlayer can answer with the same intent and request code.
		request = shadowOf(player.get()).getNextStartedActivityForResult();
		assertEquals(AppicationContants.OPEN_FILE_REQUEST, request.requestCode);
		return Robolectric.buildActivity(ManagerAudioActivity.class, request.intent).setup().get();
	}

	/** Hands the picker's result back to the player, which then resumes. */
	private void returnToPlayer(ManagerAudioActivity picker) {
		assertTrue(picker.isFinishing());
		// Android delivers a result before the caller resumes, so the player is paused first and
		// resumed after, and code in onResume sees the new result.
		player.pause();
		shadowOf(player.get()).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		player.resume();
	}

	@Test
	public void listsAudioFilesInSubFolders() throws Exception {
		TestAudio.sineWav(new File(storage, "Music/House/beat.wav"), 440, 0.2);
		TestAudio.sineWav(new File(storage, "song.mp3"), 440, 0.2);
		new FileWriter(new File(storage, "notes.txt")).append("not audio").close();
		ListView list = openPicker().findViewById(R.id.lvListSong);
		// The .txt file is left out and the WAV in Music/House is found, so the scan enters
		// sub-folders and filters files. The .mp3 holds WAV data, which shows that the filter goes
		// by file name, not by content.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("beat.wav", list.getAdapter().getItem(0));
		assertEquals("song.mp3", list.getAdapter().getItem(1));
	}

	@Test
	public void tappedSongLoadsInPlayer() throws Exception {
		File song = TestAudio.sineWav(new File(storage, "Music/groove.wav"), 440, 0.5);
		ManagerAudioActivity picker = openPicker();
		shadowOf((ListView) picker.findViewById(R.id.lvListSong)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker returns the song's absolute path under the extra "Path".
		assertEquals(song.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("Path"));

		returnToPlayer(picker);
		TextView name = player.get().findViewById(R.id.tvSongName);
		// The song loads in the background, so the main looper is pumped until the title shows the
		// file name without its extension.
		TestAudio.waitFor(() -> name.getText().toString().equals("groove"));
		assertTrue(player.get().findViewById(R.id.ibtPlay).isEnabled());
	}

	@Test
	public void emptyStorageSaysSoAndBackLoadsNothing() throws Exception {
		ManagerAudioActivity picker = openPicker();
		assertEquals(picker.getString(R.string.empty_directory), ShadowToast.getTextOfLatestToast());
		picker.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

		returnToPlayer(picker);
		// A cancelled result must leave the title empty and keep play disabled.
		assertEquals("", ((TextView) player.get().findViewById(R.id.tvSongName)).getText().toString());
		assertFalse(player.get().findViewById(R.id.ibtPlay).isEnabled());
	}
}
