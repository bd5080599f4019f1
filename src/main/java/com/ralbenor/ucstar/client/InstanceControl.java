/*
 * Program entry point. In single-instance mode it first offers its first argument to a running
 * instance over a loopback socket, and it stops if that instance accepts. If the running instance
 * answers that it is ending, this one waits for that instance's second port to close. It then runs
 * the install check, sets a context class loader and opens the login dialog.
 */
package com.ralbenor.ucstar.client;

import com.ralbenor.ucstar.config.preference.DefaultConfig;
import com.ralbenor.ucstar.ui.login.CommandLineHelper;
import com.ralbenor.ucstar.ui.login.LoginDialog2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

/**
 * The program's start.
 */
public class InstanceControl {

	/** The command line, read by LoginDialog2. */
	public static String[] args;

	public static void main(String[] argv) throws InterruptedException {
		args = argv;
		// In single-instance mode a running instance takes the command and this one ends.
		if ("1".equals(DefaultConfig.GetValueByKey("onlyoneapp"))) {
			// With no arguments, the command "default" is sent instead.
			String answer = handOver(argv.length > 0 ? argv[0] : "default");
			if ("exit".equals(answer)) {
				return;
			}
			// null means no instance answered, so startup continues at once without waiting.
			if (answer != null) {
				awaitEnd();
			}
		}
		CommandLineHelper.installedCheckServer();
		// The loader starts with no URLs and delegates to the application loader; jars can be
		// added to it through loadJars.
		Thread.currentThread().setContextClassLoader(
				new UcSTARClientClassLoader(new URL[0], InstanceControl.class.getClassLoader()));
		new LoginDialog2();
	}

	/**
	 * Sends the command to the instance listening on the loopback port 60098 and returns its
	 * answer: "exit" when it took the command, another text when it is ending, null when none
	 * answers.
	 */
	static String handOver(String command) {
		// Only IOException is caught, so a refused connection when nothing listens yields null.
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 60098)) {
			new DataOutputStream(socket.getOutputStream()).writeUTF(command);
			return new DataInputStream(socket.getInputStream()).readUTF();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Waits, ten seconds at most, until the ending instance no longer answers on its port 60097,
	 * so that this one can take the port over.
	 */
	private static void awaitEnd() throws InterruptedException {
		// 100 tries of 100 ms each make up the ten-second limit. After that the method returns and
		// startup goes on even if the port still answers.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 60097)) {
				// A successful connect means the old instance is still alive; the socket is closed
				// after the sleep and the next try follows.
				Thread.sleep(100);
			} catch (IOException e) {
				return;
			}
		}
	}
}
