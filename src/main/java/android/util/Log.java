/*
 * Prints info messages to standard output as "tag: msg", for example "Main: started".
 */
package android.util;

/**
 * Desktop form of Android's Log: messages go to standard output.
 */
public class Log {

	public static void i(String tag, String msg) {
		System.out.println(tag + ": " + msg);
	}
}
