/*
 * Settings backed by one XML file. The constructor and startReloadIfChangedUnexpectedly replace
 * the in-memory Properties with a fresh read, and the getters read only memory. An Editor collects
 * changes in a map. Under a class-wide lock, commit merges them into a fresh read of the file,
 * writes the result and only then swaps it into memory.
 */
package com.ralbenor.ucstar.config.preference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps the settings in an XML properties file. Values are read when the object is made; a commit
 * reads the file again, applies its changes and writes the file back at once.
 */
public class SharedPreferencesImpl2 implements SharedPreferences2 {

	private final File file;
	/**
	 * Replaced as a whole by load and commit, never edited in place.
	 */
	private Properties values = new Properties();

	/**
	 * mode is not used here.
	 */
	public SharedPreferencesImpl2(File file, int mode) {
		this.file = file;
		startReloadIfChangedUnexpectedly();
	}

	@Override
	public void startReloadIfChangedUnexpectedly() {
		// The lock is on the class, not on the instance, so two objects for the same file also
		// take turns.
		synchronized (SharedPreferencesImpl2.class) {
			values = load();
		}
	}

	private Properties load() {
		Properties properties = new Properties();
		// A missing file gives empty properties; a read error is printed, not thrown.
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.loadFromXML(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	@Override
	public String getString(String key, String defValue) {
		return values.getProperty(key, defValue);
	}

	@Override
	public int getInt(String key, int defValue) {
		String value = values.getProperty(key);
		// A stored value that is not an integer makes parseInt throw instead of returning
		// defValue.
		return value == null ? defValue : Integer.parseInt(value);
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		String value = values.getProperty(key);
		// Anything other than "true", in any case, reads as false; "yes" gives false.
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	@Override
	public Editor edit() {
		return new EditorImpl();
	}

	/**
	 * Each edit() returns a separate editor whose changes stay invisible until its commit. A later
	 * put for the same key replaces the earlier one.
	 */
	private class EditorImpl implements Editor {
		/** A null value removes its key. */
		private final Map<String, String> changes = new HashMap<String, String>();

		@Override
		public Editor putString(String key, String value) {
			changes.put(key, value);
			return this;
		}

		@Override
		public Editor putInt(String key, int value) {
			return putString(key, String.valueOf(value));
		}

		@Override
		public Editor putBoolean(String key, boolean value) {
			return putString(key, String.valueOf(value));
		}

		@Override
		public boolean commit() {
			synchronized (SharedPreferencesImpl2.class) {
				// Merging into a fresh read keeps keys that another writer saved after this object
				// loaded.
				Properties properties = load();
				for (Map.Entry<String, String> change : changes.entrySet()) {
					if (change.getValue() == null) {
						properties.remove(change.getKey());
					} else {
						properties.setProperty(change.getKey(), change.getValue());
					}
				}
				// Missing parent folders are created first; if that fails, opening the stream
				// throws and commit returns false.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					// Only the user may read the file, which holds the saved password.
					file.setReadable(false, false);
					file.setReadable(true, true);
					properties.storeToXML(out, null, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				// Memory changes only after a successful write, so a failed commit leaves the
				// getters on the old values.
				values = properties;
				return true;
			}
		}
	}
}
