package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for OpenFeint's cloud storage: the blobs, kept in memory by key. */
public class CloudStorage {
	private static final Map blobs = new HashMap();

	public static void save(String key, byte[] data, SaveCB cb) {
		blobs.put(key, data.clone());
		cb.onSuccess();
	}

	public static void load(String key, LoadCB cb) {
		byte[] data = (byte[]) blobs.get(key);
		if (data == null) {
			cb.onFailure("no blob " + key);
		}
		else {
			cb.onSuccess(data.clone());
		}
	}

	public static void list(ListCB cb) {
		cb.onSuccess(new ArrayList(blobs.keySet()));
	}

	public abstract static class SaveCB {
		public abstract void onSuccess();
		public abstract void onFailure(String exceptionMessage);
	}

	public abstract static class LoadCB {
		public abstract void onSuccess(byte[] payload);
		public abstract void onFailure(String exceptionMessage);
	}

	public abstract static class ListCB {
		public abstract void onSuccess(java.util.List keys);
		public abstract void onFailure(String exceptionMessage);
	}
}
