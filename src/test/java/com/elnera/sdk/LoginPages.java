package com.elnera.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What a person does on the SDK's login pages under Robolectric, and waiting for the requests. */
public final class LoginPages {

	private LoginPages() {
	}

	/** Runs the main looper (its clock 100 ms a turn) until the value is there (not null, not false). */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T t = value.call();
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The activity that the game's activity started next, created and shown. */
	public static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
		return startedController(from, type).get();
	}

	/** The same, with its controller, to end the activity as Android would. */
	public static <T extends Activity> ActivityController<T> startedController(Activity from, Class<T> type) throws Exception {
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The view, once it is shown. */
	public static View view(Activity page, int id) throws Exception {
		return waitFor(() -> {
			View v = page.findViewById(id);
			return v != null && v.isShown() ? v : null;
		});
	}

	public static void type(Activity page, int id, String text) throws Exception {
		((TextView) view(page, id)).setText(text);
	}

	public static void click(Activity page, int id) throws Exception {
		view(page, id).performClick();
	}
}
