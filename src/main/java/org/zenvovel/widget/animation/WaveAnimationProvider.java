/*
 * Animates a page turn as a sweep. The target page is drawn in full and the source page is drawn
 * on top, clipped to the part the moving edge has not yet passed. When system animators are
 * disabled on a supported e-ink device, the scroll position is driven by a private
 * Choreographer-based animator that writes endX or endY on each frame. The e-ink update object is
 * prepared when scrolling starts and finished and cleared when it ends.
 */
package org.zenvovel.widget.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.Choreographer;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

import org.zenvovel.eink.EInkUtil;
import org.zenvovel.widget.BaseWidget;

final class WaveAnimationProvider extends SimpleAnimationProvider {
	private final Paint paint = new Paint();
	private final boolean reverse;
	private EInkUtil.AnimationUpdate eInkAnimationUpdate;

	WaveAnimationProvider(BaseWidget widget, boolean reverse) {
		super(widget);
		this.reverse = reverse;
	}

	@Override
	protected void drawAnimatedContent(Canvas canvas) {
		final int dx = widget.getWidth();
		final int dy = widget.getMainAreaHeight();

		drawTargetBitmap(canvas, 0, 0, paint);

		canvas.save();
		if (direction.isHorizontal) {
			final int deltaX = endX - startX;
			// The uncovered strip never exceeds the page. For example, with dx 1080 and deltaX
			// -300 without reverse, the clip is x 300..1080, so the source stays on the right and
			// 300 px of target show on the left.
			final int width = Math.min(dx, Math.abs(deltaX));
			final int direction = reverse ? -deltaX : deltaX;
			if (direction < 0) {
				canvas.clipRect(width, 0, dx, dy);
			} else {
				canvas.clipRect(0, 0, dx - width, dy);
			}
		} else {
			final int deltaY = endY - startY;
			final int height = Math.min(dy, Math.abs(deltaY));
			final int direction = reverse ? -deltaY : deltaY;
			if (direction < 0) {
				canvas.clipRect(0, height, dx, dy);
			} else {
				canvas.clipRect(0, 0, dx, dy - height);
			}
		}
		drawSourceBitmap(canvas, 0, 0, paint);
		canvas.restore();
	}

	@Override
	protected TimeInterpolator interpolator() {
		return new LinearInterpolator();
	}

	@Override
	protected Animator createAnimator() {
		// The custom animator is used only when the e-ink update is supported, the SDK is at least
		// O and system animators are off. In every other case the inherited animator is used.
		if (!EInkUtil.supportsAnimationUpdate() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled()) {
			return super.createAnimator();
		}

		// Forward scrolling runs a full page past the start position: backwards if forward, ahead
		// otherwise. Other modes use 0 and return to the start position.
		final int sign = getMode() == Mode.animatedScrollingForward
			? (forward ? -1 : 1)
			: 0;
		final int size = direction.isHorizontal ? widget.getWidth() : widget.getMainAreaHeight();
		final int from = direction.isHorizontal ? endX : endY;
		final int base = direction.isHorizontal ? startX : startY;
		final int to = base + sign * size;
		final Animator animator = new UnscaledAnimator(from, to, value -> {
			if (direction.isHorizontal) {
				endX = value;
			} else {
				endY = value;
			}
			widget.postInvalidate();
		});
		// The duration is given as the share of a page still to travel. For example, with size
		// 1080, startX 1000, endX 700 and forward, the target is -80, so 780/1080 ≈ 0.72.
		setAnimatorDuration(animator, Math.abs(from - to) * 1f / size);
		animator.setInterpolator(interpolator());
		EInkUtil.configureWaveAnimator(animator);
		return animator;
	}

	@Override
	protected void onScrollingStarted() {
		if (eInkAnimationUpdate == null) {
			eInkAnimationUpdate = EInkUtil.prepareAnimationUpdate(widget);
		}
	}

	@Override
	protected void onScrollingFinished() {
		final EInkUtil.AnimationUpdate update = eInkAnimationUpdate;
		// The field is cleared before finish() runs, so the next scroll always prepares a fresh
		// update.
		eInkAnimationUpdate = null;
		if (update != null) {
			update.finish();
		}
	}

	@Override
	protected void drawFooterBitmap(Canvas canvas, Bitmap bitmap, int footerY) {
		canvas.drawBitmap(bitmap, 0, footerY, paint);
	}

	@Override
	protected void setDimming() {
		widget.setDimmingForPaint(paint);
	}

	// Animator driven directly by Choreographer frames, so it runs even when system animators are disabled
	private static final class UnscaledAnimator extends Animator implements Choreographer.FrameCallback {
		private interface ValueConsumer {
			void accept(int value);
		}

		private final ValueConsumer consumer;
		private final int startValue;
		private final int endValue;
		private long duration = 300L;
		private long startDelay;
		private boolean running;
		private boolean started;
		/**
		 * -1 means the animation is not yet tied to a frame time; the first frame after start()
		 * sets it.
		 */
		private long startTimeNanos = -1L;
		private TimeInterpolator interpolator = new LinearInterpolator();

		UnscaledAnimator(int startValue, int endValue, ValueConsumer consumer) {
			this.startValue = startValue;
			this.endValue = endValue;
			this.consumer = consumer;
		}

		@Override
		public void start() {
			if (started) {
				return;
			}
			started = true;
			running = true;
			startTimeNanos = -1L;
			for (AnimatorListener listener : listenerSnapshot()) {
				listener.onAnimationStart(this);
			}
			// Frames are requested directly from Choreographer, so progress does not depend on the
			// system animator duration scale.
			Choreographer.getInstance().postFrameCallback(this);
		}

		@Override
		public void doFrame(long frameTimeNanos) {
			if (!running) {
				return;
			}
			if (startTimeNanos < 0L) {
				// The start delay is converted from milliseconds to nanoseconds and added to the
				// first frame's time.
				startTimeNanos = frameTimeNanos + startDelay * 1_000_000L;
			}
			if (frameTimeNanos < startTimeNanos) {
				Choreographer.getInstance().postFrameCallback(this);
				return;
			}
			final float elapsed = (frameTimeNanos - startTimeNanos) / 1_000_000f;
			// A zero duration jumps straight to the final value on the first frame.
			final float fraction = duration <= 0L ? 1f : Math.min(1f, elapsed / duration);
			final float interpolated = interpolator.getInterpolation(fraction);
			// With linear timing, start 780, end -80 and fraction 0.5, the value is 780 +
			// (-860)·0.5 = 350.
			consumer.accept(Math.round(startValue + (endValue - startValue) * interpolated));
			// Finishing clears started, so the same instance can be started again.
			if (fraction >= 1f) {
				running = false;
				started = false;
				for (AnimatorListener listener : listenerSnapshot()) {
					listener.onAnimationEnd(this);
				}
				return;
			}
			Choreographer.getInstance().postFrameCallback(this);
		}

		@Override
		public void cancel() {
			// A cancel reports cancel and then end, without pushing the final value.
			if (!started) {
				return;
			}
			stopClock();
			for (AnimatorListener listener : listenerSnapshot()) {
				listener.onAnimationCancel(this);
			}
			for (AnimatorListener listener : listenerSnapshot()) {
				listener.onAnimationEnd(this);
			}
		}

		@Override
		public void end() {
			if (!started) {
				return;
			}
			// Unlike cancel, end() first jumps the consumer to the final value.
			consumer.accept(endValue);
			stopClock();
			for (AnimatorListener listener : listenerSnapshot()) {
				listener.onAnimationEnd(this);
			}
		}

		@Override
		public void removeAllListeners() {
			super.removeAllListeners();
			// Removing listeners also stops any frames still pending.
			stopClock();
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public boolean isStarted() {
			return started;
		}

		@Override
		public long getDuration() {
			return duration;
		}

		@Override
		public Animator setDuration(long duration) {
			if (duration < 0L) {
				throw new IllegalArgumentException("duration must be non-negative");
			}
			this.duration = duration;
			return this;
		}

		@Override
		public long getStartDelay() {
			return startDelay;
		}

		@Override
		public void setStartDelay(long startDelay) {
			if (startDelay < 0L) {
				throw new IllegalArgumentException("startDelay must be non-negative");
			}
			this.startDelay = startDelay;
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return interpolator;
		}

		@Override
		public void setInterpolator(TimeInterpolator interpolator) {
			this.interpolator = interpolator != null ? interpolator : new LinearInterpolator();
		}

		private void stopClock() {
			running = false;
			started = false;
			Choreographer.getInstance().removeFrameCallback(this);
		}

		/**
		 * Callbacks iterate over a copy so listeners can remove themselves while being notified. A
		 * null listener list counts as empty.
		 */
		private ArrayList<AnimatorListener> listenerSnapshot() {
			final ArrayList<? extends AnimatorListener> listeners = getListeners();
			return listeners != null ? new ArrayList<>(listeners) : new ArrayList<>();
		}
	}
}
