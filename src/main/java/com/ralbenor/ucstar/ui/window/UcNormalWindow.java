/*
 * Builds a window whose title bar is drawn by the program instead of the system: a top strip with
 * a title label and close, maximize, restore and minimize buttons. Construction runs init, which
 * on Windows attaches a shadow window and records this shell's handle in the shared
 * reSizeEvent.shellMap until disposal. Nothing is laid out until create is called, and create ends
 * by opening the window. So the size fields, TOP_HEIGHT and the show flags must be set before
 * create, because create reads them only once.
 */
package com.ralbenor.ucstar.ui.window;

import android.util.OSinfo;

import com.ralbenor.ucstar.R;
import com.ralbenor.ucstar.ui.UIConstant;
import com.ralbenor.ucstar.utils.SWTTools;
import com.ucstar.android.SDKGlobal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 无装饰窗口封装类,实现SWT窗口的自定义小区
 */
public class UcNormalWindow extends Shell {

	/**
	 * Points back to this instance so the anonymous listeners in create can reach the window.
	 */
	private UcNormalWindow shell;
	/**
	 * These defaults are replaced in create only by positive arguments, so 0 or a negative value
	 * keeps 700 by 500.
	 */
	protected int SHELL_WIDTH = 700;
	protected int SHELL_HEIGHT = 500;
	protected int TOP_HEIGHT = 50;
	private Label title;
	private reSizeEvent rSizeEvent;
	private Label max_button;
	private Label revert_button;
	/**
	 * Stays null until the first maximize; the restore button reads it to return to the earlier
	 * bounds.
	 */
	private Rectangle shellArea;// 记录窗口大小
	private boolean isShowClose = true;
	private boolean isShowMax = true;
	private boolean isShowMin = true;

	public UcNormalWindow() {
		super();
		init();
	}

	public UcNormalWindow(int style) {
		super(style);
		init();
	}

	public UcNormalWindow(Display display) {
		super(display);
		init();
	}

	public UcNormalWindow(Shell parent) {
		super(parent);
		init();
	}

	public UcNormalWindow(Display display, int style) {
		super(display, style);
		init();
	}

	public UcNormalWindow(Shell parent, int style) {
		super(parent, style);
		init();
	}

	/**
	 * Left empty because SWT's own check rejects subclasses of Shell outside its packages.
	 */
	@Override
	protected void checkSubclass() {
	}

	private void init() {
		shell = this;
		rSizeEvent = new reSizeEvent(this);
		// Only on Windows: the shadow handle is stored under this shell's handle, and the dispose
		// listener removes that entry so the shared map does not outlive the widget.
		if (UcShell.isWindows()) {
			ShadowWindow.CreateShadowWindow(this);
			rSizeEvent.shadowHandle = ShadowWindow.handle;
			reSizeEvent.shellMap.put(this.handle, rSizeEvent.shadowHandle);
			addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					reSizeEvent.shellMap.remove(Long.valueOf(handle));
				}
			});
		}
	}

	/**
	 * Takes the title from the app_name string resource and keeps the current size fields.
	 */
	public void create() {
		String label = SDKGlobal.getContext().getString(R.string.app_name);
		create(label, SHELL_WIDTH, SHELL_HEIGHT);
	}

	public void create(String label, int width, int height) {
		if (width > 0) {
			SHELL_WIDTH = width;
		}
		if (height > 0) {
			SHELL_HEIGHT = height;
		}

		int shellstyle = this.getStyle();
		// Without SWT.RESIZE the maximize button is hidden; any modal style hides minimize. These
		// checks can only turn a flag off, never back on.
		if ((shellstyle & SWT.RESIZE) == 0) {
			this.isShowMax = false;
		}
		if ((shellstyle & SWT.SYSTEM_MODAL) != 0
				|| (shellstyle & SWT.APPLICATION_MODAL) != 0
				|| (shellstyle & SWT.PRIMARY_MODAL) != 0) {
			this.isShowMin = false;
		}

		this.setImage(SDKGlobal.getContext().getImage(R.drawable.logo));

		this.setText(label);
		this.setBackground(SWTResourceManager.getColor(0xff, 0xff, 0xff));
		this.setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.setSize(SHELL_WIDTH, SHELL_HEIGHT);
		SWTTools.centerWindow(this);

		// Each paint first fills the client area white. On non-Windows systems it also draws a
		// light border. It then clips the shell to a rounded rectangle built from the current
		// size, using a new Region that is disposed within the same paint.
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Rectangle rect = shell.getClientArea();
				e.gc.setBackground(SWTResourceManager.getColor(0xff, 0xff, 0xff));
				e.gc.fillRectangle(rect);
				if (!OSinfo.isWindows()) {
					e.gc.setForeground(SWTResourceManager.getColor(227, 234, 244));
					e.gc.setLineWidth(UIConstant.BorderPixel);
					e.gc.drawRoundRectangle(0, 0, rect.width, rect.height, 2, 2);
				}
				// 灰线
				e.gc.setForeground(SWTResourceManager.getColor(228, 228, 228));
				e.gc.setLineWidth(1);

				// 按圆角矩形裁剪窗口区域
				Region region = new Region();
				region.add(SWTTools.drawRoundRectangle(2, rect.width, rect.height));
				shell.setRegion(region);
				region.dispose();

			}

		});

		FormLayout layout = new FormLayout();

		this.setLayout(layout);

		// 1.整个抬头布局
		final Composite top = new Composite(this, SWT.NONE);
		// 2.设置窗口抬头区由二部分构成
		FormLayout toplayout = new FormLayout();
		top.setLayout(toplayout);
		/**
		 * * 我们设置top底色为深些颜色the color of the top
		 */
		top.setBackground(SWTResourceManager.getColor(240, 243, 245));

		// The top bar is inset 1 px from the top, left and right, and ends at TOP_HEIGHT - 1. With
		// TOP_HEIGHT 50 it covers y = 1 to 49, so the shell's border stays visible around it.
		FormData topFormData = new FormData();
		topFormData.top = new FormAttachment(0, 1);
		topFormData.left = new FormAttachment(0, 1);
		topFormData.right = new FormAttachment(100, -1);
		topFormData.bottom = new FormAttachment(0, TOP_HEIGHT - 1);
		top.setLayoutData(topFormData);

		top.setBackgroundMode(SWT.INHERIT_DEFAULT);
		SWTTools.enableTrag(top);
		// Clicking the bar moves focus onto it, away from any child control.
		top.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				top.setFocus();
			}
		});

		// 定义标题Label
		title = new Label(top, SWT.NONE);

		title.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		title.setText(label);
		// A temporary GC measures the rendered height of the title text and is disposed right
		// after.
		GC titleGC = new GC(title);
		int titleW = SHELL_WIDTH - 100;
		SWTTools.enableTrag(title);
		int titleH = titleGC.stringExtent(title.getText()).y;
		titleGC.dispose();

		title.setSize(titleW, titleH);
		FormData titleFormData = new FormData();
		// 设置垂直居中
		titleFormData.top = new FormAttachment(0, (TOP_HEIGHT - titleH) / 2);
		titleFormData.left = new FormAttachment(0, (TOP_HEIGHT - titleH) / 2);
		titleFormData.right = new FormAttachment(100, -100);
		title.setLayoutData(titleFormData);

		// 定义关闭按钮Label
		final Label close = new Label(top, SWT.NONE);

		final Image closeImageExit = SDKGlobal.getContext().getImage(R.drawable.main_close_shell);
		final Image closeImageHover = SDKGlobal.getContext().getImage(R.drawable.main_close_shell_hover);

		close.setImage(closeImageExit);
		close.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		FormData closeFormData = new FormData();

		// 设置垂直居中
		closeFormData.top = new FormAttachment(0, (TOP_HEIGHT - close.getImage().getImageData().height) / 2);
		closeFormData.right = new FormAttachment(100, -10);

		close.setLayoutData(closeFormData);
		close.setVisible(isShowClose);
		// Closing goes through onDispose, so a subclass can change what the close button does.
		close.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				onDispose();
			}
		});
		close.addMouseTrackListener(new MouseTrackAdapter() {

			public void mouseHover(MouseEvent e) {
				// 当鼠标放到关闭按钮上的时候，改变图片
				close.setImage(closeImageHover);
			}

			public void mouseExit(MouseEvent e) {
				// 当鼠标移开关闭按钮上的时候，改变图片
				close.setImage(closeImageExit);
			}

		});

		// 最大化按钮
		max_button = new Label(top, SWT.NONE);

		final Image maxImageExit = SDKGlobal.getContext().getImage(R.drawable.main_max_shell);
		final Image maxImageHover = SDKGlobal.getContext().getImage(R.drawable.main_max_shell_hover);

		max_button.setImage(maxImageExit);
		max_button.setToolTipText("最大化");
		max_button.setVisible(true);
		FormData maxForm = new FormData();
		// Maximize and restore are both anchored 10 px left of the close button and share one
		// slot. The handlers keep exactly one of them visible.
		maxForm.right = new FormAttachment(close, -10, SWT.LEFT);
		maxForm.top = new FormAttachment(0, (TOP_HEIGHT - max_button.getImage().getImageData().height) / 2);
		max_button.setLayoutData(maxForm);
		max_button.requestLayout();
		max_button.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// The current bounds are saved before the shell is stretched over the primary
				// monitor's client area at origin 0,0.
				shellArea = shell.getBounds();
				shell.setBounds(0, 0, Display.getDefault().getPrimaryMonitor().getClientArea().width, Display
						.getDefault().getPrimaryMonitor().getClientArea().height);
				max_button.setVisible(false);
				revert_button.setVisible(true);
			}
		});
		max_button.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		// The style-adjusted flag overrides the earlier setVisible(true).
		max_button.setVisible(isShowMax);

		SWTTools.imageExchange(max_button, maxImageHover, maxImageExit);

		// 还原按钮
		revert_button = new Label(top, SWT.NONE);

		final Image revertImageExit = SDKGlobal.getContext().getImage(R.drawable.main_revert_shell);
		final Image revertImageHover = SDKGlobal.getContext().getImage(R.drawable.main_revert_shell_hover);

		revert_button.setImage(revertImageExit);
		revert_button.setToolTipText("还原");
		revert_button.setVisible(false);
		FormData revertForm = new FormData();
		revertForm.right = new FormAttachment(close, -10, SWT.LEFT);
		revertForm.top = new FormAttachment(0, (TOP_HEIGHT - revert_button.getImage().getImageData().height) / 2);
		revert_button.setLayoutData(revertForm);
		revert_button.requestLayout();
		revert_button.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// If maximize was never used, the bounds stay as they are, but the two buttons
				// still swap.
				if (shellArea != null) {
					shell.setBounds(shellArea);
				}
				revert_button.setVisible(false);
				max_button.setVisible(true);
			}
		});
		revert_button.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		revert_button.setVisible(false);

		SWTTools.imageExchange(revert_button, revertImageHover, revertImageExit);

		// 最小化按钮
		final Label min_button = new Label(top, SWT.NONE);

		final Image minImageExit = SDKGlobal.getContext().getImage(R.drawable.main_min_shell);
		final Image minImageHover = SDKGlobal.getContext().getImage(R.drawable.main_min_shell_hover);

		min_button.setImage(minImageExit);
		min_button.setToolTipText("最小化");
		FormData minForm = new FormData();
		// Minimize is anchored 10 px left of the maximize button.
		minForm.right = new FormAttachment(max_button, -10, SWT.LEFT);
		minForm.top = new FormAttachment(0, (TOP_HEIGHT - min_button.getImage().getImageData().height) / 2);
		min_button.setLayoutData(minForm);
		min_button.requestLayout();
		min_button.addMouseListener(new MouseAdapter() {
			// The shell is made visible first, so minimizing also works on a window that is
			// currently hidden.
			public void mouseUp(MouseEvent e) {
				shell.setVisible(true);
				shell.setMinimized(true);
				shell.setActive();
			}
		});

		min_button.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		min_button.setVisible(isShowMin);
		SWTTools.imageExchange(min_button, minImageHover, minImageExit);

		// Create finishes by laying out and opening the shell, so it belongs after all
		// configuration.
		layout();
		open();
	}

	// 抬头关闭按钮
	protected void onDispose() {
		this.dispose();
	}

	/** 设置标题 */
	public void setTitle(String label) {
		if (title != null) {
			title.setText(label);
		}
		this.setText(label);
	}

	/**
	 * @return the title
	 */
	public Label getTitleLabel() {
		return title;
	}

	/**
	 * @return the title height
	 */
	public int getTitleHeight() {
		return TOP_HEIGHT;
	}

	// 改变抬头的高度
	public void setTitleHeight(int height) {
		this.TOP_HEIGHT = height;
	}

	public boolean isShowClose() {
		return isShowClose;
	}

	/**
	 * Like the other show flags, this is read only when create builds the buttons.
	 */
	public void setShowClose(boolean isShowClose) {
		this.isShowClose = isShowClose;
	}

	public boolean isShowMax() {
		return isShowMax;
	}

	public void setShowMax(boolean isShowMax) {
		this.isShowMax = isShowMax;
	}

	public boolean isShowMin() {
		return isShowMin;
	}

	public void setShowMin(boolean isShowMin) {
		this.isShowMin = isShowMin;
	}

}
