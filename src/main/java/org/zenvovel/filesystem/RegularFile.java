/*
 * Adds to UriFile the ways to read a regular file through a descriptor and to overwrite it, both
 * through the content resolver.
 */
package org.zenvovel.filesystem;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A file: or content: file, which can be read at any position and written over.
 */
public final class RegularFile extends UriFile {
	RegularFile(Context context, Uri uri) {
		super(context, uri);
	}

	public ParcelFileDescriptor openParcelFileDescriptor() throws IOException {
		// Opens the file read-only, and the caller must close the descriptor.
		return context.getContentResolver().openFileDescriptor(uri, "r");
	}

	public OutputStream openOutputStream() throws IOException {
		// Mode "wt" truncates the file, so the written bytes replace all the old content.
		return context.getContentResolver().openOutputStream(uri, "wt");
	}
}
