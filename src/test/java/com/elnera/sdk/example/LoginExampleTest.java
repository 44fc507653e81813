package com.elnera.sdk.example;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.LoginPages;
import com.talralia.app.activity.R;
import com.talralia.stubs.PlatformServer;
import com.talralia.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part in the SDK's login, under Robolectric against the platform stand-in:
 * initformInfo, then login with a callback. The person at the login page taps 游客登录 (guest).
 * Run it with: mvn -B test -Dtest=LoginExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExampleTest implements ElneraSDKInterface {

	/**
	 * Null until loginFinish runs. Boxed, so a login that hasn't answered yet is told apart from a
	 * false result.
	 */
	private Boolean loggedIn;

	@Test
	public void gameLogsInAGuest() throws Exception {
		StandInServer.ensureStarted();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		// The game: its id, ad channel, mark and app key at the platform, then login.
		ElneraSDK.initformInfo(PlatformServer.GAME_ID, "", "talralia", PlatformServer.APP_KEY, "0");
		// This test is the callback receiver; of its callbacks only loginFinish records anything.
		ElneraSDK.login(game, false, this);

		// The person: the login page opens (after the handshake); tap the guest button.
		LoginDialogDefault page = LoginPages.started(game, LoginDialogDefault.class);
		LoginPages.click(page, R.id.defaultVisitor);

		// loginFinish can come after the click has returned, so the result is polled rather than
		// read once.
		assertTrue(LoginPages.waitFor(() -> loggedIn));
	}

	@Override
	public void loginFinish(Boolean result, String passId, String name, String token) {
		System.out.println("loginFinish: result=" + result + " id=" + passId + " name=" + name + " token=" + token);
		loggedIn = result;
	}

	/**
	 * These callbacks are required by ElneraSDKInterface; the guest login needs nothing from them.
	 */
	@Override
	public void payFinish() {
	}

	@Override
	public void versionReqFinish() {
	}

	@Override
	public void animationFinish() {
	}

	@Override
	public void webviewFinish() {
	}

	@Override
	public void exitGameCancel() {
	}

	@Override
	public void exitGameFinish() {
	}

	@Override
	public void loginOutFinish() {
	}

	@Override
	public void backToGame() {
	}
}
