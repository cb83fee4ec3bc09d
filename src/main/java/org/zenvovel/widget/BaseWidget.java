/*
 * Draws a paged view. Subclasses supply the page count, the page and footer drawing and the footer
 * height, and this class keeps the current page index, caches rendered bitmaps and passes touches
 * to the page-turn animator. Down, move and up events go to the animation provider. While the
 * provider is idle, onDraw draws the cached page and footer; otherwise the provider draws the
 * frame, using pageBitmap and footerBitmap. showPage clamps the index and drops every cached
 * bitmap, so any change of content or page must go through it.
 */
package org.zenvovel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

import org.zenvovel.widget.animation.SimpleAnimationProvider;

/**
 * Shows one page above a one-line footer. Pages and the footer are rendered into bitmaps, kept
 * until the page changes; a horizontal drag turns the page with the wave.
 */
public abstract class BaseWidget extends View {
	/**
	 * One provider per widget; it calls back into this widget for bitmaps, sizes and page turns.
	 */
	private final SimpleAnimationProvider animationProvider = SimpleAnimationProvider.create(this);
	/**
	 * Keyed by absolute page index. Only the current page and its two neighbours are ever
	 * requested, and all are dropped on each page change.
	 */
	private final HashMap<Integer, Bitmap> pageBitmaps = new HashMap<>();
	private Bitmap footerBitmap;
	/**
	 * After showPage this lies between 0 and pageCount() - 1, or is 0 when there are no pages.
	 */
	protected int page;

	public BaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract int pageCount();

	/**
	 * Draws the page of this index; an index out of range gives an empty page.
	 */
	protected abstract void drawPage(Canvas canvas, int index);

	protected abstract void drawFooter(Canvas canvas);

	protected abstract int footerHeight();

	public int getMainAreaHeight() {
		// The footer sits below the main area, so every page bitmap has this height.
		return getHeight() - footerHeight();
	}

	/**
	 * The program has no dimming, so pages paint undimmed.
	 */
	public void setDimmingForPaint(Paint paint) {
		paint.setColorFilter(null);
	}

	public boolean hasPage(boolean forward) {
		final int target = page + (forward ? 1 : -1);
		// For example, at index 4 of 5 pages, going forward gives target 5, and 5 < 5 is false.
		return target >= 0 && target < pageCount();
	}

	public void turnPage(boolean forward) {
		if (hasPage(forward)) {
			showPage(page + (forward ? 1 : -1));
		}
	}

	protected void showPage(int index) {
		// The index is clamped: 9 with 5 pages becomes 4, and -1 becomes 0. With 0 pages, min
		// gives -1 and max raises it to 0.
		page = Math.max(0, Math.min(index, pageCount() - 1));
		// The cached bitmaps show the old page or layout, so both are dropped here and redrawn
		// when next asked for.
		pageBitmaps.clear();
		footerBitmap = null;
		invalidate();
	}

	/**
	 * The current page (shift 0), or the one after (1) or before (-1) it.
	 */
	public Bitmap pageBitmap(int shift) {
		// An out-of-range neighbour still gets a bitmap, which drawPage leaves empty.
		return pageBitmaps.computeIfAbsent(page + shift, index -> {
			// Requires a laid-out view, since createBitmap throws when the width or height is 0.
			final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getMainAreaHeight(), Bitmap.Config.ARGB_8888);
			drawPage(new Canvas(bitmap), index);
			return bitmap;
		});
	}

	public Bitmap footerBitmap() {
		if (footerBitmap == null) {
			footerBitmap = Bitmap.createBitmap(getWidth(), footerHeight(), Bitmap.Config.ARGB_8888);
			drawFooter(new Canvas(footerBitmap));
		}
		return footerBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// During a drag or an animation, the provider draws the pages and the footer itself.
		if (animationProvider.getMode() != SimpleAnimationProvider.Mode.noScrolling) {
			animationProvider.draw(canvas);
		} else {
			canvas.drawBitmap(pageBitmap(0), 0, 0, null);
			canvas.drawBitmap(footerBitmap(), 0, getMainAreaHeight(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				animationProvider.startManualScrolling(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				animationProvider.scrollTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				animationProvider.startAnimatedScrolling();
				break;
		}
		// Returning true claims the whole gesture, so the move and up events keep arriving here.
		return true;
	}
}
