/*
 * Lets page script call setWindowTitle(text), which puts the text on both the custom title label
 * and the shell's own title.
 */
package com.ralbenor.ucstar.main.jscallback;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * JS setWindowTitle(text): 设置窗体标题.
 */
public class SetWindowTitleCallback extends BrowserFunction {
	private final Shell shell;
	private final Label title;

	public SetWindowTitleCallback(Browser browser, Shell shell, Label title) {
		super(browser, "setWindowTitle");
		this.shell = shell;
		this.title = title;
	}

	@Override
	public Object function(Object[] arguments) {
		// No argument or a JS null gives an empty title. A number arrives as a Double, so 5 shows
		// as "5.0".
		String text = arguments.length > 0 && arguments[0] != null ? String.valueOf(arguments[0]) : "";
		if (title != null && !title.isDisposed()) {
			title.setText(text);
		}
		// Set even when the label is null or disposed.
		shell.setText(text);
		return null;
	}
}
