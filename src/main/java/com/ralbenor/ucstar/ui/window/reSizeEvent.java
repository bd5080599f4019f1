/*
 * Pairs a shell with the handle of its shadow window. A static map from shell handle to shadow
 * handle is shared by all instances.
 */
package com.ralbenor.ucstar.ui.window;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

/**
 * Pairs a frameless shell with the handle of its shadow window (Windows only).
 */
public class reSizeEvent {

	/** Shell handle to shadow window handle, for every live shell that has a shadow. */
	public static final Map<Long, Integer> shellMap = new HashMap<Long, Integer>();

	public final Shell shell;
	public int shadowHandle;

	public reSizeEvent(Shell shell) {
		this.shell = shell;
	}
}
