/*
 * Resolves nested archive URIs, whose entry URIs carry their container's URI encoded in the
 * authority, and gets display names.
 */
package org.zenvovel.filesystem;

import android.content.Context;
import android.net.Uri;

public class UriUtil {
	public static Uri parentUri(Uri uri) {
		switch (uri.getScheme()) {
			case "zip-entry":
			case "tar-entry":
				try {
					// A malformed authority yields null, like non-entry schemes.
					return Uri.parse(Uri.decode(uri.getAuthority()));
				} catch (Throwable e) {
					return null;
				}
		}
		return null;
	}

	public static Uri rootUri(Uri uri) {
		Uri parent;
		// Climbs through nested archives until reaching a URI that is not an archive entry.
		while ((parent = parentUri(uri)) != null) {
			uri = parent;
		}
		return uri;
	}

	public static String displayName(Context context, Uri uri) {
		try {
			return UriFile.createFileByUri(context, uri).getDisplayName();
		} catch (Exception e) {
			return null;
		}
	}
}
