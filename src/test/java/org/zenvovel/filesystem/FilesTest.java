/*
 * Exercises the filesystem layer under Robolectric. UriFile resolves file Uris and ZIP entries,
 * InputStreamWrapper reads, skips and seeks them, OutputStreamWrapper writes them, and UriUtil
 * walks archive Uris upward. Each test first builds its fixtures on disk with the static zip and
 * file helpers, which the library and reader tests import as well. It then opens them through
 * UriFile.createFileByUri.
 */
package org.zenvovel.filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * JUnit gives each test method a fresh root directory and deletes it afterwards, so file names
	 * such as a.txt can repeat across tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	/** Writes a ZIP archive of the given entries: name, content, name, content... */
	public static byte[] zip(Object... entries) throws IOException {
		// Entries must come in name/content pairs. An odd count throws
		// ArrayIndexOutOfBoundsException at entries[i + 1], and content that is neither String nor
		// byte[] fails the cast. Because the result is a byte[], it can itself be the content of
		// an entry, which is how nested archives are built.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream must be closed before toByteArray, since closing writes the archive's central
		// directory; bytes taken earlier would not form a readable ZIP.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write(entries[i + 1] instanceof String
					? ((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8)
					: (byte[]) entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}

	public static Uri file(TemporaryFolder folder, String name, Object content) throws IOException {
		final File file = new File(folder.getRoot(), name);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
		}
		return Uri.fromFile(file);
	}

	/**
	 * Asserts that one read call delivers all length bytes, so a short read fails the test rather
	 * than leaving zeros in the decoded string.
	 */
	private static String read(InputStreamWrapper wrapper, int length) {
		final byte[] data = new byte[length];
		assertEquals(length, wrapper.read(data, 0, length));
		return new String(data, StandardCharsets.UTF_8);
	}

	@Test
	public void readsRegularFilesAndZipEntries() throws IOException {
		final UriFile text = UriFile.createFileByUri(context, file(folder, "a.txt", "Hello, world"));
		final InputStreamWrapper wrapper = InputStreamWrapper.create(text);
		// Traced over "Hello, world": reading 5 gives "Hello", skip(2) passes ", ", and the next 5
		// are "world". At the end, read returns 0, not -1. seek(1) returns the new position.
		assertEquals("Hello", read(wrapper, 5));
		assertEquals(2, wrapper.skip(2));
		assertEquals("world", read(wrapper, 5));
		assertEquals(0, wrapper.read(new byte[4], 0, 4));
		assertEquals(1, wrapper.seek(1));
		assertEquals("ello", read(wrapper, 4));
		wrapper.close();
		// After close, create hands back the same wrapper, and reading starts again at offset 0.
		assertSame(wrapper, InputStreamWrapper.create(text));
		assertEquals("Hello", read(wrapper, 5));

		// Index 1 is b.txt, the second entry in archive order.
		final UriFile entry = UriFile.createFileByUri(context, file(folder, "b.zip", zip("a.txt", "first", "b.txt", "second")))
			.children().get(1);
		final InputStreamWrapper entryWrapper = InputStreamWrapper.create(entry);
		assertEquals("second", read(entryWrapper, 6));
		assertEquals(0, entryWrapper.read(new byte[1], 0, 1));
		// Seeking also works inside an entry: position 2 of "second" leaves "cond".
		assertEquals(2, entryWrapper.seek(2));
		assertEquals("cond", read(entryWrapper, 4));

		// A file that does not exist still yields a wrapper; it reports failed() and read returns
		// -1 instead of throwing.
		final InputStreamWrapper missing = InputStreamWrapper.create(
			UriFile.createFileByUri(context, Uri.fromFile(new File(folder.getRoot(), "missing.txt"))));
		assertTrue(missing.failed());
		assertEquals(-1, missing.read(new byte[1], 0, 1));
	}

	@Test
	public void writesOnlyRegularFiles() throws IOException {
		final Uri uri = file(folder, "out.bin", "old content");
		final OutputStreamWrapper out = new OutputStreamWrapper(context, UriFile.createFileByUri(context, uri));
		assertTrue(out.write(new byte[] { 'o', 'k' }));
		assertTrue(out.write('!'));
		out.close();
		assertTrue(out.isClosed());
		// Only "ok!" remains of "old content", so opening the wrapper replaced the file rather
		// than appending to it.
		assertArrayEquals("ok!".getBytes(), Files.readAllBytes(new File(uri.getPath()).toPath()));

		final UriFile entry = UriFile.createFileByUri(context, file(folder, "a.zip", zip("a.txt", "a"))).children().get(0);
		// A wrapper on an archive entry starts out closed, and its writes return false.
		final OutputStreamWrapper entryOut = new OutputStreamWrapper(context, entry);
		assertTrue(entryOut.isClosed());
		assertFalse(entryOut.write(1));
	}

	@Test
	public void archiveUrisClimbToTheirRoot() throws IOException {
		// The outer name contains a space, and the inner archive holds its text file under a dir/
		// prefix.
		final Uri outer = file(folder, "outer zip.zip", zip("inner.zip", zip("dir/c.txt", "c")));
		final UriFile inner = UriFile.createFileByUri(context, outer).children().get(0);
		final Uri c = inner.children().get(0).uri;
		// The parent of dir/c.txt is the inner archive itself, with no level for dir.
		assertEquals(inner.uri, UriUtil.parentUri(c));
		assertEquals(outer, UriUtil.parentUri(inner.uri));
		// rootUri climbs past every archive to the file on disk, which has no parent of its own.
		assertEquals(outer, UriUtil.rootUri(c));
		assertNull(UriUtil.parentUri(outer));
		// The display name drops the dir/ prefix, and the outer name keeps its space as written.
		assertEquals("c.txt", UriUtil.displayName(context, c));
		assertEquals("outer zip.zip", UriUtil.displayName(context, outer));
		assertEquals(0, UriFile.createFileByUri(context, c).children().size());
	}
}
