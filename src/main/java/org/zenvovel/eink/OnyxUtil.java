/*
 * Wraps the Onyx SDK: EpdController switches the application-level fast refresh mode on and off
 * around animations. FrontLightController light levels are converted to and from percentages of
 * the span between the first and last entries of the device's value array. Any SDK error gives
 * false, 50 or a silent no-op instead of an exception.
 */
package org.zenvovel.eink;

import android.content.Context;

import com.onyx.android.sdk.api.device.FrontLightController;
import com.onyx.android.sdk.api.device.epd.EpdController;

public class OnyxUtil {
	private static final String APPLICATION_TAG = "FBReader";

	static boolean enterAnimationUpdate() {
		try {
			// Reports false when fast mode is already on, so no handle is created and a fast mode
			// turned on elsewhere is never switched off by exitAnimationUpdate.
			return !EpdController.isInFastMode()
				&& EpdController.applyApplicationFastMode(APPLICATION_TAG, true, true);
		} catch (final Throwable e) {
			return false;
		}
	}

	static void exitAnimationUpdate() {
		try {
			EpdController.applyApplicationFastMode(APPLICATION_TAG, false, true);
		} catch (final Throwable e) {
		}
	}

	public static int getBacklightLevel(Context context, boolean warm) {
		final Integer[] values = warm
			? FrontLightController.getWarmLightValues(context)
			: FrontLightController.getColdLightValues(context);
		final int min;
		final int range;
		try {
			// A null or empty value array throws here and falls back to 50 percent.
			final int max = values[values.length - 1];
			min = values[0];
			range = max - min;
		} catch (Throwable t) {
			return 50;
		}
		// The configured value is clamped into [min, max] before scaling; with values running
		// 0..255 and a config value of 64, this gives round(100 * 64 / 255) = 25.
		return range > 0
			? (int) Math.round(100.0 * Math.min(range, Math.max(0,
				(warm ? FrontLightController.getWarmLightConfigValue(context)
					  : FrontLightController.getColdLightConfigValue(context)) - min)
				) / range)
			: 50;
	}

	public static void setBacklightLevel(Context context, int percent, boolean warm) {
		final Integer[] values = warm
			? FrontLightController.getWarmLightValues(context)
			: FrontLightController.getColdLightValues(context);
		// At least two entries are needed to form a range; a zero range still passes and always
		// writes the minimum.
		if (values == null || values.length < 2) {
			return;
		}
		final int min;
		final int range;
		try {
			range = values[values.length - 1] - values[0];
			min = values[0];
			if (range < 0) {
				return;
			}
		} catch (Throwable t) {
			return;
		}
		// For example, with min 0 and range 255, 50 percent gives 0 + round(127.5) = 128.
		final int val = min + (int) Math.round(percent / 100.0 * range);
		if (warm) {
			FrontLightController.setWarmLightDeviceValue(context, val);
		} else {
			FrontLightController.setColdLightDeviceValue(context, val);
		}
	}

}
