/*
 * Reads a non-regular UriFile through a plain InputStream, where a null stream marks the wrapper
 * failed or closed. Read and skip errors close the stream, so later calls return -1.
 */
package org.zenvovel.filesystem;

import java.io.InputStream;

import org.zenvovel.util.IOUtil;

final class OtherInputStreamWrapper extends InputStreamWrapper {
	private final UriFile file;
	private volatile InputStream stream;

	OtherInputStreamWrapper(UriFile file) {
		this.file = file;
		InputStream s = null;
		try {
			s = file.openInputStream();
		} catch (Throwable t) {
		}
		stream = s;
	}

	@Override
	public boolean failed() {
		return stream == null;
	}

	@Override
	public void close() {
		IOUtil.closeQuietly(stream);
		stream = null;
	}

	@Override
	public int read(byte[] data, int offset, int len) {
		if (failed()) {
			return -1;
		}
		try {
			// An end-of-stream -1 is clamped to 0, so callers get -1 only on failure.
			return Math.max(stream.read(data, offset, len), 0);
		} catch (Throwable t) {
			close();
			return -1;
		}
	}

	@Override
	public long skip(long offset) {
		if (failed()) {
			return -1;
		}
		try {
			return stream.skip(offset);
		} catch (Throwable t) {
			close();
			return -1;
		}
	}

	@Override
	public long seek(long offset) {
		// With no random access, seeking reopens the file and skips forward from the start.
		close();
		InputStream s = null;
		try {
			s = file.openInputStream();
		} catch (Throwable t) {
		}
		stream = s;
		// If reopening failed, skip sees a null stream and returns -1.
		return skip(offset);
	}
}
