/*
 * Renders text as pages. layOut wraps the text into a StaticLayout at the view's width minus the
 * margins and records the line that starts each page, and drawPage clips the layout to one page's
 * lines. BaseWidget caches the drawn pages, turns them and places the footer. setText and size
 * changes both rebuild the page list and then show a page again.
 */
package org.zenvovel.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.zenvovel.widget.BaseWidget;

/**
 * Lays a book's text out in lines, cut into pages of the whole lines that fit the main area; the
 * footer says the page number and the number of pages.
 */
public final class ReaderWidget extends BaseWidget {
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final int margin;
	// The first line of each page.
	private final List<Integer> pageStarts = new ArrayList<>();
	private CharSequence text = "";
	private StaticLayout layout;

	public ReaderWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes scale with screen density: 18 dp text and a 12 dp margin, which is 36 px and 24 px
		// at density 2.
		final float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		margin = Math.round(12 * density);
	}

	public void setText(CharSequence text) {
		this.text = text;
		layOut();
		showPage(0);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		layOut();
		showPage(page);
	}

	private void layOut() {
		pageStarts.clear();
		// When there is no room for text, the page list stays empty and pageCount is 0.
		if (getWidth() <= 2 * margin) {
			return;
		}
		layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, getWidth() - 2 * margin).build();
		// The space for lines is the main area height minus the top and bottom margins.
		final int height = getMainAreaHeight() - 2 * margin;
		for (int line = 0; line < layout.getLineCount(); ) {
			pageStarts.add(line);
			final int top = layout.getLineTop(line);
			do {
				++line;
			} while (line < layout.getLineCount() && layout.getLineBottom(line) - top <= height);
		}
	}

	@Override
	protected int pageCount() {
		return pageStarts.size();
	}

	@Override
	protected void drawPage(Canvas canvas, int index) {
		canvas.drawColor(Color.WHITE);
		if (index < 0 || index >= pageCount()) {
			return;
		}
		final int top = layout.getLineTop(pageStarts.get(index));
		// A page runs from its first line's top to the next page's first line, or to the layout's
		// end on the last page.
		final int bottom = index + 1 < pageCount() ? layout.getLineTop(pageStarts.get(index + 1)) : layout.getHeight();
		// Shifting by margin - top puts the page's first line at the margin. The clip, in the
		// layout's coordinates, hides the lines of other pages.
		canvas.translate(margin, margin - top);
		canvas.clipRect(0, top, layout.getWidth(), bottom);
		layout.draw(canvas);
	}

	String footerText() {
		// One-based for display: page index 0 of 12 pages shows "1/12".
		return (page + 1) + "/" + pageCount();
	}

	@Override
	protected int footerHeight() {
		// The footer is one line high, using the font's spacing.
		return Math.round(paint.getFontSpacing());
	}

	@Override
	protected void drawFooter(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		// A y of -ascent puts the top of the text at the footer bitmap's top edge.
		canvas.drawText(footerText(), margin, -paint.ascent(), paint);
	}
}
