/*
 * Registers a JavaScript function, closeWindow, in the browser. Calling it schedules disposal of
 * the shell on the UI thread and returns null to the script.
 */
package com.ralbenor.ucstar.contact;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;

/**
 * JS closeWindow(): 释放当前窗体.
 */
public class CloseWindowCallback extends BrowserFunction {
	private final Shell shell;

	public CloseWindowCallback(Browser browser, Shell shell) {
		super(browser, "closeWindow");
		this.shell = shell;
	}

	@Override
	public Object function(Object[] arguments) {
		// Disposed later, so the browser is not disposed inside its own callback.
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The shell may already be disposed by the time the posted runnable runs.
				if (!shell.isDisposed()) {
					shell.dispose();
				}
			}
		});
		return null;
	}
}
