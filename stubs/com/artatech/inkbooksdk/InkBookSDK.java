package com.artatech.inkbooksdk;

import android.content.Context;

/**
 * Stand-in for the InkBook SDK: it keeps the light's brightness (0..255) and temperature (0..256)
 * as the device would, and says both can be controlled.
 */
public final class InkBookSDK {
	public static final Companion Companion = new Companion();

	public static final class Companion {
		private int brightness;
		private int temperature;

		private Companion() {}

		public boolean brightnessAvailable(Context context) {
			return true;
		}

		public int getBrightness(Context context) {
			return brightness;
		}

		public void setBrightness(Context context, int value) {
			brightness = value;
		}

		public boolean temperatureAvailable(Context context) {
			return true;
		}

		public int getTemperature(Context context) {
			return temperature;
		}

		public void setTemperature(Context context, int value) {
			temperature = value;
		}
	}
}
