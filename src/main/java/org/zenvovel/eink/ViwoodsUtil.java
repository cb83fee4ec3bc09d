/*
 * Reaches a device settings singleton through reflection on android.os.enote.ENoteSetting,
 * resolved once at class load. enableFastRefresh calls setCurrRealEpdMode with MODE_FAST and
 * reports whether the call went through. It returns false when lookup failed or the call threw.
 * Nothing here switches the mode back.
 */
package org.zenvovel.eink;

import java.lang.reflect.Method;

final class ViwoodsUtil {
	private static final String SETTINGS_CLASS = "android.os.enote.ENoteSetting";
	private static final int MODE_FAST = 0x4;

	private static final Object SETTINGS;
	private static final Method SET_CURRENT_EPD_MODE;

	static {
		Object settings = null;
		Method setCurrentEpdMode = null;
		try {
			final Class<?> settingsClass = Class.forName(SETTINGS_CLASS);
			settings = settingsClass.getMethod("getInstance").invoke(null);
			// The setter is looked up only when getInstance returned an object, so
			// supportsFastRefresh needs both fields to be set.
			if (settings != null) {
				setCurrentEpdMode = settingsClass.getMethod("setCurrRealEpdMode", int.class);
			}
		} catch (Throwable t) {
		}
		SETTINGS = settings;
		SET_CURRENT_EPD_MODE = setCurrentEpdMode;
	}

	static boolean enableFastRefresh() {
		if (!supportsFastRefresh()) {
			return false;
		}
		try {
			SET_CURRENT_EPD_MODE.invoke(SETTINGS, MODE_FAST);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	static boolean supportsFastRefresh() {
		return SETTINGS != null && SET_CURRENT_EPD_MODE != null;
	}

	private ViwoodsUtil() {}
}
