/*
 * Checks Preferences2 end to end. A second JVM reading the same user.home must see saved settings,
 * the preferences file must not be group or world readable, and a token is stored under the MD5 of
 * its key. Change listeners hear only while registered, SharedPreferencesImpl2 commits merge
 * across two instances of one file, and DefaultConfig and getStringMD5 give fixed answers.
 */
package com.ralbenor.ucstar.config.preference;

import static com.ralbenor.ucstar.TestSupport.newHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Preferences2 (settings kept across restarts, token under the MD5 of its key, change listener)
 * and the rules under it: SharedPreferencesImpl2, DefaultConfig, getStringMD5.
 */
public class Preferences2Test {

	/** Run in a second JVM: prints the settings as a restarted program reads them. */
	public static class PrintSettings {
		/**
		 * Runs in a fresh JVM, so every value must come from the file, not from memory.
		 */
		public static void main(String[] args) {
			System.out.print(Preferences2.getUserAccount() + "|" + Preferences2.getServerIpToken() + "|"
					+ Preferences2.getServerPortToken() + "|" + Preferences2.getSendmsgHotkey() + "|"
					+ Preferences2.getAutoLogin() + "|" + Preferences2.getUserToken("abc"));
		}
	}

	@Test
	public void settingsSurviveARestartAndTheListenerHearsSaveString() throws Exception {
		newHome();
		Preferences2.saveUserAccount("alice");
		Preferences2.saveServerIpToken("10.1.2.3");
		Preferences2.saveServerPortToken("6001");
		Preferences2.saveSendmsgHotkey(2);
		Preferences2.saveAutoLogin(true);
		Preferences2.saveUserToken("abc", "tok-42");
		Preferences2.saveUserPassword("secret");
		String rights = PosixFilePermissions.toString(Files.getPosixFilePermissions(Preferences2.getSharedPrefsFile("UcSTAR_SP").toPath()));
		// substring(3) skips the owner's three letters, so any 'r' left marks group or other read
		// access.
		assertFalse("only the user reads the saved password: " + rights, rights.substring(3).contains("r"));
		// The token is kept under the MD5 of its key.
		assertEquals("tok-42", Preferences2.getString("900150983cd24fb0d6963f7d28e17f72_token"));

		// The child gets the same user.home and class path. Its stderr goes to the test's output,
		// while its stdout is read below.
		Process restart = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
				PrintSettings.class.getName()).redirectError(Redirect.INHERIT).start();
		assertTrue("the restart ended", restart.waitFor(60, TimeUnit.SECONDS));
		// trim removes any trailing whitespace from the child's output before comparing.
		assertEquals("alice|10.1.2.3|6001|2|true|tok-42",
				new String(restart.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());

		List<String> heard = new ArrayList<String>();
		Preferences2.OnPreferenceChangeListener listener = (key, value) -> heard.add(key + "=" + value);
		Preferences2.registerOnPreferenceChangeListener(listener);
		Preferences2.saveString("color", "blue");
		// After unregistering, the "red" save below is stored but not heard.
		Preferences2.unregisterOnPreferenceChangeListener(listener);
		Preferences2.saveString("color", "red");
		assertEquals(Arrays.asList("color=blue"), heard);
		assertEquals("red", Preferences2.getString("color"));
	}

	@Test
	public void sharedPreferencesDefaultsRemovalAndCommitsFromTwoInstances() throws Exception {
		File file = new File(newHome(), "prefs/p.xml");
		// Two instances on one file with mode 0, as two parts of the program would hold them.
		SharedPreferences2 first = new SharedPreferencesImpl2(file, 0);
		SharedPreferences2 second = new SharedPreferencesImpl2(file, 0);
		// Before any commit the file is absent, so each getter returns its default.
		assertEquals(7, first.getInt("n", 7));
		assertTrue(first.getBoolean("b", true));
		assertEquals("d", first.getString("s", "d"));

		// Each commit reads the file again: the second instance keeps what the first one wrote.
		assertTrue(first.edit().putString("s", "one").putInt("n", 3).commit());
		assertTrue(second.edit().putBoolean("b", false).commit());
		assertEquals("one", second.getString("s", null));
		// A third instance reading the file sees the keys from both commits.
		SharedPreferences2 reread = new SharedPreferencesImpl2(file, 0);
		assertEquals("one", reread.getString("s", null));
		assertEquals(3, reread.getInt("n", 0));
		assertEquals(false, reread.getBoolean("b", true));

		// A null string removes its key.
		assertTrue(reread.edit().putString("s", null).commit());
		// After the removal, the default "d" comes back.
		assertEquals("d", new SharedPreferencesImpl2(file, 0).getString("s", "d"));
	}

	@Test
	public void defaultConfigAndMd5() {
		// Built-in values come back for known keys, and an unknown key gives null.
		assertEquals("127.0.0.1", DefaultConfig.GetValueByKey("ip"));
		assertEquals("即时通讯", DefaultConfig.GetValueByKey("appname"));
		assertNull(DefaultConfig.GetValueByKey("noSuchKey"));

		assertEquals("900150983cd24fb0d6963f7d28e17f72", Preferences2.getStringMD5("abc"));
		// An empty string gives null rather than the digest of empty input.
		assertNull(Preferences2.getStringMD5(""));
	}
}
