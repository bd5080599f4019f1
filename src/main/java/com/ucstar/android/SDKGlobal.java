/*
 * Holds one Context built at class load; every getContext call returns that same instance.
 */
package com.ucstar.android;

import android.content.Context;

public class SDKGlobal {

	private static final Context context = new Context();

	public static Context getContext() {
		return context;
	}
}
