// Stand-in for WindowBuilder's SWTResourceManager, which no registry serves: only the members this project calls.
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colours, fonts and cursors, each made once and kept for the life of the program.
 */
public class SWTResourceManager {
	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private static final Map<List<Object>, Font> fonts = new HashMap<List<Object>, Font>();
	private static final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();

	/** The display's system colour, such as SWT.COLOR_WHITE; the display owns it. */
	public static Color getColor(int systemColor) {
		return Display.getDefault().getSystemColor(systemColor);
	}

	public static Color getColor(int r, int g, int b) {
		return colors.computeIfAbsent(new RGB(r, g, b), rgb -> new Color(Display.getDefault(), rgb));
	}

	public static Font getFont(String name, int size, int style) {
		return fonts.computeIfAbsent(List.of(name, size, style),
				key -> new Font(Display.getDefault(), name, size, style));
	}

	public static Cursor getCursor(int id) {
		return cursors.computeIfAbsent(id, key -> new Cursor(Display.getDefault(), id));
	}
}
