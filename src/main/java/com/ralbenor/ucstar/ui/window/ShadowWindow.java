/*
 * Draws a blurred shadow around an SWT shell by placing a borderless, transparent Swing frame
 * behind it that is `border` pixels larger on each side. The static fields hold the shell and its
 * derived position and size. CreateShadowWindow or the Shell constructor fills them before the
 * frame is built, and listeners on the shell keep the frame's bounds, visibility and lifetime in
 * step with it. The frame's native window is made click-through. Its content pane paints either a
 * nine-slice shadow image loaded from disk or, when that image is absent, a Gaussian-blurred
 * shadow built by the static image helpers.
 */
package com.ralbenor.ucstar.ui.window;

import com.jhlabs.image.GaussianFilter;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.WinDef;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ShadowWindow {

	/**
	 * Screen position of the shadow frame in device pixels: the shell's location scaled by DPIUtil
	 * minus border, so the frame starts border pixels up and left of the shell. Being static,
	 * these values are overwritten by each shell that is measured.
	 */
	protected static int shadowY = 0;
	protected static int shadowX = 0;
	/**
	 * Frame size: the scaled shell size plus border on both sides, e.g. a 300x400 shell at 100%
	 * scaling gives 334x434. It stays null until a shell is measured, and then the no-arg
	 * constructor falls back to 320x462.
	 */
	private static Point defSize = null;
	/**
	 * Shadow thickness per side. It is also the ShadowPane inset and the slice width in drawBg, so
	 * the edge slices of the shadow image must be this wide.
	 */
	public static int border = 17;
	public JFrame frame;
	public ShadowPane pane;
	/**
	 * Shell the shadow follows; static so that the no-arg constructor can read it after
	 * CreateShadowWindow sets it.
	 */
	public static Shell parent;
	// 句柄
	public static int handle;
	// 回调
	public Callback newProc;
	// 旧过程指针
	public long oldWndProc;

	/**
	 * Stores the measured geometry and shell in the statics before constructing, because the
	 * no-arg constructor reads only those. The new instance is not returned; it stays reachable
	 * through the listeners it registers on the shell.
	 */
	public static void CreateShadowWindow(Shell p) {
		shadowY = DPIUtil.autoScaleUp(p.getLocation().y) - border;
		shadowX = DPIUtil.autoScaleUp(p.getLocation().x) - border;
		defSize = new Point(DPIUtil.autoScaleUp(p.getSize().x) + (border * 2),
				DPIUtil.autoScaleUp(p.getSize().y) + (border * 2));
		parent = p;
		new ShadowWindow();
	}

	/**
	 * Ties the frame to the shell: moves and resizes recompute its bounds, dispose and close
	 * dispose it, iconify and restore mirror its state, and Hide and Show toggle its visibility.
	 * This runs before frame is assigned, which works because each listener reads frame only when
	 * an event fires.
	 */
	private void parentEvent(Shell parent) {

		parent.addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				// A resize can also move the top-left corner, so position and size are both
				// recomputed and applied.
				shadowY = DPIUtil.autoScaleUp(parent.getLocation().y) - border;
				shadowX = DPIUtil.autoScaleUp(parent.getLocation().x) - border;
				defSize = new Point(DPIUtil.autoScaleUp(parent.getSize().x) + (border * 2),
						DPIUtil.autoScaleUp(parent.getSize().y) + (border * 2));
				frame.setSize(defSize.x, defSize.y);
				frame.setLocation(shadowX, shadowY);
			}

			@Override
			public void controlMoved(ControlEvent e) {
				shadowY = DPIUtil.autoScaleUp(parent.getLocation().y) - border;
				shadowX = DPIUtil.autoScaleUp(parent.getLocation().x) - border;
				defSize = new Point(DPIUtil.autoScaleUp(parent.getSize().x) + (border * 2),
						DPIUtil.autoScaleUp(parent.getSize().y) + (border * 2));
				frame.setSize(defSize.x, defSize.y);
				frame.setLocation(shadowX, shadowY);

			}

		});
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Releases the Swing frame's native window together with the shell, so no shadow
				// stays on screen.
				frame.dispose();
			}
		});
		parent.addShellListener(new ShellListener() {

			@Override
			public void shellIconified(ShellEvent e) {
				if (frame != null) {
					// The null check covers shell events that arrive before the constructor
					// assigns frame.
					frame.setExtendedState(Frame.ICONIFIED);
				}

			}

			@Override
			public void shellDeiconified(ShellEvent e) {
				if (frame != null) {
					frame.setExtendedState(Frame.NORMAL);
				}
			}

			@Override
			public void shellDeactivated(ShellEvent e) {

			}

			@Override
			public void shellClosed(ShellEvent e) {
				if (frame != null) {
					frame.dispose();
				}

			}

			@Override
			public void shellActivated(ShellEvent e) {

			}
		});
		parent.addListener(SWT.Hide, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Any exception from the Swing calls is caught and printed, so it does not
				// propagate out of the SWT listener.
				try {
					if (frame != null) {
						if (frame != null && frame.isVisible())
							frame.setVisible(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		parent.addListener(SWT.Show, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					if (frame != null) {
						// The pane is shown as well because the no-arg constructor leaves it
						// hidden after installing it.
						frame.setVisible(true);
						if (pane != null) {
							if (!pane.isVisible())
								pane.setVisible(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * With no shell set, the statics are unset, so the frame gets the default 320x462 size and is
	 * centred on screen.
	 */
	public static void main(String[] args) {
		new ShadowWindow();
	}

	/**
	 * Builds the frame from the static geometry. Listeners are registered only when a live parent
	 * shell is set.
	 */
	public ShadowWindow() {
		if (parent != null && !parent.isDisposed()) {
			parentEvent(parent);
		}

		frame = new JFrame();

		frame.setUndecorated(true);
		frame.setType(Window.Type.UTILITY);
		// With a zero-alpha background on an undecorated frame, only what ShadowPane paints is
		// visible.
		frame.setBackground(new Color(0, 0, 0, 0));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		if (defSize != null) {
			frame.setSize(defSize.x, defSize.y);
		} else {
			frame.setSize(320, 462);
		}
		// Both coordinates must be non-zero to be used; a derived X or Y of exactly 0 gives a
		// centred frame instead.
		if (shadowX != 0 && shadowY != 0) {
			frame.setLocation(shadowX, shadowY);
		} else {
			frame.setLocationRelativeTo(null);
		}

		// The frame must be displayable before its native handle is read, because the native
		// window exists only from that point.
		frame.setVisible(true);
		// Disabled, the frame accepts no input, which matches the click-through style set below.
		frame.setEnabled(false);

		// The native handle is cast to int for SWT's OS calls and kept in a static field, so it
		// refers to the most recently built frame.
		handle = (int) Native.getComponentID(frame);

		// GWL_EXSTYLE: 添加 WS_EX_TRANSPARENT | WS_EX_LAYERED，使窗口鼠标穿透
		int style = OS.GetWindowLong(handle, -20);
		style = style | 0x20 | 0x80000;
		OS.SetWindowLong(handle, -20, style);

		pane = new ShadowPane();

		frame.setContentPane(pane);
		frame.setLayout(new BorderLayout());
		// The pane stays hidden until the shell's Show listener turns it on.
		pane.setVisible(false);
	}

	/**
	 * Same result as CreateShadowWindow followed by the no-arg constructor, except that it always
	 * registers the listeners, always uses the derived size, leaves the frame enabled and leaves
	 * the pane visible.
	 */
	public ShadowWindow(Shell shell) {
		shadowY = DPIUtil.autoScaleUp(shell.getLocation().y) - border;
		shadowX = DPIUtil.autoScaleUp(shell.getLocation().x) - border;
		defSize = new Point(DPIUtil.autoScaleUp(shell.getSize().x) + (border * 2),
				DPIUtil.autoScaleUp(shell.getSize().y) + (border * 2));
		parent = shell;
		parentEvent(parent);
		frame = new JFrame();

		frame.setUndecorated(true);
		frame.setType(Window.Type.UTILITY);
		frame.setBackground(new Color(0, 0, 0, 0));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(defSize.x, defSize.y);
		if (shadowX != 0 && shadowY != 0) {
			frame.setLocation(shadowX, shadowY);
		} else {
			frame.setLocationRelativeTo(null);
		}

		frame.setVisible(true);
		// 获取窗口句柄
		handle = (int) Native.getComponentID(frame);
		// GWL_EXSTYLE: 添加 WS_EX_TRANSPARENT | WS_EX_LAYERED，使窗口鼠标穿透
		int style = OS.GetWindowLong(handle, -20);
		style = style | 0x20 | 0x80000;
		OS.SetWindowLong(handle, -20, style);

		pane = new ShadowPane();

		frame.setContentPane(pane);
		frame.setLayout(new BorderLayout());
	}

	/**
	 * Wraps the component's native window pointer in a JNA HWND.
	 */
	private WinDef.HWND getHWnd(Component w) {
		WinDef.HWND hwnd = new WinDef.HWND();
		hwnd.setPointer(Native.getComponentPointer(w));
		return hwnd;
	}

	/**
	 * Transparent content pane: orig holds the nine-slice source image, and shadow caches the
	 * generated blur used when orig could not be loaded.
	 */
	public class ShadowPane extends JPanel {

		private BufferedImage shadow;
		BufferedImage orig = null;

		public ShadowPane() {
			setOpaque(false);

			// This provides a nice border around the content to allow
			// the shadow to be displayed.
			int border = ShadowWindow.border;
			setBorder(new EmptyBorder(border, border, border, border));
			// Reads drawable\shadow.png under the working directory. On an I/O failure the error
			// is printed and orig stays null, which switches painting to the generated shadow.
			try (FileInputStream in = new FileInputStream(System.getProperty("user.dir") + "\\drawable\\shadow.png")) {
				orig = ImageIO.read(in);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void invalidate() {
			// Drops the cached shadow whenever layout is invalidated, e.g. after a resize, so that
			// paintComponent regenerates it at the new size. flush releases the old image's
			// resources first.
			if (shadow != null) {
				shadow.flush();
			}
			shadow = null;
			super.invalidate();
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			// The insets will provide the 'border' for the content.
			Insets insets = getInsets();
			// We set these up according to the insets, so that the content
			// knows for sure where it's bounds are ;)
			int x = insets.left;
			int y = insets.top;
			int width = getWidth() - (insets.left + insets.right);
			int height = getHeight() - (insets.top + insets.bottom);

			if (orig == null) {
				// Since the shadow may have a transparent edge, we use the
				// background color of the panel, so it has something to
				// blend the edges with 8)
				if (shadow == null) {

					// Blur size is the smallest inset; with the EmptyBorder of border on every
					// side this is 17.
					int shadowWidth = Math.min(Math.min(insets.left, insets.top),
							Math.min(insets.right, insets.bottom));

					// Generate the background using the background color of
					// the component
					shadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2d = shadow.createGraphics();
					g2d.setColor(getBackground());
					g2d.fillRect(0, 0, width, height);
					g2d.dispose();

					// generateShadow pads by shadowWidth on each side, so a 300x428 content area
					// with width 17 becomes 334x462 and spans the whole panel.
					shadow = ShadowWindow.generateShadow(shadow, shadowWidth, Color.BLACK, 0.5f);
				}
				System.out.println(insets);

				// The image is drawn at the panel origin, not at the insets, because the padded
				// image already covers the border.
				g.drawImage(shadow, 0, 0, this);

				// This sets the content to use a transparent composite,
				// so it's not impacted by the shadow
				((Graphics2D) g).setComposite(AlphaComposite.Clear);
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// Under the Clear composite this fill makes the content rectangle fully
				// transparent, so the shadow shows only in the border ring.
				g.setColor(Color.WHITE);
				g.fillRect(x, y, width, height);
			} else {
				// The image path stretches orig over the whole panel, ignoring the insets.
				drawBg(g, this.getWidth(), this.getHeight());
			}
		}

		/**
		 * Nine-slice stretch: corners are copied at border by border, edges are stretched along
		 * one axis, and the centre fills the rest, so the corners keep their shape at any panel
		 * size. orig must be non-null; paintComponent calls this only then.
		 */
		public void drawBg(Graphics g, int scaledWidth, int scaledHeight) {
			// 绘制左上角
			g.drawImage(orig, 0, 0, border, border, 0, 0, border, border, this);
			// 绘制中间上面
			g.drawImage(orig, border, 0, scaledWidth - border, border, border, 0, orig.getWidth() - border,
					border - 3, this);
			// 绘制右上角
			g.drawImage(orig, scaledWidth - border, 0, scaledWidth, border, orig.getWidth() - border, 0,
					orig.getWidth(), border, this);
			// 绘制中间左面
			g.drawImage(orig, 0, border, border, scaledHeight - border, 0, border, border,
					orig.getHeight() - border, this);
			// 绘制中心
			g.drawImage(orig, border, border, scaledWidth - border, scaledHeight - border, 25, 25, 20, 20, this);
			// 绘制中间右面
			g.drawImage(orig, scaledWidth - border, border, scaledWidth, scaledHeight - border,
					orig.getWidth() - border, border, orig.getWidth(), orig.getHeight() - border, this);
			// 绘制左下角
			g.drawImage(orig, 0, scaledHeight - border, border, scaledHeight, 0, orig.getHeight() - border, border,
					orig.getHeight(), this);
			// 绘制中间下面
			g.drawImage(orig, border, scaledHeight - border, scaledWidth - border, scaledHeight, border,
					orig.getHeight() - border, orig.getWidth() - border, orig.getHeight(), this);
			// 绘制右下角
			g.drawImage(orig, scaledWidth - border, scaledHeight - border, scaledWidth, scaledHeight,
					orig.getWidth() - border, orig.getHeight() - border, orig.getWidth(), orig.getHeight(), this);

		}

	}

	/**
	 * Selects quality over speed for every hint; applied to each Graphics2D used by generateShadow
	 * and generateBlur.
	 */
	public static void applyQualityRenderingHints(Graphics2D g2d) {

		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

	}

	public static BufferedImage createCompatibleImage(int width, int height) {

		// TRANSLUCENT gives a full alpha channel for the soft shadow edges.
		return createCompatibleImage(width, height, Transparency.TRANSLUCENT);

	}

	public static BufferedImage createCompatibleImage(int width, int height, int transparency) {

		BufferedImage image = getGraphicsConfiguration().createCompatibleImage(width, height, transparency);
		// coerceData(true) converts the raster to premultiplied alpha.
		image.coerceData(true);

		return image;

	}

	public static BufferedImage createCompatibleImage(BufferedImage image) {

		return createCompatibleImage(image, image.getWidth(), image.getHeight());

	}

	public static BufferedImage createCompatibleImage(BufferedImage image, int width, int height) {

		// Unlike the size-only overload, this copies the source's transparency and does not coerce
		// to premultiplied alpha.
		return getGraphicsConfiguration().createCompatibleImage(width, height, image.getTransparency());

	}

	public static GraphicsConfiguration getGraphicsConfiguration() {

		// Images are made compatible with the default screen device's configuration.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

	}

	/**
	 * Draws the source, tints it with color at the given opacity, then applies a Gaussian blur
	 * with radius size - 10. generateShadow passes twice 17, i.e. 34, which gives a radius of 24.
	 */
	public static BufferedImage generateBlur(BufferedImage imgSource, int size, Color color, float alpha) {

		// 模糊度尺寸
		GaussianFilter filter = new GaussianFilter(size - 10);
		int imgWidth = imgSource.getWidth();
		int imgHeight = imgSource.getHeight();
		BufferedImage imgBlur = createCompatibleImage(imgWidth, imgHeight);
		Graphics2D g2 = imgBlur.createGraphics();
		applyQualityRenderingHints(g2);
		g2.drawImage(imgSource, 0, 0, null);
		// SRC_IN multiplies the fill by the destination alpha, so only pixels the source covered
		// are tinted, at alpha opacity.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN, alpha));
		g2.setColor(color);
		g2.fillRect(15, 15, imgSource.getWidth(), imgSource.getHeight());
		g2.dispose();
		// Passing null lets the filter allocate its output image.
		imgBlur = filter.filter(imgBlur, null);
		return imgBlur;
	}

	/**
	 * Pads the source by size on every side so the blur can spread past its edges, centres it in
	 * the padded mask, then blurs with twice size. E.g. a 300x428 source with size 17 gives a
	 * 334x462 mask with the source at (17,17).
	 */
	public static BufferedImage generateShadow(BufferedImage imgSource, int size, Color color, float alpha) {

		int imgWidth = imgSource.getWidth() + (size * 2);
		int imgHeight = imgSource.getHeight() + (size * 2);
		BufferedImage imgMask = createCompatibleImage(imgWidth, imgHeight);
		Graphics2D g2 = imgMask.createGraphics();
		applyQualityRenderingHints(g2);
		int x = Math.round((imgWidth - imgSource.getWidth()) / 2.0f);
		int y = Math.round((imgHeight - imgSource.getHeight()) / 2.0f);
		g2.drawImage(imgSource, x, y, null);
		g2.dispose();
		BufferedImage imgGlow = generateBlur(imgMask, size * 2, color, alpha);

		return imgGlow;

	}

}
