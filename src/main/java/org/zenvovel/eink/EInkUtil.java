/*
 * Dispatches e-ink refresh tweaks on DeviceType.instance() to per-device helpers; device types
 * that are not listed get a no-op, false or null. Animation callers check supportsAnimationUpdate,
 * call prepareAnimationUpdate to switch the panel into a fast mode, and later call finish on the
 * returned handle to restore the previous state.
 */
package org.zenvovel.eink;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;

import org.zenvovel.util.DeviceType;

public abstract class EInkUtil {
	/**
	 * Shortens wave animations on the ONYX_* device types, for example 300 ms becomes 200 ms.
	 */
	private static final float BOOX_WAVE_ANIMATION_DURATION_FACTOR = 2.0f / 3.0f;
	private static final long VIWOODS_WAVE_ANIMATION_START_DELAY_MS = 100;

	public static void enableFastRefreshMode() {
		switch (DeviceType.instance()) {
			case VIWOODS_AIPAPER_READER:
			case VIWOODS_OTHER:
				ViwoodsUtil.enableFastRefresh();
				return;

			default:
				return;
		}
	}

	public static boolean supportsAnimationUpdate() {
		switch (DeviceType.instance()) {
			case ONYX_LIVINGSTONE:
			case ONYX_GOCOLOR7:
			case ONYX_OTHER:
				return true;

			case VIWOODS_AIPAPER_READER:
			case VIWOODS_OTHER:
				return ViwoodsUtil.supportsFastRefresh();

			case INKPALMPLUS_EREADER:
				return MoaanUtil.supportsFastRefresh();

			default:
				return false;
		}
	}

	public static void configureWaveAnimator(final Animator animator) {
		switch (DeviceType.instance()) {
			case ONYX_LIVINGSTONE:
			case ONYX_GOCOLOR7:
			case ONYX_OTHER:
				animator.setDuration(Math.round(animator.getDuration() * BOOX_WAVE_ANIMATION_DURATION_FACTOR));
				return;

			case VIWOODS_AIPAPER_READER:
			case VIWOODS_OTHER:
				// delay the start of the animation on Viwoods devices
				animator.setStartDelay(VIWOODS_WAVE_ANIMATION_START_DELAY_MS);
				return;

			default:
				return;
		}
	}

	public static void prepareSingleFullRefresh(final Activity activity) {
		switch (DeviceType.instance()) {
			case NOOK:
			case NOOK12:
				Nook2Util.setGL16Mode(activity);
				return;

			default:
				return;
		}
	}

	/**
	 * Returns null when no fast mode was entered, so callers must check for null before calling
	 * finish. The VIWOODS_* handle has no finish action, so finishing it leaves fast refresh
	 * enabled.
	 */
	public static AnimationUpdate prepareAnimationUpdate(final View view) {
		switch (DeviceType.instance()) {
			case ONYX_LIVINGSTONE:
			case ONYX_GOCOLOR7:
			case ONYX_OTHER: {
				if (OnyxUtil.enterAnimationUpdate()) {
					return new AnimationUpdate(OnyxUtil::exitAnimationUpdate);
				}
				return null;
			}
			case VIWOODS_AIPAPER_READER:
			case VIWOODS_OTHER:
				if (ViwoodsUtil.enableFastRefresh()) {
					return new AnimationUpdate(null);
				}
				return null;
			case INKPALMPLUS_EREADER: {
				// The INKPALMPLUS_EREADER path needs the view's context to reach the system
				// service, so it gives up without a view.
				if (view == null) {
					return null;
				}
				final MoaanUtil.AnimationUpdate update = MoaanUtil.enterAnimationUpdate(view.getContext());
				return update != null ? new AnimationUpdate(() -> MoaanUtil.exitAnimationUpdate(update)) : null;
			}
			default:
				return null;
		}
	}

	public static final class AnimationUpdate {
		private Runnable finishAction;

		private AnimationUpdate(final Runnable finishAction) {
			this.finishAction = finishAction;
		}

		/**
		 * The action is cleared before it runs, and the method is synchronized, so repeated or
		 * concurrent calls restore the display at most once.
		 */
		public synchronized void finish() {
			final Runnable action = finishAction;
			finishAction = null;
			if (action != null) {
				action.run();
			}
		}
	}
}
