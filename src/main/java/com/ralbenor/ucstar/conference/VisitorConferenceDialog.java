/*
 * The same window with another title, plus chainable setters that prefill the link and name and
 * set the login flag. openDialog creates and opens the window in one step so the setters can
 * follow.
 */
package com.ralbenor.ucstar.conference;

import org.eclipse.swt.widgets.Shell;

/**
 * 访客入会窗口：由会议链接唤起，链接、姓名和 login 由调用方预先填好。
 */
public class VisitorConferenceDialog extends AnonymousConferenceDialog {

	public VisitorConferenceDialog(Shell parent) {
		super(parent);
	}

	/** 创建并打开窗口 */
	public static VisitorConferenceDialog openDialog(Shell parent) {
		VisitorConferenceDialog dialog = new VisitorConferenceDialog(parent);
		dialog.open();
		return dialog;
	}

	@Override
	protected String getTitle() {
		return "访客入会";
	}

	/** 填入会议链接，null 时留空 */
	public VisitorConferenceDialog setUrl(String url) {
		// The fields exist only after open builds them, so calling this before open or after
		// disposal changes nothing; openDialog avoids that.
		if (linkText != null && !linkText.isDisposed()) {
			linkText.setText(url == null ? "" : url);
		}
		return this;
	}

	/** 入会时交给引擎的 login 参数 */
	public VisitorConferenceDialog setLogin(boolean login) {
		this.login = login;
		return this;
	}

	/** 填入姓名，null 时留空 */
	public VisitorConferenceDialog setName(String name) {
		if (nameText != null && !nameText.isDisposed()) {
			nameText.setText(name == null ? "" : name);
		}
		return this;
	}
}
