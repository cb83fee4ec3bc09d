/*
 * Turns incoming Android intents into library books. For an import intent, every URI from the clip
 * data (or else the single data URI) gets persistable read and write permission and is resolved
 * through createBooksForFile. For a view intent, a book passed as an extra wins; otherwise file
 * and content URIs are resolved to the first matching book. createBooksForFile asks the library
 * for a book matching the file, and for a zip file with no direct match it collects the books
 * found among its children.
 */
package org.zenvovel.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.IntentUtil;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookException;

public abstract class BookIntentUtil {
	public static List<Book> booksFromImportIntent(Context context, Intent intent) {
		final List<Uri> uris = new ArrayList<>();
		// Clip data takes precedence, so a data URI set alongside clip data is ignored; with
		// neither present the list stays empty and an empty book list is returned.
		if (intent.getClipData() != null) {
			final int clipCount = intent.getClipData().getItemCount();
			for (int i=0; i < clipCount; ++i) {
				uris.add(intent.getClipData().getItemAt(i).getUri());
			}
		} else if (intent.getData() != null) {
			uris.add(intent.getData());
		}
		final LibraryInterface library = LibraryInterface.instance(context);
		final List<Book> books = new ArrayList<Book>();
		for (Uri uri : uris) {
			// A failure for one URI, such as a refused permission or an unreadable file, drops
			// only that URI and the loop continues with the rest.
			try {
				context.getContentResolver().takePersistableUriPermission(
					uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				);
				final List<Book> bookList = createBooksForFile(
					library,
					UriFile.createFileByUri(context, uri)
				);
				books.addAll(bookList);
			} catch (Exception ignored) {
			}
		}
		return books;
	}

	public static Book bookFromIntent(Context context, Intent intent) throws BookException {
		final Book book = IntentUtil.getBookExtra(intent);
		if (book != null) {
			return book;
		}
		final Uri uri = intent.getData();
		if (uri == null) {
			return null;
		}
		final String scheme = uri.getScheme();
		if (scheme == null) {
			return null;
		}
		final LibraryInterface library = LibraryInterface.instance(context);
		switch (scheme) {
			case "file": {
				final List<Book> bookList = createBooksForFile(
					library,
					UriFile.createFileByUri(context, uri)
				);
				// Only the first book is returned, so a zip holding several books yields just one
				// of them.
				return bookList.isEmpty() ? null : bookList.get(0);
			}
			case "content": {
				try {
					context.getContentResolver().takePersistableUriPermission(
						uri,
						Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					);
					final List<Book> bookList = createBooksForFile(
						library,
						UriFile.createFileByUri(context, uri)
					);
					return bookList.isEmpty() ? null : bookList.get(0);
				} catch (Exception ignored) {
					// When taking permission or resolving the file throws, this falls back to a
					// book the library already holds for this URI, which may be null.
					return library.getBookByUri(uri);
				}
			}
			default:
				return null;
		}
	}

	private static List<Book> createBooksForFile(LibraryInterface library, UriFile file) {
		if (file == null) {
			return Collections.emptyList();
		}
		final Book book = library.getBookByFile(file);
		if (book != null) {
			return Collections.singletonList(book);
		}
		final List<Book> books = new ArrayList<Book>();
		// Only zip files are searched; children without a matching library book are skipped.
		if ("application/zip".equals(library.mime(file))) {
			for (UriFile child : file.children()) {
				final Book bk = library.getBookByFile(child);
				if (bk != null) {
					books.add(bk);
				}
			}
		}
		return books;
	}
}
