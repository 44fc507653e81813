package com.talralia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnera.sdk.PaySelectActivity;
import com.talralia.app.cache.CacheUtil;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.stubs.AppServer;
import com.talralia.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The app's start and core: login, register, the home screen, settings and recharge. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/**
	 * A counter shared by every test in the class. It is appended to generated names so that each
	 * name differs.
	 */
	private static int users;

	private AppServer.User user;

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		// The name joins the last eight decimal digits of System.nanoTime with the counter, for
		// example core12345678 followed by 0. Each test therefore adds a name not yet on the
		// shared AppServer.INSTANCE.
		user = AppServer.INSTANCE.addUser("core" + System.nanoTime() % 100000000 + users++, "secret");
	}

	@Test
	public void loginStoresTheUserAndOpensTheHomeScreen() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_username_input_edt, user.username);
		type(login, R.id.login_pwd_input_edt, user.password);
		login.findViewById(R.id.login_btn).performClick();
		Intent next = next(login);
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(user.id, SystemSettings.getPref(login, "user_id", -1));
		assertEquals("1000", SystemSettings.getPref(login, "userSilverCoin", ""));
		// Remember-password is off: the password is not kept on the device.
		assertEquals("", SystemSettings.getPref(login, "passwrod", ""));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordDoNotLogIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username_input_edt, user.username);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_pwd_input_edt, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// The wrong-password toast depends on the server's answer, so it is polled. The two
		// empty-field toasts are checked at once.
		until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login starts no screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aRememberedLoginLogsInByItselfOnTheNextStart() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_username_input_edt, user.username);
		type(login, R.id.login_pwd_input_edt, user.password);
		((CheckBox) login.findViewById(R.id.remember_pwd_cb)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		next(login);

		// A second LoginActivity, reading the same preferences, fills in the username and starts
		// IndexActivity without any click.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(user.username, text(again, R.id.login_username_input_edt));
		assertEquals(IndexActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void registerChecksTheFormThenOpensTheHomeScreen() throws Exception {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		assertTrue(text(register, R.id.registered_user_agreement_tv).contains("用户注册协议"));
		// Checks run in order. Length comes first ("abc" has 3 characters, below 4). Allowed
		// characters come next ("abc-d" has a hyphen). Matching passwords follow. Only the last
		// check, a name already on the server, needs a wait.
		submit(register, "abc", "pw", "pw");
		assertEquals("用户名长度为4~32个字符", ShadowToast.getTextOfLatestToast());
		submit(register, "abc-d", "pw", "pw");
		assertEquals("4-32位,只能是数字、字母、下划线", ShadowToast.getTextOfLatestToast());
		submit(register, "newcomer" + users++, "pw", "px");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		submit(register, user.username, "pw", "pw");
		until(() -> "账号已经存在".equals(ShadowToast.getTextOfLatestToast()));

		String name = "newcomer" + users++;
		submit(register, name, "pw", "pw");
		assertEquals(IndexActivity.class.getName(), next(register).getComponent().getClassName());
		// The server keeps the password given at registration, while the device stores none.
		assertEquals("pw", AppServer.INSTANCE.users.get(name).password);
		assertEquals("", SystemSettings.getPref(register, "passwrod", ""));
	}

	@Test
	public void theHomeScreenShowsTheUserAndOpensEachTile() throws Exception {
		IndexActivity index = home();
		assertEquals(user.username, text(index, R.id.nickname));
		assertEquals("1000", text(index, R.id.silver_coin));
		// Changing the server user's silver and calling onPause must make the screen fetch and
		// show 1500.
		user.silver = 1500;
		index.onPause();
		until(() -> "1500".equals(text(index, R.id.silver_coin)));

		// tiles and screens are parallel arrays: tile i must start screens[i].
		int[] tiles = { R.id.news, R.id.notice, R.id.bbs, R.id.friends, R.id.fast_pay, R.id.logistical, R.id.arms_race,
				R.id.setting };
		Class<?>[] screens = { NewsIndexActivity.class, NoticeActivity.class, BbsIndexActivity.class, GameInfoActivity.class,
				PayActivity.class, AppLotteryActivity.class, ArmamentRaceActivity.class, SettingActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			index.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		}
		index.findViewById(R.id.game_info).performClick();
		assertEquals("排行榜功能-正在开发中...", ShadowToast.getTextOfLatestToast());
		index.findViewById(R.id.procurement).performClick();
		assertEquals("后勤采购-正在开发中...", ShadowToast.getTextOfLatestToast());
		index.findViewById(R.id.money_data).performClick();
		// The second popup must differ from the wallet popup, so the wait compares against the
		// first one it found.
		until(() -> shadowOf(index.getApplication()).getLatestPopupWindow() != null);
		PopupWindow wallet = shadowOf(index.getApplication()).getLatestPopupWindow();
		index.findViewById(R.id.store_management).performClick();
		until(() -> shadowOf(index.getApplication()).getLatestPopupWindow() != wallet);

		// The first back press only shows a toast. The second starts a CATEGORY_HOME intent.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次将返回桌面", ShadowToast.getTextOfLatestToast());
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(index).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void theNewsLogoIsKeptAndShownOnTheNextStart() throws Exception {
		final IndexActivity first = home();
		// The first start caches the news logo and records a newsId. With isNewsUpdate false, the
		// second home screen must show that same cached Bitmap object, which assertSame checks by
		// identity.
		until(() -> CacheUtil.getCacheObject("newsLogo") != null && !"".equals(SystemSettings.getPref(first, "newsId", "")));
		SystemSettings.setPref(first, "isNewsUpdate", false);
		IndexActivity second = home();
		assertSame(CacheUtil.getCacheObject("newsLogo"),
				((BitmapDrawable) second.findViewById(R.id.news_img).getBackground()).getBitmap());
	}

	@Test
	public void theVersionCheckAfterALoginIsRecordedForSettings() throws Exception {
		IndexActivity index = home();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(offer).getTitle().toString());
		assertTrue(SystemSettings.getPref(index, "isLatestVersion", false));
		// While the update offer is pending, the settings screen's checkUpdate label reads 更新版本.
		// After the offer is declined, pressing it gives the already-latest toast.
		assertEquals("更新版本", text(Robolectric.setupActivity(SettingActivity.class), R.id.checkUpdate));

		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.checkUpdate).performClick();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutGoesBackToLoginSignsTheNextRequestAndARegistrationShowsNoneOfTheOldFigures() throws Exception {
		user.silver = 2345;
		home();
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.logout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// The defaults are chosen unlike the expected values, so a missing key fails the check.
		assertEquals("0", SystemSettings.getPref(setting, "user_id", ""));
		assertEquals(false, SystemSettings.getPref(setting, "isLogin", true));
		JSONObject reply = new JSONObject(HttpUtils.getActionResult(setting, "user/login",
				"{'username':'" + user.username + "','password':'secret'}"));
		assertEquals("1", reply.getString("error"));

		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		// A user registered after logout must see zero silver, gold and experience, not the 2345
		// silver set on the previous user.
		submit(register, "next_" + user.username, "pw", "pw");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next(register)).setup().get();
		assertEquals("0", text(index, R.id.silver_coin));
		assertEquals("0", text(index, R.id.gold_coin));
		assertEquals("0", text(index, R.id.experience));
	}

	@Test
	public void aRightSwipeSlidesTheScreenOutAndAShortOnePutsItBack() {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		View layout = setting.findViewById(R.id.settingLayout);
		// A quarter-width drag snaps back to scrollX 0 and keeps the screen open. A half-width
		// drag finishes it.
		swipe(layout, layout.getWidth() / 4);
		assertEquals(0, layout.getScrollX());
		assertFalse(setting.isFinishing());
		swipe(layout, layout.getWidth() / 2);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void rechargeShowsTheGoldThenPaysThroughTheSdk() throws Exception {
		SystemSettings.setPref(org.robolectric.RuntimeEnvironment.getApplication(), "username", user.username);
		PayActivity pay = Robolectric.setupActivity(PayActivity.class);
		pay.findViewById(R.id.pay_button).performClick();
		assertEquals("请您输入充值金额.", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.input_pay_amount, "5");
		// An amount of 5 shows 500 gold.
		assertEquals("500", text(pay, R.id.gold_total));
		pay.findViewById(R.id.pay_button).performClick();
		assertEquals(PaySelectActivity.class.getName(), next(pay).getComponent().getClassName());
	}

	private IndexActivity home() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_username_input_edt, user.username);
		type(login, R.id.login_pwd_input_edt, user.password);
		login.findViewById(R.id.login_btn).performClick();
		return Robolectric.buildActivity(IndexActivity.class, next(login)).setup().get();
	}

	private static void swipe(View view, int distance) {
		// Builds a rightward drag. It goes down at x=10, moves to 10+distance/2 and then to
		// 10+distance 50 ms apart, and lifts there. For distance 200, x runs 10, 110, 210, 210,
		// while y drifts only 4 pixels, so the drag stays horizontal.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + distance / 2, 102, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10 + distance, 104, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10 + distance, 104, 0));
	}

	private static void submit(RegisterActivity register, String name, String password, String again) {
		type(register, R.id.regist_username, name);
		type(register, R.id.regist_pwd, password);
		type(register, R.id.regist_confim_pwd, again);
		register.findViewById(R.id.regist_submit_btn).performClick();
	}

	private static Intent next(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		// Each read is kept because getNextStartedActivity removes the intent it returns; reading
		// it again would miss it.
		until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void type(Activity activity, int field, String value) {
		((EditText) activity.findViewById(field)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (background work answers meanwhile). */
	private static void until(Callable<Boolean> condition) throws Exception {
		// Polls up to 500 times, 20 ms apart, for roughly ten seconds plus idle time, then fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
