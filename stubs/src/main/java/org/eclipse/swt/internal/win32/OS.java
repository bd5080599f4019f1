// Stand-in for the Windows build of SWT's internal OS class, which the GTK jar does not have: only the members this project calls.
package org.eclipse.swt.internal.win32;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the value each window handle was given per index, instead of calling Windows.
 */
public class OS {
	/**
	 * Nothing here reaches a real window, so stored styles change nothing on screen, unlike
	 * Windows.
	 */
	private static final Map<Long, Map<Integer, Integer>> windowLongs = new HashMap<Long, Map<Integer, Integer>>();

	/** Returns the value last set for this handle and index, or 0. */
	public static synchronized int GetWindowLong(long hWnd, int index) {
		Map<Integer, Integer> values = windowLongs.get(hWnd);
		return values == null ? 0 : values.getOrDefault(index, 0);
	}

	/** Stores the new value and returns the previous one, or 0. */
	public static synchronized int SetWindowLong(long hWnd, int index, int newLong) {
		Integer previous = windowLongs.computeIfAbsent(hWnd, key -> new HashMap<Integer, Integer>()).put(index, newLong);
		return previous == null ? 0 : previous;
	}
}
