/*
 * Exercises NotifierNew's popups from the test thread. Each window is found by the text of its
 * first-child title label, and its buttons are pressed with synthetic MouseUp events. notify
 * slides into the bottom-right corner and goes by itself, while toast is centred and waits for 确定.
 * isConfirmed and toastEx block the UI thread, so they are started with asyncExec and the test
 * watches an AtomicReference. closeAll disposes every shell after each test, so a title never
 * matches windows left from an earlier one.
 */
package com.ralbenor.ucstar.ui.notify;

import static com.ralbenor.ucstar.TestSupport.display;
import static com.ralbenor.ucstar.TestSupport.shells;
import static com.ralbenor.ucstar.TestSupport.ui;
import static com.ralbenor.ucstar.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * NotifierNew: notify, toast, toastEx and isConfirmed, the default title and the HTML styles.
 */
public class NotifierNewTest {

	/** The visible notifier window whose title label reads the title; call on the UI thread. */
	static Shell window(String title) {
		// A shell counts only if its first child is a Label reading the title. Two matches give
		// null just as none does, which lets callers wait for a window to go.
		List<Shell> found = shells(s -> s.getChildren().length > 0 && s.getChildren()[0] instanceof Label
				&& title.equals(((Label) s.getChildren()[0]).getText()));
		return found.size() == 1 ? found.get(0) : null;
	}

	/** Its close ×, or the CLabel button with the text given. */
	static Control button(Shell shell, String text) {
		for (Control c : shell.getChildren()) {
			// A null text selects the Label with tooltip 关闭, the close ×; any other text selects a
			// CLabel with that text.
			if (text == null ? c instanceof Label && "关闭".equals(c.getToolTipText())
					: c instanceof CLabel && text.equals(((CLabel) c).getText())) {
				return c;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static void mouseUp(Control control) {
		Event e = new Event();
		// Sent as a release of button 1.
		e.button = 1;
		control.notifyListeners(SWT.MouseUp, e);
	}

	static StyledText text(Shell shell) {
		for (Control c : shell.getChildren()) {
			if (c instanceof StyledText) {
				return (StyledText) c;
			}
		}
		throw new AssertionError("no text");
	}

	@After
	public void closeAll() throws Exception {
		ui(() -> {
			// Disposes every shell of the display, not only the ones the test opened.
			for (Shell s : display().getShells()) {
				s.dispose();
			}
		});
	}

	@Test
	public void notifySlidesInAtTheBottomRightAndGoesAfterItsTime() throws Exception {
		// Time is measured from before the call. The window must still exist at 1 s and be gone by
		// 8 s, which covers the 4.5 s show plus the fade with room to spare.
		long start = System.currentTimeMillis();
		ui(() -> NotifierNew.notify("N", "news"));
		// Placed from the packed size, which GTK then grows to the minimum 340x180, so "near"
		// allows a few pixels.
		waitFor("notify in the corner", 3000, () -> {
			Rectangle area = display().getPrimaryMonitor().getClientArea();
			Rectangle b = window("N").getBounds();
			return Math.abs(area.x + area.width - b.x - b.width) <= 20 && Math.abs(area.y + area.height - b.y - b.height) <= 20;
		});
		Shell note = ui(() -> window("N"));
		Thread.sleep(Math.max(0, start + 1000 - System.currentTimeMillis()));
		assertFalse(ui(() -> note.isDisposed()));
		// Shown 4.5 s, then a fade of about 1.6 s.
		waitFor("notify disposed", start + 8000 - System.currentTimeMillis(), () -> note.isDisposed());
	}

	@Test
	public void toastIsCentredAndStaysUntilOk() throws Exception {
		ui(() -> NotifierNew.toast("T", "stays"));
		Thread.sleep(1500);
		ui(() -> {
			Rectangle area = display().getPrimaryMonitor().getClientArea();
			Rectangle t = window("T").getBounds();
			// The window's centre must lie within 10 px of the client area's centre on both axes.
			assertTrue(t + " in " + area, Math.abs(area.x + area.width / 2 - t.x - t.width / 2) <= 10
					&& Math.abs(area.y + area.height / 2 - t.y - t.height / 2) <= 10);
			assertEquals("stays", text(window("T")).getText());
			// A resize replaces the background image, and closing disposes the last one.
			Image first = window("T").getBackgroundImage();
			window("T").setSize(360, 200);
			Image last = window("T").getBackgroundImage();
			assertTrue(first.isDisposed() && !last.isDisposed());
			mouseUp(button(window("T"), "确定"));
			// After OK the window is gone, so the lookup returns null.
			assertNull(window("T"));
			assertTrue(last.isDisposed());
		});
	}

	/** Starts the blocking call on the UI thread; the reference is set when it returns. */
	static AtomicReference<Boolean> confirm(String title) throws Exception {
		AtomicReference<Boolean> answer = new AtomicReference<Boolean>();
		// isConfirmed does not return until it is answered, so it runs on the UI thread through
		// asyncExec. The test then waits for its window to appear.
		display().asyncExec(() -> answer.set(NotifierNew.isConfirmed(null, title, "sure?")));
		waitFor("the question", 5000, () -> window(title) != null);
		return answer;
	}

	@Test
	public void isConfirmedIsTrueOnlyForOk() throws Exception {
		AtomicReference<Boolean> answer = confirm("Q1");
		// 300 ms later the reference must still be empty, showing the call is blocked rather than
		// slow.
		Thread.sleep(300);
		assertNull("blocks while open", answer.get());
		ui(() -> mouseUp(button(window("Q1"), "确定")));
		waitFor("answer", 5000, () -> answer.get() != null);
		assertTrue(answer.get());

		AtomicReference<Boolean> cancel = confirm("Q2");
		ui(() -> mouseUp(button(window("Q2"), "取消")));
		waitFor("answer", 5000, () -> cancel.get() != null);
		assertFalse(cancel.get());

		AtomicReference<Boolean> close = confirm("Q3");
		// Closing with the × answers false, like 取消.
		ui(() -> mouseUp(button(window("Q3"), null)));
		waitFor("answer", 5000, () -> close.get() != null);
		assertFalse(close.get());
	}

	@Test
	public void toastExBlocksUntilClosedAndAnEmptyTitleShowsTheDefault() throws Exception {
		AtomicReference<Boolean> returned = new AtomicReference<Boolean>(false);
		display().asyncExec(() -> {
			// An empty title falls back to 提示, the title the lookup then waits for.
			NotifierNew.toastEx(null, "", "modal");
			returned.set(true);
		});
		waitFor("the toast", 5000, () -> window("提示") != null);
		Thread.sleep(300);
		assertFalse(returned.get());
		ui(() -> mouseUp(button(window("提示"), null)));
		waitFor("toastEx returns", 5000, () -> returned.get());
		assertTrue(ui(() -> window("提示") == null));
	}

	@Test
	public void htmlTagsBecomeStylesAndLineBreaks() throws Exception {
		ui(() -> {
			// The b, i, u and br tags, in either case, become style ranges and a newline. The
			// second toast holds text that is not such a tag and is left as written.
			NotifierNew.toast("H", "<b>bold <I>both</i></b> plain<br>next<u>under</u>");
			NotifierNew.toast("P", "a < b, <p>x</p>");
			StyledText styled = text(window("H"));
			// Tags are removed and br becomes a newline, so in the result "plain" starts at 10 and
			// "under" at 20.
			assertEquals("bold both plain\nnextunder", styled.getText());
			StyleRange[] ranges = styled.getStyleRanges();
			assertEquals(3, ranges.length);
			// The bold range stops at 5, where the italic tag opens, so the styles come as three
			// flat ranges. Text outside any tag, such as plain, gets none.
			assertArrayEquals(new int[] { 0, 5, SWT.BOLD }, new int[] { ranges[0].start, ranges[0].length, ranges[0].fontStyle });
			assertArrayEquals(new int[] { 5, 4, SWT.BOLD | SWT.ITALIC },
					new int[] { ranges[1].start, ranges[1].length, ranges[1].fontStyle });
			assertArrayEquals(new int[] { 20, 5, SWT.NORMAL }, new int[] { ranges[2].start, ranges[2].length, ranges[2].fontStyle });
			assertTrue(ranges[2].underline && !ranges[0].underline && !ranges[1].underline);
			StyledText plain = text(window("P"));
			assertEquals("a < b, <p>x</p>", plain.getText());
			assertEquals(0, plain.getStyleRanges().length);
		});
	}
}
