/*
 * Shows a borderless modal dialog for editing the chat server address and port, read from and
 * saved to Preferences2. start builds one shared instance through onCreate and createContents, or
 * reopens it. The shell is painted white with a border and clipped to a rounded outline built by
 * drawRoundRectangle and drawRound. While showPortT is false the port row is hidden and the
 * address field holds "ip:port"; onSave splits that text back apart when the close label is
 * released, then disposes the dialog.
 */
package com.ralbenor.ucstar.main.activity;

import com.ralbenor.ucstar.config.preference.Preferences2;
import com.ralbenor.ucstar.ui.UcImage;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 类 名 称：ServerSettingActivity2<br>
 * 类 描 述：设置聊天服务器地址、端口<br>
 */
public class ServerSettingActivity2 {
	
	private Shell shell;
	private Shell parent;
	private final int SHELL_WIDTH = 300;
	private final int SHELL_HEIGHT = 230;
	private final int TOP_HEIGHT = 44;
	private final int MARGIN = 20;
	/**
	 * Read once when the instance is built, so restored defaults and the "unchanged" checks in
	 * onSave use the values stored when the dialog opened.
	 */
	private final String SERVER_IP = Preferences2.getServerIpToken();
	private final String SERVER_PORT = Preferences2.getServerPortToken();
	private Text ipT;
	private Text portT;
	/**
	 * False hides the port label and field, and the port is then typed after a colon in the
	 * address field.
	 */
	private boolean showPortT = false;
	private static ServerSettingActivity2 instance = null;
	
	/**
	 * Keeps one dialog at a time: the first call builds it, and later calls reopen the existing
	 * shell until a dispose resets instance to null.
	 */
	public static void start(Shell parent) {
		if (instance == null) {
			instance = new ServerSettingActivity2();
			instance.onCreate(parent);
		} else {
			instance.shell.open();
		}
	}
	
	private void onCreate(Shell parent) {
		this.parent = parent;
		createContents();
	}

	/**
	 * Clearing instance lets the next start build a fresh dialog instead of reopening a disposed
	 * shell.
	 */
	private void onDestroy() {
		shell.dispose();
		instance = null;
	}
	
	private void createContents() {
		shell = new Shell(parent, SWT.NO_TRIM | SWT.PRIMARY_MODAL);
		shell.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle rect = shell.getClientArea();
				// 背景
				e.gc.setBackground(SWTResourceManager.getColor(255, 255, 255));
				e.gc.fillRectangle(rect);
				// 外边框
				Color OUT_LINE_COLOR = SWTResourceManager.getColor(227, 234, 244);
				e.gc.setForeground(OUT_LINE_COLOR);
				e.gc.setLineWidth(2);
				e.gc.drawRoundRectangle(0, 0, rect.width, rect.height, 2, 2);
				
		        //线
				e.gc.setForeground(SWTResourceManager.getColor(228, 228, 228));
				e.gc.setLineWidth(1);
				// The null checks cover a paint that runs before the text fields are assigned;
				// each underline runs along the bottom edge of its field's bounds.
				if (ipT != null) {
					e.gc.drawLine(ipT.getBounds().x, ipT.getBounds().y + ipT.getBounds().height, ipT.getBounds().x + ipT.getBounds().width, ipT.getBounds().y + ipT.getBounds().height);
				}
				if (portT != null && showPortT) {
					e.gc.drawLine(portT.getBounds().x, portT.getBounds().y + portT.getBounds().height, portT.getBounds().x + portT.getBounds().width, portT.getBounds().y + portT.getBounds().height);
				}
				
				// Clips the shell on every paint to the rounded polygon, so the corners outside
				// the 2-pixel radius are cut away.
				Region region = new Region();
				region.add(drawRoundRectangle(2, rect.width, rect.height));
				shell.setRegion(region);
				region.dispose();
			}
		});
        shell.setBackground(SWTResourceManager.getColor(255, 255, 255));
        // Makes the child controls inherit the shell's white background.
        shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.setMinimumSize(SHELL_WIDTH, SHELL_HEIGHT);
		shell.setSize(SHELL_WIDTH, SHELL_HEIGHT);
		// Centers the dialog on the parent; for a parent at x=100 that is 800 wide, x = 100 + (800
		// - 300) / 2 = 350.
		shell.setLocation(parent.getLocation().x + (parent.getSize().x - shell.getSize().x) / 2,
				parent.getLocation().y + (parent.getSize().y - shell.getSize().y) / 2);
		shell.setFocus();
		// Clicking empty space takes focus off the text fields, which fires their focusLost
		// handlers and restores defaults for blank entries.
		shell.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				shell.setFocus();
			}
		});
		// Covers disposal by any path, not only onDestroy, so start never reopens a dead shell.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				instance = null;
			}
		});
		
		// 界面逻辑
		Composite top = new Composite(shell, SWT.NONE);
		top.setBackground(SWTResourceManager.getColor(240, 243, 245));
		// Inset by one pixel on each side so the header band sits inside the shell's border.
		top.setBounds(1, 1, SHELL_WIDTH - 2, TOP_HEIGHT - 1);
		top.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				top.setFocus();
			}
		});
		
		Label title = new Label(top, SWT.NONE);
		title.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		title.setText("服务器设置");
		GC titleGC = new GC(title);
		int titleW = titleGC.stringExtent(title.getText()).x;
		int titleH = titleGC.stringExtent(title.getText()).y;
		titleGC.dispose();
		// Sized to the measured text and centered vertically in the 44-pixel header.
		title.setBounds(15, (TOP_HEIGHT - titleH) / 2, titleW, titleH);
		
		Label close = new Label(top, SWT.NONE);
		final Image closeImageExit = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/main_close_shell" + ".png");
		final Image closeImageHover = new UcImage().loadImage(Display.getCurrent(), System.getProperty("user.dir") + "/drawable/main_close_shell_hover" + ".png");
		close.setImage(closeImageExit);
		close.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				closeImageExit.dispose();
				closeImageHover.dispose();
			}
		});
		close.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		// 30 pixels in from the header's right edge; y = 12 centers the 20-pixel icon, since (44 -
		// 20) / 2 = 12.
		close.setBounds(top.getBounds().width - 30, 12, 20, 20);
		close.addMouseListener(new MouseAdapter() {
			// Closing through this label always saves before disposing.
			public void mouseUp(MouseEvent e) {
				// 保存
				onSave();
				instance.onDestroy();
			}
		});
		close.addMouseTrackListener(new MouseTrackAdapter() {
			// 悬停
			public void mouseHover(final MouseEvent e) {
				close.setImage(closeImageHover);
			}

			// 移开
			public void mouseExit(final MouseEvent e) {
				close.setImage(closeImageExit);
			}
		});
		
		Label ipL = new Label(shell, SWT.NONE);
		ipL.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		ipL.setText("地址");
		GC ipGC = new GC(ipL);
		int ipW = ipGC.stringExtent(ipL.getText()).x;
		int ipH = ipGC.stringExtent(ipL.getText()).y;
		ipGC.dispose();
		ipL.setBounds(MARGIN, TOP_HEIGHT + 20, ipW, ipH);
		
		ipT = new Text(shell, SWT.SINGLE);
		ipT.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		ipT.setForeground(SWTResourceManager.getColor(68, 68, 68));
		// Width leaves MARGIN on both sides, so the field spans client width minus 40.
		ipT.setBounds(MARGIN, ipL.getBounds().y + ipL.getBounds().height + 5, shell.getClientArea().width - 40, 28);
		// Shows the port after a colon only when the port row is hidden and a port is stored,
		// matching the split done in onSave.
		if(showPortT || "".equals(SERVER_PORT)) {
			ipT.setText(SERVER_IP);
		}else {
			ipT.setText(SERVER_IP + ":" + SERVER_PORT);
		}
		
		ipT.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				String ip = ipT.getText().trim();
				// 设置为默认值
				if("".equals(ip)) {
					if(showPortT || "".equals(SERVER_PORT)) {
						ipT.setText(SERVER_IP);
					}else {
						ipT.setText(SERVER_IP + ":" + SERVER_PORT);
					}
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});
		
		Label portL = new Label(shell, SWT.NONE);
		portL.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		portL.setText("端口");
		GC portGC = new GC(portL);
		int portW = portGC.stringExtent(portL.getText()).x;
		int portH = portGC.stringExtent(portL.getText()).y;
		portGC.dispose();
		portL.setBounds(MARGIN, ipT.getBounds().y + ipT.getBounds().height + 15, portW, portH);
		
		portT = new Text(shell, SWT.SINGLE);
		portT.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		portT.setForeground(SWTResourceManager.getColor(68, 68, 68));
		portT.setBounds(MARGIN, portL.getBounds().y + portL.getBounds().height + 5, shell.getClientArea().width - 40, 28);
		// Five characters are enough for any port up to 65535.
		portT.setTextLimit(5);
		portT.setText(SERVER_PORT);
		portT.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				String port = portT.getText().trim();
				if(port == null || port.length() == 0) {
					portT.setText(SERVER_PORT);
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});
		portT.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = false;
				String chars = "0123456789";
				// indexOf accepts any substring of "0123456789", so a single digit or a pasted run
				// such as "345" passes but "35" does not; a deletion has empty text, and
				// indexOf("") is 0, so it passes too.
				if (chars.indexOf(e.text) >= 0 || SERVER_PORT.equals(e.text) || e.keyCode == SWT.BS) {
                    e.doit = true;
                }    
			}
		});
		
		portL.setVisible(showPortT);
		portT.setVisible(showPortT);
		
		shell.open();
	}
	
	private void enableTrag(Control ctrl) {
		final Composite composite = ctrl.getShell();
		Listener listener = new Listener() {
			int startX, startY;

			public void handleEvent(Event e) {
				if ((e.type == SWT.MouseDown) && (e.button == 1)) {
					startX = e.x;
					startY = e.y;
				}
				if ((e.type == SWT.MouseMove) && ((e.stateMask & SWT.BUTTON1) != 0)) {
					Point p = composite.toDisplay(e.x, e.y);
					p.x -= startX;
					p.y -= startY;
					composite.setLocation(p);
					composite.setFocus();
				}
			}
		};
		ctrl.addListener(SWT.MouseDown, listener);
        ctrl.addListener(SWT.MouseMove, listener);
	}
	
	private void onSave() {
		String ip = ipT.getText().trim();
		String port = portT.getText().trim();
		
		if(!showPortT) {
			port = "";
			int index = ip.lastIndexOf(":");
			if(index != -1) {
				String str = ip.substring(0, index);
				if(!"http".equals(str)&&!"https".equals(str)) {
					port = ip.substring(index+1);
					ip = str;
				}
			}
		}
		
		// Writes a value only when it is non-empty and differs from the one read at open, so an
		// empty port never overwrites the stored one.
		if(ip != null && ip.length() != 0 && !SERVER_IP.equals(ip)) {
			Preferences2.saveServerIpToken(ip);
		}
		if(port != null && port.length() != 0 && !SERVER_PORT.equals(port)) {
			Preferences2.saveServerPortToken(port);
		}
	}
	
	/**
	 * 画圆角边框
	 * @param radius 圆半径
	 * @param width 边框宽度
	 * @param height 边框高度
	 * @return point
	 */
	private int[] drawRoundRectangle(int radius, int width, int height) {
		ArrayList<Integer> arr = new ArrayList<Integer>();
		arr.add(width);
		arr.add(radius);
		arr.addAll(drawRound(width - radius, radius, radius, 0, 90));
		arr.add(width - radius);
		arr.add(0);
		arr.add(radius);
		arr.add(0);
		arr.addAll(drawRound(radius, radius, radius, 90, 180));
		arr.add(0);
		arr.add(radius);
		arr.add(0);
		arr.add(height - radius);
		arr.addAll(drawRound(radius, height - radius, radius, 180, 270));
		arr.add(radius);
		arr.add(height);
		arr.add(width - radius);
		arr.add(height);
		arr.addAll(drawRound(width - radius, height - radius, radius, 270, 360));
		arr.add(width);
		arr.add(height - radius);
		arr.add(width);
		arr.add(radius);
		int[] points = new int[arr.size()];
		for (int i = 0; i < arr.size(); i++) {
			points[i] = arr.get(i);
		}
		return points;
	}
	
	/**
	 * 画圆弧
	 * @param x 圆心的横坐标
	 * @param y 圆心的纵坐标
	 * @param radius 圆半径
	 * @param startAngle 起始角度
	 * @param endAngle 结束角度
	 * @return point
	 */
	private ArrayList<Integer> drawRound(int x, int y, int radius, int startAngle, int endAngle) {
		ArrayList<Integer> arr = new ArrayList<Integer>();
		// Loops over a quarter of a degree per step from startAngle to endAngle, adding one x,y
		// pair per step.
		for (int i = startAngle * 4; i <= endAngle * 4; i++) {
			int theX = x + (int) (radius * Math.cos(Math.toRadians(i / 4)));
			// Subtracts the sine because screen y grows downward. With center (298, 2) and radius
			// 2, angle 0 gives (300, 2) and angle 90 gives (298, 0).
			int theY = y - (int) (radius * Math.sin(Math.toRadians(i / 4)));
			arr.add(theX);
			arr.add(theY);
		}
		return arr;
	}
}
