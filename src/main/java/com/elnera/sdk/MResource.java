package com.elnera.sdk;

import android.content.Context;

/**
 * Finds the host app's resources by name, so that the SDK's code needs no R class of its own.
 */
public class MResource {

	/** The id of R.<type>.<name> in the app's package, or 0 when there is none. */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
