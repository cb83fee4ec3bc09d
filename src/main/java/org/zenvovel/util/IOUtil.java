/*
 * Holds a close helper for cleanup paths, where a failure to close should not replace the error
 * already being handled.
 */
package org.zenvovel.util;

import java.io.Closeable;

public abstract class IOUtil {
	/**
	 * Closes the stream, if any, and ignores what it throws.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable t) {
			}
		}
	}
}
