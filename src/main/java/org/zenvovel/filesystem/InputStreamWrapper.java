/*
 * Hands out readers for UriFile objects, reusing closed readers of regular files held in a
 * process-wide LRU cache keyed by Uri. create takes a pooled wrapper for the Uri and rewinds it
 * with seek(0), or opens a new one; a RegularInputStreamWrapper returns itself through
 * storeInCache when closed. Every cache access locks the cache object.
 */
package org.zenvovel.filesystem;

import android.net.Uri;
import android.util.LruCache;

import java.util.ArrayList;

public abstract class InputStreamWrapper {
	private static Cache cache = new Cache();

	public static InputStreamWrapper create(UriFile file) {
		if (file instanceof RegularFile) {
			synchronized (cache) {
				final ArrayList<RegularInputStreamWrapper> list = cache.get(file.uri);
				if (list != null && !list.isEmpty()) {
					// Taking the last element means the ArrayList removal shifts nothing.
					final InputStreamWrapper wrapper = list.remove(list.size() - 1);
					wrapper.seek(0);
					return wrapper;
				}
			}
			return new RegularInputStreamWrapper((RegularFile)file);
		}
		return new OtherInputStreamWrapper(file);
	}

	static void storeInCache(Uri uri, RegularInputStreamWrapper wrapper) {
		synchronized (cache) {
			final ArrayList<RegularInputStreamWrapper> list = cache.get(uri);
			if (list != null) {
				list.add(wrapper);
			} else {
				final ArrayList<RegularInputStreamWrapper> newList =
					new ArrayList<RegularInputStreamWrapper>();
				newList.add(wrapper);
				cache.put(uri, newList);
			}
		}
	}

	public abstract boolean failed();
	public abstract void close();
	public abstract int read(byte[] data, int offset, int len);
	public abstract long skip(long offset);
	public abstract long seek(long offset);

	private static class Cache extends LruCache<Uri,ArrayList<RegularInputStreamWrapper>> {
		Cache() {
			// The limit counts Uri entries, not wrappers, because sizeOf is left at its default of
			// 1.
			super(10);
		}

		@Override
		protected void entryRemoved(
			boolean evicted,
			Uri key,
			ArrayList<RegularInputStreamWrapper> oldValue,
			ArrayList<RegularInputStreamWrapper> newValue
		) {
			// Once a Uri's list leaves the cache, its wrappers can no longer be reused, so each
			// one releases its file handles.
			for (RegularInputStreamWrapper wrapper : oldValue) {
				wrapper.closePermanently();
			}
		}
	}
}
