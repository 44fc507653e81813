package com.talralia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talralia.app.constant.HttpConstant;
import com.talralia.app.httptask.IAuthen;
import com.talralia.stubs.AppServer;
import com.talralia.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The app's transport against the stand-in server: the reply, no network, an unknown action, the crc. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void anActionComesBackAsTheServersJson() throws Exception {
		AppServer.INSTANCE.addUser("transport_user", "secret");
		JSONObject reply = new JSONObject(HttpUtils.getActionResult(activity, "user/login",
				"{'username':'transport_user','password':'secret'}"));
		assertEquals("1", reply.getString("error"));
		assertEquals("transport_user", reply.getJSONObject("map").getString("role_name"));
	}

	@Test
	public void requestsAtOnceEachGetTheirOwnReply() throws Exception {
		AppServer.INSTANCE.addUser("parallel_user", "secret");
		// Eight threads run eight tasks of 50 calls each, so 400 requests overlap. A login reply
		// must start with "{" and the unknown action must give "404", so any reply handed to the
		// wrong caller is counted.
		ExecutorService threads = Executors.newFixedThreadPool(8);
		List<Future<Integer>> wrong = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			wrong.add(threads.submit(() -> wrongReplies("user/login", "{'username':'parallel_user','password':'secret'}", "{")));
			wrong.add(threads.submit(() -> wrongReplies("no/such/action", "{}", "404")));
		}
		int wrongReplies = 0;
		for (Future<Integer> replies : wrong) {
			// Waits at most 60 seconds per task; a timeout or an exception thrown inside a task
			// fails the test through get.
			wrongReplies += replies.get(60, TimeUnit.SECONDS);
		}
		assertEquals(0, wrongReplies);
		threads.shutdown();
	}

	private int wrongReplies(String action, String info, String replyStart) {
		int wrong = 0;
		for (int i = 0; i < 50; i++) {
			// A null result would throw here, and the exception surfaces through Future.get in the
			// test.
			if (!HttpUtils.getActionResult(activity, action, info).startsWith(replyStart)) {
				wrong++;
			}
		}
		return wrong;
	}

	@Test
	public void noNetworkGives555AndTellsTheUser() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are set to null so the call sees no connection at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("555", HttpUtils.getActionResult(activity, "user/login", "{}"));
		// Runs the main looper's pending work so a toast queued there is recorded before it is
		// read.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("网络连接异常...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnknownActionComesBackAsItsHttpStatus() {
		assertEquals("404", HttpUtils.getActionResult(activity, "no/such/action", "{}"));
	}

	@Test
	public void theCrcCoversThePostedText() throws Exception {
		// Built once, because the auth is computed over this exact text; the posted info has to
		// match it character for character.
		String signed = "{\"username\":\"a\",\"password\":\"b\"}";
		String auth = IAuthen.getAuthParams(activity, signed);
		JSONObject reply = new JSONObject(HttpUtils.doPost(new String[] { "auth", "info" },
				new String[] { auth, "{\"username\":\"a\",\"password\":\"c\"}" }, HttpConstant.HTTP_BASIC_LINK_DO + "user/login"));
		// The same auth with a different password in the posted info makes the server answer
		// status 402.
		assertEquals("402", reply.getString("status"));
		reply = new JSONObject(HttpUtils.doPost(new String[] { "auth", "info" }, new String[] { auth, signed },
				HttpConstant.HTTP_BASIC_LINK_DO + "user/login"));
		// With the signed text the check passes and the request reaches the login itself, which
		// answers with a msg rather than a status.
		assertEquals("用户名或密码错误", reply.getString("msg"));
	}
}
