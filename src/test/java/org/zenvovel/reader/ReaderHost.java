/*
 * Runs the reader on a real book file and saves a picture of its screen.
 */
package org.zenvovel.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of running the reader here: starts it under Robolectric on the book file named
 * by -Dbook and saves a PNG of the screen to -Dpng (reader.png by default). See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHost {
	@Test
	public void show() throws Exception {
		// Without -Dbook, getProperty returns null and new File throws NullPointerException. A
		// relative path is made absolute against the working directory.
		final Uri book = Uri.fromFile(new File(System.getProperty("book")).getAbsoluteFile());
		final View screen = ReaderActivityTest.start(new Intent(Intent.ACTION_VIEW, book)).getWindow().getDecorView();
		// The decor view has its size once start has returned, and that size becomes the bitmap's.
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(System.getProperty("png", "reader.png"))) {
			// PNG is lossless, so the quality of 100 has no effect, and a relative -Dpng path
			// resolves against the working directory.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
