/*
 * Keeps one static list shared by all screens; adding an activity twice stores it twice, and
 * remove drops only the first match.
 */
package com.talralia.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open activities of the info centre's screens. */
public class ActivityCollector {

	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
