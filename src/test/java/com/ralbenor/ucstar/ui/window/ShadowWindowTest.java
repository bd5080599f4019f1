/*
 * Builds a trim-less shell with a shadow attached and checks, through the AWT frame list, that one
 * displayable JFrame appears around it, carries the window-long bits read back by its handle,
 * follows the shell's moves and resizes, and is gone once the shell is disposed.
 */
package com.ralbenor.ucstar.ui.window;

import static com.ralbenor.ucstar.TestSupport.display;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JFrame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The drop shadow frame follows its shell, lets the mouse through and goes with it.
 */
public class ShadowWindowTest {

	/** The shadow frames that are still displayable. */
	static JFrame shadow() {
		JFrame found = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof JFrame && frame.isDisplayable()) {
				// Fails if a second displayable JFrame turns up, so shadow() returns the only one,
				// or null when there is none.
				assertEquals("one shadow", null, found);
				found = (JFrame) frame;
			}
		}
		return found;
	}

	@Test
	public void theShadowFollowsItsShellAndIsDisposedWithIt() throws Exception {
		Shell shell = ui(() -> {
			Shell s = new Shell(display(), SWT.NO_TRIM);
			s.setBounds(200, 150, 300, 200);
			ShadowWindow.CreateShadowWindow(s);
			s.open();
			return s;
		});
		waitFor("the shadow", 5000, () -> shadow() != null && shadow().isShowing());
		// The shadow is the shell grown by 17 on each side: 200-17=183, 150-17=133, 300+34=334,
		// 200+34=234.
		assertEquals(new Rectangle(183, 133, 334, 234), shadow().getBounds());
		assertEquals(0x20 | 0x80000, OS.GetWindowLong(ShadowWindow.handle, -20));

		ui(() -> shell.setBounds(320, 260, 410, 250));
		waitFor("the shadow to follow", 5000, () -> new Rectangle(303, 243, 444, 284).equals(shadow().getBounds()));
		ui(() -> shell.setLocation(50, 40));
		waitFor("the shadow to follow", 5000, () -> new Rectangle(33, 23, 444, 284).equals(shadow().getBounds()));

		ui(() -> shell.dispose());
		waitFor("the shadow disposed", 5000, () -> shadow() == null);
	}
}
