/*
 * Two launch paths. UcSTARClientClassLoader.loadJars adds only the .jar files of a folder to the
 * loader, and a missing folder adds nothing. InstanceControl.handOver sends a command to whatever
 * listens on loopback port 60098 and returns the reply, or null when nothing answers. A test
 * socket stands in for the running instance.
 */
package com.ralbenor.ucstar.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/**
 * UcSTARClientClassLoader.loadJars (the jars sign-in loads) and the single instance's hand-over
 * to a running instance on loopback port 60098.
 */
public class ClientLaunchTest {

	@Test
	public void loadJarsAddsTheJarsOfAFolderOnly() throws Exception {
		// No initial URLs and a null parent, so getURLs shows exactly what loadJars added.
		UcSTARClientClassLoader loader = new UcSTARClientClassLoader(new URL[0], null);
		File dir = Files.createTempDirectory("jars").toFile();
		// A missing folder adds nothing and does not throw.
		loader.loadJars(new File(dir, "missing"));
		assertEquals(0, loader.getURLs().length);

		File jar = new File(dir, "plugin.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("plugin/hello.txt"));
			out.write("hello".getBytes());
		}
		// notes.txt and plugin.zip, the latter with the very same bytes as the jar, show that only
		// the .jar suffix is taken.
		Files.write(new File(dir, "notes.txt").toPath(), "x".getBytes());
		Files.copy(jar.toPath(), new File(dir, "plugin.zip").toPath());
		loader.loadJars(dir);
		assertArrayEquals(new URL[] { jar.toURI().toURL() }, loader.getURLs());
		// The resource is found through the added jar, proving the URL is really on the loader's
		// path.
		assertEquals("hello", new String(loader.getResourceAsStream("plugin/hello.txt").readAllBytes()));
	}

	/** A running instance on 60098 that takes one command and gives the answer. */
	private static String handOverTo(String answer) throws Exception {
		ServerSocket server = null;
		// Binding is retried every 200 ms for up to 20 s, then the BindException is rethrown.
		for (long end = System.currentTimeMillis() + 20000; server == null;) {
			try {
				server = new ServerSocket(60098, 50, InetAddress.getLoopbackAddress());
			} catch (BindException e) { // another test JVM holds the port for now
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		try {
			ServerSocket listening = server;
			String[] received = new String[1];
			Thread instance = new Thread(() -> {
				try (Socket socket = listening.accept()) {
					// readUTF and writeUTF use Java's length-prefixed modified UTF-8 framing, so
					// handOver must send and read in the same form.
					received[0] = new DataInputStream(socket.getInputStream()).readUTF();
					new DataOutputStream(socket.getOutputStream()).writeUTF(answer);
				} catch (Exception e) {
					received[0] = e.toString();
				}
			});
			instance.setDaemon(true);
			instance.start();
			String handedOver = InstanceControl.handOver("qirJoinConference/?ConferenceLink=x");
			// Bounded join, so a handOver that never connects fails on the assertion instead of
			// hanging.
			instance.join(10000);
			assertEquals("qirJoinConference/?ConferenceLink=x", received[0]);
			return handedOver;
		} finally {
			// Closing in finally frees port 60098 for the null case below and for other test JVMs.
			server.close();
		}
	}

	/**
	 * The 60 s limit covers the 20 s bind retry plus the hand-over.
	 */
	@Test(timeout = 60000)
	public void handOverGivesTheRunningInstancesAnswerOrNull() throws Exception {
		assertEquals("exit", handOverTo("exit"));
		// With the listener closed, nothing answers and handOver gives null.
		assertNull(InstanceControl.handOver("default"));
	}
}
