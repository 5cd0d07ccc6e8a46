package com.openfeint.api;

/** Stand-in for OpenFeint's settings: the stand-in service needs none of them. */
public class OpenFeintSettings {
	public OpenFeintSettings(String name, String key, String secret, String id) {
	}
}
