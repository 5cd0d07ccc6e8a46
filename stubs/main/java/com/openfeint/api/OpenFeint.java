package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the OpenFeint service, which is outside this project: it keeps the logged-in user in
 * memory and tells the delegate at once.
 */
public class OpenFeint {
	private static Context context;
	private static OpenFeintDelegate delegate;
	private static boolean userLoggedIn;

	public static void initializeWithoutLoggingIn(Context ctx, OpenFeintSettings settings, OpenFeintDelegate del) {
		context = ctx;
		delegate = del;
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void login() {
		userLoggedIn = true;
		delegate.userLoggedIn();
	}

	public static void logoutUser() {
		userLoggedIn = false;
		delegate.userLoggedOut();
	}

	public static boolean isUserLoggedIn() {
		return userLoggedIn;
	}
}
