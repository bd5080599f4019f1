/*
 * Drives the 匿名入会 flow from the login window. It checks that empty fields are refused one at a
 * time, that closing the dialog brings the login window back, and that a join closes the dialog
 * and writes the engine calls to native stdout with the link trimmed.
 */
package com.ralbenor.ucstar.conference;

import static com.ralbenor.ucstar.TestSupport.click;
import static com.ralbenor.ucstar.TestSupport.field;
import static com.ralbenor.ucstar.TestSupport.nativeOutput;
import static com.ralbenor.ucstar.TestSupport.newHome;
import static com.ralbenor.ucstar.TestSupport.notification;
import static com.ralbenor.ucstar.TestSupport.shells;
import static com.ralbenor.ucstar.TestSupport.startProgram;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static com.ralbenor.ucstar.ui.login.SignInTest.button;
import static com.ralbenor.ucstar.ui.login.StartTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * 匿名入会 from the login window hands a link and a name to the conference engine.
 */
public class AnonymousConferenceTest {

	/** The open conference dialog; call on the UI thread. */
	static AnonymousConferenceDialog conference(String title) throws Exception {
		// Exactly one visible shell must carry the title, otherwise the assertion fails.
		List<Shell> found = shells(s -> title.equals(s.getText()));
		assertEquals(1, found.size());
		// The dialog object is reached through the shell's this$0 field, since the test holds only
		// the shell.
		return (AnonymousConferenceDialog) field(found.get(0), "this$0");
	}

	@Test
	public void theDialogJoinsWithALinkAndAName() throws Exception {
		newHome();
		startProgram();
		// dialog() and its shell may still be null while the program is starting, hence the null
		// checks before isVisible.
		waitFor("the login window", 10000, () -> dialog() != null && dialog().shell != null && dialog().shell.isVisible());
		ui(() -> {
			click(button("匿名入会"));
			// The login window is hidden while the conference dialog is open.
			assertFalse(dialog().shell.isVisible());
			AnonymousConferenceDialog dialog = conference("匿名入会");
			// An empty field is refused and the dialog stays.
			click(dialog.joinButton);
			// The link is checked first: with both fields empty, only the link message is
			// expected.
			assertNotNull(notification("请输入会议链接"));
			dialog.linkText.setText("http://meet/9");
			click(dialog.joinButton);
			assertNotNull(notification("请输入姓名"));
			assertFalse(dialog.window.isDisposed());
			// Closed without joining, the login window comes back.
			dialog.window.close();
			assertTrue(dialog.window.isDisposed());
			assertTrue(dialog().shell.isVisible());
			// The dialog is reopened here, so the second part can join under nativeOutput.
			click(button("匿名入会"));
		});
		String printed = nativeOutput(() -> ui(() -> {
			AnonymousConferenceDialog dialog = conference("匿名入会");
			dialog.linkText.setText("http://meet/9 ");
			dialog.nameText.setText("张三");
			click(dialog.joinButton);
			assertTrue(dialog.window.isDisposed());
		}));
		assertTrue(printed, printed.contains("wakeUp url=http://meet/9\n"));
		// login=0 because no one is signed in.
		assertTrue(printed, printed.contains("setAnonymousInfo url=http://meet/9 name=张三 login=0 a=0 b=0 c=0"));
		// After a join, the login window stays hidden.
		assertFalse(ui(() -> dialog().shell.isVisible()));
	}
}
