package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for an OpenFeint leaderboard: the best score of each one, kept in memory. */
public class Leaderboard {
	public static final Map best = new HashMap();

	final String resourceID;

	public Leaderboard(String id) {
		resourceID = id;
	}
}
