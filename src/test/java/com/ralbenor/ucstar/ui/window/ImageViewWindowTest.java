/*
 * Opens a 300 by 200 shell and waits until it is the active shell before using the ImageViewWindow
 * singleton. Its init builds a new UcNormalWindow and disposes any earlier one. open returns null
 * while nothing has been picked. callback closes the window, and the next open returns the value
 * that was passed to it. kill also closes the window.
 */
package com.ralbenor.ucstar.ui.window;

import static com.ralbenor.ucstar.TestSupport.drag;
import static com.ralbenor.ucstar.TestSupport.display;
import static com.ralbenor.ucstar.TestSupport.shells;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * One resizable 640x450 image viewer at a time: init, open, callback, kill and drag.
 */
public class ImageViewWindowTest {

	@Test
	public void oneViewerAtATimeThatCallbackAndKillClose() throws Exception {
		// The viewer sizes its limits from the active shell, as in the program's main window.
		Shell main = ui(() -> {
			Shell s = new Shell(display());
			s.setSize(300, 200);
			s.open();
			s.forceActive();
			return s;
		});
		waitFor("an active shell", 5000, () -> display().getActiveShell() == main);
		ui(() -> {
			ImageViewWindow viewer = ImageViewWindow.getInstance();
			viewer.init();
			UcNormalWindow first = viewer.shell;
			viewer.init();
			// A second init disposes the first window instead of leaving two viewers.
			assertTrue(first.isDisposed());
			assertNotSame(first, viewer.shell);
			assertNull(viewer.open());
			// Two shells: the active main one and a single viewer.
			assertEquals(2, shells(s -> true).size());
			assertEquals(new Point(640, 450), viewer.shell.getSize());
			assertTrue((viewer.shell.getStyle() & SWT.RESIZE) != 0);

			// Dragging is switched on for the shell before the 20,10 drag moves it.
			viewer.enableTrag(viewer.shell);
			Point at = viewer.shell.getLocation();
			drag(viewer.shell, 1, 5, 5, 20, 10);
			assertEquals(new Point(at.x + 20, at.y + 10), viewer.shell.getLocation());

			UcNormalWindow open = viewer.shell;
			assertEquals("picked", viewer.callback("picked"));
			assertTrue(open.isDisposed());
			viewer.init();
			assertEquals("picked", viewer.open());
			open = viewer.shell;
			viewer.kill();
			assertTrue(open.isDisposed());
			assertEquals(1, shells(s -> true).size());
		});
	}
}
