/*
 * A qirJoinConference/?ConferenceLink= argument opens the 访客入会 dialog with the link filled in,
 * both at startup and when a second start sends it to the running program. Joining from that
 * dialog prints the engine's setAnonymousInfo line with the typed name and login=0.
 */
package com.ralbenor.ucstar.conference;

import static com.ralbenor.ucstar.TestSupport.click;
import static com.ralbenor.ucstar.TestSupport.nativeOutput;
import static com.ralbenor.ucstar.TestSupport.newHome;
import static com.ralbenor.ucstar.TestSupport.secondStart;
import static com.ralbenor.ucstar.TestSupport.shells;
import static com.ralbenor.ucstar.TestSupport.startProgram;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static com.ralbenor.ucstar.conference.AnonymousConferenceTest.conference;
import static com.ralbenor.ucstar.ui.login.StartTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A conference link, on the command line or sent by a second start, opens the
 * visitor dialog filled in; joining hands link, name and the signed-in flag to the engine.
 */
public class VisitorConferenceTest {

	@Test
	public void aLinkOpensTheVisitorDialogThatJoins() throws Exception {
		newHome();
		// The argument has the same form handOver sends, with the link as the ConferenceLink
		// parameter.
		startProgram("qirJoinConference/?ConferenceLink=http://meet/1");
		waitFor("the visitor dialog", 10000, () -> !shells(s -> "访客入会".equals(s.getText())).isEmpty());
		String printed = nativeOutput(() -> ui(() -> {
			// The login window stays hidden while the visitor dialog is open.
			assertFalse(dialog().shell.isVisible());
			AnonymousConferenceDialog visitor = conference("访客入会");
			assertEquals("http://meet/1", visitor.linkText.getText());
			visitor.nameText.setText("李四");
			click(visitor.joinButton);
		}));
		assertTrue(printed, printed.contains("setAnonymousInfo url=http://meet/1 name=李四 login=0 a=0 b=0 c=0"));

		// Not signed in, a link from a second start opens the dialog again.
		assertTrue(secondStart("qirJoinConference/?ConferenceLink=http://meet/2").waitFor(20, TimeUnit.SECONDS));
		waitFor("the second visitor dialog", 5000, () -> !shells(s -> "访客入会".equals(s.getText())).isEmpty());
		// The new dialog carries the second link, not the first.
		assertEquals("http://meet/2", ui(() -> conference("访客入会").linkText.getText()));
	}
}
