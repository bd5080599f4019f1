/*
 * Creates the colour set for a notification theme. The title and text greys are the same for every
 * theme; only the border differs.
 */
package com.ralbenor.ucstar.ui.notify;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Builds the colours of a notification theme.
 */
public class NotifierColorsFactory {

	public enum NotifierTheme {
		YELLOW_THEME, UC_THEME
	}

	/**
	 * Returns new colours on each call; the caller disposes them.
	 */
	static NotifierColors getColorsForTheme(NotifierTheme theme) {
		// Each call allocates three new native colours, which NotifierColors.dispose frees.
		Display display = Display.getDefault();
		NotifierColors colors = new NotifierColors();
		colors.titleColor = new Color(display, 51, 51, 51);
		colors.textColor = new Color(display, 85, 85, 85);
		if (theme == NotifierTheme.UC_THEME) {
			// 登录窗口的蓝色
			colors.borderColor = new Color(display, 84, 173, 251);
		} else {
			// Every theme other than UC_THEME, null included, gets the yellow border.
			colors.borderColor = new Color(display, 242, 200, 40);
		}
		return colors;
	}
}
