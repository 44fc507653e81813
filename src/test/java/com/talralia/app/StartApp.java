package com.talralia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralia.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): brings up the stand-ins, launches the launcher activity as Android
 * would, follows the screens it opens by itself, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.ensureStarted();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			settle();
			System.out.println("\n=== " + activity.getClass().getSimpleName() + " ===");
			print(activity.getWindow().getDecorView(), "");
			// getNextStartedActivity is read once per screen, so if a screen starts several
			// activities, only the first is followed.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	/** Lets the screen's background work finish and its results show. */
	private static void settle() throws InterruptedException {
		// Thirty rounds of idling and 100 ms sleeps give background threads about three seconds to
		// post their results. The final idle runs whatever was posted during the last sleep.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = null;
		// The order of the checks matters: CheckBox extends Button, and Button and EditText extend
		// TextView. Testing the narrower type first decides which format a view gets.
		if (view instanceof CheckBox) {
			line = "[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText();
		} else if (view instanceof EditText) {
			EditText edit = (EditText) view;
			// An empty field prints its hint in parentheses instead of its text.
			line = "<input: " + (edit.getText().length() > 0 ? edit.getText() : "(" + edit.getHint() + ")") + ">";
		} else if (view instanceof android.widget.Button) {
			line = "[ " + ((TextView) view).getText() + " ]";
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line = ((TextView) view).getText().toString();
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			line = "(" + view.getContentDescription() + ")";
		}
		if (line != null) {
			System.out.println(indent + line);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
