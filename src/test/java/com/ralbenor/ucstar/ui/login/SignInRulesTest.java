/*
 * Calls StartParam.authenticate and CommandLineHelper.dealCmdLine directly, without starting the
 * program.
 */
package com.ralbenor.ucstar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Sign-in's refusals before any thread starts, and the "restart" command line that suppresses
 * auto-login.
 */
public class SignInRulesTest {

	@Test
	public void emptyOrHintFieldsAreRefusedOnTheCallersThread() {
		// Either callback firing fails the test, so a refusal must come as an exception thrown
		// before any listener is called.
		LoginListener listener = new LoginListener() {
			public void onSuccess() {
				fail("onSuccess");
			}

			public void onFailure() {
				fail("onFailure");
			}
		};
		// Each row holds an account, a password and the expected message. Empty, null and each
		// field's hint text all count as missing.
		String[][] cases = { { "", "pw", "请键入账号" }, { null, "pw", "请键入账号" }, { "请输入您的账号", "pw", "请键入账号" },
				{ "alice", "", "请键入密码" }, { "alice", "请输入您的密码", "请键入密码" } };
		for (String[] c : cases) {
			StartParam param = new StartParam();
			try {
				param.authenticate(c[0], c[1], listener);
				fail("accepted " + c[0] + "/" + c[1]);
			} catch (Exception e) {
				assertEquals(c[2], e.getMessage());
			}
		}
	}

	@Test
	public void restartSuppressesAutoLoginAndOtherCommandsDoNot() {
		// The result is read as whether auto-login may go ahead: false for restart, bare or as a
		// ucstar URL, and true for default.
		CommandLineHelper helper = new CommandLineHelper(null, false);
		assertFalse(helper.dealCmdLine("restart"));
		assertFalse(helper.dealCmdLine("ucstar://restart"));
		assertTrue(helper.dealCmdLine("default"));
	}
}
