/*
 * Drives the login dialog's own chrome on the UI thread. A drag moves the shell, and the control
 * at x 28 toggles the saved auto-login flag at once. The control at x 240 minimises the dialog,
 * and the one at x 268 ends the program. Controls are picked by the x of their left edge through
 * at().
 */
package com.ralbenor.ucstar.ui.login;

import static com.ralbenor.ucstar.TestSupport.click;
import static com.ralbenor.ucstar.TestSupport.drag;
import static com.ralbenor.ucstar.TestSupport.exitStatus;
import static com.ralbenor.ucstar.TestSupport.newHome;
import static com.ralbenor.ucstar.TestSupport.startProgram;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static com.ralbenor.ucstar.ui.login.StartTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralbenor.ucstar.config.preference.Preferences2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The login window itself: drag, minimise, close, and its 自动登录 box.
 */
public class LoginWindowTest {

	/**
	 * Returns the first direct child of the shell whose bounds start at exactly x. Nested controls
	 * are not searched, and finding none fails the test.
	 */
	private static Control at(Shell shell, int x) {
		for (Control control : shell.getChildren()) {
			if (control.getBounds().x == x) {
				return control;
			}
		}
		throw new AssertionError("nothing at x " + x);
	}

	@Test
	public void theWindowMovesMinimisesRemembersAutoLoginAndCloses() throws Exception {
		newHome();
		startProgram();
		waitFor("the login window", 10000, () -> dialog() != null && dialog().shell != null && dialog().shell.isVisible());
		ui(() -> {
			Shell shell = dialog().shell;
			Point start = shell.getLocation();
			drag(shell, 1, 10, 10, 50, 30);
			assertEquals(new Point(start.x + 50, start.y + 30), shell.getLocation());

			// The box is saved at once, before any sign-in.
			click(at(shell, 28));
			assertTrue(Preferences2.getAutoLogin());
			click(at(shell, 28));
			assertFalse(Preferences2.getAutoLogin());

			click(at(shell, 240)); // minimise
			assertTrue(shell.getMinimized());
		});
		// The closing click runs inside exitStatus, which yields the status the program exits
		// with; 0 is expected.
		Integer status = exitStatus(() -> ui(() -> click(at(dialog().shell, 268))));
		assertEquals(Integer.valueOf(0), status);
	}
}
