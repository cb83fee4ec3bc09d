/*
 * Writes bytes to a regular file; for other UriFile kinds, or when opening fails, the wrapper
 * starts closed. A write error closes the stream, and every write after closing returns false.
 */
package org.zenvovel.filesystem;

import android.content.Context;

import java.io.OutputStream;

import org.zenvovel.util.IOUtil;

public final class OutputStreamWrapper {
	private volatile OutputStream stream = null;

	public OutputStreamWrapper(Context context, UriFile file) {
		if (file instanceof RegularFile) {
			try {
				stream = ((RegularFile)file).openOutputStream();
			} catch (Throwable t) {
			}
		}
	}

	public void close() {
		try {
			// Flush errors are ignored so the stream is still closed and nulled.
			stream.flush();
		} catch (Throwable t) {
		}
		IOUtil.closeQuietly(stream);
		stream = null;
	}

	public boolean write(byte[] data) {
		if (isClosed()) {
			return false;
		}
		try {
			stream.write(data);
			return true;
		} catch (Throwable t) {
			close();
			return false;
		}
	}

	public boolean write(int value) {
		if (isClosed()) {
			return false;
		}
		try {
			stream.write(value);
			return true;
		} catch (Throwable t) {
			close();
			return false;
		}
	}

	public boolean isClosed() {
		return stream == null;
	}
}
