/*
 * Drives ReaderWidget with synthetic touch events and the main looper to check page turns. A
 * leftward drag uncovers the next page's bitmap under the finger, and release animates the turn
 * and changes the footer's page number. A short drag leaves the page as it is, and rightward drags
 * go back. The second test uses the EpdController stub to check fast mode during a turn with
 * animators off. NATIVE graphics makes bitmaps hold real pixels so that strips of them can be
 * compared.
 */
package org.zenvovel.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.onyx.android.sdk.api.device.epd.EpdController;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnTest {
	/**
	 * The widget gets no attributes; JUnit builds a new test instance, and so a new widget, for
	 * each test method.
	 */
	private final ReaderWidget widget = new ReaderWidget(RuntimeEnvironment.getApplication(), null);

	/**
	 * The duration scale is global, and the second test sets it to 0, so it is reset for the tests
	 * that follow.
	 */
	@After
	public void enableAnimators() {
		ValueAnimator.setDurationScale(1);
	}

	private void touch(int action, int x) {
		// All events share down and event time 0, and y is fixed at 100, so only the action and x
		// vary.
		widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
	}

	private void drag(int from, int to) {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	/** Lets the time pass in steps of 10 ms, a frame each. */
	private static void idle(int millis) {
		// idle(400) runs 40 steps of 10 ms; a count that is not a multiple of 10 is rounded up to
		// the next step.
		for (int i = 0; i < millis; i += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private static boolean sameColumns(Bitmap a, Bitmap b, int from, int to) {
		// Compares the full-height vertical strip [from, to) of both bitmaps, which must be the
		// same size.
		return Bitmap.createBitmap(a, from, 0, to - from, b.getHeight())
			.sameAs(Bitmap.createBitmap(b, from, 0, to - from, b.getHeight()));
	}

	private void show(String text) {
		// 100 numbered fragments, with a newline after every third, make text long enough for
		// several pages at 400 by 600.
		final StringBuilder book = new StringBuilder();
		for (int i = 0; i < 100; ++i) {
			book.append(text).append(i).append(i % 3 == 0 ? "\n" : " ");
		}
		// The widget is given its exact 400 by 600 size before the text is set.
		widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 400, 600);
		widget.setText(book);
	}

	@Test
	public void dragUncoversTheNextPageAndTurnsItOnRelease() {
		show("Page turn ");
		assertTrue(widget.footerText().matches("1/\\d\\d?"));
		touch(MotionEvent.ACTION_DOWN, 350);
		touch(MotionEvent.ACTION_MOVE, 150);
		final Bitmap shot = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(shot));
		final Bitmap current = widget.pageBitmap(0);
		final Bitmap next = widget.pageBitmap(1);
		// After a drag from x 350 to 150, the left 200 columns show the next page and the right
		// 200 still show the current one. The first check proves the two pages differ there, so
		// the others mean something.
		assertFalse(sameColumns(current, next, 0, 200));
		assertTrue(sameColumns(shot, next, 0, 200));
		assertTrue(sameColumns(shot, current, 200, 400));
		touch(MotionEvent.ACTION_UP, 150);
		idle(400);
		assertTrue(widget.footerText().startsWith("2/"));
		widget.draw(new Canvas(shot));
		assertTrue(sameColumns(shot, next, 0, 400));

		// A drag of only 50 px leaves the reader on page 2, while two rightward drags of 300 px,
		// with no idling between them, end on page 1.
		drag(350, 300);
		idle(400);
		assertTrue(widget.footerText().startsWith("2/"));
		drag(50, 350);
		drag(50, 350);
		idle(400);
		assertTrue(widget.footerText().startsWith("1/"));
	}

	@Test
	public void onyxWithAnimatorsOffTurnsInTwoThirdsOfTheTimeInFastMode() {
		// The manufacturer is set to ONYX, animators are scaled to 0 and the choreographer is
		// paused before the widget is shown.
		ShadowBuild.setManufacturer("ONYX");
		ValueAnimator.setDurationScale(0);
		ShadowChoreographer.setPaused(true);
		show("Fast mode ");
		// The counter is static and survives earlier tests, so the changes are counted from here.
		// Exactly two follow: fast mode on at touch down, and off once the turn ends, which
		// happens between 100 and 140 ms after release.
		final int changes = EpdController.modeChanges;
		touch(MotionEvent.ACTION_DOWN, 350);
		assertTrue(EpdController.isInFastMode());
		touch(MotionEvent.ACTION_MOVE, 150);
		touch(MotionEvent.ACTION_UP, 150);
		idle(100);
		assertTrue(widget.footerText().startsWith("1/"));
		assertTrue(EpdController.isInFastMode());
		idle(40);
		assertTrue(widget.footerText().startsWith("2/"));
		assertFalse(EpdController.isInFastMode());
		assertEquals(changes + 2, EpdController.modeChanges);
	}
}
