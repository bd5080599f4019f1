/*
 * Frameless SWT window in which a guest enters a meeting link and a display name, then hands both
 * to the native conference engine. open builds or reuses the window and lays out fixed-bound
 * controls top-down, each placed from the bounds of the one above. join validates the input, calls
 * the engine, marks the dialog joined and disposes the window. The Close listener then decides
 * whether the hidden login shell comes back. Subclasses change the title and prefill the fields.
 */
package com.ralbenor.ucstar.conference;

import com.ralbenor.ucstar.ui.control.FlatButton;
import com.ralbenor.ucstar.ui.notify.NotifierNew;
import com.ralbenor.ucstar.ui.window.UcNormalWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 匿名入会窗口：输入会议链接和姓名后交给会议引擎。
 */
public class AnonymousConferenceDialog {

	/**
	 * Shell size in pixels passed to create(); the width of the fields and the button is also
	 * derived from SHELL_WIDTH.
	 */
	protected static final int SHELL_WIDTH = 360;
	protected static final int SHELL_HEIGHT = 260;
	/**
	 * Left inset of every control; the computed width leaves the same inset on the right.
	 */
	protected static final int MARGIN = 20;

	/** 登录窗口，打开本窗口后被隐藏 */
	protected final Shell parent;
	/**
	 * Created by open and replaced only after disposal, so a second open just activates the
	 * existing window.
	 */
	protected UcNormalWindow window;
	/**
	 * Read and focused by join; subclasses may fill it before the user types.
	 */
	protected Text linkText; // 会议链接
	protected Text nameText; // 姓名
	/**
	 * Its only action is join, wired up in buildContents.
	 */
	protected FlatButton joinButton;

	/** 交给引擎的 login 参数，本窗口为 false */
	protected boolean login = false;
	/** 会议引擎是否已初始化 */
	protected boolean init = false;
	/** 已入会：关闭时不再显示登录窗口 */
	protected boolean joined = false;

	public AnonymousConferenceDialog(Shell parent) {
		this.parent = parent;
	}

	/**
	 * The window is a top-level shell, not a child of the login shell: the login shell is hidden
	 * right after this, and a top-level window keeps its own taskbar entry and can be minimised and
	 * restored on its own.
	 */
	public void open() {
		// Reopening while the window is alive only brings it to the front instead of building a
		// second one.
		if (window != null && !window.isDisposed()) {
			window.setActive();
			return;
		}
		// Falls back to the default display when there is no live login shell, so the dialog also
		// opens with a null parent.
		Display display = parent != null && !parent.isDisposed() ? parent.getDisplay() : Display.getDefault();
		window = new UcNormalWindow(display, SWT.NO_TRIM) {

			// 抬头关闭按钮：走 close()，与 Esc 等关闭方式一样经过 SWT.Close
			@Override
			protected void onDispose() {
				close();
			}
		};
		// Runs onClose on each close request. The event is never vetoed, so the window always goes
		// on to close.
		window.addListener(SWT.Close, new Listener() {

			@Override
			public void handleEvent(Event event) {
				onClose();
			}
		});
		// Contents must exist before create() opens the window, and linkText must exist before the
		// focus call below.
		buildContents();
		// create() builds the title bar and opens the window.
		window.create(getTitle(), SHELL_WIDTH, SHELL_HEIGHT);
		// Puts the caret in the link field so the user can paste a link at once.
		linkText.setFocus();
	}

	/** 窗口标题 */
	protected String getTitle() {
		return "匿名入会";
	}

	/**
	 * Everything below the title bar sits on one composite placed with FormData, since create()
	 * gives the shell a FormLayout; inside it the controls have fixed bounds.
	 */
	protected void buildContents() {
		final Composite body = new Composite(window, SWT.NONE);
		body.setBackground(SWTResourceManager.getColor(255, 255, 255));
		FormData bodyData = new FormData();
		// Offset by the title height so the body starts under the title bar. The one-pixel insets
		// leave the shell's left, right and bottom edge uncovered.
		bodyData.top = new FormAttachment(0, window.getTitleHeight());
		bodyData.left = new FormAttachment(0, 1);
		bodyData.right = new FormAttachment(100, -1);
		bodyData.bottom = new FormAttachment(100, -1);
		body.setLayoutData(bodyData);

		// Shell width minus two edge pixels and both margins: 360 - 2 - 40 = 318.
		int width = SHELL_WIDTH - 2 - MARGIN * 2;
		Font font = SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL);

		// Each control's y comes from the bounds of the one above, so createLabel must set the
		// label's bounds before the next control is placed.
		Label linkL = createLabel(body, "会议链接", font, 12);
		// The link field sits 4 px under its label, and the name label follows 12 px below the
		// field.
		linkText = createText(body, font, linkL.getBounds().y + linkL.getBounds().height + 4, width);

		Label nameL = createLabel(body, "姓名/显示名称", font, linkText.getBounds().y + linkText.getBounds().height + 12);
		nameText = createText(body, font, nameL.getBounds().y + nameL.getBounds().height + 4, width);

		joinButton = new FlatButton(body, SWT.FLAT);
		joinButton.setBackgroundColor(SWTResourceManager.getColor(84, 173, 251));
		joinButton.setMouseOverColor(SWTResourceManager.getColor(40, 120, 210));
		joinButton.setForeground(SWTResourceManager.getColor(255, 255, 255));
		joinButton.setFont(font);
		joinButton.setText("加入会议");
		joinButton.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		// 34 px high, 16 px under the name field and as wide as the fields.
		joinButton.setBounds(MARGIN, nameText.getBounds().y + nameText.getBounds().height + 16, width, 34);
		joinButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				join();
			}
		});

		// 输入框下划线
		body.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				// The texts are SWT.SINGLE without a border style, so a one-pixel grey line is
				// drawn along the bottom edge of each one.
				e.gc.setForeground(SWTResourceManager.getColor(228, 228, 228));
				e.gc.setLineWidth(1);
				// Bounds are read at paint time, so the lines follow the fields if they are moved.
				for (Text text : new Text[] { linkText, nameText }) {
					Rectangle r = text.getBounds();
					e.gc.drawLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height);
				}
			}
		});
	}

	private Label createLabel(Composite body, String text, Font font, int y) {
		Label label = new Label(body, SWT.NONE);
		label.setFont(font);
		label.setText(text);
		// A GC on the label measures with the font just set, so the label fits its text exactly;
		// the GC is disposed at once.
		GC gc = new GC(label);
		Point size = gc.stringExtent(text);
		gc.dispose();
		label.setBounds(MARGIN, y, size.x, size.y);
		return label;
	}

	private Text createText(Composite body, Font font, int y, int width) {
		Text text = new Text(body, SWT.SINGLE);
		text.setFont(font);
		text.setForeground(SWTResourceManager.getColor(68, 68, 68));
		// Fixed 28 px height, whatever the font size.
		text.setBounds(MARGIN, y, width, 28);
		return text;
	}

	/**
	 * 两项都填写后交给会议引擎并关闭窗口；有空项时提示，窗口保持打开。
	 */
	protected void join() {
		// Trimmed, so a field holding only spaces counts as empty.
		String link = linkText.getText().trim();
		String name = nameText.getText().trim();
		// Focus moves first: setFocus raises this window, which would cover the notification.
		if (link.isEmpty()) {
			linkText.setFocus();
			NotifierNew.toast("提示", "请输入会议链接");
			return;
		}
		if (name.isEmpty()) {
			nameText.setFocus();
			NotifierNew.toast("提示", "请输入姓名");
			return;
		}
		// wakeUp comes before setAnonymousInfo, and both get the same trimmed link.
		ConferenceInterface.INSTANCE.wakeUp(link);
		// login is false unless a subclass set it; the last three flags are always false here.
		ConferenceInterface.INSTANCE.setAnonymousInfo(link, name, login, false, false, false);
		// 引擎接管，登录窗口保持隐藏
		joined = true;
		// joined was set just before, so any onClose from here on leaves the login shell hidden.
		window.dispose();
	}

	/**
	 * 未入会就关闭时，重新显示被隐藏的登录窗口。
	 */
	protected void onClose() {
		// Also does nothing when there was no login shell or it is already disposed.
		if (!joined && parent != null && !parent.isDisposed()) {
			parent.setVisible(true);
		}
	}

	public void setInit(boolean init) {
		this.init = init;
	}
}
