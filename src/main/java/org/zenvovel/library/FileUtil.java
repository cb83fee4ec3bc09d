/*
 * Decides whether a book still has a location the app can read. Without the content scheme it only
 * checks for files. Otherwise it scans the root URIs: a library or asset URI counts as readable at
 * once. When only file URIs are known, it tries to map them to document tree URIs, adds any it
 * finds to the book and saves the book.
 */
package org.zenvovel.library;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import org.zenvovel.book.Book;
import org.zenvovel.filesystem.util.PathMigrationUtil;
import org.zenvovel.filesystem.util.UriUtil;
import org.zenvovel.filesystem.util.VersionUtil;

public abstract class FileUtil {
	public static boolean hasReadableUri(Context context, Book book) {
		if (!VersionUtil.useContentScheme()) {
			return !book.files(context).isEmpty();
		}
		boolean hasContentUri = false;
		boolean hasFileUri = false;
		for (Uri uri : book.uris()) {
			uri = UriUtil.rootUri(uri);
			if (UriUtil.isLibraryUri(context, uri)) {
				return true;
			}
			if ("content".equals(uri.getScheme())) {
				hasContentUri = true;
			} else if ("file".equals(uri.getScheme())) {
				hasFileUri = true;
			} else if ("asset".equals(uri.getScheme())) {
				return true;
			}
		}
		// only file URIs known: try to map them to document tree URIs
		if (!hasContentUri && hasFileUri) {
			final ArrayList<Uri> newUriList = new ArrayList<>();
			for (Uri uri : book.uris()) {
				if ("file".equals(UriUtil.rootUri(uri).getScheme())) {
					final Uri newUri = PathMigrationUtil.documentTreeUriFromFileUri(
						context,
						uri
					);
					if (newUri != null) {
						newUriList.add(newUri);
					}
				}
			}
			// The book is changed and saved only if at least one file URI could be mapped; for
			// example, with two file URIs of which one maps, one URI is added and true is
			// returned.
			if (!newUriList.isEmpty()) {
				for (Uri newUri : newUriList) {
					book.addUri(newUri);
				}
				final LibraryInterface library = LibraryInterface.instance(context);
				library.saveBook(book);
				return true;
			}
		}
		// Reaching here without a content URI, for example when no file URI could be mapped,
		// always gives false.
		return hasContentUri && !book.files(context).isEmpty();
	}
}
