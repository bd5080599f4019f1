package com.ralbenor.ucstar.ui.login;

/**
 * When set on StartParam, this decides isDisposed in place of the login dialog's shell.
 */
public interface IUcSTARLooper {

	boolean isDisposed();

	void loop();

}
