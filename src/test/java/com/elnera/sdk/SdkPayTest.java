/*
 * Drives the SDK's screens through Robolectric and checks what the game's callback, the toast, the
 * started activities and the web views show, along with what PlatformServer and ElneraWeb
 * recorded. Each test starts from setUp, which builds a fresh host Activity, reinitialises the SDK
 * and clears the static LoginDialogDefault.thirdType. Static SDK state such as Users,
 * ElneraSDK.appKey and the PayTask answer carries over from one test to the next, so setUp and
 * tearDown reset the parts that later tests read. Background work is awaited with waitFor,
 * real-time sleeps and idling the main looper.
 */
package com.elnera.sdk;

import static com.elnera.sdk.LoginPages.click;
import static com.elnera.sdk.LoginPages.started;
import static com.elnera.sdk.LoginPages.type;
import static com.elnera.sdk.LoginPages.view;
import static com.elnera.sdk.LoginPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.role.elneraSDKUtil;
import com.elnera.sdk.util.CusProcessDialog;
import com.talralia.app.activity.R;
import com.talralia.stubs.ElneraWeb;
import com.talralia.stubs.PlatformServer;
import com.talralia.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's pay, floating menu, user centre, web pages, update, exit, animation and reports, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SdkPayTest {

	private static final PlatformServer PLATFORM = PlatformServer.INSTANCE;
	private static final ElneraWeb WEB = ElneraWeb.INSTANCE;
	/**
	 * Pay result used by tearDown so that a test which sets no PayTask answer of its own gets this
	 * unpaid one.
	 */
	private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	private Activity game;
	/**
	 * Replaced in every setUp, so the list of callback messages starts empty in each test.
	 */
	private Game callback;

	/** The game's callback: what the SDK told it, in order. */
	static class Game implements ElneraSDKInterface {
		/**
		 * Only loginFinish records an argument (its result), so a check such as
		 * contains("loginFinish true") can tell success from failure. The list is a
		 * CopyOnWriteArrayList because the SDK may call back off the test thread while waitFor
		 * reads it.
		 */
		final List<String> said = new CopyOnWriteArrayList<String>();

		public void loginFinish(Boolean result, String passId, String name, String token) {
			said.add("loginFinish " + result);
		}

		public void loginOutFinish() {
			said.add("loginOutFinish");
		}

		public void payFinish() {
			said.add("payFinish");
		}

		public void versionReqFinish() {
			said.add("versionReqFinish");
		}

		public void animationFinish() {
			said.add("animationFinish");
		}

		public void webviewFinish() {
			said.add("webviewFinish");
		}

		public void exitGameCancel() {
			said.add("exitGameCancel");
		}

		public void exitGameFinish() {
			said.add("exitGameFinish");
		}

		public void backToGame() {
			said.add("backToGame");
		}
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Uses the ad code "ad001"; adEventsAndRoleLoginsReachTheirServers calls this again with
		// its own code.
		ElneraSDK.initformInfo(PlatformServer.GAME_ID, "ad001", "talralia", PlatformServer.APP_KEY, "0");
		// appPays sets this static field to "001", and it would otherwise leak into the next
		// test's login and pay URLs.
		LoginDialogDefault.thirdType = null;
		callback = new Game();
	}

	@After
	public void tearDown() {
		// Puts PayTask back to answering false with UNPAID, so the next test starts from an unpaid
		// answer unless it sets its own.
		PayTask.answer(false, UNPAID);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Advances the main looper's clock by ms and runs what falls due; idle(0) runs only the tasks
	 * already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The game logs the account in at the SDK's login page. */
	private void logIn(String name, String password) throws Exception {
		// The account has to exist on PlatformServer before the login page submits it, or the
		// callback would not get "loginFinish true".
		PLATFORM.addAccount(name, password);
		ElneraSDK.login(game, true, callback);
		LoginDialogDefault page = started(game, LoginDialogDefault.class);
		type(page, R.id.defaultAccount, name);
		type(page, R.id.defaultPassword, password);
		click(page, R.id.defaultLogin);
		waitFor(() -> callback.said.contains("loginFinish true"));
	}

	/** The app's recharge: its setup, then pay with a remark "a|b|<gold>|1000". */
	private void appPays(String account, int gold) {
		// Pay reads the static thirdType; it reappears as thirdtype=001 in the web pay URL.
		LoginDialogDefault.thirdType = "001";
		ElneraSDK.initPayInfo("86", "", "0");
		ElneraSDK.setScreenAndStatus(1, false);
		// The remark's third field is the gold amount. The tests show the order money as gold
		// divided by 100: 1000 gives "10" and 500 gives "5".
		ElneraSDK.pay(game, account, "12931", "a|b|" + gold + "|1000", callback);
	}

	private ElneraWeb.Order lastOrder(String account) throws Exception {
		// The lambda yields null until WEB.orders holds an order for this account; waitFor returns
		// the first such order.
		return waitFor(() -> {
			for (ElneraWeb.Order o : WEB.orders) {
				if (account.equals(o.account)) {
					return o;
				}
			}
			return null;
		});
	}

	@Test
	public void payWithAlipayFinishesWhenPaid() throws Exception {
		PayTask.answer(true, "resultStatus={9000};memo={};result={success=\"true\"}");
		appPays("player21", 1000);
		waitFor(() -> callback.said.contains("payFinish"));
		ElneraWeb.Order order = lastOrder("player21");
		assertEquals("10", order.money);
		assertEquals("12931", order.area);
		// A paid answer goes straight to payFinish, with no select page or web pay page started.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void aNameOrACodeWithASpaceReachesTheServer() throws Exception {
		// The game's account, with a space, pays.
		PayTask.answer(true, "resultStatus={9000};memo={};result={success=\"true\"}");
		appPays("player 27", 1000);
		waitFor(() -> callback.said.contains("payFinish"));
		assertEquals("10", lastOrder("player 27").money);

		logIn("player28", "secret28");
		BindPhoneActivity.startMe(game, callback);
		BindPhoneActivity phone = started(game, BindPhoneActivity.class);
		type(phone, R.id.bindnum, "13600136028");
		click(phone, R.id.phone_yzm_button);
		waitFor(() -> "发送成功".equals(toast()));
		// A code typed with a space after it: the server reads it, and refuses it.
		type(phone, R.id.phone_yzm_text, PLATFORM.code("13600136028") + " ");
		click(phone, R.id.bindPhone_submit);
		waitFor(() -> "验证码错误".equals(toast()));
		// The phone stays empty because the padded code was refused.
		assertEquals("", PLATFORM.accounts.get("player28").phone);
	}

	@Test
	public void unpaidPayLeadsToTheSelectPageAndTheWebPayPage() throws Exception {
		// No PayTask answer is set here, so PayTask gives the last one set, which is tearDown's
		// UNPAID.
		appPays("player22", 500);
		PaySelectActivity select = started(game, PaySelectActivity.class);
		click(select, R.id.alipay);
		assertEquals("5", lastOrder("player22").money);
		// A real-time wait so the pay work started by the alipay click can return its answer
		// before the looper runs.
		Thread.sleep(300);
		idle(100);
		assertFalse(callback.said.contains("payFinish"));
		assertFalse(select.isFinishing());

		click(select, R.id.otherspay);
		PayActivity pay = started(game, PayActivity.class);
		WebView page = (WebView) view(pay, R.id.payWV);
		// The remark's "|" characters are sent as %7C, and the account, area and thirdType from
		// appPays appear as query values.
		assertEquals("http://m.elnera.com/pay/toPayModel/86?accounts=player22&areaId=12931&thirdtype=001&select=0&remark=a%7Cb%7C500%7C1000",
				shadowOf(page).getLastLoadedUrl());
		click(pay, R.id.pay_back);
		assertTrue(pay.isFinishing());
	}

	/** A short tap on the button, then a wait past the menu's 800 ms guard against double clicks (in real time). */
	private static void tap(View button) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at (5,5) make a tap, not a drag, so the button opens the menu
		// instead of moving.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Thread.sleep(850);
		idle(0);
	}

	@Test
	public void floatMenuItemsOpenTheirScreens() throws Exception {
		logIn("player23", "secret23");
		ElneraSDK.viewFloatMenu(game, 0, callback);
		idle(0);
		ImageButton button = FloatWindows.menubtn;
		assertTrue(button.isAttachedToWindow());
		// Checks that the button's image was loaded as a bitmap.
		assertTrue(button.getBackground() instanceof BitmapDrawable);
		tap(button);
		ImageButton close = FloatWindows.closehide;
		assertTrue(close.isAttachedToWindow());
		// Closing the opened menu detaches its items and starts no screen.
		close.performClick();
		idle(0);
		assertFalse(close.isAttachedToWindow());
		assertNull(shadowOf(game).getNextStartedActivity());

		// Indexed together with the button array below: gamenews and gamegift both open
		// GameCenterActivity, myself opens PersonalActivity and gamequestion opens
		// OnlineServiceActivity.
		String[] screens = { GameCenterActivity.class.getName(), GameCenterActivity.class.getName(),
				PersonalActivity.class.getName(), OnlineServiceActivity.class.getName() };
		for (int i = 0; i < screens.length; i++) {
			// An extra real-time wait before each tap, on top of the one at the end of tap.
			Thread.sleep(850);
			tap(button);
			ImageButton item = new ImageButton[] { FloatWindows.gamenews, FloatWindows.gamegift, FloatWindows.myself,
					FloatWindows.gamequestion }[i];
			item.performClick();
			idle(0);
			// Choosing an item closes the menu again, so the next pass has to tap the button to
			// reopen it.
			assertFalse(item.isAttachedToWindow());
			assertEquals(screens[i], shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		}
		// Removes the floating button itself, which the item clicks left attached.
		ElneraSDK.closeFloatMenu();
		idle(0);
		assertFalse(button.isAttachedToWindow());
	}

	@Test
	public void userCentreBindsPhoneAndEmailChangesThePasswordAndLogsOut() throws Exception {
		logIn("player24", "secret24");
		PersonalActivity.startMe(game, callback);
		PersonalActivity centre = started(game, PersonalActivity.class);
		assertEquals("player24", ((TextView) view(centre, R.id.account)).getText().toString());
		// Before any binding, the centre shows the unbound label for the phone.
		assertEquals("未绑定", ((TextView) view(centre, R.id.bindphonetext)).getText().toString());

		click(centre, R.id.bindPhoneNum);
		BindPhoneActivity phone = started(centre, BindPhoneActivity.class);
		type(phone, R.id.bindnum, "13600136000");
		click(phone, R.id.phone_yzm_button);
		waitFor(() -> "发送成功".equals(toast()));
		type(phone, R.id.phone_yzm_text, PLATFORM.code("13600136000"));
		click(phone, R.id.bindPhone_submit);
		// The binding is only read back once the page has finished, after the server's answer has
		// arrived.
		waitFor(() -> phone.isFinishing());
		assertEquals("13600136000", PLATFORM.accounts.get("player24").phone);

		click(centre, R.id.bindEmail);
		BindEmailActivity email = started(centre, BindEmailActivity.class);
		type(email, R.id.bindemail, "p24@example.com");
		click(email, R.id.bindEmail_submit);
		waitFor(() -> email.isFinishing());
		assertEquals("p24@example.com", PLATFORM.accounts.get("player24").email);
		// The new email is stored both on the server and in the SDK's static Users.
		assertEquals("p24@example.com", Users.getEmail());

		click(centre, R.id.modifyPassword);
		ModifyPwdActivity modify = started(centre, ModifyPwdActivity.class);
		type(modify, R.id.oldPwd, "secret24");
		type(modify, R.id.newPwd, "newpass24");
		click(modify, R.id.modify_pwd_submit);
		waitFor(() -> modify.isFinishing());
		assertEquals("修改成功", toast());
		// Cleared so that the wait below can only be met by this second login, made after the
		// password change.
		callback.said.clear();
		ElneraSDK.login(game, false, callback);
		waitFor(() -> callback.said.contains("loginFinish true"));

		click(centre, R.id.logOut);
		assertTrue(callback.said.contains("loginOutFinish"));
		// Logging out empties the stored login token and closes the centre.
		assertEquals("", Users.getLogin_tocken());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void aPasswordChangeNeedsBothPasswordsAndTheRightOldOne() throws Exception {
		logIn("player25", "secret25");
		ModifyPwdActivity.startMe(game, callback);
		ModifyPwdActivity modify = started(game, ModifyPwdActivity.class);
		// The checks run in order: empty old password, then empty new one, then the new one's
		// format (here 3 characters, under the 6-character minimum), and only then the server.
		// Each click shows the first failing message.
		click(modify, R.id.modify_pwd_submit);
		assertEquals("请输入旧密码", toast());
		type(modify, R.id.oldPwd, "wrong25");
		click(modify, R.id.modify_pwd_submit);
		assertEquals("请输入新密码", toast());
		type(modify, R.id.newPwd, "new");
		click(modify, R.id.modify_pwd_submit);
		assertEquals("密码由6-32位字母,数字,下划线组成", toast());
		type(modify, R.id.newPwd, "newpass25");
		click(modify, R.id.modify_pwd_submit);
		waitFor(() -> "旧密码错误".equals(toast()));
		assertFalse(modify.isFinishing());
		// The server kept the SHA-1 digest of the old password, so the refused change left the
		// account as it was.
		assertEquals(PlatformServer.digest("SHA-1", "secret25"), PLATFORM.accounts.get("player25").sha1);
		click(modify, R.id.mopw_online);
		WebView service = (WebView) view(started(game, OnlineServiceActivity.class), R.id.onlineservicewebview);
		waitFor(() -> "http://g.elnera.com/game/talralia/question".equals(shadowOf(service).getLastLoadedUrl()));
	}

	@Test
	public void webScreensLoadTheConfiguredPages() throws Exception {
		String base = "http://g.elnera.com/game/talralia/";
		OnlineServiceActivity.startMe(game, 1, callback);
		WebView service = (WebView) view(started(game, OnlineServiceActivity.class), R.id.onlineservicewebview);
		waitFor(() -> (base + "question").equals(shadowOf(service).getLastLoadedUrl()));

		GameCenterActivity.startMe(game, null, 0, callback);
		GameCenterActivity centre = started(game, GameCenterActivity.class);
		WebView news = (WebView) view(centre, R.id.gamewebview);
		waitFor(() -> (base + "news").equals(shadowOf(news).getLastLoadedUrl()));
		click(centre, R.id.bbs);
		// The gift page is loaded with a time query, so only its prefix is checked.
		assertTrue(shadowOf(news).getLastLoadedUrl().startsWith(base + "gift?time="));
		click(centre, R.id.online);
		started(centre, OnlineServiceActivity.class);

		ElneraSDK.openUrl(game, base + "news", callback);
		WebViewActivity page = started(game, WebViewActivity.class);
		assertEquals(base + "news", shadowOf((WebView) view(page, R.id.webview)).getLastLoadedUrl());
		click(page, R.id.back_model);
		// The back button on the page opened by openUrl reports webviewFinish and nothing else.
		assertEquals("[webviewFinish]", callback.said.toString());
	}

	/** The dialog of the version check, once it shows. */
	private static AlertDialog updateDialog() throws Exception {
		return waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Progress dialogs (CusProcessDialog) are skipped, so only the version check's own
			// dialog is returned, and only while it is showing.
			return d != null && d.isShowing() && !(d instanceof CusProcessDialog) ? d : null;
		});
	}

	@Test
	public void updateFromTheAppsSetupDownloadsTheNewVersion() throws Exception {
		// The app sets up only initPayInfo (no app key), then asks with its own version.
		ElneraSDK.appKey = null;
		ElneraSDK.initPayInfo("86", "", "0");
		ElneraSDK.updateVersion(game, "", callback);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = waitFor(() -> shadowOf(game).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("talralia2.apk", apk.getName());
		// The downloaded file lands under the name talralia2.apk with 20 × 1024 = 20480 bytes, and
		// the install intent opens it as an Android package.
		assertEquals(20 * 1024, apk.length());
		// The download has ended: its progress is read no more.
		Thread.sleep(2500);
		// Checks that update's handler has no message 1 pending.
		assertFalse(update.handler.hasMessages(1));

		// The site moves the download to an address whose last part has no dot.
		String before = WEB.download;
		WEB.download = "http://g.elnera.com/download/talralia";
		try {
			ElneraSDK.updateVersion(game, "", callback);
			updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			install = waitFor(() -> shadowOf(game).getNextStartedActivity());
			// The file name does not come from the download address: the address "…/talralia",
			// which has no dot, still gives talralia2.apk.
			assertEquals("talralia2.apk", new File(install.getData().getPath()).getName());
		} finally {
			WEB.download = before;
		}
	}

	@Test
	public void anUpdateIsForcedBelowTheLowestVersionAndOptionalAbove() throws Exception {
		// Version "0" gets a dialog with the negative button hidden, so the update can't be
		// declined.
		ElneraSDK.updateVersion(game, "0", callback);
		AlertDialog forced = updateDialog();
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		forced.dismiss();

		ElneraSDK.updateVersion(game, "1", callback);
		// Version "1" gets a dialog that can be declined; declining reports versionReqFinish.
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals("[versionReqFinish]", callback.said.toString());
		ElneraSDK.updateVersion(game, "2", callback);
		// Version "2" adds a second callback message while no dialog is showing.
		waitFor(() -> callback.said.size() == 2);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exitAsksAndTheAnimationFinishesOnce() throws Exception {
		ElneraSDK.exitGame(game, callback);
		// The negative button cancels the exit and the positive one confirms it; each reports its
		// own callback message, in that order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ElneraSDK.exitGame(game, callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("[exitGameCancel, exitGameFinish]", callback.said.toString());

		ElneraSDK.playAnimation(game, callback);
		Intent intent = shadowOf(game).getNextStartedActivity();
		// Focus is gained, lost and gained again, and the three seconds of idling then finish the
		// splash with exactly one animationFinish.
		LoginAnimation animation = Robolectric.buildActivity(LoginAnimation.class, intent).setup().windowFocusChanged(true)
				.windowFocusChanged(false).windowFocusChanged(true).get();
		idle(3000);
		assertTrue(animation.isFinishing());
		assertEquals(1, callback.said.stream().filter("animationFinish"::equals).count());

		// The screen turns during the splash: the new screen finishes, once.
		callback.said.clear();
		ElneraSDK.playAnimation(game, callback);
		ActivityController<LoginAnimation> turning = Robolectric.buildActivity(LoginAnimation.class,
				shadowOf(game).getNextStartedActivity()).setup().windowFocusChanged(true);
		idle(1000);
		Configuration turned = new Configuration(turning.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change recreates the activity and gives it focus again. The check
		// below expects the recreated screen to finish and the callback to hear animationFinish
		// only once.
		turning.configurationChange(turned).visible().windowFocusChanged(true);
		idle(3000);
		assertTrue(turning.get().isFinishing());
		assertEquals("[animationFinish]", callback.said.toString());
	}

	@Test
	public void adEventsAndRoleLoginsReachTheirServers() throws Exception {
		ElneraSDK.initformInfo(PlatformServer.GAME_ID, "ad026", "talralia", PlatformServer.APP_KEY, "0");
		ElneraSDK.login(game, true, callback);
		started(game, LoginDialogDefault.class);
		ElneraSDK.adverManager(game, "start");
		// The "start" event reaches the platform under the ad code set just above, with EVENT_TYPE
		// "0".
		waitFor(() -> PLATFORM.adverts.stream().anyMatch(a -> "ad026".equals(a.get("AD_CODE")) && "0".equals(a.get("EVENT_TYPE"))));

		elneraSDKUtil.elneRa_getlanuchTime();
		elneraSDKUtil.elneRa_getLoginTime();
		elneraSDKUtil.elneRa_getEnterGameTime(game, PlatformServer.GAME_ID, "hero 26", "ch9", "s3", PlatformServer.APP_KEY);
		// The role name contains a space and is matched exactly, so it has to reach the stats
		// server unaltered.
		Map<String, String> report = waitFor(() -> WEB.stats.stream().filter(r -> "hero 26".equals(r.get("role_name"))).findFirst().orElse(null));
		assertEquals("s3", report.get("server_id"));
		// elneRa_getLoginTime is called before the enter-game report, and the report's login_time
		// must not be "0".
		assertFalse("0".equals(report.get("login_time")));
	}
}
