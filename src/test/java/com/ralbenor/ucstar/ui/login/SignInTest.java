/*
 * Shares one program run across tests taken in name order, since each step relies on the state the
 * one before left. Settings are edited, sign-in is refused and then accepted, and the signed-in
 * program is probed through a second start, a conference link and port 60097. Last, its main
 * window is closed. start() prepares a fresh home and a test server with one account, then waits
 * for the login dialog. Helpers reach widgets and singletons through field() by private field
 * name.
 */
package com.ralbenor.ucstar.ui.login;

import static com.ralbenor.ucstar.TestSupport.click;
import static com.ralbenor.ucstar.TestSupport.exitStatus;
import static com.ralbenor.ucstar.TestSupport.field;
import static com.ralbenor.ucstar.TestSupport.nativeOutput;
import static com.ralbenor.ucstar.TestSupport.newHome;
import static com.ralbenor.ucstar.TestSupport.secondStart;
import static com.ralbenor.ucstar.TestSupport.notification;
import static com.ralbenor.ucstar.TestSupport.signInServer;
import static com.ralbenor.ucstar.TestSupport.startProgram;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static com.ralbenor.ucstar.ui.login.StartTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralbenor.ucstar.config.preference.Preferences2;
import com.ralbenor.ucstar.main.activity.ServerSettingActivity2;
import com.ralbenor.ucstar.ui.control.FlatButton;
import com.ralbenor.ucstar.ui.window.UcNormalWindow;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One run of the program, from its start: server settings, sign-in refused and accepted, the main
 * window, the command and installed-check ports.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {

	/**
	 * Port of the test server, needed to put the server setting back after the connection-failure
	 * step.
	 */
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		newHome();
		port = signInServer("alice=alice123\n").getPort();
		startProgram();
		waitFor("the login window", 10000, () -> dialog() != null && dialog().shell != null && dialog().shell.isVisible());
	}

	/**
	 * Finds a FlatButton among the login shell's direct children by its private text field, and
	 * throws when none matches.
	 */
	public static FlatButton button(String text) throws Exception {
		for (Control control : dialog().shell.getChildren()) {
			if (control instanceof FlatButton && text.equals(field(control, "text"))) {
				return (FlatButton) control;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Reads mainWindow from the static UcLoginWindow instance; the waits check it for null until
	 * sign-in has shown it.
	 */
	public static Shell mainWindow() throws Exception {
		return (Shell) field(field(UcLoginWindow.class, "instance"), "mainWindow");
	}

	/**
	 * ServerSettingActivity2 keeps its open instance in a static field, which reads null once the
	 * dialog is closed.
	 */
	private static Object settings() throws Exception {
		return field(ServerSettingActivity2.class, "instance");
	}

	/**
	 * Opens the settings dialog with the 设置 button and returns its address field.
	 */
	private static Text settingsField() throws Exception {
		click(button("设置"));
		return (Text) field(settings(), "ipT");
	}

	/**
	 * Clicks every label with an image in the settings title bar, the first child of its shell.
	 * Every child there is cast to Label.
	 */
	private static void closeSettings() throws Exception {
		Composite top = (Composite) ((Shell) field(settings(), "shell")).getChildren()[0];
		for (Control control : top.getChildren()) {
			if (((Label) control).getImage() != null) {
				click(control);
			}
		}
	}

	@Test
	public void a_serverSettingsAreSavedAndShownAgain() throws Exception {
		ui(() -> {
			Text address = settingsField();
			assertEquals("127.0.0.1:" + port, address.getText());
			// Left empty, the field gets the stored value back.
			address.setText("");
			address.notifyListeners(SWT.FocusOut, null);
			assertEquals("127.0.0.1:" + port, address.getText());
			address.setText("localhost:" + port);
			closeSettings();
			assertEquals(null, settings());
			// Only the host part is stored as the server IP token; the port is kept apart.
			assertEquals("localhost", Preferences2.getServerIpToken());
			assertEquals("localhost:" + port, settingsField().getText());
			closeSettings();
		});
	}

	@Test
	public void b_anUnreachableServerIsReportedAndAWrongPasswordRefused() throws Exception {
		// The OK button stays hidden until the password field holds text other than its hint. The
		// lambda returns the button so later clicks can reuse it.
		FlatButton ok = ui(() -> {
			FlatButton button = (FlatButton) field(dialog(), "OKButton");
			assertFalse(button.isVisible());
			((Text) field(dialog(), "loginText")).setText("alice");
			assertFalse("a hint is no password", button.isVisible());
			((Text) field(dialog(), "pswText")).setText("wrong");
			assertTrue(button.isVisible());
			return button;
		});
		// A client that fails to load is reported; the next attempt loads it.
		ClassLoader loader = dialog().classLoader;
		// An empty URLClassLoader with no parent finds none of the client classes, so this click
		// must fail to load the client. The original loader is put back before the next attempt.
		dialog().classLoader = new URLClassLoader(new URL[0], null);
		ui(() -> click(ok));
		// The load failure is seen only as the button enabled again and the animation timer
		// cleared; no notification text is checked.
		waitFor("the load failure", 10000, () -> ok.isEnabled() && field(dialog(), "animationTimer") == null);
		dialog().classLoader = loader;
		int closed;
		// Binds an ephemeral port and closes it at once, so a connection there is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Preferences2.saveServerPortToken(String.valueOf(closed));
		ui(() -> click(ok));
		waitFor("the connection failure", 10000, () -> notification("无法连接服务器") != null && ok.isEnabled());

		Preferences2.saveServerPortToken(String.valueOf(port));
		ui(() -> {
			click(ok);
			assertFalse(ok.isEnabled());
			assertNotNull("the wait animation runs", field(dialog(), "animationTimer"));
		});
		// The real server refuses the wrong password. Afterwards the dialog must be usable again,
		// with no account saved.
		waitFor("the refusal", 10000, () -> notification("账号或密码错误") != null);
		ui(() -> {
			assertTrue(ok.isEnabled());
			assertNull(field(dialog(), "animationTimer"));
			assertTrue(dialog().shell.isVisible());
			assertEquals(null, Preferences2.getUserAccount());
		});
	}

	@Test
	public void c_theRightPasswordOpensTheMainWindow() throws Exception {
		ui(() -> {
			Text password = (Text) field(dialog(), "pswText");
			password.setText("alice123");
			// Enter in the password field starts sign-in, just as the OK button does.
			Event enter = new Event();
			enter.keyCode = SWT.CR;
			password.notifyListeners(SWT.KeyDown, enter);
		});
		waitFor("the main window", 10000, () -> mainWindow() != null && mainWindow().isVisible());
		ui(() -> {
			assertFalse(dialog().shell.isVisible());
			assertEquals("即时通讯", mainWindow().getText());
			// Account and password are saved only on success, unlike the refused attempt in b.
			assertEquals("alice", Preferences2.getUserAccount());
			assertEquals("alice123", Preferences2.getUserPassword());
			// Shown again, the main window is restored.
			mainWindow().setMinimized(true);
			UcLoginWindow.showMainWindow();
			assertFalse(mainWindow().getMinimized());
			mainWindow().setVisible(false);
		});
	}

	@Test
	public void d_aSecondStartHandsItsCommandToTheRunningOne() throws Exception {
		// secondStart launches a separate process, which must exit by itself within 20 s with
		// status 0 while the first keeps running.
		Process second = secondStart();
		assertTrue(second.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());
		// Signed in, "default" brings the main window back rather than the login window.
		waitFor("the main window again", 5000, () -> mainWindow().isVisible());
		assertFalse(ui(() -> dialog().shell.isVisible()));
	}

	@Test
	public void e_signedInAConferenceLinkGoesStraightToTheEngine() throws Exception {
		String printed = nativeOutput(() -> {
			// The link goes to the running instance, which calls into the native engine whose
			// output is captured. The short sleep and the empty UI task let queued display work
			// run before the output is read.
			assertTrue(secondStart("ucstar://qirJoinConference/?ConferenceLink=http://meet/7").waitFor(20, TimeUnit.SECONDS));
			Thread.sleep(500);
			ui(() -> null);
		});
		assertTrue(printed, printed.contains("wakeUp url=http://meet/7"));
		assertTrue(printed, printed.contains("setAnonymousInfo url=http://meet/7 name=(null) login=1"));
	}

	@Test
	public void f_theInstalledCheckAnswersInstalled() throws Exception {
		// Port 60097 answers a plain request with a 200 response whose body is installed.
		try (Socket socket = new Socket("127.0.0.1", 60097)) {
			socket.getOutputStream().write("GET / HTTP/1.1\r\n\r\n".getBytes());
			InputStream in = socket.getInputStream();
			String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.endsWith("\r\n\r\ninstalled"));
		}
	}

	@Test
	public void g_closingTheMainWindowEndsTheProgram() throws Exception {
		// The status of the exit that the close triggers is captured and must be 0, and the window
		// is disposed afterwards.
		Integer status = exitStatus(() -> ui(() -> {
			Composite top = (Composite) mainWindow().getChildren()[0];
			click(top.getChildren()[1]); // the close label, after the title
		}));
		assertEquals(Integer.valueOf(0), status);
		assertTrue(ui(() -> ((UcNormalWindow) mainWindow()).isDisposed()));
	}
}
