/*
 * Mimics Android's Toast by holding a title and text and handing them to NotifierNew.toast on
 * show(); the duration argument is accepted but never used.
 */
package android.widget;

import android.content.Context;

import com.ralbenor.ucstar.ui.notify.NotifierNew;

public class Toast {
	private String mText;
	private String mTitle;
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;
	private Toast(String text) {
		mText = text;
	}
	
	private Toast(String title, String text) {
		mTitle = title;
		mText = text;
	}
	
	public static Toast makeText(Context context, int string, int lengthShort) {
		// The resource id is resolved to text once, at creation time.
		return new Toast(context.getString(string));
	}

	public void show() {
		// Only the title-and-text overload sets a title, so the other overloads show an empty one.
		NotifierNew.toast(mTitle == null ? "" : mTitle, mText);
	}

	public static Toast makeText(Context context, String string, int lengthShort) {
		return new Toast(string);
	}

	public static Toast makeText(Context context, String title, String string) {
		return new Toast(title, string);
	}
}
