/*
 * Screen that loads one audio file and plays it through a SoundController, with seek bars and
 * toggles for tempo, pitch, key, volume, reverse and loop. The open button starts
 * ManagerAudioActivity for a result, and onActivityResult keeps the returned path. onResume then
 * posts initSound, which shows a progress dialog and hands the file to the controller. The writer
 * listener updates the dialog's percentage and closes it when writing ends. The sound listener
 * moves the position bar, read as thousandths of the track, and checkAudioLoaded keeps the play
 * button and position bar in step with the controller's loaded and playing state.
 */
package com.TordeRen.DJMusic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorberen.core.AppicationContants;
import com.lorberen.core.SoundController;
import com.lorberen.core.activity.ManagerAudioActivity;
import com.lorberen.visualizer.VisualizerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.InterstitialAd;

import java.io.File;

public class MainActivity extends Activity {
	private TextView tvTempo, tvPitch, tvKey, tvSongName;
	public SeekBar sbTempo, sbPitch, sbKey, sbSongProcess;
	private VisualizerView visualizerView, visualizerReverseView;
	private ToggleButton tgReverse, tgRepeat;
	private CToggle playAudio;
	private ImageButton openAudio;
	VerticalSeekBar volumebar;
	private SoundController mSoundController;
	private String mPath, mFileName;
	
	private ProgressDialog prcDialog;
	/**
	 * isLoadingFile is set by onActivityResult and cleared by onResume when it starts the load.
	 * isLoadedAudio is cleared when the progress dialog opens and set after a successful write.
	 */
	private Boolean isLoadingFile = false, isLoadedAudio = false;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The interstitial is shown only while adverts have not been removed.
		if (!AppicationContants.RemoveAdvertisements) {
			InterstitialAd.display(this);
		}
		setContentView(R.layout.main_view);

		tvTempo = findViewById(R.id.tvTempo);
		tvPitch = findViewById(R.id.tvPitch);
		tvKey = findViewById(R.id.tvKey);
		tvSongName = findViewById(R.id.tvSongName);
		handler = new Handler();
		sbSongProcess = findViewById(R.id.sbSongProcess);
		sbSongProcess.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, setUpdateProcess(false) is sent before the drag. On release, the bar's
				// thousandths become a fraction, so 250 seeks to 0.25. Returning false for other
				// events leaves the drag itself to the SeekBar.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSoundController.setUpdateProcess(false);
				}
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSoundController.seekTo(sbSongProcess.getProgress() / 1000.0f, true);
					result = true;
				}
				return result;

			}
		});
		
		mSoundController = new SoundController();
		mSoundController.setWriterListener(new SoundController.IAsyncSoundListener() {

			@Override
			public void onTrackEnd(int id) {

			}

			@Override
			public void onProgressChanged(int id, double dProgress, long millis, boolean isPlaying) {
				// Pads the percentage to a fixed width: 0.07 gives "7" and then "  7%", 0.42 gives
				// " 42%", and 1.0 gives "100%".
				String process = Integer.toString((int) (dProgress * 100));
				if (process.length() == 1) {
					process = "  " + process + "%";
				} else if (process.length() == 2) {
					process = " " + process + "%";
				} else
					process += "%";
				prcDialog.setMessage("Please Wait - Loading " + process);
			}

			@Override
			public void onFinishWriting(boolean isSuccessFul) {
				// The flag is cleared before closeProcessDiaglog, which dismisses the dialog and
				// resyncs the controls.
				isLoadingFile = false;
				closeProcessDiaglog();
				if (isSuccessFul) {
					Toast.makeText(getApplicationContext(), "Successfull", Toast.LENGTH_SHORT).show();
					isLoadedAudio = true;
					tvSongName.setText(mFileName);
				} else {
					Toast.makeText(getApplicationContext(), "Cannot load audio file", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onExceptionThrown(String message) {

			}
		});
		
		mSoundController.setSoundListener(new SoundController.IAsyncSoundListener() {

			@Override
			public void onTrackEnd(int id) {
				// When the track ends and loop is off, the bar goes back to where playback starts:
				// 1000 in reverse, because reverse play runs from the end to the start.
				if (!mSoundController.isLoop()) {
					if (mSoundController.isReverse())
						sbSongProcess.setProgress(1000);
					else
						sbSongProcess.setProgress(0);
				}
				checkAudioLoaded();

			}

			@Override
			public void onProgressChanged(int id, double dProgress, long millis, boolean isPlaying) {
				if (isPlaying) {
					// Reverse mirrors the bar, so progress 0.3 gives 700 in reverse and 300
					// forward. When isPlaying is false the bar is left alone.
					if (mSoundController.isReverse())
						sbSongProcess.setProgress(1000 - (int) (dProgress * 1000));
					else
						sbSongProcess.setProgress((int) (dProgress * 1000));
				}
			}

			@Override
			public void onFinishWriting(boolean isSuccessFul) {

			}

			@Override
			public void onExceptionThrown(String message) {

			}
		});

		visualizerView = findViewById(R.id.visualizerView);
		visualizerReverseView = findViewById(R.id.visualizerReverseView);

		volumebar = findViewById(R.id.sbVolume);

		final VerticalRatingBar left = findViewById(R.id.rbLeftLed), right = findViewById(R.id.rbRightLed);
		volumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Scales the volume onto the LED bars. Progress 50 of max 100 with an LED max of
				// 10 gives 5. The double cast keeps the division from truncating to 0.
				int ledProgress = (int) (((double) progress / seekBar.getMax()) * left.getMax());
				left.setProgress(ledProgress);
				right.setProgress(ledProgress);
				mSoundController.setVolume(progress);
			}
		});

		openAudio = findViewById(R.id.ibtOpen);
		openAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When audio is loaded, it is paused and the play toggle is unchecked before the
				// picker opens.
				if (mSoundController.isLoadedAudio()) {
					mSoundController.pause();
					playAudio.setEnabled(true);
					playAudio.setChecked(false);
				}
				Intent i = new Intent(MainActivity.this, ManagerAudioActivity.class);
				// The request code must match the check in onActivityResult.
				startActivityForResult(i, AppicationContants.OPEN_FILE_REQUEST);
			}
		});
		playAudio = findViewById(R.id.ibtPlay);
		playAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sbTempo, sbPitch, sbKey, tgReverse and tgRepeat are looked up further down in
				// onCreate. This listener reads those fields only when clicked, after onCreate has
				// finished. Right after start, updateAll sends every current control value to the
				// controller.
				sbSongProcess.setEnabled(true);
				if (mSoundController.isPlaying()) {
					mSoundController.pause();
				} else {
					mSoundController.start();
					mSoundController.updateAll(sbTempo.getProgress(), sbPitch.getProgress(), sbKey.getProgress(), volumebar.getProgress(), sbSongProcess.getProgress(), tgReverse.isChecked(), tgRepeat.isChecked());
				}
			}
		});

		sbTempo = findViewById(R.id.sbTempo);
		sbTempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label shows the value read back from the controller after the set, not the
				// raw bar progress.
				mSoundController.setTempo(progress);
				tvTempo.setText(mSoundController.getTempo() + "%");
			}
		});

		sbPitch = findViewById(R.id.sbPitch);
		sbPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// As with tempo, the label text comes from the controller after setPicth.
				mSoundController.setPicth(progress);
				tvPitch.setText(mSoundController.getPitch());
			}
		});

		sbKey = findViewById(R.id.sbKey);
		sbKey.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mSoundController.setKey(progress);
				tvKey.setText(mSoundController.getKey());
			}
		});

		tgReverse = findViewById(R.id.tgReverse);
		tgReverse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// After the direction changes, the same bar fraction is sought again so it is read
				// in the new direction. If audio is loaded but stopped, the bar then jumps to that
				// direction's start.
				mSoundController.setReverse(isChecked);
				mSoundController.seekTo(sbSongProcess.getProgress() / 1000.0f, true);
				if (isChecked) {
					visualizerReverseView.setVisibility(View.VISIBLE);
					visualizerView.setVisibility(View.GONE);
					if (mSoundController.isLoadedAudio() && !mSoundController.isPlaying()) sbSongProcess.setProgress(1000);
				} else {
					visualizerReverseView.setVisibility(View.GONE);
					visualizerView.setVisibility(View.VISIBLE);
					if (mSoundController.isLoadedAudio() && !mSoundController.isPlaying()) sbSongProcess.setProgress(0);
				}
			}
		});

		tgRepeat = findViewById(R.id.tgRepeat);
		tgRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// onTrackEnd reads this loop state to decide whether to reset the position bar.
				mSoundController.setLoop(isChecked);
			}
		});
		ImageView ibtBack = findViewById(R.id.ibtBack);
		ibtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void initSound(String path) {
		File audioFile = new File(path);
		if (audioFile.exists()) {
			mFileName = audioFile.getName();
			// Drops exactly four characters, which matches a dot and a three-letter extension, so
			// "song.mp3" becomes "song".
			mFileName = mFileName.substring(0, mFileName.length() - 4);
			// The dialog stays up until the writer listener's onFinishWriting closes it, or until
			// the catch below does.
			showProcessDialog();
			try {
				mSoundController.loadAudio(audioFile.getAbsolutePath());
				mSoundController.loadVisualizer(visualizerView, false);
				mSoundController.loadVisualizer(visualizerReverseView, true);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Cannot load audio file", Toast.LENGTH_SHORT).show();
				closeProcessDiaglog();
			}
		} else {
			Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_SHORT).show();
		}
	}

	void showProcessDialog() {
		isLoadedAudio = false;
		// A new dialog is made on every load. Because it cannot be cancelled, it stays until
		// closed in code.
		prcDialog = new ProgressDialog(MainActivity.this);
		prcDialog.setMessage("Please Wait - Loading Audio");
		prcDialog.setCancelable(false);
		prcDialog.show();
	}

	void closeProcessDiaglog() {
		if (prcDialog.isShowing()) prcDialog.dismiss();
		checkAudioLoaded();
	}

	public void checkAudioLoaded() {
		// The position bar is enabled only while playing. The play toggle is enabled only when
		// audio is loaded, and its checked state mirrors isPlaying.
		sbSongProcess.setEnabled(mSoundController.isPlaying());
		if (mSoundController.isLoadedAudio()) {
			playAudio.setEnabled(true);
			playAudio.setChecked(mSoundController.isPlaying());
		} else {
			playAudio.setEnabled(false);
			playAudio.setChecked(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the picker is kept. The load itself waits for onResume, which
		// runs after this callback.
		if (requestCode == AppicationContants.OPEN_FILE_REQUEST && resultCode == RESULT_OK) {
			mPath = data.getStringExtra("Path");
			isLoadingFile = true;
		}
	}

	protected void onResume() {
		super.onResume();
		checkAudioLoaded();

		if (isLoadingFile) {
			// The flag is cleared as the load is taken, so a failed load is not retried on every resume.
			isLoadingFile = false;
			// initSound runs on a later pass of the main looper, after onResume has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					initSound(mPath);
				}
			});
		}
		// The banner is loaded and shown on each resume unless adverts have been removed, in which
		// case it is hidden.
		AdView mAdView = findViewById(R.id.adMob);
		if (!AppicationContants.RemoveAdvertisements) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			mAdView.setVisibility(View.VISIBLE);
		} else {
			mAdView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the controller when the screen is destroyed.
		mSoundController.stop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
