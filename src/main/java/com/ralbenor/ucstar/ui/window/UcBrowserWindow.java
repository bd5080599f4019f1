/*
 * Shell window that embeds an SWT Browser below the inherited top area and loads a stored URL into
 * it. The URL is kept in mUrl, set by a constructor, create(String) or setUrl before create builds
 * the browser. create then registers the CloseWindowCallback, SetWindowSizeCallback and
 * SetWindowTitleCallback objects on the browser and shell. loadUrl navigates an existing browser,
 * and onDispose closes it before the base class cleans up.
 */
package com.ralbenor.ucstar.ui.window;

import com.ralbenor.ucstar.R;
import com.ralbenor.ucstar.contact.CloseWindowCallback;
import com.ralbenor.ucstar.main.jscallback.SetWindowSizeCallback;
import com.ralbenor.ucstar.main.jscallback.SetWindowTitleCallback;
import com.ucstar.android.SDKGlobal;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UcBrowserWindow extends UcNormalWindow {
	
	private Label title;
	private Browser browser;
	private String mUrl;
	
	public UcBrowserWindow() {
		super();
	}

	public UcBrowserWindow(int style) {
		super(style);
	}


	public UcBrowserWindow(Display display) {
		super(display);
	}

	public UcBrowserWindow(Shell parent) {
		super(parent);
	}

	public UcBrowserWindow(Display display, int style) {
		super(display, style);
	}

	public UcBrowserWindow(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Only the URL is stored here, and the implicit no-arg super constructor runs; create must
	 * still be called.
	 */
	public UcBrowserWindow(String url) {
		mUrl = url;
	}

	/**
	 * Sizes the window with SHELL_WIDTH and SHELL_HEIGHT and titles it with the app-name resource.
	 */
	public void create(String url) {
		mUrl = url;
		create(SDKGlobal.getContext().getString(R.string.app_name), SHELL_WIDTH, SHELL_HEIGHT);
	}

	@Override
	public void create(String label, int width, int height) {
		super.create(label, width, height);
				
		browser = new Browser(this, 16777216);
		
		// Anchors the browser TOP_HEIGHT pixels from the top and 1 pixel in from the other edges,
		// so it fills the rest of the window.
		FormData browserFormData = new FormData();
		browserFormData.top = new FormAttachment(0, TOP_HEIGHT);
		browserFormData.left = new FormAttachment(0, 1);
		browserFormData.right = new FormAttachment(100, -1);
		browserFormData.bottom = new FormAttachment(100, -1);
		browser.setLayoutData(browserFormData);
		
		browser.setUrl(mUrl);

		// 初始化JS回调函数
		initJsCallback(browser, this);
	}

	@Override
	protected void onDispose() {
		if (browser != null) {
			browser.close();
		}
		super.onDispose();

	}
	
	/**
	 * If create has not built the browser yet, this does nothing and does not store the URL; use
	 * setUrl before create instead.
	 */
	public void loadUrl(String url) {
		if (browser != null) {
			browser.setUrl(url);
			mUrl = url;
		}
	}
	
	private void initJsCallback(Browser mBrowser, Shell shell) {
		// 释放当前窗体
		new CloseWindowCallback(mBrowser, shell);
		
		// 设置窗体宽高
		new SetWindowSizeCallback(mBrowser, shell);
		
		// 设置窗体标题
		new SetWindowTitleCallback(mBrowser, shell, getTitleLabel());
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * Only stores the URL. It takes effect at the next create, not on a browser that already
	 * exists.
	 */
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
}
