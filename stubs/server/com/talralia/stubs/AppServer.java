/*
 * STAND-IN for the app's own server (HttpConstant.HTTP_BASIC_LINK, api.talralia.com), which can't be
 * had here. It keeps its state in memory and answers each action that the app posts
 * (/do/<action>, form fields "auth" and "info") in the shape its callers read, computed from the
 * request and that state. It checks each request's crc as IAuthen builds it. An action it does not
 * know is answered 404, as a server would.
 */
package com.talralia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.talralia.app.constant.ConstantMg;
import com.talralia.app.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer implements HttpHandler {

	public static final AppServer INSTANCE = new AppServer();

	/** One action: its answer is a JSON object, or an Integer for a bare HTTP status. */
	public interface Action {
		Object answer(Request request) throws JSONException;
	}

	/** What a request carries: the info JSON and the auth block's uid. */
	public static final class Request {
		public final JSONObject info;
		public final String uid;

		Request(JSONObject info, String uid) {
			this.info = info;
			this.uid = uid;
		}

		public String string(String key) {
			return info.optString(key, "");
		}

		/** The user named by the info's "username", or null. */
		public User user() {
			return INSTANCE.users.get(string("username"));
		}
	}

	/** A registered user and the game role that the server gives it. */
	public static final class User {
		public final int id;
		public final String username;
		public String password;
		public String nickname;
		public String grade = "1";
		public String roleRight = "0";
		public int silver = 1000;
		public int gold = 100;
		public int exp = 0;

		User(int id, String username, String password) {
			this.id = id;
			this.username = username;
			this.password = password;
			this.nickname = username;
		}
	}

	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private final Map<String, Action> actions = new ConcurrentHashMap<String, Action>();
	/** Plain files served by path (pictures, and the news pages). */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private int nextUserId = 10001;

	private AppServer() {
		action("user/regist", new Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return regist(request.string("username"), request.string("password"));
			}
		});
		action("user/login", new Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return login(request.string("username"), request.string("password"));
			}
		});
		// Each area registers its actions here, in its own class.
		NewsActions.register(this);
		BbsActions.register(this);
		WalletActions.register(this);
		LotteryActions.register(this);
	}

	public void action(String name, Action action) {
		actions.put(name, action);
	}

	public void file(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/** Registers a user, as user/regist does; for a test that needs one already there. */
	public synchronized User addUser(String username, String password) {
		User user = new User(nextUserId++, username, password);
		users.put(username, user);
		return user;
	}

	private synchronized JSONObject regist(String username, String password) throws JSONException {
		if (username.isEmpty() || password.isEmpty()) {
			return reply("0", "参数有空").put("status", "301");
		}
		if (users.containsKey(username)) {
			return reply("0", "账号已经存在").put("status", "505");
		}
		addUser(username, password);
		return reply("1", "注册成功").put("status", "200");
	}

	private JSONObject login(String username, String password) throws JSONException {
		User user = users.get(username);
		if (user == null || !user.password.equals(password)) {
			return reply("0", "用户名或密码错误");
		}
		JSONObject map = new JSONObject().put("response", "0").put("userRoleRight", user.roleRight)
				.put("role_id", String.valueOf(user.id)).put("role_name", user.nickname).put("role_lev", user.grade)
				.put("userSilverCoin", String.valueOf(user.silver)).put("userGoldCoin", String.valueOf(user.gold))
				.put("userExp", String.valueOf(user.exp));
		return reply("1", "登录成功").put("map", map);
	}

	/** The common shape of an answer: "error" ("1" is success) and "msg". */
	public static JSONObject reply(String error, String msg) throws JSONException {
		return new JSONObject().put("error", error).put("msg", msg);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] file = files.get(path);
		if (file != null) {
			StandInServer.send(exchange, 200, path.endsWith(".html") ? "text/html; charset=UTF-8" : "image/png", file);
			return;
		}
		Action action = path.startsWith("/do/") ? actions.get(path.substring(4)) : null;
		if (action == null) {
			StandInServer.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Object answer;
		try {
			answer = answer(action, StandInServer.fields(new String(StandInServer.body(exchange), "UTF-8")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (answer instanceof Integer) {
			StandInServer.send(exchange, (Integer) answer, "text/plain", new byte[0]);
		} else {
			StandInServer.send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
		}
	}

	private static Object answer(Action action, Map<String, String> form) throws JSONException {
		if (form.get("auth") == null || form.get("info") == null) {
			return reply("0", "参数有空").put("status", "301");
		}
		JSONObject auth;
		JSONObject info;
		try {
			auth = new JSONObject(form.get("auth"));
			info = new JSONObject(form.get("info"));
		} catch (JSONException e) {
			return reply("0", "参数错误").put("status", "302");
		}
		if (!signed(auth, form.get("info"))) {
			return reply("0", "参数签名错误").put("status", "402");
		}
		return action.answer(new Request(info, auth.getString("uid")));
	}

	/** The crc that IAuthen signs the posted info with, under the app's key. */
	static boolean signed(JSONObject auth, String info) throws JSONException {
		String uid = auth.getString("uid");
		String expected = Md5Util.md5(auth.getString("time_stamp") + auth.getString("imei") + uid
				+ Md5Util.md5(uid).substring(9, 20) + info + ConstantMg.APP_KEY);
		return ConstantMg.APP_KEY.equals(auth.getString("app_key").trim()) && expected.equals(auth.getString("crc"));
	}
}
