/*
 * Shared constants for the window drawing code.
 */
package com.ralbenor.ucstar.ui;

public class UIConstant {

	/** Line width of a frameless window's border. */
	public static final int BorderPixel = 2;
}
