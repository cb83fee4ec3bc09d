/*
 * Drives the e-ink manager through reflection on android.os.EinkManager, resolved once at class
 * load. If either getMode or setMode cannot be found, every call reports that fast refresh is
 * unsupported. enterAnimationUpdate gets the "eink" system service, records its current mode,
 * switches to MODE_DU4 and returns a handle holding the manager and the recorded mode.
 * exitAnimationUpdate uses that handle to set the recorded mode back. Failures are logged and
 * swallowed, so callers only ever see null or nothing happening.
 */
package org.zenvovel.eink;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

final class MoaanUtil {
	private static final String EINK_SERVICE = "eink";
	private static final String EINK_MANAGER_CLASS = "android.os.EinkManager";
	private static final String MODE_DU4 = "15";
	private static final String TAG = "FBReader.EInk";

	private static final Method GET_MODE;
	private static final Method SET_MODE;

	static {
		Method getMode = null;
		Method setMode = null;
		try {
			final Class<?> manager = Class.forName(EINK_MANAGER_CLASS);
			getMode = manager.getMethod("getMode");
			setMode = manager.getMethod("setMode", String.class);
		} catch (final Throwable t) {
		}
		GET_MODE = getMode;
		SET_MODE = setMode;
	}

	/**
	 * Switches the e-ink manager to DU4 mode for animations; returns null if
	 * the mode cannot be changed.
	 */
	static AnimationUpdate enterAnimationUpdate(final Context context) {
		if (!supportsFastRefresh()) {
			Log.w(TAG, "Moaan e-ink SDK is unavailable");
			return null;
		}

		try {
			final Object manager = context.getSystemService(EINK_SERVICE);
			if (manager == null) {
				Log.w(TAG, "Moaan e-ink service is unavailable");
				return null;
			}
			// A null mode is treated as unusable, because there would be nothing to restore
			// afterwards.
			final String previousMode = (String) GET_MODE.invoke(manager);
			if (previousMode == null) {
				Log.w(TAG, "Moaan e-ink mode is unavailable");
				return null;
			}
			// When the mode is already MODE_DU4 no set call is made, and the handle records
			// MODE_DU4, so exiting changes nothing either.
			if (!MODE_DU4.equals(previousMode)) {
				SET_MODE.invoke(manager, MODE_DU4);
			}
			Log.d(TAG, "Using Moaan e-ink SDK: DU4 animation mode enabled (previous: " + previousMode + ")");
			return new AnimationUpdate(manager, previousMode);
		} catch (final Throwable t) {
			Log.w(TAG, "Moaan e-ink SDK animation update is unavailable", t);
			return null;
		}
	}

	/**
	 * Restores the mode captured before the animation.
	 */
	static void exitAnimationUpdate(final AnimationUpdate update) {
		if (!MODE_DU4.equals(update.previousMode)) {
			try {
				SET_MODE.invoke(update.manager, update.previousMode);
				Log.d(TAG, "Using Moaan e-ink SDK: restored mode " + update.previousMode);
			} catch (final Throwable t) {
				Log.w(TAG, "Cannot finish Moaan e-ink SDK animation update", t);
			}
		}
	}

	static boolean supportsFastRefresh() {
		return GET_MODE != null && SET_MODE != null;
	}

	private MoaanUtil() {}

	/**
	 * Pairs the service object with the mode seen before switching, so the exit call can restore
	 * that mode without looking the service up again.
	 */
	static final class AnimationUpdate {
		final Object manager;
		final String previousMode;

		AnimationUpdate(final Object manager, final String previousMode) {
			this.manager = manager;
			this.previousMode = previousMode;
		}
	}
}
