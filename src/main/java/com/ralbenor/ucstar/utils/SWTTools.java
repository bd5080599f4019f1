/*
 * Static SWT helpers for the program's custom shells, with no state of their own. Centring, the
 * rounded outline and drag-to-move are forwarded unchanged to LoginDialog2, while the hover image
 * swap is built here from one mouse-track listener on the label.
 */
package com.ralbenor.ucstar.utils;

import com.ralbenor.ucstar.ui.login.LoginDialog2;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Window helpers shared by the custom shells; the first three hand on to LoginDialog2.
 */
public class SWTTools {

	/** 窗口居中 */
	public static void centerWindow(Shell shell) {
		LoginDialog2.centerWindow(shell);
	}

	/** 圆角矩形窗口的轮廓点 */
	public static int[] drawRoundRectangle(int radius, int width, int height) {
		return LoginDialog2.drawRoundRectangle(radius, width, height);
	}

	/** 鼠标左键拖动控件时移动其窗口 */
	public static void enableTrag(Control ctrl) {
		LoginDialog2.enableTrag(ctrl);
	}

	/**
	 * Shows hoverImage while the pointer rests on the label and exitImage once it leaves.
	 */
	public static void imageExchange(final Label label, final Image hoverImage, final Image exitImage) {
		// Each call adds another listener, so calling twice on one label stacks them. mouseHover
		// fires only once the pointer rests, not on entry, so a quick pass can set exitImage
		// without hoverImage ever showing. Neither image is disposed here.
		label.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent e) {
				label.setImage(hoverImage);
			}

			@Override
			public void mouseExit(MouseEvent e) {
				label.setImage(exitImage);
			}
		});
	}
}
