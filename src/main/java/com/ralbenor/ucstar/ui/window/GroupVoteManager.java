/*
 * Keeps a single lazily created manager holding one browser window for group votes. A live window
 * is reused by loading the new address and restoring it if minimized; otherwise a frameless window
 * without a minimize control is built.
 */
package com.ralbenor.ucstar.ui.window;

import org.eclipse.swt.SWT;

public class GroupVoteManager {

  private static GroupVoteManager inst;

  private UcBrowserWindow voteWindow;

  public static GroupVoteManager get() {
    if (inst == null) {
      synchronized (GroupVoteManager.class) {
        if (inst == null) {
          inst = new GroupVoteManager();
        }
      }
    }
    return inst;
  }

  public void showGroupVote(String voteurl) {
    if (voteWindow != null && !voteWindow.isDisposed()) {
      voteWindow.loadUrl(voteurl);
      voteWindow.setVisible(true);
      if (voteWindow.getShell().getMinimized()) {
        voteWindow.setMinimized(false);
        voteWindow.setActive();
      }
    } else {
      voteWindow = new UcBrowserWindow(SWT.NO_TRIM);
      voteWindow.setUrl(voteurl);
      voteWindow.setShowMin(false);
      voteWindow.create("群投票", 800, 600);
    }
  }

}
