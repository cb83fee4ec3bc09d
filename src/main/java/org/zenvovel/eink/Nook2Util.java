/*
 * Sets a Nook screen's update mode to GL16 by calling a static setMode(View, int) that is looked
 * up by name at runtime. On a device without that class nothing happens.
 */
package org.zenvovel.eink;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Reaches the firmware's EPD controller through reflection. The setter is resolved once, when the
 * class loads; any failure leaves the screen as it is.
 */
final class Nook2Util {
	private static final String EPD_CLASS = "android.os.NookEpd";
	private static final int MODE_GL16 = 2;

	private static final Method SET_MODE;

	static {
		Method setMode = null;
		try {
			// Any failure, including a missing class or method, leaves SET_MODE null, and
			// setGL16Mode checks for that.
			setMode = Class.forName(EPD_CLASS).getMethod("setMode", View.class, int.class);
		} catch (Throwable t) {
		}
		SET_MODE = setMode;
	}

	static void setGL16Mode(final Activity activity) {
		if (SET_MODE == null) {
			return;
		}
		try {
			// The null receiver is used because the method is static. The mode applies to the
			// window's whole decor view.
			SET_MODE.invoke(null, activity.getWindow().getDecorView(), MODE_GL16);
		} catch (Throwable t) {
		}
	}

	private Nook2Util() {}
}
