/*
 * Static settings store that keeps strings, ints and booleans in one SharedPreferences2 file named
 * "UcSTAR_SP", written as XML under a "shared_prefs" folder inside the data folder, which resolves
 * under the user's documents folder. Every read or write opens the file anew through
 * getSharedPreferences. String saves go through saveString, which commits and then notifies the
 * single registered listener. User tokens are stored under an MD5 hex of a key built from server
 * address, account and password.
 */
package com.ralbenor.ucstar.config.preference;

import android.util.OSinfo;

import com.ralbenor.ucstar.config.preference.SharedPreferences2.Editor;
import com.ucstar.android.sdk.util.HexUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;

import sun.awt.shell.ShellFolder;

public class Preferences2 {
	
	public interface OnPreferenceChangeListener {
		void onPreferenceChanged(String key, String value);
	}
	
	private static final String KEY_USER_ACCOUNT = "account";
	
	private static final String KEY_USER_TOKEN = "token";
	
	private static final String KEY_USER_PASSWORD = "password";
	
	private static final String KEY_SERVER_IP = "serverIp";
	
	private static final String KEY_SERVER_PORT = "serverPort";
	
	private static final String KEY_SERVER_IP_TOKEN = "serverIpToken";
	
	private static final String KEY_SERVER_PORT_TOKEN = "serverPortToken";
	
	private static final String KEY_OPEN_CONVERSATION_HOTKEY = "openConversationHotkey";
	
	private static final String KEY_SCREENSHOTS_HOTKEY = "screenshotsHotkey";
	
	private static final String KEY_SENDMSG_HOTKEY = "sendmsgHotkey";
	
	private static final String KEY_AUTO_RUNNING = "autoRunning";
	
	private static final String KEY_AUTO_LOGIN = "autoLogin";
	
	private static final String KEY_SCREENSHOTS_HIDE = "screenshotsHide";
	
	/**
	 * One listener slot: registering replaces any earlier listener, and only saveString notifies
	 * it, so int and boolean saves are silent.
	 */
	private static OnPreferenceChangeListener mListener = null;
	
	public static void saveUserAccount(String account) {
		saveString(KEY_USER_ACCOUNT, account);
	}
	
	public static void saveServerIp(String ip) {
		saveString(KEY_SERVER_IP, ip);
	}
	
	public static void saveServerPort(String port) {
		saveString(KEY_SERVER_PORT, port);
	}
	
	public static String getServerIpToken() {
		return getSharedPreferences().getString(KEY_SERVER_IP_TOKEN, "");
	}
	
	public static String getServerPortToken() {
		return getSharedPreferences().getString(KEY_SERVER_PORT_TOKEN, "");
	}
	
	public static void saveServerIpToken(String ip) {
		saveString(KEY_SERVER_IP_TOKEN, ip);
	}
	
	public static void saveServerPortToken(String port) {
		saveString(KEY_SERVER_PORT_TOKEN, port);
	}
	
	public static String getServerIp() {
		return getSharedPreferences().getString(KEY_SERVER_IP, "203.0.113.2");
	}
	
	public static String getServerPort() {
		return getSharedPreferences().getString(KEY_SERVER_PORT, "5208");
	}
	
	public static String getUserAccount() {
		// Returns null when unset, unlike the hotkey and server getters, which fall back to a
		// literal default.
		return getString(KEY_USER_ACCOUNT);
	}

	public static String getTokenKey() {
		// String concatenation renders nulls as "null", so ip "a", account "b" and no password
		// give "a_b_null".
		String key = getServerIp() + "_" + getUserAccount() + "_" + getUserPassword();
		return key;
	}
	
	public static void saveUserToken(String key, String token) {
		// getStringMD5 returns null for a blank key, so a blank key stores under "null_token".
		saveString(getStringMD5(key) + "_" + KEY_USER_TOKEN, token);
	}
	
	public static String getUserToken(String key) {
		String value = getString(getStringMD5(key) + "_" + KEY_USER_TOKEN);
		return value;
	}
	
	public static void saveUserPassword(String password) {
		saveString(KEY_USER_PASSWORD, password);
	}
	
	public static String getUserPassword() {
		return getString(KEY_USER_PASSWORD);
	}
	
	public static void saveOpenHotkey(String hotkey) {
		saveString(KEY_OPEN_CONVERSATION_HOTKEY, hotkey);
	}
	
	public static String getOpenHotkey() {
		return getSharedPreferences().getString(KEY_OPEN_CONVERSATION_HOTKEY, "");
	}
	
	public static void saveScreenshotsHotkey(String hotkey) {
		saveString(KEY_SCREENSHOTS_HOTKEY, hotkey);
	}
	
	public static String getScreenshotsHotkey() {
		return getSharedPreferences().getString(KEY_SCREENSHOTS_HOTKEY, "");
	}
	
	public static void saveSendmsgHotkey(int index) {
		// Writes directly through the editor, so the change listener is not called.
		Editor editor = getSharedPreferences().edit();
		editor.putInt(KEY_SENDMSG_HOTKEY, index);
		editor.commit();
	}
	
	public static int getSendmsgHotkey() {
		return getSharedPreferences().getInt(KEY_SENDMSG_HOTKEY, 0);
	}
	
	public static void saveAutoRunning(boolean auto) {
		Editor editor = getSharedPreferences().edit();
		editor.putBoolean(KEY_AUTO_RUNNING, auto);
		editor.commit();
	}
	public static boolean getAutoRunning() {
		return getSharedPreferences().getBoolean(KEY_AUTO_RUNNING, false);
	}
	
	public static void saveAutoLogin(boolean auto) {
		Editor editor = getSharedPreferences().edit();
		editor.putBoolean(KEY_AUTO_LOGIN, auto);
		editor.commit();
	}
	public static boolean getAutoLogin() {
		return getSharedPreferences().getBoolean(KEY_AUTO_LOGIN, false);
	}
	
	public static void saveScreenshotsHide(boolean hide) {
		Editor editor = getSharedPreferences().edit();
		editor.putBoolean(KEY_SCREENSHOTS_HIDE, hide);
		editor.commit();
	}
	
	public static boolean getScreenshotsHide() {
		return getSharedPreferences().getBoolean(KEY_SCREENSHOTS_HIDE, false);
	}
	
	public static void saveString(String key, String value) {
		Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
		// The listener runs synchronously on the caller's thread, after the commit.
		if(mListener != null) {
			mListener.onPreferenceChanged(key, value);
		}
	}
	
	public static String getString(String key) {
		return getSharedPreferences().getString(key, null);
	}

	public static SharedPreferences2 getSharedPreferences() {
		// Mode 0 leaves the reload flag (bit 4) unset.
		return getSharedPreferences("UcSTAR_SP", 0);
	}

	public static SharedPreferences2 getSharedPreferences(String name, int mode) {
		SharedPreferencesImpl2 sp = null;
		// sp is always null here, so every call builds a new SharedPreferencesImpl2 for the file
		// and returns it.
		if (sp == null) {
			File prefsFile = getSharedPrefsFile(name);
			sp = new SharedPreferencesImpl2(prefsFile, mode);
			return sp;
		}
		if ((mode & 4) != 0) {
			// If another process changed the prefs file, reload it.
			sp.startReloadIfChangedUnexpectedly();
		}
		return sp;
	}

	public static File getSharedPrefsFile(String name) {
		// "UcSTAR_SP" becomes "UcSTAR_SP.xml" inside the shared_prefs folder.
		return makeFilename(getPreferencesDir(), name + ".xml");
	}

	private static File getPreferencesDir() {
		synchronized (new Object()) {
			return new File(getDataDirFile(), "shared_prefs");
		}
	}

	private static File getDataDirFile() {
		// "UcSTAR Files/" is relative, so getExternalDir places it under the documents folder.
		return new File(getExternalDir("UcSTAR Files/"));
	}
	
	public static String getExternalDir(String path) {
		String externalPath;
		if(path == null || path.trim().length() == 0) {
			// A blank path falls back to the documents folder itself.
			path = getMyDocument();
		}
		// Since && binds tighter than ||, a path counts as absolute when it starts with "/" on
		// non-Windows systems or contains ":" on Windows; such paths are used unchanged.
		if(OSinfo.isWindows() == false && path.startsWith("/") || OSinfo.isWindows() == true && path.indexOf(":") != -1) {
			externalPath = path; 
		} else {
			if(path.startsWith("./")) {
				// substring(1) keeps the slash, so "./logs" becomes workDir + "/logs".
				externalPath = getWorkDir() + path.substring(1);
			} else if(path.startsWith("/")) {
				externalPath = getMyDocument() + path;
			} else {
				// For example, "UcSTAR Files/" becomes "<documents>/UcSTAR Files/".
				externalPath = getMyDocument() + "/" + path;
			}
		}
		return externalPath;
	}
	
	public static String getMyDocument() {
		String path = "";
		if(OSinfo.isWindows()) {
			long beginTime = System.currentTimeMillis();
			try {
				// On Windows, asks the shell for the default file-chooser folder; any exception
				// falls back to user.home.
				File f = (File)ShellFolder.get("fileChooserDefaultFolder");
				path = f.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				path = System.getProperty("user.home");
			}
			// Prints the lookup time in milliseconds to standard output.
			System.out.println("getMyDocument " + (System.currentTimeMillis() - beginTime));
		} else {
			path = System.getProperty("user.home");
		}
		return path;
	}
	
	public static String getWorkDir() {
		String sWorkDir = System.getProperty("user.dir");
		// The regex "\\\\" matches a single backslash, so Windows paths end up with forward
		// slashes.
		sWorkDir = sWorkDir.replaceAll("\\\\", "/");
		try {
			// URL-decoding turns "%20" and also "+" into spaces.
			sWorkDir = URLDecoder.decode(sWorkDir, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sWorkDir;
	}

	private static File makeFilename(File base, String name) {
		// The name must not contain the platform separator; the base folder is created when
		// missing before the File is built.
		if (name.indexOf(File.separatorChar) < 0) {
			if (!base.exists()) {
				base.mkdirs();
			}
			return new File(base, name);
		}
		throw new IllegalArgumentException(
				"File " + name + " contains a path separator");
	}
	
	public static String getStringMD5(String value) {
		// Null, empty or whitespace-only input yields null instead of a hash.
		if(value == null || value.trim().length() < 1) {
			return null;
		}
		try {
			return getMD5(value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) { // UTF-8 should be guaranteed by the JVM 
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	public static String getMD5(byte[] source) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5"); 
			// The digest bytes are turned into a hex string by HexUtil; any failure is rethrown
			// unchecked.
			return HexUtil.bytes2Hex(md5.digest(source));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	

	public static void registerOnPreferenceChangeListener(
			OnPreferenceChangeListener listener) {
		mListener = listener;
	}
	
	public static void unregisterOnPreferenceChangeListener(
			OnPreferenceChangeListener listener) {
		// Clears the slot whatever listener is passed.
		mListener = null;
	}
	
}
