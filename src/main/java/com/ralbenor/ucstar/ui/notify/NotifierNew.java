package com.ralbenor.ucstar.ui.notify;

import com.ralbenor.ucstar.R;
import com.ralbenor.ucstar.ui.UcImage;
import com.ralbenor.ucstar.ui.window.UcShell;
import com.ralbenor.ucstar.utils.SWTGraphicUtil;
import com.ralbenor.ucstar.utils.SWTTools;
import com.ucstar.android.SDKGlobal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class NotifierNew {
	private static final int FONT_SIZE = 15;
	/** Timing variable */
	private static final int MAX_DURATION_FOR_OPENING = 500; // msec
	/**
	 * 4500 ms: how long a sliding notification stays fully shown before it starts to fade.
	 */
	private static final int DISPLAY_TIME = 1500 * 3; // msec
	private static final int FADE_TIMER = 50; // msec
	/** Steps increment (alpha, coordinates) */
	private static final int FADE_OUT_STEP = 8;
	private static final int STEP = 5; // pixels

	/**
	 * Result of the most recent isConfirmed() call, written only by its OK button.
	 */
	private static boolean isConfirmed = false;

	/**
	 * Shows a disappearing notification window with default theme and no
	 * icon
	 * 
	 * @param title
	 *            The title text
	 * @param text
	 *            The text content.
	 */
	public static void notify(String title, String text) {
		notify(null, title, text, NotifierColorsFactory.NotifierTheme.YELLOW_THEME);
	}

	/**
	 * Shows a disappearing notification window with the provided icon and
	 * the default theme
	 * 
	 * @param image
	 *            The image
	 * @param title
	 *            The title text
	 * @param text
	 *            The text content.
	 */
	public static void notify(Image image, String title, String text) {
		notify(image, title, text, NotifierColorsFactory.NotifierTheme.YELLOW_THEME);
	}

	/**
	 * Shows a disappearing notification window without icon
	 * 
	 * @param title
	 *            The title text
	 * @param text
	 *            The text content
	 * @param notification_selector
	 *            The theme
	 */
	public static void notify(String title, String text,
			NotifierColorsFactory.NotifierTheme notification_selector) {
		notify(null, title, text, notification_selector);
	}

	/**
	 * Shows a disappearing notification window
	 * 
	 * @param image
	 *            The provided icon
	 * @param title
	 *            The title text
	 * @param text
	 *            The text
	 * @param notification_selector
	 *            The theme to apply
	 */
	public static void notify(Image image, String title, String text,
			NotifierColorsFactory.NotifierTheme notification_selector) {
		
		NotifierColors colors = NotifierColorsFactory.getColorsForTheme(notification_selector);
		Shell shell = createNotificationWindow(image, title, text, colors);
		makeShellAppears(shell);
	}

	/**
	 * Shows a non-disappearing notification window with default theme and no icon
	 * 
	 * @param title
	 *            The title text
	 * @param text
	 *            The text content.
	 */
	public static void toast(String title, String text) {
		// This overload uses the UC theme, while the image overload below uses the yellow theme.
		toast(null, title, text, NotifierColorsFactory.NotifierTheme.UC_THEME);
	}

	/**
	 * Shows a non-disappearing notification window with the yellow theme
	 * 
	 * @param image
	 *            The icon
	 * @param title
	 *            The title text
	 * @param text
	 *            The text content.
	 */
	public static void toast(Image image, String title, String text) {
		toast(image, title, text, NotifierColorsFactory.NotifierTheme.YELLOW_THEME);
	}

	/**
	 * Shows a non-disappearing notification window with provided theme
	 * 
	 * @param title
	 *            The title text
	 * @param text
	 *            The text content.
	 * @param notification_selector
	 *            The theme
	 */
	public static void toast(String title, String text,
			NotifierColorsFactory.NotifierTheme notification_selector) {
		toast(null, title, text, notification_selector);
	}

	/**
	 * Shows a non-disappearing notification window with provided theme
	 * 
	 * @param image
	 *            The icon
	 * @param title
	 *            The title text
	 * @param text
	 *            The text content.
	 * @param notification_selector
	 *            The theme
	 */
	public static void toast(Image image, String title, String text,
			NotifierColorsFactory.NotifierTheme notification_selector) {
			
		NotifierColors colors = NotifierColorsFactory.getColorsForTheme(notification_selector);
		Shell shell = createNotificationWindow(image, title, text, colors);
		makeToastShellShow(shell);
	}
	public static void toastEx(Shell parent, String title, String text) {

		NotifierColors colors = NotifierColorsFactory.getColorsForTheme(NotifierColorsFactory.NotifierTheme.UC_THEME);
		Shell shell = createNotifyWindow(parent, title, text, colors);
		makeConfirmedShellShow(shell);
	}

	/**
	 * Blocks until the choice window is closed and returns true only if OK was clicked. The static
	 * flag is reset first so an earlier answer can't leak through; cancel, the close icon and any
	 * other dispose leave it false. Calls must not overlap, since they share one flag.
	 */
	public static boolean isConfirmed(Shell parent, String title, String text) {
		isConfirmed = false;
		NotifierColors colors = NotifierColorsFactory.getColorsForTheme(NotifierColorsFactory.NotifierTheme.UC_THEME);
		Shell shell = createChoiceWindow(parent, title, text, colors);
		// This call runs a nested event loop and returns only once the shell is disposed, so the
		// flag read below is final.
		makeConfirmedShellShow(shell);
		return isConfirmed;
	}

	// ----------------------------------------------------
	// Window construction
	// ----------------------------------------------------
	/**
	 * Creates a notification window with provided theme colors
	 * 
	 * @param image
	 *            Image to use
	 * @param title
	 *            Title of the notification
	 * @param text
	 *            Notification content
	 * @param colors
	 *            Theme colors
	 * @return The notification window
	 */
	protected static Shell createNotificationWindow(Image image, String title, String text, final NotifierColors colors) {
		// Create a window with no trim (using NO_TRIM)
		final Shell shell = new UcShell().creatShell(Display.getDefault().getActiveShell(), SWT.NO_TRIM
				| SWT.PRIMARY_MODAL | SWT.NO_FOCUS);
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		// Size is set before the children are built, because the close icon and the OK button take
		// their positions from the shell size at creation time.
		shell.setSize(340, 180);
		createTitle(shell, title, colors);
		createText(shell, text, colors);
		createButton(shell);
		// Registered before pack() so the resize that pack() causes paints the background.
		createBackground(shell, colors);
		// The theme colors are owned by this window and disposed with it, so they must not be used
		// after the shell is gone.
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				colors.dispose();
			}
		});
		shell.pack();
		// Applied after pack() so the window never ends up smaller than 340x180, whatever the
		// children ask for.
		shell.setMinimumSize(340, 180);
		return shell;
	}

	/**
	 * Creates a notification window with provided theme colors
	 * 
	 * @param parent
	 *            Parent shell, or null for the active shell
	 * @param title
	 *            Title of the notification
	 * @param text
	 *            Notification content
	 * @param colors
	 *            Theme colors
	 * @return The notification window
	 */
	protected static Shell createNotifyWindow(Shell parent, String title, String text, final NotifierColors colors) {
		// A null parent falls back to the active shell, which may itself be null when no window
		// has focus.
		if (parent == null) {
			parent = Display.getDefault().getActiveShell();
		}
		// Create a window with no trim (using NO_TRIM)
		final Shell shell = new UcShell().creatShell(parent, SWT.NO_TRIM | SWT.PRIMARY_MODAL
				| SWT.NO_FOCUS);
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.setSize(340, 180);
		createTitle(shell, title, colors);
		createText(shell, text, colors);
		createButton(shell);
		createBackground(shell, colors);
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				colors.dispose();
			}
		});
		shell.pack();
		shell.setMinimumSize(340, 180);
		return shell;
	}

	/**
	 * 创建一个模态窗口
	 * 
	 * @param parent
	 *            Parent shell, or null for the active shell
	 * @param title
	 *            Title of the notification
	 * @param text
	 *            Notification content
	 * @return The notification window
	 */
	private static Shell createChoiceWindow(Shell parent, String title, String text, final NotifierColors colors) {
		if (parent == null) {
			parent = Display.getDefault().getActiveShell();
		}
		// Create a window with no trim (using NO_TRIM)
		final Shell shell = new UcShell().creatShell(parent,
				SWT.NO_TRIM | SWT.PRIMARY_MODAL | SWT.NO_FOCUS);
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.setSize(340, 180);
		createTitle(shell, title, colors);
		createText(shell, text, colors);
		// Same as the notification window, but with Cancel and OK buttons so the caller can read
		// the result.
		createButtonEx(shell);
		createBackground(shell, colors);
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				colors.dispose();
			}
		});
		shell.pack();
		shell.setMinimumSize(340, 180);
		return shell;
	}

	private static void createTitle(Shell shell, String title, NotifierColors colors) {
		/** Create title label-- ${Title} */
		Label titleLabel = new Label(shell, SWT.NULL);
		Color titleColor = colors.titleColor;
		titleLabel.setForeground(titleColor);
		Font titleFont = SWTGraphicUtil.buildFontFrom(titleLabel, SWT.NORMAL, FONT_SIZE);
		titleLabel.setFont(titleFont);
		// A null or empty title shows the default caption.
		if (title != null && !"".equals(title)) {
			titleLabel.setText(title);
		} else {
			titleLabel.setText("提示");
		}
		titleLabel.setBounds(22, 38, 260, 30);
		SWTGraphicUtil.addDisposer(shell, titleFont);
		// ----

		/** Create close label-- ${close} */
		final Label close_button = new Label(shell, SWT.NULL);
		Image closeImageExit = SDKGlobal.getContext().getImage(R.drawable.main_close_shell);
		Image closeImageHover = SDKGlobal.getContext().getImage(R.drawable.main_close_shell_hover);
		close_button.setImage(closeImageExit);
		close_button.setToolTipText("关闭");
		// Right-aligned from the shell width set before this call: 340 - 36 = 304.
		close_button.setBounds(shell.getSize().x - 36, 16, 20, 20);
		close_button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				shell.dispose();
			}
		});
		close_button.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		SWTTools.imageExchange(close_button, closeImageHover, closeImageExit);
		// ----
	}

	private static void createImage(Shell shell, Image image) {
		/** Create image label-- ${image} */
		final Label labelImage = new Label(shell, SWT.NULL);
		final GridData gdImage = new GridData(GridData.CENTER, GridData.BEGINNING, false, true);
		gdImage.horizontalIndent = 10;
		labelImage.setLayoutData(gdImage);
		// Only the fallback icon is disposed with the shell. A caller's image stays owned by the
		// caller.
		if (image == null) { // Just use the default icon as a fall-back!
			final Image temp = SWTGraphicUtil.createImageFromFile("images/information.png");
			labelImage.setImage(temp);
			SWTGraphicUtil.addDisposer(shell, temp);
		} else {
			labelImage.setImage(image);
		}
		// ----
	}

	private static void createText(Shell shell, String text, NotifierColors colors) {
		/** Create text label-- ${text} */
		final StyledText textLabel = new StyledText(shell, SWT.READ_ONLY | SWT.WRAP);
		textLabel.setBounds(22, 76, 300, 50);
		// Disabled so the read-only text takes no caret, selection or focus.
		textLabel.setEnabled(false);
		// Body font is 5 points smaller than the title font, that is 10.
		Font textFont = SWTGraphicUtil.buildFontFrom(textLabel, SWT.NORMAL, FONT_SIZE - 5);
		textLabel.setFont(textFont);
		Color textColor = colors.textColor;
		textLabel.setForeground(textColor);
		textLabel.setText(text);
		SWTGraphicUtil.applyHTMLFormating(textLabel);
		SWTGraphicUtil.addDisposer(shell, textFont);
		// ----
	}

	private static void createButton(Shell shell) {
		final CLabel okCL = new CLabel(shell, SWT.CENTER);
		Image okExit = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir")
				+ "/drawable/btn_ok_bg_normal.png");
		Image okHover = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir")
				+ "/drawable/btn_ok_bg_hover.png");
		SWTGraphicUtil.addDisposer(shell, okExit);
		SWTGraphicUtil.addDisposer(shell, okHover);
		okCL.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		okCL.setBackground(okExit);
		okCL.setForeground(SWTResourceManager.getColor(255, 255, 255));
		okCL.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		okCL.setText("确定");
		// Anchored to the bottom-right of the client area: 90 px from the right edge and 50 px
		// from the bottom.
		okCL.setBounds(shell.getClientArea().width - 90, shell.getClientArea().height - 50, 74, 34);
		okCL.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent e) {
				okCL.setBackground(okHover);
			}

			public void mouseExit(MouseEvent e) {
				okCL.setBackground(okExit);
			}
		});
		okCL.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				shell.dispose();
			}
		});
	}

	private static void createButtonEx(Shell shell) {
		final CLabel cancelCL = new CLabel(shell, SWT.CENTER);
		Image cancelExit = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir")
				+ "/drawable/btn_cancel_bg_normal.png");
		Image cancelHover = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir")
				+ "/drawable/btn_cancel_bg_hover.png");
		SWTGraphicUtil.addDisposer(shell, cancelExit);
		SWTGraphicUtil.addDisposer(shell, cancelHover);
		cancelCL.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		cancelCL.setBackground(cancelExit);
		cancelCL.setForeground(SWTResourceManager.getColor(25, 31, 37));
		cancelCL.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		cancelCL.setText("取消");
		cancelCL.setBounds(shell.getClientArea().width - 90, shell.getClientArea().height - 50, 74, 34);
		cancelCL.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent e) {
				cancelCL.setBackground(cancelHover);
				cancelCL.setForeground(SWTResourceManager.getColor(50, 150, 250));
			}

			public void mouseExit(MouseEvent e) {
				cancelCL.setBackground(cancelExit);
				cancelCL.setForeground(SWTResourceManager.getColor(25, 31, 37));
			}
		});
		cancelCL.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				shell.dispose();
			}
		});

		final CLabel okCL = new CLabel(shell, SWT.CENTER);
		Image okExit = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir")
				+ "/drawable/btn_ok_bg_normal.png");
		Image okHover = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir")
				+ "/drawable/btn_ok_bg_hover.png");
		SWTGraphicUtil.addDisposer(shell, okExit);
		SWTGraphicUtil.addDisposer(shell, okHover);
		okCL.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		okCL.setBackground(okExit);
		okCL.setForeground(SWTResourceManager.getColor(255, 255, 255));
		okCL.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		okCL.setText("确定");
		// OK sits 86 px to the left of Cancel (176 - 90), with the same 74x34 size and vertical
		// position.
		okCL.setBounds(shell.getClientArea().width - 176, shell.getClientArea().height - 50, 74, 34);
		okCL.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent e) {
				okCL.setBackground(okHover);
			}

			public void mouseExit(MouseEvent e) {
				okCL.setBackground(okExit);
			}
		});
		okCL.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The flag is set before dispose so it is already true when the nested loop in
				// makeConfirmedShellShow sees the shell disposed.
				isConfirmed = true;
				shell.dispose();
			}
		});
	}

	private static void createBackground(final Shell shell, final NotifierColors colors) {
		shell.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				// Paint background
				final Rectangle rect = shell.getClientArea();
				// Create the image to fill the background
				final Image newImage = new Image(Display.getDefault(), Math.max(1, rect.width), rect.height);
				final GC gc = new GC(newImage);
				gc.setAntialias(SWT.ON);
				final Color borderColor = colors.borderColor;
				// Top border bar
				gc.setBackground(borderColor);
				// Only a 4 px bar in the border color is drawn along the top; the rest of the
				// image is left unpainted.
				gc.fillRectangle(0, 0, rect.width, 4);
				// Dispose the context and set the image as background, disposing the one it replaces
				gc.dispose();
				Image oldImage = shell.getBackgroundImage();
				shell.setBackgroundImage(newImage);
				if (oldImage != null) {
					oldImage.dispose();
				}
				// ----
			}
		});
		// The last background image goes with the shell.
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if (shell.getBackgroundImage() != null) {
					shell.getBackgroundImage().dispose();
				}
			}
		});
	}

	// ----------------------------------------------------
	// Window display handling
	// ----------------------------------------------------
	/**
	 * Shows the shell by sliding it in
	 * 
	 * @param shell
	 *            The shell to show up
	 */
	protected static void makeShellAppears(final Shell shell) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		final Rectangle clientArea = Display.getDefault().getPrimaryMonitor().getClientArea();
		final int startX = clientArea.x + clientArea.width - shell.getSize().x;
		// Timer interval per step, using integer division. For a 180 px shell: (500 / 180) * 5 = 2
		// * 5 = 10 ms. Any shell taller than 500 px gives 0 ms.
		final int stepForPosition = (MAX_DURATION_FOR_OPENING / shell.getSize().y) * STEP;
		// Alpha added per step, chosen so the shell is about opaque after one full height of
		// travel. For 180 px: 255 * 5 / 180 = 7, and 36 steps give 252, which is why alpha is
		// forced to 255 at the end.
		final int stepForAlpha = 255 * STEP / shell.getSize().y;
		final int lastPosition = clientArea.y + clientArea.height - shell.getSize().y;
		shell.setAlpha(0);
		// Starts just below the work area and moves up 5 px per tick. The loop goes on while y >=
		// lastPosition, so it stops one step above the resting position.
		shell.setLocation(startX, clientArea.y + clientArea.height);
		shell.open();
		shell.getDisplay().timerExec(stepForPosition, new Runnable() {
			public void run() {
				if (shell == null || shell.isDisposed()) {
					return;
				}
				shell.setLocation(startX, shell.getLocation().y - STEP);
				shell.setAlpha(shell.getAlpha() + stepForAlpha);
				if (shell.getLocation().y >= lastPosition) {
					shell.getDisplay().timerExec(stepForPosition, this);
					return;
				}
				shell.setAlpha(255);
				// Stays fully shown for 4500 ms, then fades out and is disposed.
				Display.getDefault().timerExec(DISPLAY_TIME, fadeOut(shell, false));
			}
		});
	}

	/**
	 * Shows the shell by sliding it in
	 * 
	 * @param shell
	 *            The shell to show up
	 */
	protected static void makeToastShellAppears(final Shell shell) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		final Rectangle rect = Display.getDefault().getClientArea();
		final int x = rect.width / 2 - shell.getSize().x / 2;
		final int y = rect.height / 2 - shell.getSize().y / 2;
		Point pt = new Point(x, y);
		final Rectangle clientArea = Display.getDefault().getPrimaryMonitor().getClientArea();
		final int startX = clientArea.x + pt.x;
		final int stepForPosition = (MAX_DURATION_FOR_OPENING / shell.getSize().y) * STEP;
		final int stepForAlpha = 255 * STEP / shell.getSize().y;
		// Ends one shell height above the centred start point, so the toast slides up by its own
		// height.
		final int lastPosition = clientArea.y + pt.y - shell.getSize().y;
		shell.setAlpha(0);
		shell.setLocation(startX, clientArea.y + pt.y);
		shell.open();
		shell.getDisplay().timerExec(stepForPosition, new Runnable() {
			public void run() {
				if (shell == null || shell.isDisposed()) {
					return;
				}
				shell.setLocation(startX, shell.getLocation().y - STEP);
				shell.setAlpha(shell.getAlpha() + stepForAlpha);
				if (shell.getLocation().y >= lastPosition) {
					shell.getDisplay().timerExec(stepForPosition, this);
					return;
				}
				shell.setAlpha(255);
				Display.getDefault().timerExec(DISPLAY_TIME, fadeOut(shell, false));
			}
		});
	}

	/**
	 * Centres the toast on its parent shell when that is still alive, otherwise on the display. It
	 * returns at once and does not fade out, so the user closes it.
	 */
	private static void makeToastShellShow(Shell shell) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		final Rectangle rect = Display.getDefault().getClientArea();
		final int x = rect.width / 2 - shell.getSize().x / 2;
		final int y = rect.height / 2 - shell.getSize().y / 2;
		Point pt = new Point(x, y);
		final Rectangle clientArea = Display.getDefault().getPrimaryMonitor().getClientArea();
		final int startX = clientArea.x + pt.x;
		Composite parentShell = shell.getParent();
		if (parentShell == null || parentShell.isDisposed()) {
			shell.setLocation(startX, clientArea.y + pt.y);
		} else {
			shell.setLocation(parentShell.getLocation().x + (parentShell.getSize().x - shell.getSize().x) / 2,
					parentShell.getLocation().y + (parentShell.getSize().y - shell.getSize().y) / 2);
		}
		shell.open();
		SWTTools.enableTrag(shell);
	}

	private static void makeConfirmedShellShow(Shell shell) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		final Rectangle rect = Display.getDefault().getClientArea();
		final int x = rect.width / 2 - shell.getSize().x / 2;
		final int y = rect.height / 2 - shell.getSize().y / 2;
		Point pt = new Point(x, y);
		final Rectangle clientArea = Display.getDefault().getPrimaryMonitor().getClientArea();
		final int startX = clientArea.x + pt.x;
		Composite parentShell = shell.getParent();
		if (parentShell == null || parentShell.isDisposed()) {
			shell.setLocation(startX, clientArea.y + pt.y);
		} else {
			shell.setLocation(parentShell.getLocation().x + (parentShell.getSize().x - shell.getSize().x) / 2,
					parentShell.getLocation().y + (parentShell.getSize().y - shell.getSize().y) / 2);
		}
		shell.open();
		SWTTools.enableTrag(shell);
		// Run the event loop until the shell is closed
		Display display = shell.getDisplay();
		// Nested event loop: it keeps the UI responsive while the caller waits, and must run on
		// the display thread.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private static Runnable fadeOut(final Shell shell, final boolean fast) {
		return new Runnable() {
			// The fade keeps its own count: without a compositor GTK ignores setAlpha and
			// getAlpha stays 255.
			private int alpha = -1;

			public void run() {
				if (shell == null || shell.isDisposed()) {
					return;
				}
				int currentAlpha = alpha < 0 ? shell.getAlpha() : alpha;
				// Normal fade removes 8 alpha per 50 ms tick: 255 takes 32 ticks, about 1.6 s.
				// Fast fade removes 64 per tick and takes 4 ticks.
				currentAlpha -= FADE_OUT_STEP * (fast ? 8 : 1);
				// Reaching zero disposes the shell, which also runs its dispose listeners and
				// frees the theme colors.
				if (currentAlpha <= 0) {
					shell.setAlpha(0);
					shell.dispose();
					return;
				}
				shell.setAlpha(currentAlpha);
				alpha = currentAlpha;
				Display.getDefault().timerExec(FADE_TIMER, this);
			}
		};
	}

	// ----------------------------------------------------
	// Close action
	// ----------------------------------------------------
	/**
	 * Add action on close
	 * 
	 * @param shell
	 */
	private static void createCloseAction(final Shell shell) {
		shell.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				final Rectangle rect = shell.getClientArea();
				// The hit box is 8x8 px, offset from the right edge by the font size plus 13. For
				// a 340 px wide client area x runs from 312 to 320, and y from 23 to 31.
				final int xUpperLeftCorner = rect.width - FONT_SIZE - 13; // Based on the defined font size
				final int yUpperLeftCorner = 23;
				// Only when a click occurs into the top-right corner
				if (event.x >= xUpperLeftCorner && event.x <= xUpperLeftCorner + 8
						&& event.y >= yUpperLeftCorner && event.y <= yUpperLeftCorner + 8) {
					// Uses the fast fade so the window closes within a few ticks of the click.
					Display.getDefault().timerExec(0, fadeOut(shell, true));
				}
			}
		});
	}
}
