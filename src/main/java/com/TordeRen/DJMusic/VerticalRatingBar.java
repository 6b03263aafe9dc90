/*
 * Replaces RatingBar's drawing with stacked rectangles, one per unit of getMax(), which share the
 * view's height between them. No stars are drawn, because super.onDraw is never called.
 */
package com.TordeRen.DJMusic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A vertical LED level meter: getMax() LEDs from the bottom up, the first getProgress() of them lit.
 */
public class VerticalRatingBar extends RatingBar {
	private final Paint paint = new Paint();

	public VerticalRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int max = getMax();
		// With getMax() of 10 and a height of 200 px, each LED is 20 px tall, and LED i ends 20 *
		// i px above the bottom edge.
		float step = (float) getHeight() / max;
		for (int i = 0; i < max; i++) {
			// The top fifth lights red, the rest green; unlit LEDs are dark.
			paint.setColor(i >= getProgress() ? Color.DKGRAY : i >= max * 0.8f ? Color.RED : Color.GREEN);
			float bottom = getHeight() - i * step;
			// Starting each rectangle 2 px below its slot's top leaves a thin dark gap between
			// neighbouring LEDs.
			canvas.drawRect(0, bottom - step + 2, getWidth(), bottom, paint);
		}
	}
}
