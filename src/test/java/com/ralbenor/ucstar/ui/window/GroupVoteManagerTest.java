/*
 * Writes three local vote pages and shows them through the GroupVoteManager singleton, reading its
 * private voteWindow field to see which window is live. A vote shown while the window exists
 * reuses it and lifts it from minimised. After the window is disposed, the next vote builds a new
 * one.
 */
package com.ralbenor.ucstar.ui.window;

import static com.ralbenor.ucstar.TestSupport.field;
import static com.ralbenor.ucstar.TestSupport.shells;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.junit.Test;

/**
 * One 800x600 群投票 browser window, reused for the next vote and restored if minimised.
 */
public class GroupVoteManagerTest {

	@Test
	public void oneVoteWindowIsReusedAndRestored() throws Exception {
		File dir = Files.createTempDirectory("votes").toFile();
		String[] urls = new String[3];
		for (int i = 0; i < 3; i++) {
			File page = new File(dir, "vote" + i + ".html");
			Files.write(page.toPath(), ("<html><body>vote " + i + "</body></html>").getBytes());
			urls[i] = page.toURI().toString();
		}
		UcBrowserWindow first = ui(() -> {
			GroupVoteManager.get().showGroupVote(urls[0]);
			return (UcBrowserWindow) field(GroupVoteManager.get(), "voteWindow");
		});
		ui(() -> {
			// Only one shell exists on the display here, so a count of 1 shows no second window
			// was made.
			assertEquals(1, shells(s -> true).size());
			assertEquals(new Point(800, 600), first.getSize());
			assertEquals("群投票", first.getText());
			first.setMinimized(true);
			GroupVoteManager.get().showGroupVote(urls[1]);
			assertEquals(1, shells(s -> true).size());
			assertSame(first, field(GroupVoteManager.get(), "voteWindow"));
			assertFalse(first.getMinimized());
		});
		Browser browser = (Browser) field(first, "browser");
		// The page loads after the call returns, so the browser's URL is awaited for up to 20 s.
		waitFor("the second vote", 20000, () -> browser.getUrl().endsWith("vote1.html"));
		// Once closed, the next vote opens a new window.
		ui(() -> {
			first.dispose();
			GroupVoteManager.get().showGroupVote(urls[2]);
			assertNotSame(first, field(GroupVoteManager.get(), "voteWindow"));
			assertEquals(1, shells(s -> true).size());
		});
	}
}
