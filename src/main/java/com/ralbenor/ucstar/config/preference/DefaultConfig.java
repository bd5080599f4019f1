/*
 * Reads properties files from the working folder as UTF-8. Nothing is cached, so each lookup opens
 * and parses the file again.
 */
package com.ralbenor.ucstar.config.preference;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The settings the program ships with: defaultconfig.properties (UTF-8) in the working folder.
 */
public class DefaultConfig {

	/**
	 * The value of the key, or null when the key or the file is missing.
	 */
	public static String GetValueByKey(String key) {
		return load("defaultconfig.properties").getProperty(key);
	}

	/**
	 * A UTF-8 properties file of the working folder; empty when it can't be read.
	 */
	public static Properties load(String fileName) {
		Properties properties = new Properties();
		// The path is resolved against user.dir, the folder the JVM started in.
		try (Reader reader = new InputStreamReader(
				new FileInputStream(System.getProperty("user.dir") + "/" + fileName), StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			// A missing or unreadable file is only reported on standard output. The caller gets
			// empty properties, so every key reads as null and no exception is thrown.
			System.out.println(fileName + ": " + e.getMessage());
		}
		return properties;
	}
}
