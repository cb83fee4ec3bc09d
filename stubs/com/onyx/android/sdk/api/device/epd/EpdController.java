package com.onyx.android.sdk.api.device.epd;

/**
 * Stand-in for the Onyx SDK's EPD controller: it keeps whether the screen is in fast mode and
 * counts the calls that change it.
 */
public final class EpdController {
	private static boolean fastMode;
	public static int modeChanges;

	public static boolean isInFastMode() {
		return fastMode;
	}

	public static boolean applyApplicationFastMode(String application, boolean enable, boolean clear) {
		fastMode = enable;
		modeChanges++;
		return true;
	}

	private EpdController() {}
}
