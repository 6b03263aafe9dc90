/*
 * Helpers for the player tests: one writes a short WAV file to disk, and the other pumps the main
 * looper until background work shows its result.
 */
package com.TordeRen.DJMusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

/** Audio that the tests make, and waiting for the player's background work. */
public class TestAudio {
	public static final int RATE = 8000;

	/** Writes a mono 16-bit PCM WAV of a sine at half scale. */
	public static File sineWav(File file, double hz, double seconds) throws IOException {
		// With RATE at 8000, 0.5 seconds gives 4000 frames, which is 8000 data bytes after the
		// 44-byte header.
		int frames = (int) (RATE * seconds);
		ByteBuffer b = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
		// Writes the 44-byte WAV header. The RIFF size is the file length minus 8, format tag 1
		// means PCM, and for one 16-bit channel the byte rate is RATE*2 and the block align is 2.
		b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(frames * 2);
		// 16384 is half of the 16-bit full scale, so samples stay within plus or minus 16384 and
		// never overflow the short.
		for (int i = 0; i < frames; i++) b.putShort((short) (16384 * Math.sin(2 * Math.PI * hz * i / RATE)));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The deadline is checked before each sleep, so the loop fails after about ten seconds
			// instead of hanging. idle() then runs whatever the background work posted to the main
			// thread.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
