package com.onyx.android.sdk.api.device;

import android.content.Context;

/**
 * Stand-in for the Onyx SDK's front light controller: each light has the list of values that the
 * device offers (null where it has none) and its current value.
 */
public final class FrontLightController {
	public static Integer[] warmValues = {0, 255};
	public static Integer[] coldValues = {0, 255};
	public static int warmValue;
	public static int coldValue;

	public static Integer[] getWarmLightValues(Context context) {
		return warmValues;
	}

	public static Integer[] getColdLightValues(Context context) {
		return coldValues;
	}

	public static int getWarmLightConfigValue(Context context) {
		return warmValue;
	}

	public static int getColdLightConfigValue(Context context) {
		return coldValue;
	}

	public static boolean setWarmLightDeviceValue(Context context, int value) {
		warmValue = value;
		return true;
	}

	public static boolean setColdLightDeviceValue(Context context, int value) {
		coldValue = value;
		return true;
	}

	private FrontLightController() {}
}
