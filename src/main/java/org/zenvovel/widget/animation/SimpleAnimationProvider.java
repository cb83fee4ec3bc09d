/*
 * Runs a page turn as a small state machine. A touch down enters manualScrolling, moves update the
 * end point, and release chooses between animatedScrollingForward, which completes the turn, and
 * animatedScrollingBackward, which cancels it. The page direction is kept separately in forward.
 * When the animator ends, the page turns if needed and the mode returns to noScrolling. Subclasses
 * draw each frame from startX/startY, endX/endY and forward, using drawSourceBitmap and
 * drawTargetBitmap, and supply the interpolator, footer drawing and hooks.
 */
package org.zenvovel.widget.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.zenvovel.widget.BaseWidget;

/**
 * Turns the widget's page: a drag moves endX/endY away from startX/startY, and on release an
 * animator carries the page on to the next one (when the drag went far enough) or back.
 */
public abstract class SimpleAnimationProvider {
	private static final long PAGE_TURN_MILLIS = 300;

	public enum Mode {
		noScrolling,
		manualScrolling,
		animatedScrollingForward,
		animatedScrollingBackward
	}

	public enum Direction {
		horizontal(true),
		vertical(false);

		public final boolean isHorizontal;

		Direction(boolean isHorizontal) {
			this.isHorizontal = isHorizontal;
		}
	}

	protected final BaseWidget widget;
	/**
	 * Fixed at horizontal, so drags and sizes here are measured along x and the widget's width.
	 */
	protected final Direction direction = Direction.horizontal;
	protected int startX;
	protected int startY;
	protected int endX;
	protected int endY;
	// True when the target is the next page, false for the previous one.
	protected boolean forward;
	private Mode mode = Mode.noScrolling;
	/**
	 * Held while an animation runs so that a new touch can end it.
	 */
	private Animator animator;

	SimpleAnimationProvider(BaseWidget widget) {
		this.widget = widget;
	}

	/**
	 * The widget's page turn, the wave.
	 */
	public static SimpleAnimationProvider create(BaseWidget widget) {
		return new WaveAnimationProvider(widget, false);
	}

	public Mode getMode() {
		return mode;
	}

	public void startManualScrolling(int x, int y) {
		if (animator != null) {
			// end() jumps the running turn to its final value and fires onAnimationEnd, which may
			// turn the page and resets the mode, before the new drag starts.
			animator.end();
		}
		mode = Mode.manualScrolling;
		// Start and end coincide, so the drag distance begins at 0.
		startX = endX = x;
		startY = endY = y;
		onScrollingStarted();
	}

	/**
	 * A drag towards the start of the line or page goes forward; with no page that way, the page
	 * stays put.
	 */
	public void scrollTo(int x, int y) {
		if (mode != Mode.manualScrolling) {
			return;
		}
		// Recomputed on every move, so dragging back past the start point switches the target
		// page.
		forward = direction.isHorizontal ? x < startX : y < startY;
		final boolean canTurn = widget.hasPage(forward);
		// With no page in that direction, the end stays at the start and the drawn page does not
		// move.
		endX = canTurn ? x : startX;
		endY = canTurn ? y : startY;
		widget.invalidate();
	}

	/**
	 * A drag of more than a quarter of the page turns it; a shorter one springs back.
	 */
	public void startAnimatedScrolling() {
		if (mode != Mode.manualScrolling) {
			return;
		}
		// With width 800, a drag from 700 to 450 gives a distance of -250; 250 * 4 = 1000 > 800,
		// so the turn completes. A 150 px drag (600 < 800) springs back.
		final int distance = direction.isHorizontal ? endX - startX : endY - startY;
		final int size = direction.isHorizontal ? widget.getWidth() : widget.getMainAreaHeight();
		mode = Math.abs(distance) * 4 > size ? Mode.animatedScrollingForward : Mode.animatedScrollingBackward;
		animator = createAnimator();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Also runs when startManualScrolling ends an animation early.
				animator = null;
				if (mode == Mode.animatedScrollingForward) {
					// turnPage checks hasPage again, so the page changes only if the target still
					// exists.
					widget.turnPage(forward);
				}
				mode = Mode.noScrolling;
				onScrollingFinished();
				widget.invalidate();
			}
		});
		animator.start();
	}

	public void draw(Canvas canvas) {
		setDimming();
		drawAnimatedContent(canvas);
		drawFooterBitmap(canvas, widget.footerBitmap(), widget.getMainAreaHeight());
	}

	/**
	 * Moves endX or endY to the end of the turn, or back to the start.
	 */
	protected Animator createAnimator() {
		final int size = direction.isHorizontal ? widget.getWidth() : widget.getMainAreaHeight();
		final int from = direction.isHorizontal ? endX : endY;
		final int base = direction.isHorizontal ? startX : startY;
		// Completing a turn moves a whole page against the drag: from start 700 with width 800
		// going forward, to = -100. Cancelling returns to the start.
		final int to = mode == Mode.animatedScrollingForward ? base + (forward ? -size : size) : base;
		final ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.addUpdateListener(animation -> {
			if (direction.isHorizontal) {
				endX = (Integer) animation.getAnimatedValue();
			} else {
				endY = (Integer) animation.getAnimatedValue();
			}
			widget.invalidate();
		});
		// The duration scales with the distance left: from 450 to -100 is 550 of 800, so 300 *
		// 0.6875 gives 206 ms after rounding.
		setAnimatorDuration(animator, Math.abs(from - to) * 1f / size);
		animator.setInterpolator(interpolator());
		return animator;
	}

	/**
	 * The duration as a fraction of a whole page's turn.
	 */
	protected void setAnimatorDuration(Animator animator, float fraction) {
		// Rounded to whole milliseconds; subclasses may override this to change the timing.
		animator.setDuration(Math.round(PAGE_TURN_MILLIS * fraction));
	}

	protected void drawSourceBitmap(Canvas canvas, int x, int y, Paint paint) {
		canvas.drawBitmap(widget.pageBitmap(0), x, y, paint);
	}

	protected void drawTargetBitmap(Canvas canvas, int x, int y, Paint paint) {
		// The page being turned to; pageBitmap gives an empty page when no such page exists.
		canvas.drawBitmap(widget.pageBitmap(forward ? 1 : -1), x, y, paint);
	}

	protected abstract void drawAnimatedContent(Canvas canvas);

	protected abstract TimeInterpolator interpolator();

	protected abstract void onScrollingStarted();

	protected abstract void onScrollingFinished();

	protected abstract void drawFooterBitmap(Canvas canvas, Bitmap bitmap, int footerY);

	protected abstract void setDimming();
}
