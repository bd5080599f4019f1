/*
 * Runs two real program processes. The first has saved credentials and auto-login on, and signs in
 * by itself. The second is started with "restart" and must end the first, then come up without
 * signing in. Sign-ins are counted from the text the test server prints to System.out. That output
 * is captured into serverLog for the whole test, and the stream is restored in finally along with
 * killing both processes.
 */
package com.ralbenor.ucstar.ui.login;

import static com.ralbenor.ucstar.TestSupport.newHome;
import static com.ralbenor.ucstar.TestSupport.secondStart;
import static com.ralbenor.ucstar.TestSupport.signInServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralbenor.ucstar.config.preference.Preferences2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A start with "restart" ends the running instance and starts without auto-login.
 */
public class RestartTest {

	private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

	private int signIns() {
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the count. A
		// log holding the line twice splits into 3 pieces, giving 2, and an empty log gives 0.
		return serverLog.toString().split("sign-in alice accepted", -1).length - 1;
	}

	private void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for: " + what);
			}
			Thread.sleep(100);
		}
	}

	@Test
	public void restartEndsTheRunningInstanceAndSuppressesAutoLogin() throws Exception {
		newHome();
		PrintStream out = System.out;
		System.setOut(new PrintStream(serverLog, true));
		Process first = null;
		Process second = null;
		try {
			signInServer("alice=alice123\n");
			Preferences2.saveUserAccount("alice");
			Preferences2.saveUserPassword("alice123");
			Preferences2.saveAutoLogin(true);
			first = secondStart();
			waitUntil("the first start to sign in by itself", () -> signIns() == 1);

			second = secondStart("restart");
			assertTrue("the running instance ends", first.waitFor(20, TimeUnit.SECONDS));
			waitUntil("the new instance to answer on port 60097", () -> {
				try (Socket socket = new Socket("127.0.0.1", 60097)) {
					socket.getOutputStream().write("GET /\r\n\r\n".getBytes());
					return socket.getInputStream().readAllBytes().length > 0;
				} catch (IOException e) {
					return false;
				}
			});
			// Waits another 3 s after the new instance answers, so any auto-login has time to
			// reach the count before it is checked to still be 1.
			Thread.sleep(3000);
			assertTrue(second.isAlive());
			assertEquals("no auto-login after restart", 1, signIns());
		} finally {
			System.setOut(out);
			for (Process process : new Process[] { first, second }) {
				if (process != null) {
					process.destroyForcibly().waitFor();
				}
			}
		}
	}
}
