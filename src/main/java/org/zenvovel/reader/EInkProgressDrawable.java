/*
 * Draws an indeterminate progress indicator as a row of ten squares in which a run of three
 * neighbouring boxes is filled, the run moving one box to the right every 500 ms and wrapping
 * around. Each draw works out the current step from the uptime elapsed since the last start. A
 * self-scheduled runnable redraws once per step, but only while the drawable is started and
 * visible.
 */
package org.zenvovel.reader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class EInkProgressDrawable extends Drawable implements Animatable {
	private static final int BOX_COUNT = 10;
	private static final int FILLED_BOX_COUNT = 3;
	private static final int FRAME_DURATION_MILLIS = 500;

	private final Paint paint = new Paint();
	private final float strokeWidth;
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
			scheduleNextFrame();
		}
	};

	private boolean running;
	private long startTimeMillis;

	public EInkProgressDrawable(float density) {
		// Stroke width follows screen density but is never thinner than one pixel.
		strokeWidth = Math.max(1.0f, density);
		startTimeMillis = SystemClock.uptimeMillis();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();

		final float scaleFactor = 0.62f;
		final float availableWidth = bounds.width() * scaleFactor;

		// The divisor 15.4 is ten boxes plus nine gaps of 0.6 box each. For bounds 1000 px wide,
		// the available width is 620, the box is about 40.3 and the gap is about 24.2. Short
		// bounds cap the box at the height instead, which widens the gaps.
		float boxSize = Math.min(bounds.height() - strokeWidth * 2, availableWidth / 15.4f);
		float gapSize = (availableWidth - boxSize * BOX_COUNT) / (BOX_COUNT - 1);
		float left = bounds.centerX() - (availableWidth / 2.0f);
		float top = bounds.centerY() - boxSize / 2.0f;
		// Counts whole 500 ms steps since the start: after 2600 ms the active box is 5.
		int activeOffset = (int) (((SystemClock.uptimeMillis() - startTimeMillis) / FRAME_DURATION_MILLIS) % BOX_COUNT);

		for (int i = 0; i < BOX_COUNT; ++i) {
			// This is the distance from the active box, wrapping past the end. With active box 5,
			// boxes 5, 6 and 7 are filled; with active box 9, boxes 9, 0 and 1 are.
			int offsetFromActive = (i - activeOffset + BOX_COUNT) % BOX_COUNT;
			paint.setStyle(offsetFromActive < FILLED_BOX_COUNT ? Paint.Style.FILL : Paint.Style.STROKE);
			float itemLeft = left + i * (boxSize + gapSize);
			canvas.drawRect(itemLeft, top, itemLeft + boxSize, top + boxSize, paint);
		}

		scheduleNextFrame();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		if (running) {
			return;
		}
		running = true;
		// Resetting the clock makes each start begin again at the first box.
		startTimeMillis = SystemClock.uptimeMillis();
		unscheduleSelf(nextFrame);
		invalidateSelf();
		scheduleNextFrame();
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(nextFrame);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	private void scheduleNextFrame() {
		if (!running || !isVisible()) {
			return;
		}
		// Any pending frame is removed first, so that calls from both draw() and the runnable
		// leave only one queued.
		unscheduleSelf(nextFrame);
		scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_DURATION_MILLIS);
	}
}
