/*
 * Binds a list of strings in shared preferences to one key, storing it as a single delimited
 * string and splitting it again on reading.
 */
package org.zenvovel.config;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The list is stored as one string, its items joined by the delimiter.
 */
public final class StringListOption {
	private final SharedPreferences preferences;
	private final String key;
	private final List<String> defaultValue;
	private final String delimiter;

	StringListOption(SharedPreferences preferences, String key, List<String> defaultValue, String delimiter) {
		this.preferences = preferences;
		this.key = key;
		this.defaultValue = defaultValue;
		this.delimiter = delimiter;
	}

	public List<String> getValue() {
		final String value = preferences.getString(key, null);
		if (value == null) {
			// Returned as is, so callers get the very default list passed in.
			return defaultValue;
		}
		// The empty check comes first because splitting "" would give [""] and not an empty list.
		return value.isEmpty()
			? Collections.emptyList()
			: Arrays.asList(value.split(Pattern.quote(delimiter), -1));
	}

	public void setValue(List<String> value) {
		// Items must not contain the delimiter, or they come back split.
		preferences.edit().putString(key, String.join(delimiter, value)).apply();
	}
}
