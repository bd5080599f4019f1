/*
 * Custom-drawn button on a double-buffered Canvas. Mouse enter and exit flip the hover flag and
 * redraw. Painting fills the background, then centres the image and the text on top of each other.
 * Each setter stores its value and repaints, and a mouse-up runs the selection listeners.
 */
package com.ralbenor.ucstar.ui.control;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A flat button that paints its own background, image and text, and calls its selection
 * listeners on mouse-up while enabled.
 */
public class FlatButton extends Canvas {
	/**
	 * null means the button has no colour of its own, and paint falls back to the parent.
	 */
	private Color backgroundColor;
	/**
	 * Used only while the pointer is inside; null keeps the normal fill on hover.
	 */
	private Color mouseOverColor;
	/**
	 * The button never disposes it, and a disposed image is skipped when painting.
	 */
	private Image image;
	private String text;
	private boolean mouseIn;

	/**
	 * Kept in insertion order; a listener added twice runs twice.
	 */
	private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();

	public FlatButton(Composite parent, int style) {
		// Button bits such as SWT.PUSH and SWT.FLAT mean nothing to a Canvas, so only the border is kept.
		super(parent, (style & SWT.BORDER) | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				paint(event.gc);
			}
		});
		addListener(SWT.MouseEnter, new Listener() {
			public void handleEvent(Event event) {
				mouseIn = true;
				redraw();
			}
		});
		addListener(SWT.MouseExit, new Listener() {
			public void handleEvent(Event event) {
				mouseIn = false;
				redraw();
			}
		});
		// Reacts to any mouse button, and the release position is not checked.
		addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				// Also reached by notifyListeners, which a disabled control does not block.
				if (!isEnabled()) {
					return;
				}
				// Iterates over a copy so a listener can add listeners without breaking the loop.
				for (SelectionListener listener : listeners.toArray(new SelectionListener[0])) {
					// Built from the mouse event, so x, y and stateMask come from the release.
					listener.widgetSelected(new SelectionEvent(event));
				}
			}
		});
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		// The hover colour applies only while the pointer is inside and one has been set.
		Color fill = mouseIn && mouseOverColor != null ? mouseOverColor : backgroundColor;
		// Without a colour of its own the parent's background shows: SWT paints it when the parent
		// lets children inherit, otherwise it is filled here.
		if (fill == null && getParent().getBackgroundMode() == SWT.INHERIT_NONE) {
			fill = getParent().getBackground();
		}
		if (fill != null) {
			gc.setBackground(fill);
			gc.fillRectangle(area);
		}
		if (image != null && !image.isDisposed()) {
			Rectangle bounds = image.getBounds();
			// Centred in the client area. A larger image gets a negative offset and is clipped
			// evenly; 40 px in 30 px starts at -5.
			gc.drawImage(image, area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
		}
		if (text != null && !text.isEmpty()) {
			gc.setFont(getFont());
			gc.setForeground(getForeground());
			// Measured with the font just set, so the centring matches what is drawn.
			Point extent = gc.textExtent(text);
			// true draws the text transparently, so the fill or image shows between the letters.
			gc.drawText(text, area.x + (area.width - extent.x) / 2, area.y + (area.height - extent.y) / 2, true);
		}
	}

	public void setBackgroundColor(Color backgroundColor) {
		// Like every setter here, checkWidget throws SWTException off the UI thread or after
		// disposal.
		checkWidget();
		this.backgroundColor = backgroundColor;
		redraw();
	}

	public void setMouseOverColor(Color mouseOverColor) {
		checkWidget();
		this.mouseOverColor = mouseOverColor;
		redraw();
	}

	public void setImage(Image image) {
		checkWidget();
		this.image = image;
		redraw();
	}

	public void setText(String text) {
		checkWidget();
		// null or empty text draws no label.
		this.text = text;
		redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		listeners.add(listener);
	}
}
