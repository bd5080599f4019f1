/*
 * Writes two local UTF-8 pages whose go() calls the window's script functions and opens a
 * UcBrowserWindow on the first. It then checks that the script resizes and retitles the window,
 * that loadUrl switches pages with those functions still present, and that the second page's
 * script disposes the window. Widget calls run through ui(), and each script runs only after
 * loaded() returns.
 */
package com.ralbenor.ucstar.ui.window;

import static com.ralbenor.ucstar.TestSupport.field;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.junit.Test;

/**
 * The browser window on a local page whose JavaScript resizes, retitles and closes it.
 */
public class UcBrowserWindowTest {

	/**
	 * Returns the file URI, which loaded() later matches by its last path segment.
	 */
	static String page(File dir, String name, String script) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), ("<html><head><meta charset='utf-8'><script>" + script
				+ "</script></head><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8));
		return file.toURI().toString();
	}

	/** Waits until the page is in, with the window's functions there for its scripts. */
	static void loaded(Browser browser, String url) throws Exception {
		// Polls for up to 20 s until the URL ends in the file's '/name' part, the document is
		// complete and all three window functions exist, so go() cannot run before they do.
		waitFor(url, 20000, () -> Boolean.TRUE.equals(browser.evaluate("return location.href.endsWith('"
				+ url.substring(url.lastIndexOf('/')) + "') && document.readyState == 'complete' && typeof closeWindow == 'function'"
				+ " && typeof setWindowSize == 'function' && typeof setWindowTitle == 'function'")));
	}

	@Test
	public void pageScriptsResizeRetitleAndCloseTheWindowAfterLoadUrl() throws Exception {
		File dir = Files.createTempDirectory("pages").toFile();
		String first = page(dir, "first.html", "function go() { setWindowSize(520, 410); setWindowTitle('第一页'); }");
		String second = page(dir, "second.html", "function go() { closeWindow(); }");
		UcBrowserWindow window = ui(() -> {
			UcBrowserWindow w = new UcBrowserWindow(SWT.RESIZE);
			w.create(first);
			return w;
		});
		Browser browser = (Browser) field(window, "browser");
		loaded(browser, first);
		ui(() -> {
			// Before any script runs, the title is still the window's default text.
			assertEquals("即时通讯", window.getText());
			browser.execute("go()");
		});
		waitFor("the new size and title", 5000, () -> window.getSize().equals(new Point(520, 410))
				&& "第一页".equals(window.getText()));
		ui(() -> {
			assertEquals("第一页", window.getTitleLabel().getText());
			window.loadUrl(second);
			assertEquals(second, window.getUrl());
		});
		loaded(browser, second);
		ui(() -> browser.execute("go()"));
		waitFor("the window closed", 5000, () -> window.isDisposed());
	}
}
