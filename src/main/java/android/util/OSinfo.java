/*
 * Detects Windows with a case-insensitive check of the os.name system property.
 */
package android.util;

public class OSinfo {

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("windows");
	}
}
