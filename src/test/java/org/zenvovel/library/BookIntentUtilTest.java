/*
 * Checks how BookIntentUtil turns intents into Book records. bookFromIntent takes the single Uri
 * of an ACTION_VIEW intent, and booksFromImportIntent takes every Uri of a share intent. Content
 * Uris check that a persisted permission is taken, and what happens when the content resolver
 * throws.
 */
package org.zenvovel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.zenvovel.filesystem.FilesTest.file;
import static org.zenvovel.filesystem.FilesTest.zip;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenvovel.book.Book;
import org.zenvovel.book.IntentUtil;

@RunWith(RobolectricTestRunner.class)
public class BookIntentUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The context is a parameter so the failing wrapper below can be passed in its place.
	 */
	private Book open(Context context, Uri uri) throws Exception {
		return BookIntentUtil.bookFromIntent(context, new Intent(Intent.ACTION_VIEW, uri));
	}

	private static List<String> titles(List<Book> books) {
		final List<String> titles = new ArrayList<>();
		for (Book book : books) {
			titles.add(book.title);
		}
		return titles;
	}

	@Test
	public void opensTheBookThatAnIntentNames() throws Exception {
		final Book text = open(context, file(folder, "a.txt", "text"));
		assertEquals("a.txt", text.title);
		// Opening the same Uri twice gives the same id, so a second open finds the existing
		// record.
		assertEquals(text.id, open(context, text.uri()).id);
		// A Book in the BOOK_KEY extra wins over the intent's data: that very instance comes back,
		// although the data names b.txt.
		assertSame(text, BookIntentUtil.bookFromIntent(context,
			new Intent(Intent.ACTION_VIEW, Uri.parse("content://books/b.txt")).putExtra(IntentUtil.BOOK_KEY, text)));

		final Uri content = Uri.parse("content://books/b.txt");
		final Book held = open(context, content);
		assertEquals("b.txt", held.title);
		// Opening a content Uri leaves a persisted read grant for it, here the only one.
		assertEquals(content, context.getContentResolver().getPersistedUriPermissions().get(0).getUri());
		// Every resolver access throws SecurityException, as happens when no grant exists.
		final Context failing = new ContextWrapper(context) {
			@Override
			public ContentResolver getContentResolver() {
				throw new SecurityException("no grant");
			}
		};
		// A book opened before is still found without the resolver, while an unknown Uri gives
		// null instead of an exception.
		assertEquals(held.id, open(failing, content).id);
		assertNull(open(failing, Uri.parse("content://books/c.txt")));

		// The archive lists notes.pdf, b.txt, a.txt. The PDF is passed over, and b.txt wins over
		// a.txt because it comes first in the archive, not by name.
		assertEquals("b.txt", open(context, file(folder, "books.zip", zip("notes.pdf", "", "b.txt", "b", "a.txt", "a"))).title);
		// A lone PDF, an https Uri and an intent without data all give null.
		assertNull(open(context, file(folder, "notes.pdf", "")));
		assertNull(open(context, Uri.parse("https://books/a.txt")));
		assertNull(BookIntentUtil.bookFromIntent(context, new Intent(Intent.ACTION_VIEW)));
	}

	@Test
	public void importsEverySharedBook() throws Exception {
		final Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// The clip holds a.txt, a text item with no Uri, b.txt and a ZIP of two books. The text
		// item adds nothing, and the ZIP is expanded in entry order, giving a, b, c, d.
		final ClipData clip = ClipData.newRawUri("", file(folder, "a.txt", "a"));
		clip.addItem(new ClipData.Item("no uri"));
		clip.addItem(new ClipData.Item(file(folder, "b.txt", "b")));
		clip.addItem(new ClipData.Item(file(folder, "c.zip", zip("c.txt", "c", "d.txt", "d"))));
		share.setClipData(clip);
		assertEquals(List.of("a.txt", "b.txt", "c.txt", "d.txt"), titles(BookIntentUtil.booksFromImportIntent(context, share)));

		// With no clip data, the intent's data Uri is imported instead.
		share.setClipData(null);
		share.setData(file(folder, "e.txt", "e"));
		assertEquals(List.of("e.txt"), titles(BookIntentUtil.booksFromImportIntent(context, share)));
	}
}
