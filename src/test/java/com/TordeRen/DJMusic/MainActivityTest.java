/*
 * Drives MainActivity end to end under Robolectric. Each test writes a generated WAV or the
 * bundled MP3 into the cache folder, loads it through initSound, presses the play toggle and
 * inspects the PCM that reached the shadow AudioTrack. The listener set up in setUp appends every
 * written chunk to one byte stream and can sleep per chunk, slowing playback so a test can seek or
 * pause mid-song. The helpers measure length in samples, peak level and frequency from zero
 * crossings.
 */
package com.TordeRen.DJMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorberen.core.AppicationContants;
import com.lorberen.visualizer.VisualizerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The play thread appends to this while test code reads it, so every access locks on it.
	 */
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();
	/** Milliseconds each written chunk takes, so that a test can act while a song plays. */
	private volatile int chunkMillis;
	private MainActivity player;
	private CToggle play;
	private File dir;

	@Before
	public void setUp() {
		// The flag is static, so each test starts with ads enabled whatever an earlier test set.
		AppicationContants.RemoveAdvertisements = false;
		// Runs on the play thread for every AudioTrack write. Sleeping there makes each hop last
		// chunkMillis, which is 0 unless a test sets it.
		ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
			synchronized (written) {
				written.write(bytes, 0, bytes.length);
			}
			try {
				Thread.sleep(chunkMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		player = Robolectric.buildActivity(MainActivity.class).setup().get();
		play = player.findViewById(R.id.ibtPlay);
		dir = player.getCacheDir();
	}

	private void load(File file) throws Exception {
		player.initSound(file.getAbsolutePath());
		// The play button enables only when loading has finished, so waiting for it waits for
		// decoding.
		TestAudio.waitFor(() -> play.isEnabled());
	}

	/** A sine whose first half is at a tenth of the level of its second half. */
	private File stepWav() throws Exception {
		File file = TestAudio.sineWav(new File(dir, "step.wav"), 440, 2);
		byte[] b = java.nio.file.Files.readAllBytes(file.toPath());
		ByteBuffer pcm = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// The WAV header is taken as 44 bytes. (b.length - 44) / 4 * 2 is half the data rounded to
		// whole samples, so only the first half is divided by ten.
		for (int i = 44; i < 44 + (b.length - 44) / 4 * 2; i += 2) pcm.putShort(i, (short) (pcm.getShort(i) / 10));
		java.nio.file.Files.write(file.toPath(), b);
		return file;
	}

	/**
	 * Returns everything written so far as little-endian 16-bit samples.
	 */
	private short[] samples() {
		byte[] b;
		synchronized (written) {
			b = written.toByteArray();
		}
		short[] s = new short[b.length / 2];
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** Presses play and waits until the song ends; returns what was written. */
	private short[] playToEnd() throws Exception {
		// The toggle becomes checked on press and unchecks itself when the track ends, which is
		// the signal waited for.
		play.performClick();
		assertTrue(play.isChecked());
		TestAudio.waitFor(() -> !play.isChecked());
		return samples();
	}

	private static int peak(short[] s, int from, int to) {
		int max = 0;
		for (int i = from; i < to; i++) max = Math.max(max, Math.abs(s[i]));
		return max;
	}

	/** Frequency from the zero crossings, leaving out the first and last chunk. */
	private static double hertz(short[] s, int rate) {
		int crossings = 0;
		for (int i = 1025; i < s.length - 1024; i++) if ((s[i - 1] < 0) != (s[i] < 0)) crossings++;
		return crossings / 2.0 * rate / (s.length - 2048);
	}

	@Test
	public void loadShowsProgressThenSong() throws Exception {
		player.initSound(TestAudio.sineWav(new File(dir, "tone.wav"), 440, 1).getAbsolutePath());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TestAudio.waitFor(() -> play.isEnabled());
		assertEquals("Please Wait - Loading 100%", shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.isShowing());
		assertEquals("Successfull", ShadowToast.getTextOfLatestToast());
		// The title shown is the file name without its extension.
		assertEquals("tone", ((TextView) player.findViewById(R.id.tvSongName)).getText().toString());
	}

	@Test
	public void mp3DecodesAndPlays() throws Exception {
		File mp3 = new File(dir, "sine.mp3");
		// The controller reads from a path, so the resource is copied out to a file first.
		try (InputStream in = getClass().getResourceAsStream("/sine.mp3"); FileOutputStream out = new FileOutputStream(mp3)) {
			in.transferTo(out);
		}
		load(mp3);
		short[] s = playToEnd();
		// One second of a 440 Hz sine at 22050 Hz, with the encoder's padding.
		assertTrue(s.length >= 22050 && s.length < 22050 + 4 * 1152);
		assertEquals(440, hertz(s, 22050), 10);
	}

	@Test
	public void missingFileIsNotFound() {
		// The missing file is reported before any load thread runs, since the toast is checked
		// without waiting.
		player.initSound(new File(dir, "gone.wav").getAbsolutePath());
		assertEquals("File not found", ShadowToast.getTextOfLatestToast());
		assertFalse(play.isEnabled());
	}

	@Test
	public void fileThatIsNoAudioCannotLoad() throws Exception {
		File text = new File(dir, "notes.mp3");
		// A text file named .mp3 fails only in the decoder, so its toast arrives later and must be
		// waited for.
		java.nio.file.Files.write(text.toPath(), "these are not frames of audio".getBytes());
		player.initSound(text.getAbsolutePath());
		TestAudio.waitFor(() -> "Cannot load audio file".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(play.isEnabled());
	}

	@Test
	public void playWritesAudioAndPauseStops() throws Exception {
		load(TestAudio.sineWav(new File(dir, "long.wav"), 440, 8));
		// At 10 ms per chunk, the 8 s song is still playing when the pause lands.
		chunkMillis = 10;
		play.performClick();
		// The bar has 1000 steps, so more than 100 means over a tenth has played.
		TestAudio.waitFor(() -> player.sbSongProcess.getProgress() > 100);
		play.performClick();
		assertFalse(play.isChecked());
		int length = samples().length;
		assertTrue(length > 0);
		Thread.sleep(50);
		assertEquals(length, samples().length);
	}

	@Test
	public void seekPlaysOnFromTheBar() throws Exception {
		load(stepWav());
		chunkMillis = 20;
		play.performClick();
		TestAudio.waitFor(() -> samples().length > 0);
		long now = SystemClock.uptimeMillis();
		// The seek is made as a user drag would make it: ACTION_DOWN, a progress change to 750
		// thousandths, then ACTION_UP.
		player.sbSongProcess.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		player.sbSongProcess.setProgress(750);
		player.sbSongProcess.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		int seekedAt = samples().length;
		TestAudio.waitFor(() -> !play.isChecked());
		short[] s = samples();
		// A quarter of the song, from the loud half, is left after the seek.
		assertEquals(4000, s.length - seekedAt, 3 * 1024);
		// Leaving out the grain that straddles the seek, the rest must come from the loud half.
		assertTrue(peak(s, seekedAt + 2048, s.length - 1024) > 15000);
	}

	/** Moves a bar, then checks its label and how long and at what pitch a 2 s, 440 Hz sine plays. */
	private void playWith(SeekBar bar, int progress, int label, String text, double frames, double hz) throws Exception {
		load(TestAudio.sineWav(new File(dir, "tone.wav"), 440, 2));
		bar.setProgress(progress);
		assertEquals(text, ((TextView) player.findViewById(label)).getText().toString());
		short[] s = playToEnd();
		assertEquals(frames, s.length, 1024);
		assertEquals(hz, hertz(s, TestAudio.RATE), hz * 0.04);
	}

	@Test
	public void tempoChangesLengthNotPitch() throws Exception {
		// At the top of the tempo bar, 150% plays the 16 000 frames in about 10 667 samples and
		// stays at 440 Hz.
		playWith(player.sbTempo, 100, R.id.tvTempo, "150%", 16000 / 1.5, 440);
	}

	@Test
	public void pitchChangesLengthAndPitch() throws Exception {
		// Pitch +50% shortens the output the same way and raises 440 Hz to 660 Hz.
		playWith(player.sbPitch, 100, R.id.tvPitch, "+50%", 16000 / 1.5, 660);
	}

	@Test
	public void keyChangesPitchNotLength() throws Exception {
		// Key +12 is one octave: 880 Hz over the full 16 000 frames.
		playWith(player.sbKey, 24, R.id.tvKey, "+12", 16000, 880);
	}

	@Test
	public void volumeScalesLevelAndLightsLeds() throws Exception {
		load(TestAudio.sineWav(new File(dir, "tone.wav"), 440, 1));
		player.volumebar.setProgress(50);
		// Half volume lights 5 LEDs on each side. The tone peaks near half of full scale, so at
		// 50% its peak is near 8192.
		assertEquals(5, ((RatingBar) player.findViewById(R.id.rbLeftLed)).getProgress());
		assertEquals(5, ((RatingBar) player.findViewById(R.id.rbRightLed)).getProgress());
		short[] s = playToEnd();
		assertEquals(8192, peak(s, 0, s.length), 300);
	}

	@Test
	public void reversePlaysBackwardsAndSwapsVisualizers() throws Exception {
		load(stepWav());
		// Turning reverse on moves the bar to 1000, the end of the file, where backward play
		// begins, and swaps the visualizers shown.
		player.findViewById(R.id.tgReverse).performClick();
		assertEquals(1000, player.sbSongProcess.getProgress());
		assertEquals(View.VISIBLE, player.findViewById(R.id.visualizerReverseView).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.visualizerView).getVisibility());
		short[] s = playToEnd();
		int half = s.length / 2;
		// Backwards, the loud second half of stepWav plays first and the quiet first half plays
		// last.
		assertTrue(peak(s, 1024, half - 1024) > 15000);
		assertTrue(peak(s, half + 1024, s.length) < 2000);
		// A reverse run that reaches the file start leaves the bar at 1000 again, ready for the
		// next reverse start.
		assertEquals(1000, player.sbSongProcess.getProgress());
	}

	@Test
	public void repeatLoopsElseTheEndStops() throws Exception {
		load(TestAudio.sineWav(new File(dir, "tone.wav"), 440, 0.5));
		short[] once = playToEnd();
		// Without repeat, playback stops at the end and the bar goes back to 0.
		assertEquals(0, player.sbSongProcess.getProgress());
		written.reset();
		player.findViewById(R.id.tgRepeat).performClick();
		play.performClick();
		// More than three song lengths written while the toggle stays checked shows the song
		// wrapped around. The last click pauses it, so the thread does not outlive the test.
		TestAudio.waitFor(() -> samples().length > 3 * once.length);
		assertTrue(play.isChecked());
		play.performClick();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void visualizerDrawsWhatPlays() throws Exception {
		VisualizerView view = player.findViewById(R.id.visualizerView);
		Bitmap before = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(before));
		load(TestAudio.sineWav(new File(dir, "tone.wav"), 440, 1));
		playToEnd();
		Bitmap after = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(after));
		// Before any audio arrives, the view draws nothing, so no row has a pixel set.
		assertEquals(0, drawnRows(before));
		// A half-scale sine reaches about a quarter of the height above and below the middle.
		assertTrue(drawnRows(after) > view.getHeight() / 3);
	}

	/**
	 * Counts the rows holding at least one non-transparent pixel, which measures the line's
	 * vertical extent.
	 */
	private static int drawnRows(Bitmap bitmap) {
		int rows = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) != 0) {
					rows++;
					break;
				}
			}
		}
		return rows;
	}

	@Test
	public void backLeavesPlayer() {
		// Pressing the back button finishes the activity.
		player.findViewById(R.id.ibtBack).performClick();
		assertTrue(player.isFinishing());
	}
}
