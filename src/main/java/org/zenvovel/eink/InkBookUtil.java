/*
 * Converts between percentages and the InkBook SDK's raw front-light values. Brightness is scaled
 * against 255 and color temperature against 256, with rounding in both directions.
 */
package org.zenvovel.eink;

import android.app.Activity;

import com.artatech.inkbooksdk.InkBookSDK;

public class InkBookUtil {
	public static boolean brightnessControlIsAvailable(Activity activity) {
		return InkBookSDK.Companion.brightnessAvailable(activity);
	}

	public static int getBrightness(Activity activity) {
		// For example, a raw value of 128 gives round(50.196) = 50 percent.
		return (int) Math.round(InkBookSDK.Companion.getBrightness(activity) * 100.0 / 255);
	}

	public static void setBrightness(int percent, Activity activity) {
		InkBookSDK.Companion.setBrightness(activity, (int) Math.round(percent * 255.0 / 100.0));
	}

	public static boolean temperatureControlIsAvailable(Activity activity) {
		return InkBookSDK.Companion.temperatureAvailable(activity);
	}

	public static int getTemperature(Activity activity) {
		// Divides by 256, so a raw value of 128 gives exactly 50, and setting 50 percent writes
		// 128 back.
		return (int) Math.round(InkBookSDK.Companion.getTemperature(activity) * 100.0 / 256);
	}

	public static void setTemperature(int percent, Activity activity) {
		InkBookSDK.Companion.setTemperature(activity, (int) Math.round(percent * 256.0 / 100.0));
	}
}
