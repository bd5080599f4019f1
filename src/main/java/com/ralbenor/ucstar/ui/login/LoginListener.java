package com.ralbenor.ucstar.ui.login;

/**
 * These callbacks report how an authentication attempt ended.
 */
public interface LoginListener {

	void onSuccess();

	void onFailure();

}
