/*
 * Checks the entered credentials and then, on a new thread, loads the application through the
 * login dialog's class loader and calls its start method with this object. The object carries the
 * username, password, listener and dialog to the loaded code. isDisposed tells that code whether
 * the looper, or else the dialog's shell, is gone.
 */
package com.ralbenor.ucstar.ui.login;

import java.io.File;
import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Display;

public class StartParam implements LoginDialogVerifier {
	public String username;
	public String password;
	public IUcSTARLooper looperCallback;
	public LoginDialog2 loginDlg;
	public LoginListener loginListener;
	/**
	 * Volatile so that a worker thread sees loading finished by an earlier one.
	 */
	private volatile boolean appLoaded = false;
	private Object mainInstance;
	private Method startMethod;

	public static boolean isStringEmpty(CharSequence str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}
	
	public boolean isDisposed() {
		if (looperCallback != null) {
			return looperCallback.isDisposed();
		}
		else {
			// Without a looperCallback, loginDlg and its shell must be set.
			return loginDlg.shell.isDisposed();
		}
	}

	public void authenticate(final String _username, final String _password, final LoginListener _loginListener) throws Exception {
		// A value equal to LoginDialog2.nameString is rejected like an empty one, and both checks
		// throw before any thread starts.
		if (isStringEmpty(_username) || LoginDialog2.nameString.equals(_username)) {
			throw new Exception("请键入账号");
		}
		if (isStringEmpty(_password) || LoginDialog2.pwdString.equals(_password)) {
			throw new Exception("请键入密码");
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The fields are set on the worker thread before start is called, so the loaded
				// code reads this call's values from this object.
				username = _username;
				password = _password;
				loginListener = _loginListener;
				try {
					// The jars and main class load until an attempt has loaded them all, and later
					// calls reuse mainInstance and startMethod. appLoaded is set once loading is done.
					if (!appLoaded) {
						Thread.currentThread().setContextClassLoader(loginDlg.classLoader);
						Class<?> ucstarLoader = loginDlg.classLoader.loadClass("com.ralbenor.ucstar.client.UcSTARClientClassLoader");
						Method loadJars = ucstarLoader.getMethod("loadJars", File.class);
						// Jars are loaded from UcSTAR_lib first and then from the working
						// directory, through a reflective call on the class obtained from
						// loginDlg.classLoader.
						loadJars.invoke(loginDlg.classLoader, new File(System.getProperty("user.dir") + "/UcSTAR_lib"));
						loadJars.invoke(loginDlg.classLoader, new File(System.getProperty("user.dir")));
						//直接初始化AppClassLoader
						Class<?> appLoader = loginDlg.classLoader.loadClass("qflag.security.listener.AppClassLoader");
						appLoader.newInstance();
						
						Class<?> containerClass = loginDlg.classLoader.loadClass("com.ralbenor.ucstar.UcSTARMain");
						mainInstance = containerClass.newInstance();
						startMethod = containerClass.getMethod("start", StartParam.class);
						appLoaded = true;
					}
					startMethod.invoke(mainInstance, StartParam.this);
				} catch (Exception e) {
					// A failure is printed and reported to the listener on the UI thread.
					e.printStackTrace();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							_loginListener.onFailure();
						}
					});
				}
			}
		});
		thread.start();
	}
}
