package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for OpenFeint's achievements: the game's achievements, added by a run or test, and
 * their unlocked flags, kept in memory. Callbacks are called at once.
 */
public class Achievement {
	public static final Map unlocked = new LinkedHashMap();

	final String resourceID;
	public boolean isUnlocked;

	public Achievement(String id) {
		resourceID = id;
		isUnlocked = Boolean.TRUE.equals(unlocked.get(id));
	}

	public static void add(String id) {
		unlocked.put(id, Boolean.FALSE);
	}

	public void unlock(UnlockCB cb) {
		if (!unlocked.containsKey(resourceID)) {
			cb.onFailure("no achievement " + resourceID);
			return;
		}
		boolean newUnlock = !isUnlocked;
		unlocked.put(resourceID, Boolean.TRUE);
		isUnlocked = true;
		cb.onSuccess(newUnlock);
	}

	public static void list(ListCB cb) {
		List l = new ArrayList();
		for (Object id : unlocked.keySet()) {
			l.add(new Achievement((String) id));
		}
		cb.onSuccess(l);
	}

	public abstract static class UnlockCB {
		public abstract void onSuccess(boolean newUnlock);
		public void onFailure(String exceptionMessage) {
		}
	}

	public abstract static class ListCB {
		public abstract void onSuccess(List achievements);
		public abstract void onFailure(String exceptionMessage);
	}
}
