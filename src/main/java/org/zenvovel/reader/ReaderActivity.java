/*
 * Picks a book from the launching intent and closes with a toast when there is none. Otherwise it
 * reads the book's bytes on a worker thread and hands the decoded text to the ReaderWidget on the
 * UI thread. A progress indicator stays visible while the read runs.
 */
package org.zenvovel.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.filesystem.InputStreamWrapper;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookException;
import org.zenvovel.library.BookIntentUtil;

/**
 * The reader screen: opens the book that the intent names, or the first of the books shared with
 * it, and shows its text page by page.
 */
public final class ReaderActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader);
		final ReaderWidget widget = findViewById(R.id.reader_widget);
		final Book book = openBook(getIntent());
		if (book == null) {
			Toast.makeText(this, R.string.no_book, Toast.LENGTH_SHORT).show();
			finish();
			// Returning right after finish() keeps the read thread from starting for an activity
			// that is closing.
			return;
		}
		final View progress = ProgressDrawableUtil.progressIndicator(widget);
		progress.setVisibility(View.VISIBLE);
		// Reading off the UI thread keeps a large file from blocking the screen; the views are
		// touched only inside runOnUiThread.
		new Thread(() -> {
			final String text = readText(book);
			runOnUiThread(() -> {
				widget.setText(text);
				progress.setVisibility(View.GONE);
			});
		}).start();
	}

	private Book openBook(Intent intent) {
		final String action = intent.getAction();
		// Shared content goes through the import path and only its first book opens. Any other
		// action goes through bookFromIntent, where a BookException counts as no book.
		if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			final List<Book> books = BookIntentUtil.booksFromImportIntent(this, intent);
			return books.isEmpty() ? null : books.get(0);
		}
		try {
			return BookIntentUtil.bookFromIntent(this, intent);
		} catch (BookException e) {
			return null;
		}
	}

	private String readText(Book book) {
		final InputStreamWrapper stream = InputStreamWrapper.create(UriFile.createFileByUri(this, book.uri()));
		final ByteArrayOutputStream text = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		// Copies 8 KB at a time and stops at the first count of 0 or below.
		for (int count; (count = stream.read(buffer, 0, buffer.length)) > 0; ) {
			text.write(buffer, 0, count);
		}
		stream.close();
		// The whole file is decoded as UTF-8 in one go, so a multi-byte character split across two
		// buffers still decodes whole.
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}
}
