/*
 * Each test opens a 400 by 300 shell at 100,100 on the UI thread. It sends press, move and release
 * sequences through drag and send, then compares the bounds with values worked out from the
 * deltas.
 */
package com.ralbenor.ucstar.ui.window;

import static com.ralbenor.ucstar.TestSupport.drag;
import static com.ralbenor.ucstar.TestSupport.send;
import static com.ralbenor.ucstar.TestSupport.ui;
import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A frameless DefinedShell is resized by dragging its edges and corners. The drags go
 * through the display filters it installs, as the widgets under the pointer send them.
 */
public class DefinedShellTest {

	static DefinedShell open() {
		DefinedShell shell = new DefinedShell(SWT.NO_TRIM);
		shell.setBounds(100, 100, 400, 300);
		shell.open();
		return shell;
	}

	@Test
	public void dragsOnEdgesAndCornersResize() throws Exception {
		ui(() -> {
			DefinedShell shell = open();
			// A press 3 px inside the bottom-right corner, moved by 20,10, grows the size from 400
			// by 300 to 420 by 310.
			drag(shell, 1, 397, 297, 20, 10);
			assertEquals(new Rectangle(100, 100, 420, 310), shell.getBounds());
			// The left edge moves while the right one stays where it was.
			drag(shell, 1, 2, 150, -15, 0);
			assertEquals(new Rectangle(85, 100, 435, 310), shell.getBounds());
			// The top-left corner at 3,3 moved by 10,20 gives x 95, width 425, y 120 and height
			// 310 - 20 = 290.
			drag(shell, 1, 3, 3, 10, 20);
			assertEquals(new Rectangle(95, 120, 425, 290), shell.getBounds());
			// A press in a child at the shell's top edge counts in shell coordinates.
			Label child = new Label(shell, SWT.NONE);
			child.setBounds(100, 0, 50, 20);
			// The child sits at 100,0, so a press at 10,2 in it is shell y 2, on the top edge.
			// Moving up 10 gives y 110 and height 300.
			drag(child, 1, 10, 2, 0, -10);
			assertEquals(new Rectangle(95, 110, 425, 300), shell.getBounds());
		});
	}

	@Test
	public void onlyALeftPressOnAnEdgeStartsAResizeAndReleaseEndsIt() throws Exception {
		ui(() -> {
			DefinedShell shell = open();
			Rectangle bounds = shell.getBounds();
			// None of these may resize: a press in the middle, a right-button press on the edge,
			// or a press on a label carrying close data.
			drag(shell, 1, 200, 150, 30, 30);
			drag(shell, 3, 397, 150, 30, 0);
			Label close = new Label(shell, SWT.NONE);
			close.setData("close", true);
			close.setBounds(390, 100, 10, 20);
			drag(close, 1, 8, 5, 30, 0);
			// Once released, moving on leaves it alone.
			drag(shell, 1, 397, 150, 0, 0);
			send(shell, SWT.MouseMove, 0, 450, 150);
			assertEquals(bounds, shell.getBounds());
		});
	}

	@Test
	public void aDragInAnotherWindowLeavesItAlone() throws Exception {
		ui(() -> {
			DefinedShell shell = open();
			Shell other = new Shell(SWT.NO_TRIM);
			other.setBounds(600, 100, 300, 200);
			other.open();
			// At the other window's left edge, which is no edge of the DefinedShell.
			drag(other, 1, 2, 100, -15, 0);
			assertEquals(new Rectangle(100, 100, 400, 300), shell.getBounds());
			// Nor does a press there right after the pointer was on this shell's edge.
			send(shell, SWT.MouseMove, 0, 397, 150);
			send(other, SWT.MouseDown, 1, 2, 100);
			send(other, SWT.MouseMove, 1, 40, 100);
			assertEquals(new Rectangle(100, 100, 400, 300), shell.getBounds());
		});
	}
}
