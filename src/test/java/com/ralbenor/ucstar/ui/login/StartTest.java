/*
 * Seeds a fresh home with a saved account, its password and a red avatar file in the login
 * dialog's cache, then starts the program and inspects the dialog on the UI thread. dialog() is
 * shared with the other login tests, which all reach the live LoginDialog2 this way. Typing
 * another account swaps the avatar for the default logo and replaces the password.
 */
package com.ralbenor.ucstar.ui.login;

import static com.ralbenor.ucstar.TestSupport.field;
import static com.ralbenor.ucstar.TestSupport.newHome;
import static com.ralbenor.ucstar.TestSupport.startProgram;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralbenor.ucstar.config.preference.Preferences2;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The login window as the program starts, and its cached avatar.
 */
public class StartTest {

	/**
	 * Reads the dialog through the static startParam field of LoginDialog2, so any test can reach
	 * the instance the running program made.
	 */
	public static LoginDialog2 dialog() throws ReflectiveOperationException {
		return ((StartParam) field(LoginDialog2.class, "startParam")).loginDlg;
	}

	@Test
	public void startShowsTheRememberedAccountAndItsCachedAvatar() throws Exception {
		newHome();
		Preferences2.saveUserAccount("alice");
		Preferences2.saveUserPassword("secret");
		// A red avatar cached for alice, under the name LoginDialog2 gives it.
		String uri = Preferences2.getString("urlsynchead") + "?imgfile=alice.jpeg";
		BufferedImage avatar = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		avatar.getGraphics().setColor(Color.RED);
		avatar.getGraphics().fillRect(0, 0, 40, 40);
		// The name is the MD5 of the URI bytes read as a signed BigInteger, made positive and
		// written in base 36. A digest with its top bit set therefore still gives a name without a
		// minus sign.
		File cached = new File(LoginDialog2.getCacheDirectory(),
				new BigInteger(MessageDigest.getInstance("MD5").digest(uri.getBytes())).abs().toString(36));
		ImageIO.write(avatar, "jpeg", cached);

		startProgram();
		waitFor("the login window", 10000, () -> dialog() != null && dialog().shell != null && dialog().shell.isVisible());
		ui(() -> {
			Shell shell = dialog().shell;
			assertEquals(new Point(300, 442), shell.getSize());
			assertEquals(new Point(300, 442), new Point(shell.getBackgroundImage().getBounds().width,
					shell.getBackgroundImage().getBounds().height));
			StringBuilder labels = new StringBuilder();
			for (Control control : shell.getChildren()) {
				if (control instanceof Label) {
					labels.append(((Label) control).getText());
				}
			}
			assertTrue(labels.toString(), labels.toString().contains("即时通讯"));
			Text account = (Text) field(dialog(), "loginText");
			Text password = (Text) field(dialog(), "pswText");
			assertEquals("alice", account.getText());
			assertEquals("secret", password.getText());
			assertEquals('●', password.getEchoChar());
			// The avatar is the cached red image, clipped round: red in the middle, white corners.
			Image logo = (Image) field(dialog(), "logoImg");
			// Pixel 48,48 is checked for red, and pixel 1,1, a corner, for a high green channel
			// that a red pixel would lack.
			assertTrue(logo.getImageData().palette.getRGB(logo.getImageData().getPixel(48, 48)).red > 200);
			assertTrue(logo.getImageData().palette.getRGB(logo.getImageData().getPixel(1, 1)).green > 200);

			// Another account without a cached avatar brings the default logo back.
			account.setText("bob");
			Image other = (Image) field(dialog(), "logoImg");
			assertNotEquals(logo, other);
			assertEquals(96, other.getBounds().width);
			// Switching the account also replaces the shown password with LoginDialog2.pwdString.
			assertEquals(LoginDialog2.pwdString, password.getText());
			return null;
		});
		// Empty server preferences were seeded from the shipped defaultconfig.properties.
		assertEquals("127.0.0.1", Preferences2.getServerIpToken());
		assertEquals("5208", Preferences2.getServerPortToken());
	}
}
