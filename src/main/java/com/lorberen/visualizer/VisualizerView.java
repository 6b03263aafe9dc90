/*
 * Samples arrive on the play thread and are copied into a volatile field, then drawn later on the
 * UI thread after postInvalidate. onDraw picks at most one sample per pixel column and joins the
 * picks with line segments about the view's horizontal middle.
 */
package com.lorberen.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of the last chunk of samples handed over by the player as a line across the
 * width. Nothing is drawn before the first chunk arrives.
 */
public class VisualizerView extends View {
	private final Paint mPaint = new Paint();
	private volatile short[] mSamples;
	private float[] mPoints;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(0, 230, 255));
		mPaint.setStrokeWidth(2f);
		mPaint.setAntiAlias(true);
	}

	/** Stores a copy of the samples; may be called from any thread. */
	public void updateVisualizer(short[] samples) {
		// The copy matters because the play loop refills the same array on every hop.
		mSamples = samples.clone();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		short[] s = mSamples;
		int w = getWidth(), h = getHeight();
		if (s == null || s.length < 2 || w <= 0 || h <= 0) return;
		// One point per pixel at most; sample i maps to x = i * w / (n - 1).
		int n = Math.min(s.length, Math.max(2, w));
		// The point array is reused between frames and is reallocated only when the number of
		// segments changes.
		if (mPoints == null || mPoints.length != (n - 1) * 4) mPoints = new float[(n - 1) * 4];
		float mid = h / 2f;
		for (int i = 0; i < n - 1; i++) {
			mPoints[i * 4] = (float) i * w / (n - 1);
			// Index i * (len - 1) / (n - 1) spreads n picks evenly from the first sample to the
			// last. With 2048 samples on 512 px, the last pick is sample 2047. Long arithmetic
			// keeps the product within range, and full scale reaches the view's top or bottom
			// edge.
			mPoints[i * 4 + 1] = mid - s[(int) ((long) i * (s.length - 1) / (n - 1))] * mid / 32768f;
			mPoints[i * 4 + 2] = (float) (i + 1) * w / (n - 1);
			mPoints[i * 4 + 3] = mid - s[(int) ((long) (i + 1) * (s.length - 1) / (n - 1))] * mid / 32768f;
		}
		canvas.drawLines(mPoints, mPaint);
	}
}
