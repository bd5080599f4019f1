package com.ralbenor.ucstar.ui.login;

public interface LoginDialogVerifier {

	/**
	 * The result is reported through the listener, not a return value.
	 */
	void authenticate(String username, String password, LoginListener listener) throws Exception;

}
