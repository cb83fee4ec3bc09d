/*
 * Reads back the Book that was put into an intent extra under BOOK_KEY.
 */
package org.zenvovel.book;

import android.content.Intent;

public abstract class IntentUtil {
	public static final String BOOK_KEY = "org.zenvovel.book.Book";

	/**
	 * Returns null when the intent carries no book.
	 */
	public static Book getBookExtra(Intent intent) {
		return (Book) intent.getSerializableExtra(BOOK_KEY);
	}
}
