/*
 * Builds and loads SWT resources for notification windows and turns simple inline markup in a
 * StyledText into styling. Every Font or Image returned is new and must be disposed by the caller,
 * for example by tying it to a widget with addDisposer.
 */
package com.ralbenor.ucstar.utils;

import com.ralbenor.ucstar.ui.login.LoginDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Font, image and text-style helpers for the notification windows.
 */
public class SWTGraphicUtil {

	/** Tags applyHTMLFormating understands: open/close pairs for bold, italic, underline, then line breaks. */
	private static final String[] TAGS = { "<b>", "</b>", "<i>", "</i>", "<u>", "</u>", "<br>", "<br/>", "<br />" };

	/**
	 * Returns a new Font with the control's first font name and the given style and size. The
	 * caller disposes it.
	 */
	public static Font buildFontFrom(Control control, int style, int size) {
		FontData[] fontData = control.getFont().getFontData();
		// Only the name of the first FontData is taken; the control's own size and style are
		// replaced by the arguments.
		return new Font(control.getDisplay(), fontData[0].getName(), size, style);
	}

	/** 控件释放时一并释放资源 */
	public static void addDisposer(Widget widget, Resource resource) {
		LoginDialog2.addDisposer(widget, resource);
	}

	/**
	 * Loads an image from a path relative to the working folder; returns null if it can't be read.
	 * The caller disposes it.
	 */
	public static Image createImageFromFile(String path) {
		try {
			// The path is joined onto user.dir, so "img/a.png" becomes user.dir/img/a.png.
			return new Image(Display.getDefault(), new File(System.getProperty("user.dir"), path).getPath());
		} catch (SWTException e) {
			// SWT reports a missing or unreadable image file as SWTException.
			return null;
		}
	}

	/**
	 * Replaces the <b>, <i>, <u> and <br> tags in the text with style ranges and line breaks.
	 * Nested or overlapping tags combine; text without tags is left as it is.
	 */
	public static void applyHTMLFormating(StyledText styledText) {
		// Works on the current text; a second run on the result finds no tags and changes nothing.
		String text = styledText.getText();
		StringBuilder plain = new StringBuilder();
		List<StyleRange> ranges = new ArrayList<StyleRange>();
		// Open depth of bold, italic and underline
		int[] depth = new int[3];
		boolean tagFound = false;
		int i = 0;
		while (i < text.length()) {
			int tag = -1;
			// The tag search runs only at a '<', and matching ignores case, so "<B>" counts as
			// bold.
			for (int t = 0; t < TAGS.length && text.charAt(i) == '<'; t++) {
				if (text.regionMatches(true, i, TAGS[t], 0, TAGS[t].length())) {
					tag = t;
					break;
				}
			}
			if (tag >= 0 && tag < 6) {
				// Indexes 0 to 5 are the style pairs: tag / 2 picks bold, italic or underline,
				// even indexes open and odd ones close. For example, "</i>" is index 3, so
				// depth[1] drops by one. Extra closers stop at zero, and a tag left open styles
				// the text to the end.
				depth[tag / 2] = Math.max(0, depth[tag / 2] + (tag % 2 == 0 ? 1 : -1));
			} else {
				// Every form of <br> (indexes 6 to 8) becomes one newline, styled like the text
				// around it.
				plain.append(tag >= 0 ? '\n' : text.charAt(i));
				int fontStyle = (depth[0] > 0 ? SWT.BOLD : SWT.NORMAL) | (depth[1] > 0 ? SWT.ITALIC : SWT.NORMAL);
				boolean underline = depth[2] > 0;
				StyleRange last = ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
				// A character extends the last range when it directly follows it with the same
				// style, so "<b>ab</b>" gives one range with start 0 and length 2.
				if (last != null && last.start + last.length == plain.length() - 1 && last.fontStyle == fontStyle
						&& last.underline == underline) {
					last.length++;
				} else if (fontStyle != SWT.NORMAL || underline) {
					// Offsets count in the stripped text, since tags take no room there.
					StyleRange range = new StyleRange(plain.length() - 1, 1, null, null, fontStyle);
					range.underline = underline;
					ranges.add(range);
				}
			}
			// Any recognised tag, even an unmatched closer, makes the text get replaced.
			tagFound |= tag >= 0;
			i += tag >= 0 ? TAGS[tag].length() : 1;
		}
		if (tagFound) {
			// setText comes first because it clears the old ranges, and the new ranges refer to
			// the stripped text.
			styledText.setText(plain.toString());
			styledText.setStyleRanges(ranges.toArray(new StyleRange[0]));
		}
	}
}
