package android.os;

import android.view.View;

/**
 * Stand-in for the Nook firmware's EPD controller, which Nook2Util reaches by reflection. It only
 * keeps the mode last set and the view it was set for.
 */
public final class NookEpd {
	public static int mode;
	public static View view;

	public static void setMode(View view, int mode) {
		NookEpd.view = view;
		NookEpd.mode = mode;
	}

	private NookEpd() {}
}
