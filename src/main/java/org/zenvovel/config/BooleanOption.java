/*
 * Binds one boolean in shared preferences to a fixed key and returns the default until something
 * is stored under it.
 */
package org.zenvovel.config;

import android.content.SharedPreferences;

public final class BooleanOption {
	private final SharedPreferences preferences;
	private final String key;
	private final boolean defaultValue;

	BooleanOption(SharedPreferences preferences, String key, boolean defaultValue) {
		this.preferences = preferences;
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public boolean getValue() {
		return preferences.getBoolean(key, defaultValue);
	}

	public void setValue(boolean value) {
		// apply() updates the in-memory value at once and writes to disk in the background, so
		// getValue sees the new value right away.
		preferences.edit().putBoolean(key, value).apply();
	}
}
