/*
 * Holds one lazily built image viewer window reached through getInstance. init disposes any
 * previous window before building a resizable one whose default size is also its minimum. open
 * shows it and returns the last value passed to callback, and callback stores that value and then
 * disposes the window. enableTrag lets a control drag the window around.
 */
package com.ralbenor.ucstar.ui.window;

import com.ralbenor.ucstar.ui.control.ICallback;

import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;


public class ImageViewWindow implements ICallback {
  public UcNormalWindow shell;
  private Object         result;
  private Long           timeOut = 2000L;
  private Timer          timer;

  public static int      marginWidth     = 80;
  public static int      TitleHeight     = 50;
  public static int      Width           = 640;
  public static int      Height          = 450;
  public static int      MaxImgWidth     = Width;
  public static int      MaxImgHeight    = Height - TitleHeight;

  private static class WindowHolder {
    private static ImageViewWindow instance = new ImageViewWindow();
  }

  public static ImageViewWindow getInstance() {
    return WindowHolder.instance;
  }


  protected ImageViewWindow() {
    // Runs on the first getInstance call, which must happen on the UI thread while some shell is
    // active; e.g. a monitor client area of 1920 by 1040 gives limits of 1918 by 940.
    ImageViewWindow.MaxImgWidth = Display.getCurrent().getActiveShell().getMonitor().getClientArea().width - 2;
    ImageViewWindow.MaxImgHeight = Display.getCurrent().getActiveShell().getMonitor().getClientArea().height - TitleHeight*2;
  }



  public void init() {
    kill();
    createContents();
  }

  public Object open() {
    shell.open();
    shell.layout();
    return result;
  }



  public void setTimeOut(Long timeOut) {
    this.timeOut = timeOut;

    if (timeOut < 0 && this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }

  }


  protected void createContents() {
    this.shell = new UcNormalWindow(SWT.RESIZE);
    this.shell.create("图片查看", Width, Height);
    this.shell.setMinimumSize(Width, Height);
  }

  /**
   * Records the press point within the control. While button 1 is held, it sets the shell location
   * to the event point converted through the shell minus that press point; e.g. a press at (30,
   * 10) then a move to (50, 15) places the shell at the display point of (20, 5) in shell
   * coordinates.
   */
  public void enableTrag(final Control ctrl) {

    Listener listener = new Listener() {

      int startX, startY;

      @Override
      public void handleEvent(Event e) {
        if (e.type == SWT.MouseDown) {
          if (e.button == 1) {
            startX = e.x;
            startY = e.y;
          }
        }
        if (e.type == SWT.MouseMove) {
          if ((e.stateMask & SWT.BUTTON1) != 0) {

            Point p = shell.toDisplay(e.x, e.y);
            p.x-=startX;
            p.y-=startY;
            shell.setLocation(p);
          }
        }
      }
    };

    ctrl.addListener(SWT.MouseDown, listener);
    ctrl.addListener(SWT.MouseMove, listener);

  }

  public void kill() {
    if (this.shell != null && !this.shell.isDisposed()) {
      this.shell.dispose();
      this.shell = null;
    }
  }

  @Override
  public Object callback(Object obj) {
    this.result = obj;
    kill();
    return obj;
  }
}
