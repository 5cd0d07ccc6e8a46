package com.openfeint.api.ui;

/** Stand-in for OpenFeint's dashboard: counts how often it was opened. */
public class Dashboard {
	public static int opened = 0;

	public static void open() {
		opened++;
	}
}
