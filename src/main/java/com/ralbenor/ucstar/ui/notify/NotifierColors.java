/*
 * Holds a notification's three colours. dispose frees each one that is set and still live, so a
 * second call or a null field does no harm.
 */
package com.ralbenor.ucstar.ui.notify;

import org.eclipse.swt.graphics.Color;

/**
 * The colours of one notification window, which disposes them with itself.
 */
public class NotifierColors {
	public Color titleColor;
	public Color textColor;
	public Color borderColor;

	public void dispose() {
		for (Color color : new Color[] { titleColor, textColor, borderColor }) {
			if (color != null && !color.isDisposed()) {
				color.dispose();
			}
		}
	}
}
