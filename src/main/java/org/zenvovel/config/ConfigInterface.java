/*
 * Hands out option objects that all share the app's private "config" preferences file, each under
 * a key built from a group and a name. For example, group "a" and name "b" give the key "a:b".
 */
package org.zenvovel.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Options live in the app's shared preferences under "group:name". Every option reads the stored
 * value afresh, so a value set through one option object is seen by all others.
 */
public final class ConfigInterface {
	private final SharedPreferences preferences;

	public static ConfigInterface instance(Context context) {
		// Every call builds a new instance, but getSharedPreferences returns the same preferences
		// for the same name, so all instances share their values.
		return new ConfigInterface(context.getApplicationContext());
	}

	private ConfigInterface(Context context) {
		preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public BooleanOption booleanOption(String group, String name, boolean defaultValue) {
		return new BooleanOption(preferences, group + ":" + name, defaultValue);
	}

	public StringListOption stringListOption(String group, String name, List<String> defaultValue, String delimiter) {
		return new StringListOption(preferences, group + ":" + name, defaultValue, delimiter);
	}
}
