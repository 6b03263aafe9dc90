/*
 * Work is split across two threads. The load thread decodes the file, then publishes the samples,
 * channel count, rate and frame count through volatile fields before it sets mLoaded. The play
 * thread snapshots those fields once. On every pass it shifts an accumulator by one hop,
 * overlap-adds a new grain read at mPos, writes the finished hop to the AudioTrack and advances
 * mPos. The setters only store volatile values, and the loop rereads them on every pass, so a
 * change takes effect within one hop. start() does nothing until a load has succeeded.
 */
package com.lorberen.core;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.lorberen.visualizer.VisualizerView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes a WAV or MP3 file into 16-bit PCM and plays it through an AudioTrack. One granular
 * overlap-add engine does tempo, pitch (turntable rate), key and reverse. Every listener call is
 * delivered on the main thread.
 */
public class SoundController {
	public interface IAsyncSoundListener {
		void onTrackEnd(int id);
		void onProgressChanged(int id, double dProgress, long millis, boolean isPlaying);
		void onFinishWriting(boolean isSuccessFul);
		void onExceptionThrown(String message);
	}

	// Grain length in frames (about 46 ms at 44.1 kHz); the output hop is half a grain.
	private static final int GRAIN = 2048, HOP = GRAIN / 2;
	// Periodic Hann window: two grains overlapping by half sum to exactly 1.
	private static final float[] WINDOW = new float[GRAIN];
	static {
		// With the divisor GRAIN rather than GRAIN - 1, the two windows that overlap at any frame
		// sum to 1. For example, i 512 gives 0.5 and i 1536 gives 0.5, while WINDOW[0] is 0 and
		// WINDOW[HOP] is 1.
		for (int i = 0; i < GRAIN; i++) WINDOW[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / GRAIN));
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * This is sent as the id with every progress callback and every track-end callback.
	 */
	private final int mId = System.identityHashCode(this);
	private volatile IAsyncSoundListener mWriterListener, mSoundListener;
	private volatile VisualizerView mVisualizer, mReverseVisualizer;
	/**
	 * Each thread compares itself with these fields. A load that is no longer mLoadThread throws
	 * its result away, and a player that is no longer mPlayThread is never started.
	 */
	private volatile Thread mLoadThread, mPlayThread;
	// Decoded audio (interleaved), published by mLoaded.
	private volatile short[] mData;
	/**
	 * mLength counts frames, so mData holds mLength * mChannels samples.
	 */
	private volatile int mChannels, mRate, mLength;
	/**
	 * When mUpdateProcess is false, the play loop skips its progress callbacks but still posts
	 * onTrackEnd.
	 */
	private volatile boolean mLoaded, mPlaying, mLoop, mReverse, mUpdateProcess = true;
	// Position in frames from the file start.
	private volatile double mPos;
	// Tempo in percent, pitch in percent offset, key in semitones, volume in percent.
	private volatile int mTempo = 100, mPitch = 0, mKey = 0, mVolume = 100;

	/**
	 * The writer listener hears load progress and onFinishWriting. The sound listener hears
	 * playback progress, track end and exceptions.
	 */
	public void setWriterListener(IAsyncSoundListener listener) { mWriterListener = listener; }
	public void setSoundListener(IAsyncSoundListener listener) { mSoundListener = listener; }

	/** Decodes the file on a background thread; the writer listener hears progress and the result. */
	public void loadAudio(String path) {
		// stop() first halts playback and drops the old samples. It also clears mLoadThread, so
		// any earlier load that is still running discards its result.
		stop();
		mLoadThread = new Thread(() -> decode(path), "SoundController-load");
		mLoadThread.start();
	}

	public boolean isLoadedAudio() { return mLoaded; }

	/**
	 * One view is kept per direction. play() feeds mReverseVisualizer while running backwards and
	 * mVisualizer otherwise.
	 */
	public void loadVisualizer(VisualizerView view, boolean reverse) {
		if (reverse) mReverseVisualizer = view;
		else mVisualizer = view;
	}

	/**
	 * Runs on the load thread. Any exception or OutOfMemoryError counts as a failure, and
	 * onFinishWriting(false) is still posted unless a newer load or stop() has taken over.
	 */
	private void decode(String path) {
		short[] pcm = null;
		int[] fmt = new int[2]; // channels, sample rate
		try (FileInputStream fis = new FileInputStream(path)) {
			// The 64 KiB buffered stream supports mark and reset, which lets the 12 header bytes
			// be handed back to the MP3 decoder.
			DataInputStream in = new DataInputStream(new BufferedInputStream(fis, 1 << 16));
			byte[] head = new byte[12];
			in.mark(16);
			// A WAV file starts with RIFF, a 4-byte size and then WAVE. Anything else, including a
			// file shorter than 12 bytes, is tried as MP3.
			if (in.read(head, 0, 12) == 12 && tag(head, 0).equals("RIFF") && tag(head, 8).equals("WAVE")) {
				// The channel shares its position with the file stream, and that position is how
				// load progress measures reading. Because of the buffer, the position can run up
				// to 64 KiB ahead of the decoder.
				pcm = readWav(in, fis.getChannel(), fmt);
			} else {
				in.reset();
				pcm = readMp3(in, fis.getChannel(), fmt);
			}
		} catch (Exception | OutOfMemoryError e) {
			pcm = null;
		}
		if (Thread.currentThread() != mLoadThread) return; // a newer load or stop() took over
		// Only mono or stereo is accepted, with a positive rate and at least one whole frame,
		// because play() builds only those two channel layouts.
		boolean ok = pcm != null && fmt[0] >= 1 && fmt[0] <= 2 && fmt[1] > 0 && pcm.length >= fmt[0];
		if (ok) {
			mChannels = fmt[0];
			mRate = fmt[1];
			mLength = pcm.length / fmt[0];
			mData = pcm;
			mPos = 0;
			// mLoaded is written last, so any thread that sees it true also sees the matching data
			// and format fields.
			mLoaded = true;
		}
		// The listener is read once into a local, so the posted task calls the same listener that
		// was checked for null.
		final IAsyncSoundListener l = mWriterListener;
		final boolean result = ok;
		if (l != null) mHandler.post(() -> l.onFinishWriting(result));
	}

	// Walks the RIFF chunks; only PCM format 1 with 16 bits is accepted.
	private short[] readWav(DataInputStream in, FileChannel ch, int[] fmt) throws IOException {
		byte[] h = new byte[16];
		while (true) {
			in.readFully(h, 0, 8);
			String id = tag(h, 0);
			// Chunk sizes are unsigned 32-bit values; the mask keeps sizes above 2^31 - 1
			// positive.
			long size = le32(h, 4) & 0xffffffffL;
			if (id.equals("fmt ")) {
				if (size < 16) return null;
				in.readFully(h, 0, 16);
				// In the fmt body, offset 0 is the format tag, 2 the channel count, 4 the sample
				// rate and 14 the bits per sample.
				if (le16(h, 0) != 1 || le16(h, 14) != 16) return null;
				fmt[0] = le16(h, 2);
				fmt[1] = le32(h, 4);
				// Skips any extension bytes past 16, plus the pad byte that keeps chunks at even
				// offsets. A size of 17 skips 1 + 1 bytes, and a size of 18 skips 2.
				in.skipBytes((int) (size - 16 + (size & 1)));
			} else if (id.equals("data")) {
				if (fmt[0] == 0) return null;
				// The declared size is capped by the file length, at two bytes per sample. For
				// example, a claimed 400 000 bytes in a 300 000-byte file allocates at most 150
				// 000 samples.
				short[] pcm = new short[(int) (Math.min(size, ch.size()) / 2)];
				byte[] buf = new byte[1 << 16];
				int n = 0;
				double last = 0;
				while (n < pcm.length) {
					// Asks for no more bytes than the samples still missing, so the chunk after
					// data is never read into the samples.
					int got = in.read(buf, 0, Math.min(buf.length, (pcm.length - n) * 2));
					if (got <= 0) break;
					// An odd byte count would split a sample, so one more byte is read to complete
					// it. If that byte cannot be read, the loop's i + 1 < got condition drops the
					// stray byte.
					if ((got & 1) == 1 && in.read(buf, got, 1) == 1) got++;
					// The samples are little-endian. The high byte keeps its sign through the
					// shift, so 0xFF, 0xFF gives -1.
					for (int i = 0; i + 1 < got; i += 2) pcm[n++] = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
					last = loadProgress(ch, n / fmt[0], fmt[1], last);
				}
				// A short file can end the loop early. The result is trimmed to the samples
				// actually read and then to whole frames, so 1001 stereo samples keep 1000.
				return Arrays.copyOf(pcm, n - n % fmt[0]);
			} else {
				in.skipBytes((int) Math.min(Integer.MAX_VALUE, size + (size & 1))); // past the end: next read fails
			}
		}
	}

	/**
	 * Decodes frame by frame. The channel count and rate are taken from the first decoded frame
	 * and never checked again.
	 */
	private short[] readMp3(InputStream in, FileChannel ch, int[] fmt) throws Exception {
		Bitstream bs = new Bitstream(in);
		Decoder decoder = new Decoder();
		short[] pcm = new short[1 << 16];
		int n = 0;
		double last = 0;
		try {
			Header header;
			while ((header = bs.readFrame()) != null) {
				SampleBuffer sb = (SampleBuffer) decoder.decodeFrame(header, bs);
				if (fmt[0] == 0) {
					fmt[0] = sb.getChannelCount();
					fmt[1] = sb.getSampleFrequency();
				}
				int len = sb.getBufferLength();
				// The array starts at 65 536 samples and at least doubles when it runs out. For
				// example, 65 000 samples already used plus a 2304-sample frame grows it to 131
				// 072.
				if (n + len > pcm.length) pcm = Arrays.copyOf(pcm, Math.max(pcm.length * 2, n + len));
				System.arraycopy(sb.getBuffer(), 0, pcm, n, len);
				n += len;
				// closeFrame releases the current frame before readFrame fetches the next one.
				bs.closeFrame();
				last = loadProgress(ch, n / fmt[0], fmt[1], last);
			}
		} finally {
			bs.close();
		}
		// If no samples were decoded, null is returned, which decode reports as a failed load.
		return n == 0 ? null : Arrays.copyOf(pcm, n - n % fmt[0]);
	}

	// Tells the writer listener how much of the file was read, at most every 5%.
	private double loadProgress(FileChannel ch, long frames, int rate, double last) throws IOException {
		// Returns the last reported fraction so the caller can pass it back in. After 0.10 has
		// been reported, a read at 0.12 returns 0.10 without a callback, and a read at 0.15 is
		// posted and returned. An empty file counts as fully read.
		final double f = ch.size() > 0 ? Math.min(1.0, (double) ch.position() / ch.size()) : 1.0;
		if (f < last + 0.05) return last;
		// This is the duration decoded so far, not the file's length; for example, 22 050 frames
		// at 44 100 Hz is 500 ms.
		final long ms = rate > 0 ? frames * 1000 / rate : 0;
		final IAsyncSoundListener l = mWriterListener;
		if (l != null) mHandler.post(() -> l.onProgressChanged(mId, f, ms, false));
		return f;
	}

	public void start() {
		// Does nothing unless a load succeeded and playback is stopped. The old player is joined
		// first, so no two play threads ever write at once.
		if (!mLoaded || mPlaying) return;
		joinPlayer();
		mPlaying = true;
		// The thread starts once the current UI event is over, so that what the same event sets
		// right after start() (MainActivity's updateAll) is in place for the first chunk.
		final Thread player = new Thread(this::play, "SoundController-play");
		mPlayThread = player;
		mHandler.post(() -> {
			// If pause() or another start() has replaced mPlayThread before this runs, this thread
			// is never started. Joining an unstarted thread returns at once.
			if (mPlayThread == player) player.start();
		});
	}

	/** Stops the playing thread and keeps the position. */
	public void pause() {
		// The flag is cleared before the join, so the loop exits at its next check. The join then
		// waits for at most the hop currently being written.
		mPlaying = false;
		joinPlayer();
	}

	/** Stops playback and drops the decoded audio (and any load still running). */
	public void stop() {
		// Clearing mLoadThread here makes a decode that is still running drop its result and leave
		// mLoaded false.
		pause();
		mLoadThread = null;
		mLoaded = false;
		mData = null;
		mPos = 0;
	}

	public boolean isPlaying() { return mPlaying; }

	/**
	 * Blocks the caller, usually the UI thread, until the play thread exits. An interrupt during
	 * the wait is set again on the thread rather than lost.
	 */
	private void joinPlayer() {
		Thread t = mPlayThread;
		mPlayThread = null;
		if (t == null) return;
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Snapshots the samples and format once; every other setting is reread on each pass. Each pass
	 * outputs HOP frames, about 23 ms at 44.1 kHz.
	 */
	private void play() {
		final short[] data = mData;
		final int ch = mChannels, rate = mRate, len = mLength;
		AudioTrack track = null;
		try {
			int mask = ch == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
			int min = AudioTrack.getMinBufferSize(rate, mask, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is at least two hops of 16-bit frames; in stereo that is 1024 * 2 * 4 =
			// 8192 bytes, twice one hop's 4096.
			track = new AudioTrack.Builder()
					.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
					.setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
							.setSampleRate(rate).setChannelMask(mask).build())
					.setTransferMode(AudioTrack.MODE_STREAM).setBufferSizeInBytes(Math.max(min, HOP * ch * 4)).build();
			track.play();
			// acc spans one grain of interleaved frames. Its first half is complete once the grain
			// that starts HOP frames later has been added.
			float[] acc = new float[GRAIN * ch];
			short[] out = new short[HOP * ch];
			byte[] bytes = new byte[out.length * 2];
			ShortBuffer shorts = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			// The grain before the start fills the first half of the first output hop.
			int dir = mReverse ? -1 : 1;
			addGrain(acc, data, ch, len, mPos - dir * HOP * speed(), dir, readRate());
			while (mPlaying) {
				double p = mPos, s = speed(), r = readRate();
				dir = mReverse ? -1 : 1;
				// Shifting by one hop and clearing the freed tail leaves the front half holding
				// the second half of the previous grain. The next addGrain then adds the first
				// half of the new grain on top.
				System.arraycopy(acc, HOP * ch, acc, 0, acc.length - HOP * ch);
				Arrays.fill(acc, acc.length - HOP * ch, acc.length, 0f);
				addGrain(acc, data, ch, len, p, dir, r);
				float gain = mVolume / 100f;
				// Each sample is rounded and clamped to 16 bits; a sum of 40 000 at full volume
				// becomes 32 767.
				for (int i = 0; i < out.length; i++) out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(acc[i] * gain)));
				shorts.rewind();
				shorts.put(out);
				// In stream mode a write may accept fewer bytes than asked, so the loop writes
				// again until the whole hop is queued.
				for (int off = 0, n; off < bytes.length; off += n) {
					n = track.write(bytes, off, bytes.length - off);
					if (n <= 0) throw new IllegalStateException("AudioTrack write failed: " + n);
				}
				VisualizerView view = dir < 0 ? mReverseVisualizer : mVisualizer;
				if (view != null) view.updateVisualizer(out);
				// Advance; at the end of the direction either wrap (loop) or stop there.
				double next = p + dir * HOP * s;
				boolean end = dir > 0 ? next >= len : next <= 0;
				// Progress is measured from where the current direction starts. Going backwards, a
				// position of 0.25 * len reports 0.75.
				final double fraction = Math.min(1, Math.max(0, dir > 0 ? next / len : (len - next) / len));
				final long ms = (long) (Math.min(len, Math.max(0, next)) * 1000 / rate);
				boolean finished = end && !mLoop;
				// At the end, the position resets to the start of the direction: 0 forwards, len
				// backwards. With looping off, the same reset makes the next start begin from
				// there.
				if (end) next = dir > 0 ? 0 : len;
				synchronized (this) {
					// p was read at the top of this pass, and seekTo writes mPos under the same
					// lock. A position that differs from p therefore means a seek arrived, and it
					// wins.
					if (end || mPos == p) mPos = next; // otherwise a seek came in meanwhile
				}
				if (finished) mPlaying = false;
				final IAsyncSoundListener l = mSoundListener;
				if (l == null) continue;
				// Progress is posted after every hop unless mUpdateProcess is off. The end notice
				// is posted regardless.
				if (mUpdateProcess) mHandler.post(() -> l.onProgressChanged(mId, fraction, ms, true));
				if (finished) mHandler.post(() -> l.onTrackEnd(mId));
			}
		} catch (Exception e) {
			mPlaying = false;
			final IAsyncSoundListener l = mSoundListener;
			final String message = String.valueOf(e.getMessage());
			if (l != null) mHandler.post(() -> l.onExceptionThrown(message));
		} finally {
			if (track != null) track.release(); // release() also stops it
		}
	}

	// Adds one Hann-windowed grain starting at source frame pos, reading every r frames in direction dir.
	private static void addGrain(float[] acc, short[] data, int ch, int len, double pos, int dir, double r) {
		double base = dir > 0 ? pos : pos - 1; // in reverse the frame just before pos comes first
		for (int i = 0; i < GRAIN; i++) {
			double x = base + dir * i * r;
			int k = (int) Math.floor(x);
			// k = -1 is kept so that a position between -1 and 0 still interpolates from silence
			// into frame 0.
			if (k < -1 || k >= len) continue;
			float f = (float) (x - k), w = WINDOW[i];
			for (int c = 0; c < ch; c++) {
				float a = k >= 0 ? data[k * ch + c] : 0, b = k + 1 < len ? data[(k + 1) * ch + c] : 0;
				acc[i * ch + c] += w * (a + (b - a) * f);
			}
		}
	}

	// Source frames consumed per output frame.
	private double speed() { return mTempo / 100.0 * (1 + mPitch / 100.0); }

	// Resampling rate inside a grain.
	private double readRate() { return (1 + mPitch / 100.0) * Math.pow(2, mKey / 12.0); }

	/** Seeks to a fraction of the file, counted from the file start whatever the direction. */
	public void seekTo(float fraction, boolean updateProcess) {
		synchronized (this) {
			// The fraction is clamped to 0..1 and scaled to frames; 0.75 of a 16 000-frame file is
			// frame 12 000. The lock pairs with play's compare, so the hop in flight does not
			// overwrite the seek.
			mPos = Math.max(0f, Math.min(1f, fraction)) * (double) mLength;
		}
		setUpdateProcess(updateProcess);
	}

	public void setUpdateProcess(boolean update) { mUpdateProcess = update; }

	/** 0..100, 50 = normal: speed 50%..150%, pitch unchanged. */
	public void setTempo(int progress) { mTempo = 50 + clamp(progress, 100); }
	/**
	 * Returns the stored percentage in the range 50..150; progress 100 is stored as 150.
	 */
	public int getTempo() { return mTempo; }

	/** 0..100, 50 = normal: speed and pitch together, -50%..+50%. */
	public void setPicth(int progress) { mPitch = clamp(progress, 100) - 50; }
	/**
	 * Progress 100 reads "+50%", 50 reads "0%" and 0 reads "-50%".
	 */
	public String getPitch() { return (mPitch > 0 ? "+" : "") + mPitch + "%"; }

	/** 0..24, 12 = normal: semitones of transposition, speed unchanged. */
	public void setKey(int progress) { mKey = clamp(progress, 24) - 12; }
	/**
	 * Progress 24 reads "+12", 12 reads "0" and 0 reads "-12".
	 */
	public String getKey() { return (mKey > 0 ? "+" : "") + mKey; }

	/** 0..100: output gain. */
	public void setVolume(int progress) { mVolume = clamp(progress, 100); }
	/**
	 * The play loop reads the direction on each pass, so a change applies from the next hop
	 * without restarting.
	 */
	public void setReverse(boolean reverse) { mReverse = reverse; }
	public boolean isReverse() { return mReverse; }
	public void setLoop(boolean loop) { mLoop = loop; }
	public boolean isLoop() { return mLoop; }

	/** songProcess is in thousandths of the file. */
	public void updateAll(int tempo, int pitch, int key, int volume, int songProcess, boolean reverse, boolean repeat) {
		setTempo(tempo); setPicth(pitch); setKey(key); setVolume(volume);
		setReverse(reverse); setLoop(repeat);
		// songProcess 750 seeks to 0.75 of the file, counted from its start even when reverse is
		// on.
		seekTo(songProcess / 1000f, true);
	}

	/**
	 * Out-of-range input is pinned to 0..max rather than rejected.
	 */
	private static int clamp(int v, int max) { return Math.max(0, Math.min(max, v)); }
	private static String tag(byte[] b, int off) { return new String(b, off, 4, StandardCharsets.US_ASCII); }
	/**
	 * Reads an unsigned little-endian 16-bit value; the bytes 0x44, 0xAC give 44 100.
	 */
	private static int le16(byte[] b, int off) { return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8; }
	/**
	 * Joins two 16-bit halves. The result is signed, so callers mask it where values above 2^31 -
	 * 1 can occur.
	 */
	private static int le32(byte[] b, int off) { return le16(b, off) | le16(b, off + 2) << 16; }
}
