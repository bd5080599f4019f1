/*
 * Android-style settings contract: typed getters that take defaults, and an Editor whose puts wait
 * until commit, which reports whether they were saved.
 */
package com.ralbenor.ucstar.config.preference;

/**
 * Settings kept in a file, as on Android.
 */
public interface SharedPreferences2 {

	interface Editor {
		Editor putString(String key, String value);

		Editor putInt(String key, int value);

		Editor putBoolean(String key, boolean value);

		boolean commit();
	}

	String getString(String key, String defValue);

	int getInt(String key, int defValue);

	boolean getBoolean(String key, boolean defValue);

	Editor edit();

	void startReloadIfChangedUnexpectedly();
}
