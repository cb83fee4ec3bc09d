/*
 * Works out once whether the screen should be treated as e-ink and exposes that as a persisted
 * boolean option, with the guess passed as its default. Detection tries the known device type
 * first, then a slow display refresh rate, then the "android.software.eink" system feature, and
 * stops at the first positive. Any error thrown by either probe is ignored, so the guess falls
 * back to false.
 */
package org.zenvovel.eink;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigInterface;
import org.zenvovel.util.DeviceType;

public class EInkOptions {
	private static volatile EInkOptions _instance;

	/**
	 * Created lazily on first call; the context from that first call decides the detected default.
	 */
	public static EInkOptions instance(Context context) {
		if (_instance == null) {
			_instance = new EInkOptions(context);
		}
		return _instance;
	}

	public final BooleanOption screenIsEInk;

	private EInkOptions(Context context) {
		final ConfigInterface ci = ConfigInterface.instance(context);
		boolean screenIsEInk = DeviceType.instance().isEInk();

		if (!screenIsEInk) {
			try {
				Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				// a slow refresh rate (< 20Hz) indicates an e-ink screen
				if (display.getRefreshRate() < 20.0f) {
					screenIsEInk = true;
				}
			} catch (final Throwable e) {
			}
		}

		if (!screenIsEInk) {
			try {
				screenIsEInk = context.getPackageManager().hasSystemFeature("android.software.eink");
			} catch (final Throwable e) {
			}
		}

		// The detected value is only passed as the option's default, so a stored user setting
		// takes precedence.
		this.screenIsEInk = ci.booleanOption("EInk", "screenIsEInk", screenIsEInk);
	}
}
