package com.openfeint.api;

/** Stand-in for OpenFeint's delegate: told when the user logs in or out. */
public interface OpenFeintDelegate {
	void userLoggedIn();
	void userLoggedOut();
}
