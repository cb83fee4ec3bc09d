/*
 * Finds the main_progress bar from the given view's root and returns it, or null when the
 * hierarchy has none. On e-ink screens it first installs an EInkProgressDrawable as the bar's
 * indeterminate drawable.
 */
package org.zenvovel.reader;

import android.view.View;
import android.widget.ProgressBar;

import org.zenvovel.eink.EInkOptions;

public final class ProgressDrawableUtil {
	private ProgressDrawableUtil() {
	}

	public static View progressIndicator(View rootView) {
		final ProgressBar progressBar = rootView.getRootView().findViewById(R.id.main_progress);
		if (progressBar == null) {
			return null;
		}
		// The instanceof check installs the drawable only once, so repeat calls keep the existing
		// one.
		if (EInkOptions.instance(progressBar.getContext()).screenIsEInk.getValue()
			&& !(progressBar.getIndeterminateDrawable() instanceof EInkProgressDrawable)) {
			progressBar.setIndeterminateDrawable(
				new EInkProgressDrawable(progressBar.getResources().getDisplayMetrics().density)
			);
		}
		return progressBar;
	}
}
