/*
 * Lets a shell be resized by dragging its border with the mouse, and raises it when it is pressed.
 * For shells styled NO_TRIM, three display-wide filters share drag, lastPos and anchorIndex. Mouse
 * moves pick an anchor from the pointer position and show its cursor. A left press over an anchor
 * starts a drag at the pointer's display position, and further moves pass each pointer delta
 * through that anchor's mask into modify. A mouse release or loss of activation ends the drag.
 */
package com.ralbenor.ucstar.ui.window;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class DefinedShell extends Shell {

  /**
   * The constant order matches the anchors array, so ordinal() values index it directly.
   */
  enum AnchorType {
    LT, T, RT, L, C, R, LB, B, RB
  }

  private boolean drag = false;
  private Point   lastPos;
  /**
   * Index into anchors of the edge under the pointer, or -1 for none; it stays fixed while drag is
   * true because only the non-drag branch of the move filter updates it.
   */
  private int     anchorIndex = -1;

  private class Anchor {
    Anchor(Cursor cursor, Rectangle mask) {
      this.cursor = cursor;
      this.mask = mask;
    }

    final Cursor    cursor;
    final Rectangle mask;
  }

  private final Cursor    CURSOR_SIZENESW = new Cursor(Display.getDefault(), SWT.CURSOR_SIZENESW);
  private final Cursor    CURSOR_SIZENS   = new Cursor(Display.getDefault(), SWT.CURSOR_SIZENS);
  private final Cursor    CURSOR_SIZENWSE = new Cursor(Display.getDefault(), SWT.CURSOR_SIZENWSE);
  private final Cursor    CURSOR_SIZEWE   = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEWE);
  private final Cursor    CURSOR_SIZEALL  = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEALL);
  // Per anchor: the cursor to show and how a mouse delta scales x, y, width and height
  private final Anchor[]  anchors         = {
                                            new Anchor(CURSOR_SIZENWSE, new Rectangle(1, 1, -1, -1)),
                                            new Anchor(CURSOR_SIZENS, new Rectangle(0, 1, 0, -1)),
                                            new Anchor(CURSOR_SIZENESW, new Rectangle(0, 1, 1, -1)),
                                            new Anchor(CURSOR_SIZEWE, new Rectangle(1, 0, -1, 0)),
                                            new Anchor(CURSOR_SIZEALL, new Rectangle(1, 1, 0, 0)),
                                            new Anchor(CURSOR_SIZEWE, new Rectangle(0, 0, 1, 0)),
                                            new Anchor(CURSOR_SIZENESW, new Rectangle(1, 0, -1, 1)),
                                            new Anchor(CURSOR_SIZENS, new Rectangle(0, 0, 0, 1)),
                                            new Anchor(CURSOR_SIZENWSE, new Rectangle(0, 0, 1, 1)), };

  public DefinedShell(int style) {
    super(style);
    // Captured before any resize cursor is set, so the pointer reverts to it once it leaves every
    // anchor.
    final Cursor defCursor = this.getCursor();
    this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
    // The five resize cursors are operating-system resources owned by this instance, so they are
    // freed with the shell.
    this.addListener(SWT.Dispose, new Listener() {
      @Override
      public void handleEvent(Event event) {
        for (Cursor cursor : new Cursor[] { CURSOR_SIZENESW, CURSOR_SIZENS, CURSOR_SIZENWSE, CURSOR_SIZEWE, CURSOR_SIZEALL }) {
          cursor.dispose();
        }
      }
    });
    // Resize listeners are added only for frameless shells. Display filters see mouse events from
    // every control, so child controls cannot swallow them; once the shell is disposed, each filter
    // removes itself at its next event.
    if ((style & SWT.NO_TRIM) != 0) {
      this.getDisplay().addFilter(SWT.MouseDown, new Listener() {
        @Override
        public void handleEvent(Event event) {
          if (isDisposed()) {
            event.display.removeFilter(SWT.MouseDown, this);
            return;
          }
          try {
            // Only presses in this shell raise it or start a resize.
            if (((Control) event.widget).getShell() != DefinedShell.this) {
              return;
            }
            // Raises this shell above its siblings on any press inside it, even when no resize
            // starts.
            moveAbove(null);
            Control control = (Control) event.widget;
            // Presses on a control carrying "close" data never start a resize.
            if (control.getData("close") == null) {
              if (event.button == 1 && anchorIndex >= 0) {
                drag = true;
                // Kept in display coordinates so later deltas stay correct while the shell moves
                // under the pointer.
                lastPos = ((Control) event.widget).toDisplay(event.x, event.y);
              }
            }
          } catch (Throwable e) {

          }
        }
      });
      this.getDisplay().addFilter(SWT.MouseUp, new Listener() {
        @Override
        public void handleEvent(Event event) {
          if (isDisposed()) {
            event.display.removeFilter(SWT.MouseUp, this);
          }
          drag = false;
        }
      });
      this.addShellListener(new ShellListener() {

        @Override
        public void shellIconified(ShellEvent e) {

        }

        @Override
        public void shellDeiconified(ShellEvent e) {

        }

        @Override
        public void shellDeactivated(ShellEvent e) {
          // Losing activation also ends a drag, so it does not continue after focus moves to
          // another window.
          drag = false;
        }

        @Override
        public void shellClosed(ShellEvent e) {
        }

        @Override
        public void shellActivated(ShellEvent e) {

        }
      });
      this.getDisplay().addFilter(SWT.MouseMove, new Listener() {
        @Override
        public void handleEvent(Event event) {
          if (isDisposed()) {
            event.display.removeFilter(SWT.MouseMove, this);
            return;
          }
          try {
            if (drag) {
              Point pos = ((Control) event.widget).toDisplay(event.x, event.y);
              // Each move applies only the change since the previous event and then advances
              // lastPos; e.g. a right-edge drag from x 500 to 512 adds 12 to the width.
              modify(pos.x - lastPos.x, pos.y - lastPos.y, anchors[anchorIndex].mask);
              lastPos = pos;
            } else {
              Point point = getRelativeShellPoint((Control) event.widget, event.x, event.y);
              // Only the pointer over this shell picks an edge; events of other shells count as none.
              anchorIndex = ((Control) event.widget).getShell() == DefinedShell.this ? getAnchorIndex(point.x, point.y) : -1;
              if (anchorIndex == -1) {
                setCursor(defCursor);
              } else {
                setCursor(anchors[anchorIndex].cursor);
              }
            }
          } catch (Throwable e) {

          }
        }
      });
    }

  }

  /**
   * Adds the x and y of each control's bounds while walking up the parents until a Shell is
   * reached; e.g. a press at (2, 3) in a button at (10, 20) inside a composite at (5, 5) gives
   * (17, 28).
   */
  private Point getRelativeShellPoint(Control control, int eventX, int eventY) {
    int x = eventX;
    int y = eventY;
    Control now = control;
    while (!(now instanceof Shell)) {
      x += now.getBounds().x;
      y += now.getBounds().y;
      now = now.getParent();
    }

    return new Point(x, y);
  }

  /**
   * SWT rejects subclasses of Shell by default, and the empty override allows this class.
   */
  @Override
  protected void checkSubclass() {
  }

  /**
   * Each mask component is -1, 0 or 1 and scales the delta for one bound. For the top-left mask
   * (1, 1, -1, -1), a delta of (5, 3) moves x by 5 and y by 3 while width shrinks by 5 and height
   * by 3, which keeps the right and bottom edges in place.
   */
  private void modify(int x, int y, Rectangle mask) {
    Rectangle bound = this.getBounds();
    bound.x = bound.x + x * mask.x;
    bound.y = bound.y + y * mask.y;
    bound.width = bound.width + x * mask.width;
    bound.height = bound.height + y * mask.height;
    this.setBounds(bound);
    this.redraw();
  }

  /**
   * Tests the four corners first with a 10-pixel zone, then the edges with a 5-pixel zone, and
   * returns the AnchorType ordinal or -1. Coordinates are relative to the shell origin; e.g. in an
   * 800 by 600 shell, (795, 3) is the right-top corner while (400, 3) is the top edge.
   */
  private int getAnchorIndex(int mousex, int mousey) {
    try {
      Rectangle bound = this.getBounds();
      if (Math.abs(mousex - bound.width) < 10 && mousey < 10) {
        return AnchorType.RT.ordinal();
      }
      if (Math.abs(mousey - bound.height) <= 10 && mousex < 10) {
        return AnchorType.LB.ordinal();
      }
      if (mousey >= 0 && mousey < 10 && mousex >= 0 && mousex < 10) {
        return AnchorType.LT.ordinal();
      }
      if (Math.abs(mousey - bound.height) <= 10 && Math.abs(mousex - bound.width) < 10) {
        return AnchorType.RB.ordinal();
      }

      if (mousey >= 0 && mousey < 5) {
        return AnchorType.T.ordinal();
      }
      if (Math.abs(mousey - bound.height) <= 5) {
        return AnchorType.B.ordinal();
      }
      if (mousex >= 0 && mousex < 5) {
        return AnchorType.L.ordinal();
      }
      if (Math.abs(mousex - bound.width) <= 5) {
        return AnchorType.R.ordinal();
      }
    } catch (Throwable e) {
      return -1;
    }
    return -1;
  }

  @Override
  public void open() {
    super.open();
    // Clears any drag left over from before the shell was shown, so the first mouse move cannot
    // resize it.
    this.drag = false;
  }
}
