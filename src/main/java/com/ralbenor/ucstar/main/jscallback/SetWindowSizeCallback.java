/*
 * Lets page script call setWindowSize(width, height) to resize the shell; calls with fewer than
 * two arguments are ignored.
 */
package com.ralbenor.ucstar.main.jscallback;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;

/**
 * JS setWindowSize(width, height): 设置窗体宽高.
 */
public class SetWindowSizeCallback extends BrowserFunction {
	private final Shell shell;

	public SetWindowSizeCallback(Browser browser, Shell shell) {
		super(browser, "setWindowSize");
		this.shell = shell;
	}

	@Override
	public Object function(Object[] arguments) {
		if (arguments.length >= 2) {
			shell.setSize(toInt(arguments[0]), toInt(arguments[1]));
		}
		return null;
	}

	/** JS numbers arrive as Double; strings are parsed. */
	private static int toInt(Object value) {
		if (value instanceof Number) {
			// Fractions are truncated, so 800.7 becomes 800.
			return ((Number) value).intValue();
		}
		// Other values go through their string form: "640" gives 640, while text that is not a
		// number, or null, throws NumberFormatException.
		return (int) Double.parseDouble(String.valueOf(value).trim());
	}
}
