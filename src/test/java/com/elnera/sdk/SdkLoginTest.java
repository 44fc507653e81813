package com.elnera.sdk;

import static com.elnera.sdk.LoginPages.click;
import static com.elnera.sdk.LoginPages.started;
import static com.elnera.sdk.LoginPages.startedController;
import static com.elnera.sdk.LoginPages.type;
import static com.elnera.sdk.LoginPages.view;
import static com.elnera.sdk.LoginPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.weibo.WBAuthActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.talralia.app.activity.R;
import com.talralia.stubs.PlatformServer;
import com.talralia.stubs.StandInServer;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's login jobs, a game calling ElneraSDK and a person on its pages, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {

	private static final PlatformServer PLATFORM = PlatformServer.INSTANCE;

	private Activity game;
	private Game callback;
	private ActivityController<LoginDialogDefault> dialog;

	/** The game's callback: what loginFinish last said. */
	static class Game implements ElneraSDKInterface {
		Boolean result;
		String id;
		String name;
		boolean loggedOut;
		Thread thread;

		public void loginFinish(Boolean result, String passId, String name, String token) {
			this.thread = Thread.currentThread();
			this.result = result;
			this.id = passId;
			this.name = name;
		}

		public void loginOutFinish() {
			loggedOut = true;
		}

		public void payFinish() {
		}

		public void versionReqFinish() {
		}

		public void animationFinish() {
		}

		public void webviewFinish() {
		}

		public void exitGameCancel() {
		}

		public void exitGameFinish() {
		}

		public void backToGame() {
		}
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		ElneraSDK.initformInfo(PlatformServer.GAME_ID, "ad001", "talralia", PlatformServer.APP_KEY, "0");
		callback = new Game();
	}

	/** The game calls login; the page opens (after the handshake, or when it can't log in by itself). */
	private LoginDialogDefault openPage(boolean ignoreAutoLogin) throws Exception {
		callback = new Game();
		ElneraSDK.login(game, ignoreAutoLogin, callback);
		dialog = startedController(game, LoginDialogDefault.class);
		return dialog.get();
	}

	/** The login page ends as Android ends it, once finished or taken back by the system: its pages are detached. */
	private void closePage() {
		dialog.pause().stop().destroy();
	}

	private void logIn(Activity page, String name, String password) throws Exception {
		type(page, R.id.defaultAccount, name);
		type(page, R.id.defaultPassword, password);
		click(page, R.id.defaultLogin);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The keys that the handshake gave go stale: the server answers 417. */
	private void staleKeys() {
		game.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE).edit().putString("secretKey", "0123456789abcdef00").commit();
	}

	/** Lets the request thread take the server's answer, then runs what it posted. */
	private static void settle() throws InterruptedException {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accountLoginIsRememberedAndLogsInByItselfNextTime() throws Exception {
		PLATFORM.addAccount("player01", "secret01");
		LoginDialogDefault page = openPage(false);
		logIn(page, "player01", "secret01");
		assertTrue(waitFor(() -> callback.result));
		assertEquals("player01", callback.name);
		assertEquals(PLATFORM.accounts.get("player01").id, callback.id);
		assertTrue(page.isFinishing());

		page = openPage(true);
		assertEquals("player01", ((TextView) view(page, R.id.defaultAccount)).getText().toString());
		assertEquals("secret01", ((TextView) view(page, R.id.defaultPassword)).getText().toString());
		click(page, R.id.defaultForget);
		click(page, R.id.accountTab);
		ListView accounts = (ListView) view(page, R.id.accountListview);
		assertEquals("player01", ((Map<?, ?>) accounts.getAdapter().getItem(0)).get("account"));

		callback = new Game();
		ElneraSDK.login(game, false, callback);
		assertTrue(waitFor(() -> callback.result));
		assertNull(shadowOf(game).getNextStartedActivity());

		ElneraSDK.loginOut(game, callback);
		assertTrue(callback.loggedOut);
		assertEquals("", Users.getLogin_tocken());
		openPage(false);
	}

	@Test
	public void anEmptyOrWrongPasswordDoesNotLogIn() throws Exception {
		PLATFORM.addAccount("player02", "secret02");
		LoginDialogDefault page = openPage(false);
		logIn(page, "player02", "");
		assertEquals("请输入密码", toast());
		logIn(page, "player02", "wrong02");
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertNull(callback.result);

		click(page, R.id.zqbTab);
		type(page, R.id.zqbAccount, "player02");
		type(page, R.id.zqbPassword, "secret02");
		click(page, R.id.zqbLogin);
		assertTrue(waitFor(() -> callback.result));
	}

	@Test
	public void anAccountNotActivatedIsActivatedByItsCode() throws Exception {
		PLATFORM.addAccount("player03", "secret03");
		String code = PLATFORM.requireActivation("player03");
		LoginDialogDefault page = openPage(false);
		logIn(page, "player03", "secret03");
		type(page, R.id.activateCode, "00000000");
		click(page, R.id.activateOK);
		waitFor(() -> "激活码错误，请核实后重试".equals(toast()));
		// Any other answer, here stale keys (417), shows the server's message.
		SharedPreferences keys = game.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE);
		String secret = keys.getString("secretKey", "");
		staleKeys();
		click(page, R.id.activateOK);
		waitFor(() -> "SDK密钥无效".equals(toast()));
		keys.edit().putString("secretKey", secret).commit();
		type(page, R.id.activateCode, code);
		click(page, R.id.activateOK);
		assertTrue(waitFor(() -> callback.result));

		callback = new Game();
		ElneraSDK.login(game, false, callback);
		assertTrue(waitFor(() -> callback.result));
	}

	@Test
	public void staleKeysAre417AndForgotten() throws Exception {
		PLATFORM.addAccount("player04", "secret04");
		LoginDialogDefault page = openPage(false);
		game.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE).edit().putString("secretKey", "0123456789abcdef00").commit();
		logIn(page, "player04", "secret04");
		waitFor(() -> "SDK密钥无效，请退出重新登陆".equals(toast()));
		assertFalse(new AccessTokenKeeper(game).getInitState());
		assertNull(callback.result);
	}

	@Test
	public void registerByPhoneThenLogIn() throws Exception {
		LoginDialogDefault page = openPage(false);
		click(page, R.id.defaultRegiest);
		type(page, R.id.phoneNumber, "13800138000");
		click(page, R.id.phoneGetCode);
		waitFor(() -> "验证码已发送至手机".equals(toast()));
		assertTrue(((TextView) view(page, R.id.phoneGetCode)).getText().toString().endsWith("秒"));
		type(page, R.id.phoneVerify, PLATFORM.code("13800138000"));
		type(page, R.id.phonePassword, "phone_pw1");
		click(page, R.id.phoneOK);
		assertTrue(waitFor(() -> callback.result));
		assertEquals("13800138000", callback.name);
	}

	@Test
	public void registerByAccountNameThenBindAPhone() throws Exception {
		LoginDialogDefault page = openPage(false);
		click(page, R.id.defaultRegiest);
		click(page, R.id.userTab);
		String name = ((TextView) view(page, R.id.userAccount)).getText().toString();
		type(page, R.id.userPassword, "user_pw1");
		click(page, R.id.userOK);
		type(page, R.id.bindPhone, "13900139000");
		click(page, R.id.bindGetCode);
		type(page, R.id.bindVerify, waitFor(() -> PLATFORM.code("13900139000")));
		click(page, R.id.bindOK);
		assertTrue(waitFor(() -> callback.result));
		assertEquals(name, callback.name);
		assertEquals("13900139000", PLATFORM.accounts.get(name).phone);
	}

	@Test
	public void forgottenPasswordIsResetByTheLatestCodeToThePhone() throws Exception {
		PLATFORM.addAccount("player05", "oldpass5").phone = "13700137000";
		LoginDialogDefault page = openPage(false);
		type(page, R.id.defaultAccount, "player05");
		// Twice, going back from the new-password page: the latest request's code is the one that counts.
		for (int i = 0; i < 2; i++) {
			click(page, R.id.defaultForget);
			type(page, R.id.forgetPhone, "13700137000");
			click(page, R.id.forgetGetCode);
			type(page, R.id.forgetVerify, waitFor(() -> PLATFORM.code("13700137000")));
			click(page, R.id.forgetOK);
			view(page, R.id.verifyPwd);
			if (i == 0) {
				click(page, R.id.verifyBack);
			}
		}
		type(page, R.id.verifyPwd, "newpass5");
		type(page, R.id.verifyRePwd, "newpass5");
		PlatformServer.Account account = PLATFORM.accounts.get("player05");
		String code = account.passValidateCode;
		account.passValidateCode = null;
		click(page, R.id.verifyOK);
		waitFor(() -> "验证已失效，请重新获取验证码".equals(toast()));
		assertFalse(game.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).contains("player05"));
		account.passValidateCode = code;
		click(page, R.id.verifyOK);
		logIn(page, "player05", "newpass5");
		assertTrue(waitFor(() -> callback.result));
	}

	@Test
	public void qqAndWeiboLogIn() throws Exception {
		LoginDialogDefault page = openPage(false);
		click(page, R.id.defaultQQLogin);
		waitFor(() -> "授权取消".equals(toast()));
		Tencent.signInAs("qqopen1", "qqtoken1", 7776000L);
		click(page, R.id.defaultQQLogin);
		assertTrue(waitFor(() -> callback.result));
		assertEquals("qqopen1", callback.name);
		assertSame(Looper.getMainLooper().getThread(), callback.thread);
		assertEquals("1", LoginDialogDefault.thirdType);
		Tencent.signInAs(null, null, 0);

		page = openPage(true);
		SsoHandler.signInAs("wbuid1", "wbtoken1", 3600L);
		click(page, R.id.defaultWBLogin);
		started(page, WBAuthActivity.class);
		assertTrue(waitFor(() -> callback.result));
		assertEquals("wbuid1", callback.name);
		SsoHandler.signInAs(null, null, 0);
	}

	@Test
	public void theAccountFileOnExternalStorage() {
		ElneraSDK.saveFile("player06", "secret06");
		TextView name = new TextView(game);
		TextView password = new TextView(game);
		ElneraSDK.readFile(name, password);
		assertEquals("player06", name.getText().toString());
		assertEquals("secret06", password.getText().toString());
		ElneraSDK.delFile();
		ElneraSDK.readFile(name = new TextView(game), password);
		assertEquals("", name.getText().toString());
	}

	/** Asks with the button while the network to the server fails: the page says so. */
	private void askWithTheNetworkDown(Activity page, int button) throws Exception {
		ShadowToast.reset();
		PLATFORM.down = true;
		try {
			click(page, button);
			waitFor(() -> "网络异常，请检查网络后重试".equals(toast()));
		} finally {
			PLATFORM.down = false;
		}
	}

	@Test
	public void aFailedCodeRequestOrAWrongBindCodeIsShown() throws Exception {
		PLATFORM.addAccount("player07", "secret07").phone = "13600136000";
		LoginDialogDefault page = openPage(false);
		click(page, R.id.defaultRegiest);
		type(page, R.id.phoneNumber, "13600136001");
		askWithTheNetworkDown(page, R.id.phoneGetCode);
		click(page, R.id.phoneBack);
		type(page, R.id.defaultAccount, "player07");
		click(page, R.id.defaultForget);
		type(page, R.id.forgetPhone, "13600136000");
		askWithTheNetworkDown(page, R.id.forgetGetCode);
		click(page, R.id.forgetBack);
		click(page, R.id.defaultRegiest);
		click(page, R.id.userTab);
		type(page, R.id.userPassword, "user_pw7");
		click(page, R.id.userOK);
		type(page, R.id.bindPhone, "13600136002");
		askWithTheNetworkDown(page, R.id.bindGetCode);
		type(page, R.id.bindVerify, "000000");
		click(page, R.id.bindOK);
		waitFor(() -> "验证码错误".equals(toast()));
		assertNull(callback.result);
	}

	/** A new login page on the account-name register tab, filled in: the name it offers. */
	private String fillAccountRegistration() throws Exception {
		LoginDialogDefault page = openPage(true);
		click(page, R.id.defaultRegiest);
		click(page, R.id.userTab);
		type(page, R.id.userPassword, "user_pw8");
		return ((TextView) view(page, R.id.userAccount)).getText().toString();
	}

	/** Clicks and closes the page before the server answers (it waits for the lock), then lets the answer come. */
	private void closeWhileAsking(int button, Callable<?> answered) throws Exception {
		synchronized (PLATFORM) {
			click(dialog.get(), button);
			closePage();
		}
		waitFor(answered);
		settle();
	}

	@Test
	public void closingThePageBeforeAnAnswerCrashesNothing() throws Exception {
		// On a phone, what a thread throws uncaught ends the app.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// A code asked on the forget and the phone register pages.
			PLATFORM.addAccount("player08", "secret08").phone = "13500135000";
			LoginDialogDefault page = openPage(true);
			type(page, R.id.defaultAccount, "player08");
			click(page, R.id.defaultForget);
			type(page, R.id.forgetPhone, "13500135000");
			closeWhileAsking(R.id.forgetGetCode, () -> PLATFORM.code("13500135000"));
			page = openPage(true);
			click(page, R.id.defaultRegiest);
			type(page, R.id.phoneNumber, "13500135001");
			closeWhileAsking(R.id.phoneGetCode, () -> PLATFORM.code("13500135001"));

			// Registering: by phone, by account name, a guest from the first and the account page.
			page = openPage(true);
			click(page, R.id.defaultRegiest);
			type(page, R.id.phoneNumber, "13500135003");
			click(page, R.id.phoneGetCode);
			type(page, R.id.phoneVerify, waitFor(() -> PLATFORM.code("13500135003")));
			type(page, R.id.phonePassword, "phone_pw8");
			closeWhileAsking(R.id.phoneOK, () -> PLATFORM.accounts.containsKey("13500135003"));
			String name = fillAccountRegistration();
			closeWhileAsking(R.id.userOK, () -> PLATFORM.accounts.containsKey(name));
			int accounts = PLATFORM.accounts.size();
			openPage(true);
			closeWhileAsking(R.id.defaultVisitor, () -> PLATFORM.accounts.size() > accounts);
			click(openPage(true), R.id.zqbTab);
			closeWhileAsking(R.id.zqbVisitor, () -> PLATFORM.accounts.size() > accounts + 1);

			// ... and closed in the wait before the new account's login.
			String later = fillAccountRegistration();
			click(dialog.get(), R.id.userOK);
			waitFor(() -> "登录中...".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
			closePage();
			waitFor(() -> PLATFORM.accounts.get(later).token.length() > 0);
			settle();

			// The bind page left by its cancel button while a code is asked.
			fillAccountRegistration();
			page = dialog.get();
			click(page, R.id.userOK);
			type(page, R.id.bindPhone, "13500135002");
			synchronized (PLATFORM) {
				click(page, R.id.bindGetCode);
				click(page, R.id.bindBack);
				assertTrue(page.isFinishing());
				closePage();
			}
			waitFor(() -> PLATFORM.code("13500135002"));
			settle();
			assertTrue(callback.result);
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private static long loginReports(String adCode) {
		return PLATFORM.adverts.stream().filter(a -> adCode.equals(a.get("AD_CODE")) && "1".equals(a.get("EVENT_TYPE"))).count();
	}

	/** As in a fresh start of the app, before any login button was pressed: the page's token keeper unset. */
	private static void freshStart(Class<?> page) throws Exception {
		Field atk = page.getDeclaredField("atk");
		atk.setAccessible(true);
		atk.set(null, null);
	}

	@Test
	public void aGuestLoginIsReportedOnceAndStaleKeysAreForgotten() throws Exception {
		ElneraSDK.initformInfo(PlatformServer.GAME_ID, "ad060", "talralia", PlatformServer.APP_KEY, "0");
		LoginDialogDefault page = openPage(false);
		click(page, R.id.defaultVisitor);
		assertTrue(waitFor(() -> callback.result));
		waitFor(() -> loginReports("ad060") > 0);
		settle();
		assertEquals(1, loginReports("ad060"));

		// The guest again after a fresh start, its keys gone stale: from the first page, then the account page.
		freshStart(LoginDialogDefaultFrament.class);
		page = openPage(true);
		staleKeys();
		click(page, R.id.defaultVisitor);
		waitFor(() -> "SDK密钥无效，请退出重新登陆".equals(toast()));
		assertFalse(new AccessTokenKeeper(game).getInitState());
		freshStart(LoginDialogZQBFrament.class);
		page = openPage(true);
		click(page, R.id.zqbTab);
		staleKeys();
		ShadowToast.reset();
		click(page, R.id.zqbVisitor);
		waitFor(() -> "SDK密钥无效，请退出重新登陆".equals(toast()));
		assertNull(callback.result);
	}
}
