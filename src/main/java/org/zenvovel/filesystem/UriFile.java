/*
 * Opens files named by URIs, including entries inside ZIP archives, which it reaches by streaming
 * the archive from its start. createFileByUri picks the class by scheme. openInputStream reads a
 * regular file through the content resolver; for a zip-entry URI it opens the parent archive,
 * which may itself be an entry, and scans to the named entry. children lists an archive's entries
 * as zip-entry URIs that openInputStream can later resolve the same way.
 */
package org.zenvovel.filesystem;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.zenvovel.util.IOUtil;

/**
 * A file named by a URI. file: and content: URIs are regular files, read through the content
 * resolver. A zip-entry URI names an entry of a ZIP archive: its authority is the archive's encoded
 * URI and its path the entry's name, as UriUtil.parentUri reads them back.
 */
public class UriFile {
	private static final String ZIP_ENTRY_SCHEME = "zip-entry";

	public final Uri uri;
	protected final Context context;

	UriFile(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	/**
	 * Returns null for a scheme that names no file.
	 */
	public static UriFile createFileByUri(Context context, Uri uri) {
		// String.valueOf turns a null scheme into "null", so a URI without a scheme falls to the
		// default case instead of throwing in the switch.
		switch (String.valueOf(uri.getScheme())) {
			case "file":
			case "content":
				return new RegularFile(context, uri);
			case ZIP_ENTRY_SCHEME:
				// A plain UriFile: an archive entry can only be streamed, not opened by descriptor
				// or written.
				return new UriFile(context, uri);
			default:
				return null;
		}
	}

	public InputStream openInputStream() throws IOException {
		if (!ZIP_ENTRY_SCHEME.equals(uri.getScheme())) {
			return context.getContentResolver().openInputStream(uri);
		}
		// The parent may itself be a zip-entry URI, so nested archives are opened by recursion,
		// with one stream per level.
		final UriFile archive = createFileByUri(context, UriUtil.parentUri(uri));
		final ZipInputStream stream = new ZipInputStream(archive.openInputStream());
		// Uri.Builder prefixes the path with '/' when an authority is set, and dropping that slash
		// gives the stored entry name: "/dir/a.txt" becomes "dir/a.txt".
		final String name = uri.getPath().substring(1);
		try {
			for (ZipEntry entry; (entry = stream.getNextEntry()) != null; ) {
				if (entry.getName().equals(name)) {
					// The stream is returned positioned at this entry, so reads give only its
					// bytes. The caller owns the stream and must close it.
					return stream;
				}
			}
		} catch (IOException e) {
			IOUtil.closeQuietly(stream);
			throw e;
		}
		// With no matching entry, the archive stream is closed before the exception so it does not
		// stay open.
		IOUtil.closeQuietly(stream);
		throw new IOException("No entry " + name + " in " + archive.uri);
	}

	/**
	 * The entries of a ZIP archive, each a file of its own; any other file has none.
	 */
	public List<UriFile> children() {
		final List<UriFile> children = new ArrayList<>();
		ZipInputStream stream = null;
		try {
			// A file that is not a ZIP archive yields no entries, or an exception that is
			// swallowed below, so the list comes back empty. Entries found before an error are
			// kept.
			stream = new ZipInputStream(openInputStream());
			for (ZipEntry entry; (entry = stream.getNextEntry()) != null; ) {
				// Directory entries are skipped, but files inside them still appear under their
				// full paths.
				if (!entry.isDirectory()) {
					children.add(new UriFile(context, new Uri.Builder()
						.scheme(ZIP_ENTRY_SCHEME)
						.authority(Uri.encode(uri.toString()))
						.path(entry.getName())
						.build()));
				}
			}
		} catch (Exception e) {
		} finally {
			IOUtil.closeQuietly(stream);
		}
		return children;
	}

	/**
	 * The content provider's display name for a content: URI, else the last path segment.
	 */
	public String getDisplayName() {
		if ("content".equals(uri.getScheme())) {
			try (Cursor cursor = context.getContentResolver().query(
				uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null
			)) {
				// Falls through to the last path segment when the provider returns no row or a
				// null name, or when the query throws.
				if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
			}
		}
		return uri.getLastPathSegment();
	}
}
