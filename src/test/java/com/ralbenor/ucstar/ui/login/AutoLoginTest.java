/*
 * Writes an account, its password and the auto-login flag into a fresh home before the program
 * starts, so the start reads them and signs in against the test server with no click.
 */
package com.ralbenor.ucstar.ui.login;

import static com.ralbenor.ucstar.TestSupport.newHome;
import static com.ralbenor.ucstar.TestSupport.signInServer;
import static com.ralbenor.ucstar.TestSupport.startProgram;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static com.ralbenor.ucstar.ui.login.SignInTest.mainWindow;
import static com.ralbenor.ucstar.ui.login.StartTest.dialog;
import static org.junit.Assert.assertFalse;

import com.ralbenor.ucstar.config.preference.Preferences2;

import org.junit.Test;

/**
 * With 自动登录 ticked by an earlier run, the start signs in by itself.
 */
public class AutoLoginTest {

	@Test
	public void aTickedBoxSignsInAtTheNextStart() throws Exception {
		newHome();
		signInServer("alice=alice123\n");
		Preferences2.saveUserAccount("alice");
		Preferences2.saveUserPassword("alice123");
		Preferences2.saveAutoLogin(true);
		startProgram();
		waitFor("the main window", 15000, () -> mainWindow() != null && mainWindow().isVisible());
		// The dialog's shell must exist yet stay hidden once the main window is up.
		assertFalse(ui(() -> dialog().shell.isVisible()));
	}
}
