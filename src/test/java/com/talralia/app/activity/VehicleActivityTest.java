/*
 * Checks the vehicle list and its filters, a vehicle's detail screen with its grade switch and
 * part picker, and the history screen. Vehicles for the detail and history screens come from
 * VehicleInfoUtils.getVehicleList by nationality and type. The first entry is passed in the
 * vehicleInfo extra. The text helper reads a TextView from either an Activity or a View. Expected
 * names and numbers are the app's own vehicle data.
 */
package com.talralia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.entity.VehicleInfo;
import com.talralia.app.utils.VehicleInfoUtils;
import com.talralia.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The vehicle list, a vehicle's detail with its part stats, and its history. */
@RunWith(RobolectricTestRunner.class)
public class VehicleActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theListIsFilteredAndARowOpensItsVehicle() {
		VehicleActivity activity = Robolectric.buildActivity(VehicleActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.vehicle_info_list);
		// All five vehicles are listed before any filter is set. The nationality and fire-support
		// filters together leave exactly one.
		assertEquals(5, list.getAdapter().getCount());
		activity.findViewById(R.id.vehicle_info_cn).performClick();
		activity.findViewById(R.id.vehicle_fire_support).performClick();
		// Runs the re-layout the filters posted, so the child count reflects the filtered data.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getChildCount());
		assertEquals("2.1G~2.6G", text(list.getChildAt(0), R.id.vehicle_value));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(VehicleItemActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("PTL02突击炮", ((VehicleInfo) detail.getSerializableExtra("vehicleInfo")).getVehicleName());
	}

	@Test
	public void theDetailShowsThePartsTheGradeSwitchAndThePicker() {
		Activity activity = detail("cn", "a");
		assertEquals("69式主战坦克", text(activity, R.id.title_model));
		assertEquals("1.9G", text(activity, R.id.vehicle_gen_value));
		assertEquals("100mm线膛炮", text(activity, R.id.vehicle_barrel_name));
		// trim is needed because the reload time text may carry surrounding spaces.
		assertEquals("6.5s", text(activity, R.id.reloadTime).trim());
		assertEquals("(+0)", text(activity, R.id.minAttack_));

		activity.findViewById(R.id.vehicle_grade_switch).performClick();
		assertEquals("2.4G", text(activity, R.id.vehicle_gen_value));
		assertEquals("105mm线膛炮", text(activity, R.id.vehicle_barrel_name));
		assertEquals("5.1s", text(activity, R.id.reloadTime).trim());
		// The change is the new reload time minus the old one: 5.1 − 6.5 = −1.4.
		assertEquals("(-1.4)", text(activity, R.id.reloadTime_));
		assertEquals("(+10)", text(activity, R.id.hiddenValue_));
		assertEquals("(+0)", text(activity, R.id.hiddenByMove_));
		// The switch toggles between grades, so a second click brings back the 1.9G values.
		activity.findViewById(R.id.vehicle_grade_switch).performClick();
		assertEquals("1.9G", text(activity, R.id.vehicle_gen_value));

		activity.findViewById(R.id.vehicle_barrel_info).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView parts = (ListView) popup.getContentView().findViewById(R.id.part_list_view);
		// The barrel picker offers three parts. Picking the second one must close the popup and
		// update both the barrel name and the attack change.
		assertEquals(3, parts.getAdapter().getCount());
		View second = parts.getAdapter().getView(1, null, parts);
		assertEquals("精准度 65", text(second, R.id.precision));
		parts.performItemClick(second, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("100mm线膛炮改", text(activity, R.id.vehicle_barrel_name));
		assertEquals("(+12)", text(activity, R.id.minAttack_));
		// The attack change is coloured 0x00ffff once the picked part differs from the default.
		assertEquals(0x00ffff, colour(activity, R.id.minAttack_));

		activity.findViewById(R.id.action_model).performClick();
		assertEquals(VehicleHistoryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theHistoryShowsItsPictureAndTextOrThatItIsBeingCollected() {
		Activity activity = history("cn", "a");
		// The first 13 characters are the 7-character name, a line break and a 5-character phrase.
		assertEquals("69式主战坦克\n六十年代末", text(activity, R.id.history_text).substring(0, 13));
		assertNotNull(activity.findViewById(R.id.history_img).getBackground());

		activity = history("cn", "b");
		// A vehicle without history must show a toast and leave the history text empty.
		assertEquals("WZ523侦察车历史资料正在收集中...", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity, R.id.history_text));
	}

	private Activity detail(String nationality, String type) {
		return Robolectric.buildActivity(VehicleItemActivity.class, vehicle(VehicleItemActivity.class, nationality, type)).setup().get();
	}

	private Activity history(String nationality, String type) {
		return Robolectric.buildActivity(VehicleHistoryActivity.class, vehicle(VehicleHistoryActivity.class, nationality, type)).setup().get();
	}

	private Intent vehicle(Class<?> screen, String nationality, String type) {
		return new Intent(app, screen).putExtra("vehicleInfo", VehicleInfoUtils.getVehicleList(app, nationality, type).get(0));
	}

	static String text(Object parent, int id) {
		// Anything that is not an Activity is cast to View, so passing another type throws a
		// ClassCastException.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	static int colour(Activity activity, int id) {
		Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
		// Reads only the first ForegroundColorSpan and masks off the alpha, so 0xff00ffff gives
		// 0x00ffff. If the text has no such span, this throws.
		return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor() & 0xffffff;
	}
}
