/*
 * Drives UcNormalWindow's title bar on the UI thread, reaching its labels by position under the
 * window's first child: index 0 is the title, then close, maximise, restore and minimise. The
 * first test walks maximise, restore, a drag, setTitle, minimise and close on one window; the
 * second checks which buttons a window without SWT.RESIZE, or with SWT.APPLICATION_MODAL, shows.
 */
package com.ralbenor.ucstar.ui.window;

import static com.ralbenor.ucstar.TestSupport.click;
import static com.ralbenor.ucstar.TestSupport.drag;
import static com.ralbenor.ucstar.TestSupport.display;
import static com.ralbenor.ucstar.TestSupport.ui;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

/**
 * The frameless window's title bar: close, maximise/restore, minimise, drag, setTitle.
 */
public class UcNormalWindowTest {

	/** The title bar's title, close, maximise, restore and minimise labels. */
	static Control[] bar(UcNormalWindow window) {
		// Depends on the title bar being the first child and on this child order; changing either
		// layout breaks both tests.
		return ((Composite) window.getChildren()[0]).getChildren();
	}

	@Test
	public void titleBarButtonsMaximiseRestoreMinimiseDragRetitleAndClose() throws Exception {
		ui(() -> {
			UcNormalWindow window = new UcNormalWindow(SWT.RESIZE);
			window.create("标题", 400, 300);
			Control[] bar = bar(window);
			assertTrue(window.isVisible());
			assertEquals(new Point(400, 300), window.getSize());
			assertEquals("标题", ((Label) bar[0]).getText());
			assertEquals("标题", window.getText());
			assertTrue(bar[1].getVisible() && bar[2].getVisible() && !bar[3].getVisible() && bar[4].getVisible());

			Rectangle old = window.getBounds();
			click(bar[2]);
			Rectangle area = display().getPrimaryMonitor().getClientArea();
			// Maximising fills the primary monitor's client area in size, placed at 0,0 rather
			// than at the area's own origin.
			assertEquals(new Rectangle(0, 0, area.width, area.height), window.getBounds());
			assertTrue(!bar[2].getVisible() && bar[3].getVisible());
			click(bar[3]);
			assertEquals(old, window.getBounds());
			assertTrue(bar[2].getVisible() && !bar[3].getVisible());

			// The window must end 20 right and 10 down of its restored position.
			drag(bar[0], 1, 5, 5, 20, 10);
			assertEquals(new Point(old.x + 20, old.y + 10), window.getLocation());

			window.setTitle("新标题");
			assertEquals("新标题", ((Label) bar[0]).getText());
			assertEquals("新标题", window.getText());

			click(bar[4]);
			assertTrue(window.getMinimized());
			click(bar[1]);
			assertTrue(window.isDisposed());
		});
	}

	@Test
	public void maximiseNeedsResizeAndModalShellsCannotMinimise() throws Exception {
		ui(() -> {
			// A window without SWT.RESIZE hides maximise, a modal one hides minimise, and both
			// keep close.
			UcNormalWindow fixed = new UcNormalWindow(SWT.NONE);
			fixed.create("fixed", 400, 300);
			UcNormalWindow modal = new UcNormalWindow(SWT.RESIZE | SWT.APPLICATION_MODAL);
			modal.create("modal", 400, 300);
			// close, maximise, minimise
			assertArrayEquals(new boolean[] { true, false, true, true, true, false },
					new boolean[] { bar(fixed)[1].getVisible(), bar(fixed)[2].getVisible(), bar(fixed)[4].getVisible(),
							bar(modal)[1].getVisible(), bar(modal)[2].getVisible(), bar(modal)[4].getVisible() });
		});
	}
}
