/*
 * Holds a library book's id, title and file URI in a form that an intent extra can carry.
 */
package org.zenvovel.book;

import android.net.Uri;

import java.io.Serializable;

/**
 * A book of the library. It is Serializable, so an intent can carry it (see IntentUtil).
 */
public final class Book implements Serializable {
	public final long id;
	public final String title;
	/**
	 * Kept as a string because Uri is not Serializable; uri() parses a fresh Uri from it on every
	 * call.
	 */
	private final String uri;

	public Book(long id, String title, Uri uri) {
		this.id = id;
		this.title = title;
		this.uri = uri.toString();
	}

	public Uri uri() {
		return Uri.parse(uri);
	}
}
