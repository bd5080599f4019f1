/*
 * Shared test harness. A daemon "ui" thread owns the one SWT Display and runs its event loop for
 * the life of the test JVM. Tests reach that thread through ui, which runs a call with syncExec
 * and rethrows its exception; waitFor polls through ui; and widget helpers such as shells,
 * notification, send, drag and click must themselves run there. Around that sit starters for the
 * program, its sign-in server and second instances, plus traps for System.exit and for native
 * stdout.
 */
package com.ralbenor.ucstar;

import static org.junit.Assert.fail;

import com.ralbenor.ucstar.client.InstanceControl;
import com.ralbenor.ucstar.config.preference.Preferences2;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import server.SignInServer;

/**
 * Runs SWT on one UI thread for the whole test JVM (each test class has a JVM of its own), and
 * starts the program, its sign-in server and second instances as a user would.
 */
public final class TestSupport {

	/**
	 * Like Runnable but allowed to throw checked exceptions, so test bodies need no try blocks.
	 */
	public interface Action {
		void run() throws Exception;
	}

	/**
	 * Written once by the UI thread; the latch in display() publishes it before any caller sees
	 * it.
	 */
	private static Display display;

	/**
	 * synchronized so concurrent first callers start only one UI thread.
	 */
	public static synchronized Display display() throws InterruptedException {
		if (display == null) {
			CountDownLatch ready = new CountDownLatch(1);
			Thread ui = new Thread(() -> {
				display = Display.getDefault();
				ready.countDown();
				// The loop never ends; the thread is a daemon so it does not keep the JVM alive
				// after the tests.
				while (true) {
					try {
						if (!display.readAndDispatch()) {
							display.sleep();
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}, "ui");
			ui.setDaemon(true);
			ui.start();
			// Without this wait the caller could get a null display before the UI thread has
			// created it.
			ready.await();
		}
		return display;
	}

	/** Runs the call on the UI thread and hands back its result or its exception. */
	@SuppressWarnings("unchecked")
	public static <T> T ui(Callable<T> call) throws Exception {
		// One-element arrays carry the result and exception out of the lambda, which cannot assign
		// local variables.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		// syncExec blocks until the call has run on the UI thread. Only Exception is caught here,
		// so Errors such as failed assertions are not passed through error[0].
		display().syncExec(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return (T) result[0];
	}

	public static void ui(Action action) throws Exception {
		ui(() -> {
			action.run();
			return null;
		});
	}

	/** Waits up to the time given for the condition, checked on the UI thread. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked first and then again every 50 ms; fail throws, ending the loop.
		// A 10000 ms wait allows roughly 200 checks.
		while (!ui(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for: " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The visible shells that match; call on the UI thread. */
	public static List<Shell> shells(Predicate<Shell> filter) {
		List<Shell> found = new ArrayList<Shell>();
		// Display.getCurrent is null off the UI thread, which is why callers must be on it.
		for (Shell shell : Display.getCurrent().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && filter.test(shell)) {
				found.add(shell);
			}
		}
		return found;
	}

	/** The open notification (NotifierNew) whose text starts so, or null; call on the UI thread. */
	public static Shell notification(String text) {
		for (Shell shell : shells(s -> true)) {
			for (Control control : shell.getChildren()) {
				if (control instanceof StyledText && ((StyledText) control).getText().startsWith(text)) {
					return shell;
				}
			}
		}
		return null;
	}

	/** A mouse event as the widgets see it, through the display's filters too. */
	public static void send(Control control, int type, int button, int x, int y) {
		Event event = new Event();
		event.button = button;
		event.x = x;
		event.y = y;
		// A move with a button counts as a drag and always carries BUTTON1 in stateMask, whichever
		// button was given; a move with button 0 carries none.
		event.stateMask = type == SWT.MouseMove && button != 0 ? SWT.BUTTON1 : 0;
		control.notifyListeners(type, event);
	}

	/** Pointer to (x, y), press the button there, move by (dx, dy), release. */
	public static void drag(Control control, int button, int x, int y, int dx, int dy) {
		// For example, x=10, y=5, dx=20, dy=0 gives a move to (10,5), a press there, a move to
		// (30,5) and a release at (30,5).
		send(control, SWT.MouseMove, 0, x, y);
		send(control, SWT.MouseDown, button, x, y);
		send(control, SWT.MouseMove, button, x + dx, y + dy);
		send(control, SWT.MouseUp, button, x + dx, y + dy);
	}

	/** A left click as the widgets see it: MouseDown then MouseUp. */
	public static void click(Control control) {
		// No coordinates are set, so both events report (0,0). MouseUp gets a fresh Event, so
		// nothing the MouseDown listeners changed carries over.
		Event event = new Event();
		event.button = 1;
		control.notifyListeners(SWT.MouseDown, event);
		event = new Event();
		event.button = 1;
		control.notifyListeners(SWT.MouseUp, event);
	}

	public static Object field(Object owner, String name) throws ReflectiveOperationException {
		// A Class argument means a static field, read with a null receiver; otherwise an instance
		// field of the object's class or one of its superclasses.
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				// The search climbs superclasses, and rethrows the last NoSuchFieldException once
				// it passes the top.
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	/** Points user.home, where the preferences live, at a new empty folder. */
	public static File newHome() throws IOException {
		File home = Files.createTempDirectory("home").toFile();
		// Only code that reads user.home after this call sees the new folder.
		System.setProperty("user.home", home.getPath());
		return home;
	}

	/** The sign-in stand-in on a free loopback port, with the server preferences pointing at it. */
	public static SignInServer signInServer(String accounts) throws IOException {
		File file = File.createTempFile("accounts", ".txt");
		Files.write(file.toPath(), accounts.getBytes(StandardCharsets.UTF_8));
		// The server runs on a daemon thread so an unfinished serve loop cannot keep the JVM
		// alive. The preferences are saved only after it is bound, so the port written is the one
		// it really listens on.
		SignInServer server = new SignInServer(0, file.getPath());
		Thread thread = new Thread(server::serve, "sign-in");
		thread.setDaemon(true);
		thread.start();
		Preferences2.saveServerIpToken("127.0.0.1");
		Preferences2.saveServerPortToken(String.valueOf(server.getPort()));
		return server;
	}

	/** Starts the program on the UI thread, as InstanceControl.main does from the command line. */
	public static void startProgram(String... args) throws Exception {
		// asyncExec returns at once, so the test thread can waitFor windows while main runs on the
		// UI thread. A wrapped InterruptedException lands in the UI loop's catch and is printed.
		display().asyncExec(() -> {
			try {
				InstanceControl.main(args);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Another start of the program in its own JVM, with this JVM's user.home. */
	public static Process secondStart(String... args) throws IOException {
		// Same java binary and class path, and the same user.home, so the second instance shares
		// this JVM's preferences. Its stderr is merged into stdout.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-Duser.home=" + System.getProperty("user.home"),
				"-cp", System.getProperty("java.class.path"), InstanceControl.class.getName()));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** Catches System.exit, which the program calls to end, so that the test JVM lives on. */
	private static class ExitTrap extends SecurityManager {
		/**
		 * volatile because checkExit runs on whichever thread calls System.exit, while exitStatus
		 * polls from the test thread.
		 */
		volatile Integer status;

		/**
		 * Left empty so every other permission passes, including the later
		 * setSecurityManager(null) that removes the trap.
		 */
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			// Throwing vetoes the exit after recording the status, so the JVM keeps running.
			throw new SecurityException("exit " + status);
		}
	}

	/** The status the program asks to exit with after the action, or null if it goes on. */
	public static Integer exitStatus(Action action) throws Exception {
		ExitTrap trap = new ExitTrap();
		System.setSecurityManager(trap);
		try {
			action.run();
			// Waits up to 5 s, in 50 ms steps, for an exit that the action starts asynchronously.
			long end = System.currentTimeMillis() + 5000;
			while (trap.status == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			return trap.status;
		} finally {
			// The UI thread may still be on its way to the exit that ends LoginDialog2's loop.
			ui(() -> null);
			// The trap is removed only after the UI round-trip, so an exit still in progress is
			// caught rather than ending the JVM.
			System.setSecurityManager(null);
		}
	}

	private interface LibC extends Library {
		/**
		 * Loads the platform C library through JNA; the four calls below redirect file descriptor
		 * 1.
		 */
		LibC INSTANCE = Native.load("c", LibC.class);

		int dup(int fd);

		int dup2(int fd, int fd2);

		int open(String path, int flags, int mode);

		int close(int fd);
	}

	/** What native code, such as the conference engine stand-in, prints while the action runs. */
	public static String nativeOutput(Action action) throws Exception {
		File file = File.createTempFile("stdout", ".txt");
		// Keeps a copy of the current stdout descriptor so it can be restored afterwards.
		int saved = LibC.INSTANCE.dup(1);
		// The file already exists from createTempFile, so no create flag is needed.
		int fd = LibC.INSTANCE.open(file.getPath(), 01 | 01000, 0600); // O_WRONLY | O_TRUNC
		// After dup2, descriptor 1 points at the file, and the extra fd can be closed without
		// losing it.
		LibC.INSTANCE.dup2(fd, 1);
		LibC.INSTANCE.close(fd);
		try {
			action.run();
		} finally {
			// Restored in finally so a failing action still leaves stdout as it was.
			LibC.INSTANCE.dup2(saved, 1);
			LibC.INSTANCE.close(saved);
		}
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
