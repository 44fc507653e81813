/*
 * Tests the HelloWorld 3D screen by calling its GLSurfaceView renderer from the test thread, with
 * a null GL. The loading dialog, renderer and model are private fields read by reflection under
 * their names, so renaming those fields breaks these tests. Button touches change the model's
 * scale at once. Turns from the left button or a drag only show after the next onDrawFrame. The
 * loading dialog closes on the first frame drawn after the surface size is set.
 */
package com.talralia.app.activity.jpct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talralia.app.activity.R;
import com.talralia.stubs.StandInServer;
import com.threed.jpct.Object3D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The 3D view, its GL thread played by the test: the scene, the buttons, a drag, each frame. */
@RunWith(RobolectricTestRunner.class)
public class HelloWorldTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
	}

	@Test
	public void theModelIsBuiltTurnedScaledAndRenderedEachFrame() throws Exception {
		ActivityController<HelloWorld> controller = Robolectric.buildActivity(HelloWorld.class).setup();
		HelloWorld activity = controller.get();
		Dialog loading = (Dialog) field(activity, "progressDialog");
		assertTrue(loading.isShowing());
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(activity, "renderer");
		// Gives the renderer a 320×470 surface. After this, the model must exist with a scale of
		// 1.5.
		renderer.onSurfaceChanged(null, 320, 470);
		Object3D model = (Object3D) field(activity, "object3D");
		assertEquals(1.5f, model.getScale(), 1e-6);
		renderer.onDrawFrame(null);
		// The first frame drawn must close the loading dialog.
		assertFalse(loading.isShowing());

		touch(activity.findViewById(R.id.big), MotionEvent.ACTION_DOWN);
		// Pressing big multiplies the scale by 1.1, so 1.5 becomes 1.65. Pressing small multiplies
		// by 0.9, so 1.65 becomes 1.485.
		assertEquals(1.65f, model.getScale(), 1e-6);
		touch(activity.findViewById(R.id.small), MotionEvent.ACTION_DOWN);
		assertEquals(1.485f, model.getScale(), 1e-6);

		float[] before = yAxis(model);
		touch(activity.findViewById(R.id.left), MotionEvent.ACTION_DOWN);
		// The turn only shows after a frame is drawn, so the Y axis is compared across
		// onDrawFrame.
		renderer.onDrawFrame(null);
		float[] turned = yAxis(model);
		assertNotEquals(before[0], turned[0], 1e-3);

		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A 60 px downward drag sent to the activity must change the Y axis's z component on the
		// next frame.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 160, 0));
		renderer.onDrawFrame(null);
		assertNotEquals(turned[2], yAxis(model)[2], 1e-3);

		activity.findViewById(R.id.reset).performClick();
		// Reset brings the scale back to the starting 1.5.
		assertEquals(1.5f, model.getScale(), 1e-6);
		controller.pause().stop().destroy();
	}

	@Test
	public void aSecondViewWhileTheFirstLivesClosesItsOwnLoadingDialog() throws Exception {
		ActivityController<HelloWorld> first = Robolectric.buildActivity(HelloWorld.class).setup();
		((GLSurfaceView.Renderer) field(first.get(), "renderer")).onSurfaceChanged(null, 320, 470);
		ActivityController<HelloWorld> second = Robolectric.buildActivity(HelloWorld.class).setup();
		// The second screen's own dialog is the latest one. Drawing that screen's first frame must
		// close it while the first screen is still alive.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(second.get(), "renderer");
		renderer.onSurfaceChanged(null, 320, 470);
		renderer.onDrawFrame(null);
		assertFalse(loading.isShowing());
		second.pause().stop().destroy();
		first.pause().stop().destroy();
	}

	private static void touch(android.view.View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Sends only the given action at (1, 1). The buttons above react to ACTION_DOWN alone.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	private static float[] yAxis(Object3D model) {
		return new float[] { model.getYAxis().x, model.getYAxis().y, model.getYAxis().z };
	}

	private static Object field(HelloWorld activity, String name) throws Exception {
		java.lang.reflect.Field field = HelloWorld.class.getDeclaredField(name);
		// Needed because the fields are private to HelloWorld.
		field.setAccessible(true);
		return field.get(activity);
	}
}
