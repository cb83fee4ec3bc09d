/*
 * Starts ReaderActivity with different intents and checks what it shows: the first page of a
 * viewed text file, a shared ZIP imported with the e-ink spinner on an ONYX device, and a toast
 * and finish when there is no book. The start helper is shared with ReaderHost.
 */
package org.zenvovel.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zenvovel.filesystem.FilesTest.file;
import static org.zenvovel.filesystem.FilesTest.zip;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.zenvovel.eink.EInkOptions;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.library.LibraryInterface;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts the reader and waits until the book has loaded. */
	static ReaderActivity start(Intent intent) throws InterruptedException {
		// Clears the cached EInkOptions so that one built in an earlier test, for another
		// manufacturer, is not reused.
		ReflectionHelpers.setStaticField(EInkOptions.class, "_instance", null);
		final ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		final ProgressBar progress = activity.findViewById(R.id.main_progress);
		// Polls at most 500 times, about five seconds, while the progress bar shows. The sleep
		// lets work on other threads run, and idling the main looper delivers its results. The
		// assertion then fails if loading never finished.
		for (int i = 0; i < 500 && progress.isShown(); ++i) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShown());
		return activity;
	}

	private static String footer(ReaderActivity activity) {
		return ((ReaderWidget) activity.findViewById(R.id.reader_widget)).footerText();
	}

	private static String book(String line) {
		// 100 lines are more than one page, so the footer cannot end in "/1".
		return (line + "\n").repeat(100);
	}

	@Test
	public void opensTheFirstPageOfTheBookItIsShown() throws Exception {
		final ReaderActivity activity = start(new Intent(Intent.ACTION_VIEW, file(folder, "book.txt", book("A line"))));
		assertFalse(activity.isFinishing());
		assertTrue(footer(activity).matches("1/\\d+"));
		assertFalse(footer(activity).endsWith("/1"));
		// Without the ONYX manufacturer, the progress bar keeps a drawable other than
		// EInkProgressDrawable.
		assertFalse(((ProgressBar) activity.findViewById(R.id.main_progress)).getIndeterminateDrawable()
			instanceof EInkProgressDrawable);
	}

	@Test
	public void importsASharedZipAndOpensItsFirstBookWithEInkProgress() throws Exception {
		ShadowBuild.setManufacturer("ONYX");
		// short.txt comes first in the archive, so it is the book opened, and its single line
		// makes the footer "1/1". Both entries must still have been added to the library.
		final Uri archive = file(folder, "books.zip", zip("short.txt", "One line", "long.txt", book("Two")));
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setClipData(ClipData.newRawUri("", archive));
		final ReaderActivity activity = start(share);
		assertEquals("1/1", footer(activity));
		assertTrue(((ProgressBar) activity.findViewById(R.id.main_progress)).getIndeterminateDrawable()
			instanceof EInkProgressDrawable);
		for (UriFile book : UriFile.createFileByUri(activity, archive).children()) {
			assertNotNull(LibraryInterface.instance(activity).getBookByUri(book.uri));
		}
	}

	@Test
	public void closesWithoutABook() throws Exception {
		// ACTION_MAIN carries no Uri, so the activity finishes and shows the toast.
		assertTrue(start(new Intent(Intent.ACTION_MAIN)).isFinishing());
		assertEquals("No book to open", ShadowToast.getTextOfLatestToast());
	}
}
