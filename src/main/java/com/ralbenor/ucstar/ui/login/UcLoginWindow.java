/*
 * Singleton that owns the main window and acts as the looper that StartParam keeps after sign-in.
 * isDisposed tells the event loop when to stop, and loop parks the display thread until the next
 * event.
 */
package com.ralbenor.ucstar.ui.login;

import com.ralbenor.ucstar.ui.window.UcNormalWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * The main window shown after sign-in. As the looper of StartParam it keeps LoginDialog2's event
 * loop running until the main window is closed.
 */
public class UcLoginWindow implements IUcSTARLooper {

	private static final UcLoginWindow instance = new UcLoginWindow();

	private UcNormalWindow mainWindow;

	/**
	 * Creates the main window on the first call; later calls show it again, un-minimise and
	 * activate it.
	 */
	public static UcLoginWindow showMainWindow() {
		UcNormalWindow window = instance.mainWindow;
		if (window == null) {
			// Only the first call creates the window; once it is disposed, later calls just return
			// the instance.
			instance.mainWindow = new UcNormalWindow(SWT.NO_TRIM);
			instance.mainWindow.create();
		} else if (!window.isDisposed()) {
			window.setVisible(true);
			if (window.getMinimized()) {
				window.setMinimized(false);
			}
			window.setActive();
		}
		return instance;
	}

	@Override
	public boolean isDisposed() {
		// false before the window exists, so the loop keeps running until a created window is
		// disposed.
		return mainWindow != null && mainWindow.isDisposed();
	}

	@Override
	public void loop() {
		// Blocks the display thread until an event or a wake arrives; it dispatches nothing
		// itself.
		Display.getDefault().sleep();
	}
}
