/*
 * Reads a regular file through a FileChannel opened from a ParcelFileDescriptor, which allows
 * positioned reads and cheap rewinds. close keeps the descriptor open and puts a working wrapper
 * back into the shared cache for InputStreamWrapper.create; only closePermanently, run on errors
 * or cache eviction, releases the handles. A null channel marks failure.
 */
package org.zenvovel.filesystem;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.zenvovel.util.IOUtil;

final class RegularInputStreamWrapper extends InputStreamWrapper {
	private final RegularFile file;
	private ParcelFileDescriptor descriptor;
	private FileInputStream inputStream;
	private FileChannel channel;

	RegularInputStreamWrapper(RegularFile file) {
		this.file = file;
		try {
			descriptor = file.openParcelFileDescriptor();
			inputStream = new FileInputStream(descriptor.getFileDescriptor());
			channel = inputStream.getChannel();
		} catch (Throwable t) {
			// Releases whatever was opened so far; channel stays null, so failed() reports true.
			closePermanently();
		}
	}

	@Override
	public boolean failed() {
		return channel == null;
	}

	@Override
	public void close() {
		if (!failed()) {
			storeInCache(file.uri, this);
		}
	}

	void closePermanently() {
		IOUtil.closeQuietly(channel);
		IOUtil.closeQuietly(inputStream);
		IOUtil.closeQuietly(descriptor);
		// Only channel is nulled, since failed() checks it alone.
		channel = null;
	}

	@Override
	public int read(byte[] data, int offset, int len) {
		if (failed()) {
			return -1;
		}
		try {
			// The channel returns -1 at end of file; it is clamped to 0 here, leaving -1 for
			// failure.
			return Math.max(0, channel.read(ByteBuffer.wrap(data, offset, len)));
		} catch (Throwable t) {
			closePermanently();
			return -1;
		}
	}

	@Override
	public long skip(long offset) {
		if (failed()) {
			return -1;
		}
		final long start;
		final long end;
		try {
			start = channel.position();
			// A position past end of file is allowed, so skipping 5 from position 8 in a 10-byte
			// file still moves to 13 and returns 5.
			channel.position(start + offset);
			end = channel.position();
		} catch (Throwable t) {
			closePermanently();
			return -1;
		}
		return end - start;
	}

	@Override
	public long seek(long offset) {
		try {
			channel.position(offset);
			return channel.position();
		} catch (Throwable t) {
			closePermanently();
			return -1;
		}
	}
}
