/*
 * Classifies the running device into a fixed list of families, each marked as e-ink or not.
 */
package org.zenvovel.util;

import android.os.Build;

import java.util.Locale;

/**
 * The device family, found from what android.os.Build reports: the manufacturer must match, and
 * the model or device name must contain the given name (case, spaces, '-' and '_' ignored). The
 * first match in declaration order wins; GENERIC is a plain screen.
 */
public enum DeviceType {
	VIWOODS_AIPAPER_READER("viwoods", "aipaperreader", true),
	/**
	 * An empty name matches any model of that maker, so each catch-all entry must follow the
	 * maker's specific ones.
	 */
	VIWOODS_OTHER("viwoods", "", true),
	ONYX_LIVINGSTONE("onyx", "livingstone", true),
	ONYX_GOCOLOR7("onyx", "gocolor7", true),
	ONYX_OTHER("onyx", "", true),
	INKPALMPLUS_EREADER("moaan", "inkpalmplus", true),
	NOOK12("barnesandnoble", "nook12", true),
	NOOK("barnesandnoble", "", true),
	GENERIC(null, null, false);

	private final String manufacturer;
	private final String name;
	private final boolean eInk;

	DeviceType(String manufacturer, String name, boolean eInk) {
		this.manufacturer = manufacturer;
		this.name = name;
		this.eInk = eInk;
	}

	/**
	 * Not cached: each call asks Build again.
	 */
	public static DeviceType instance() {
		// normalize strips spaces from each part, so a name can never match across the joining
		// space. For example, "InkPalm Plus" becomes "inkpalmplus".
		final String names = normalize(Build.MODEL) + " " + normalize(Build.DEVICE);
		for (DeviceType type : values()) {
			// GENERIC has a null manufacturer and is skipped here; it is returned only when
			// nothing else matches.
			if (type.manufacturer != null
				&& type.manufacturer.equals(normalize(Build.MANUFACTURER))
				&& names.contains(type.name)) {
				return type;
			}
		}
		return GENERIC;
	}

	public boolean isEInk() {
		return eInk;
	}

	private static String normalize(String value) {
		// For example, "AiPaper Reader" becomes "aipaperreader" and "Barnes_And-Noble" becomes
		// "barnesandnoble".
		return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[\\s_-]", "");
	}
}
