/*
 * Drives EInkProgressDrawable through a recording Drawable.Callback and Robolectric's clock. It
 * checks which of the ten boxes are filled as time passes, and that frames are scheduled only
 * while the drawable is running and visible.
 */
package org.zenvovel.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class EInkProgressDrawableTest {
	/**
	 * Holds the frames the drawable has asked for. Unscheduling removes a frame, so the size is
	 * the number still pending.
	 */
	private final List<Runnable> scheduled = new ArrayList<>();

	/** The indices of the filled boxes, in drawing order. */
	private static String filledBoxes(Drawable drawable) {
		// Each drawRect counts as one box, and filled ones are recorded by index in drawing order.
		// The counter is a one-element array so the anonymous Canvas can change it.
		final StringBuilder filled = new StringBuilder();
		final int[] box = {0};
		drawable.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				if (paint.getStyle() == Paint.Style.FILL) {
					filled.append(box[0]);
				}
				box[0]++;
			}
		});
		assertEquals(10, box[0]);
		return filled.toString();
	}

	@Test
	public void filledGroupStepsEvery500MillisWhileRunningAndVisible() {
		final EInkProgressDrawable drawable = new EInkProgressDrawable(2);
		drawable.setBounds(0, 0, 1000, 100);
		drawable.setCallback(new Drawable.Callback() {
			public void invalidateDrawable(Drawable who) {}
			public void scheduleDrawable(Drawable who, Runnable what, long when) { scheduled.add(what); }
			public void unscheduleDrawable(Drawable who, Runnable what) { scheduled.remove(what); }
		});
		drawable.start();
		assertTrue(drawable.isRunning());
		assertEquals(1, scheduled.size());
		// At the start, boxes 0 to 2 are filled, and 500 ms later 1 to 3. Another 4000 ms is 8
		// more steps, 9 in all, so the group starts at box 9 and wraps to 0 and 1, which reads
		// "019" in drawing order.
		assertEquals("012", filledBoxes(drawable));
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		assertEquals("123", filledBoxes(drawable));
		ShadowSystemClock.advanceBy(Duration.ofMillis(4000));
		assertEquals("019", filledBoxes(drawable));
		// Still one pending frame: each step replaces the frame it ran from rather than adding to
		// it.
		assertEquals(1, scheduled.size());

		drawable.setVisible(false, false);
		scheduled.clear();
		filledBoxes(drawable);
		// While hidden, drawing schedules no frame; the same holds once the drawable is stopped,
		// even when it is visible again.
		assertTrue(scheduled.isEmpty());
		drawable.setVisible(true, false);
		drawable.stop();
		assertFalse(drawable.isRunning());
		filledBoxes(drawable);
		assertTrue(scheduled.isEmpty());
	}
}
