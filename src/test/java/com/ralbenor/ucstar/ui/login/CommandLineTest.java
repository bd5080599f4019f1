package com.ralbenor.ucstar.ui.login;

import static com.ralbenor.ucstar.TestSupport.field;
import static com.ralbenor.ucstar.TestSupport.newHome;
import static com.ralbenor.ucstar.TestSupport.signInServer;
import static com.ralbenor.ucstar.TestSupport.startProgram;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static com.ralbenor.ucstar.ui.login.SignInTest.mainWindow;
import static com.ralbenor.ucstar.ui.login.StartTest.dialog;
import static org.junit.Assert.assertEquals;

import com.ralbenor.ucstar.config.preference.Preferences2;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * A ucstarLogin command line fills the fields, shows the name and signs in.
 */
public class CommandLineTest {

	@Test
	public void aLoginCommandLineSignsIn() throws Exception {
		newHome();
		signInServer("Alice=alice123\n");
		// The showname value is percent-encoded UTF-8, and the label check below expects it
		// decoded.
		startProgram("ucstar://ucstarLogin/?userid=Alice&psw=alice123&showname=%E5%BC%A0%E4%B8%89&type=token");
		waitFor("the main window", 15000, () -> mainWindow() != null && mainWindow().isVisible());
		ui(() -> {
			assertEquals("Alice", ((Text) field(dialog(), "loginText")).getText());
			assertEquals("alice123", ((Text) field(dialog(), "pswText")).getText());
			assertEquals("张三", ((Label) field(dialog(), "displayNameL")).getText());
		});
		// The type parameter is kept in a static field of CommandLineHelper, outside the dialog.
		assertEquals("token", CommandLineHelper.loginAuthType);
		assertEquals("Alice", Preferences2.getUserAccount());
	}
}
