/*
 * Keeps the library's books in a SQLite table keyed by file URI and turns files into Book records.
 * getBookByFile first looks the URI up through getBookByUri. For a plain-text file not yet stored,
 * it inserts a row titled by the display name and uses the id that SQLite assigns. mime decides
 * what counts as plain text from the name's extension.
 */
package org.zenvovel.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

import org.zenvovel.book.Book;
import org.zenvovel.filesystem.UriFile;

/**
 * The library, one per application: the books it holds are kept in the app's SQLite database,
 * each under the URI of its file.
 */
public final class LibraryInterface {
	private static LibraryInterface instance;

	public static synchronized LibraryInterface instance(Context context) {
		final Context application = context.getApplicationContext();
		// A different application context replaces the cached instance; otherwise all callers
		// share one database helper.
		if (instance == null || instance.context != application) {
			instance = new LibraryInterface(application);
		}
		return instance;
	}

	private final Context context;
	private final SQLiteOpenHelper database;

	private LibraryInterface(Context context) {
		this.context = context;
		// The version is 1 and onUpgrade is empty, so the table is created once, when the database
		// is first opened.
		database = new SQLiteOpenHelper(context, "library.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// UNIQUE on uri makes a second insert of the same URI fail, so the lookup must
				// always come before an insert.
				db.execSQL("CREATE TABLE books (id INTEGER PRIMARY KEY, title TEXT NOT NULL, uri TEXT NOT NULL UNIQUE)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * The MIME type of the file's display name extension, or null.
	 */
	public String mime(UriFile file) {
		final String name = file.getDisplayName();
		// No name or no dot gives null. For example, "Notes.TXT" gives the extension "txt" in
		// lower case, which the platform maps to text/plain.
		final int dot = name != null ? name.lastIndexOf('.') : -1;
		return dot >= 0
			? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT))
			: null;
	}

	/**
	 * The book held for the file's URI; a plain-text file that is not held yet is added, titled by
	 * its display name. Any other file gives null.
	 */
	public synchronized Book getBookByFile(UriFile file) {
		// synchronized so that two calls for the same new file on this instance cannot both miss
		// the lookup and both insert.
		final Book book = getBookByUri(file.uri);
		if (book != null || !"text/plain".equals(mime(file))) {
			return book;
		}
		final String title = file.getDisplayName();
		final ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("uri", file.uri.toString());
		// insertOrThrow throws SQLException on failure instead of returning -1. The new row id
		// becomes the Book's id.
		final long id = database.getWritableDatabase().insertOrThrow("books", null, values);
		return new Book(id, title, file.uri);
	}

	/**
	 * The book held under this URI, or null.
	 */
	public Book getBookByUri(Uri uri) {
		try (Cursor cursor = database.getReadableDatabase().rawQuery(
			"SELECT id, title FROM books WHERE uri = ?", new String[] { uri.toString() }
		)) {
			// Only the first row is read; the UNIQUE uri column allows no second one.
			return cursor.moveToFirst() ? new Book(cursor.getLong(0), cursor.getString(1), uri) : null;
		}
	}
}
