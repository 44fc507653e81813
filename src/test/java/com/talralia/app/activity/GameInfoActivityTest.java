/*
 * Drives the info centre screen and the newbie guide screen under Robolectric. One test clicks the
 * info centre's entries and checks which activity each one starts, including the lesson picked
 * from the guide's popup. The other opens the guide directly and drags its picture to check that
 * the picture stays within the screen. StandInServer.ensureStarted runs before each test. The drag
 * helper always starts at one point, so each drag is just an offset.
 */
package com.talralia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.view.DragImageView;
import com.talralia.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info centre and the newbie guide. */
@RunWith(RobolectricTestRunner.class)
public class GameInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
	}

	@Test
	public void theInfoCentreOpensTheVehicleListAndTheGuidesSeasons() {
		GameInfoActivity activity = Robolectric.buildActivity(GameInfoActivity.class).setup().get();
		activity.findViewById(R.id.vehicle_id).performClick();
		assertEquals(VehicleActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.newbie_guide_id).performClick();
		// The popup is taken from the application shadow as the latest one shown, so it has to be
		// read right after the guide entry is clicked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.newbie_guide_lesson_2).performClick();
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewbieGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The extra is compared as an object with an autoboxed Integer 2, so a Long or a String
		// holding 2 would fail this check.
		assertEquals(2, guide.getSerializableExtra("serialNo"));
		// Picking a lesson must also dismiss the popup, not only start the guide.
		assertFalse(popup.isShowing());
	}

	@Test
	public void theGuidesPictureIsDraggedWithinTheScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewbieGuideActivity.class).putExtra("serialNo", 1);
		NewbieGuideActivity activity = Robolectric.buildActivity(NewbieGuideActivity.class, intent).setup().get();
		// Runs the work the screen posted while starting, so the title and picture are set before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新手教学  第一季", ((TextView) activity.findViewById(R.id.title_model)).getText().toString());
		DragImageView picture = (DragImageView) activity.findViewById(R.id.newbie_guide_image_id);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());

		// Moves the finger 40 px right and 30 px down. The left edge must stay at 0 and the top
		// must become 30.
		drag(picture, 40, 30);
		assertEquals(0, picture.getLeft()); // as wide as the screen: it stays put sideways
		assertEquals(30, picture.getTop());
		drag(picture, 0, 5000);
		// A 5000 px pull overshoots any screen, so the bottom edge must stop exactly at the
		// activity's window_height field.
		assertEquals(activity.window_height, picture.getBottom()); // stopped at the screen's bottom
		drag(picture, 0, -5000);
		// The same overshoot upward must stop the top edge at 0.
		assertEquals(0, picture.getTop());
	}

	/**
	 * Sends down, move and up with one shared timestamp, starting at (100, 100). A call with dx 40
	 * and dy 30 moves to (140, 130) and lifts there.
	 */
	private static void drag(View view, int dx, int dy) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}
}
