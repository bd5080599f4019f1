/*
 * Creates a plain SWT Shell through one of several constructors. On Windows it gives that shell a
 * shadow window and registers the shell's handle in reSizeEvent.shellMap, removing the entry when
 * the shell is disposed. Each creatShell call replaces the stored shell.
 */
package com.ralbenor.ucstar.ui.window;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class UcShell {
	private reSizeEvent rSizeEvent;
	private Shell shell = null;

	public UcShell() {
		rSizeEvent = null;
	}

	public Shell creatShell(int style) {
		shell = new Shell(style);
		init();
		return shell;
	}

	public Shell creatShell(Display display) {
		shell = new Shell(display);
		init();
		return shell;
	}

	public Shell creatShell(Shell parent) {
		shell = new Shell(parent);
		init();
		return shell;
	}

	public Shell creatShell(Display display, int style) {
		shell = new Shell(display, style);
		init();
		return shell;
	}

	public Shell creatShell(Shell parent, int style) {
		shell = new Shell(parent, style);
		init();
		return shell;
	}

	private void init() {
		rSizeEvent = new reSizeEvent(shell);
		if (isWindows()) {
			ShadowWindow.CreateShadowWindow(shell);
			rSizeEvent.shadowHandle = ShadowWindow.handle;
			reSizeEvent.shellMap.put(shell.handle, rSizeEvent.shadowHandle);
			shell.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					// The handle is taken from the disposed widget itself, so the entry removed is
					// the one for the shell being disposed.
					reSizeEvent.shellMap.remove(Long.valueOf(((Shell) e.widget).handle));
				}
			});
		}
	}

	/**
	 * Matches case-insensitively any os.name that contains "windows".
	 */
	public static boolean isWindows() {
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("windows") >= 0) {
			return true;
		}
		return false;
	}
}
