/*
 * Makes one sign-in attempt. It opens a TCP connection to the host and port from Preferences2,
 * sends the credentials and reads a single verdict, then passes the result to the SWT UI thread.
 * On success it saves the credentials, hides the login shell and shows the main window. Otherwise
 * it reports failure and shows the reason as a toast.
 */
package com.ralbenor.ucstar;

import android.widget.Toast;

import com.ralbenor.ucstar.config.preference.Preferences2;
import com.ralbenor.ucstar.ui.login.StartParam;
import com.ralbenor.ucstar.ui.login.UcLoginWindow;
import com.ucstar.android.SDKGlobal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.eclipse.swt.widgets.Display;

/**
 * Signs in at the configured server; StartParam loads it and calls start at each attempt.
 */
public class UcSTARMain {

	/**
	 * Serves as both the connect timeout and the read timeout, so each blocking step gives up
	 * after ten seconds.
	 */
	private static final int TIMEOUT = 10000; // msec

	/**
	 * Runs on StartParam's worker thread. The server reads the account and the password, each
	 * written with writeUTF, and answers with one writeUTF: "ok" or the reason for refusing.
	 */
	public void start(final StartParam p) {
		String answer;
		try (Socket socket = new Socket()) {
			// A port that is not a number makes parseInt throw, and the catch below reports it
			// like any network error.
			socket.connect(new InetSocketAddress(Preferences2.getServerIpToken(),
					Integer.parseInt(Preferences2.getServerPortToken())), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(p.username);
			out.writeUTF(p.password);
			out.flush();
			answer = new DataInputStream(socket.getInputStream()).readUTF();
		} catch (Exception e) {
			// Every failure message starts with fixed text, so it never equals "ok" and always
			// takes the failure branch.
			answer = "无法连接服务器: " + e.getMessage();
		}
		final String reason = answer;
		// The socket work runs off the UI thread, so the widget calls are posted to the display
		// thread; asyncExec returns at once.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if ("ok".equals(reason)) {
					Preferences2.saveUserAccount(p.username);
					Preferences2.saveUserPassword(p.password);
					p.loginListener.onSuccess();
					p.loginDlg.shell.setVisible(false);
					// The returned looper is kept on the StartParam so the event loop can tell
					// when the main window has closed.
					p.looperCallback = UcLoginWindow.showMainWindow();
				} else {
					p.loginListener.onFailure();
					Toast.makeText(SDKGlobal.getContext(), reason, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
