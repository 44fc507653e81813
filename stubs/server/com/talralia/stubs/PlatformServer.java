/*
 * STAND-IN for the SDK's platform server (platform.api.elnera.com), which can't be had here. It
 * answers the SDK's signed GETs (/<call>/1.0/<query>/<gameid>/<public_key>/<ts>/<remark>/<sign>):
 * the handshake hands out a key pair to a known game, every other call must carry a SHA-1 sign made
 * with those keys (else 417), but the version check (phoneupdate), which the app makes without the
 * game's key. Accounts, SMS codes, activation codes and tokens live in memory;
 * replies carry the statuses the SDK reads, and the bodies it decrypts are AES under the first 16
 * characters of the key. No SMS leaves this machine: a sent code is readable by the tests (code).
 * While down is set, the server is out of reach: it drops each connection unanswered.
 */
package com.talralia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PlatformServer implements HttpHandler {

	public static final PlatformServer INSTANCE = new PlatformServer();

	/** The game this app is, as the platform knows it: its id and its secret app key. */
	public static final String GAME_ID = "86";
	public static final String APP_KEY = "tal86ralia0app0key0secret";

	/** One call: its answer to a request whose sign is good. */
	public interface Call {
		Reply answer(Request request) throws Exception;
	}

	/** An answer: the HTTP status and the body. */
	public static final class Reply {
		public final int status;
		public final String body;

		public Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	/** A signed request: its query fields and the key it was signed with. */
	public static final class Request {
		public final Map<String, String> query;
		public final String secret;
		public final String remark;

		Request(Map<String, String> query, String secret, String remark) {
			this.query = query;
			this.secret = secret;
			this.remark = remark;
		}

		public String get(String name) {
			String v = query.get(name);
			return v == null ? "" : v;
		}

		/** The account the field "name" names, or null. */
		public Account account() {
			return INSTANCE.accounts.get(get("name"));
		}

		/** 200 with the JSON encrypted under this request's key. */
		public Reply encrypted(JSONObject json) throws Exception {
			return new Reply(200, aes(json.toString(), secret.substring(0, 16)));
		}
	}

	/** An account: its password as the MD5 and SHA-1 the SDK sends, and what is bound to it. */
	public static final class Account {
		public final String id;
		public final String name;
		public String md5;
		public String sha1;
		public String phone = "";
		public String email = "";
		public String token = "";
		/** The code that activates it; null once it is active. */
		public String activateCode;
		/** Set by a verified reset code, taken by phonenewpassword. */
		public String passValidateCode;

		Account(String id, String name, String md5, String sha1) {
			this.id = id;
			this.name = name;
			this.md5 = md5;
			this.sha1 = sha1;
		}
	}

	private final Map<String, String> games = new HashMap<String, String>();
	/** public_key to secret_key, as the handshakes handed them out. */
	private final Map<String, String> keys = new HashMap<String, String>();
	/** Calls signed with the game's app key (public key "0") rather than handshake keys. */
	private final Map<String, Call> appKeyCalls = new HashMap<String, Call>();
	private final Map<String, Call> calls = new HashMap<String, Call>();
	/** Calls answered with no sign check: the version check, which the app makes without the game's key. */
	private final Map<String, Call> openCalls = new HashMap<String, Call>();
	public final Map<String, Account> accounts = new HashMap<String, Account>();
	/** The ad events reported (phoneAdvert): each one's query fields. */
	public final List<Map<String, String>> adverts = new CopyOnWriteArrayList<Map<String, String>>();
	/** Phone number to the last code sent to it. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 50001;
	/** While true, every connection is closed unanswered, as when the network to the server fails. */
	public volatile boolean down;

	private PlatformServer() {
		games.put(GAME_ID, APP_KEY);
		appKeyCalls.put("Handshake", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				String pk = hex(8);
				String sk = hex(16);
				keys.put(pk, sk);
				return r.encrypted(new JSONObject().put("public_key", pk).put("secret_key", sk));
			}
		});
		PlatformCalls.register(this);
		// the user centre and the version check
		CentreCalls.register(this);
	}

	public void call(String name, Call call) {
		calls.put(name, call);
	}

	/** A call that carries a sign but is answered without checking it. */
	public void openCall(String name, Call call) {
		openCalls.put(name, call);
	}

	/** A call signed with the game's app key (public key "0"), as the handshake is. */
	public void appKeyCall(String name, Call call) {
		appKeyCalls.put(name, call);
	}

	/** Registers an account with a password, as phoneregist does. */
	public Account addAccount(String name, String password) {
		return newAccount(name, digest("MD5", password), digest("SHA-1", password));
	}

	synchronized Account newAccount(String name, String md5, String sha1) {
		Account a = new Account(String.valueOf(nextId++), name, md5, sha1);
		accounts.put(name, a);
		return a;
	}

	/** Takes the account's activation away; the returned code, handed to its owner, activates it again. */
	public synchronized String requireActivation(String name) {
		accounts.get(name).activateCode = digits(8);
		return accounts.get(name).activateCode;
	}

	/** Sends a new code to the phone (here: keeps it) and returns it. */
	public synchronized String sendCode(String phone) {
		codes.put(phone, digits(6));
		return codes.get(phone);
	}

	/** The last code sent to the phone, or null. */
	public synchronized String code(String phone) {
		return codes.get(phone);
	}

	/** True when the phone's last code is the given one; a code is good once. */
	public synchronized boolean takeCode(String phone, String code) {
		if (code.length() == 0 || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	public synchronized String newToken(Account a) {
		a.token = hex(16);
		return a.token;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (down) {
			exchange.close();
			return;
		}
		Reply reply;
		try {
			reply = answer(exchange.getRequestURI().getRawPath().split("/"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		StandInServer.send(exchange, reply.status, "text/plain; charset=UTF-8", reply.body.getBytes("UTF-8"));
	}

	private Reply answer(String[] raw) throws Exception {
		// "", call, version, query, gameid, public key, time, remark, sign
		if (raw.length != 9) {
			return message(404, "no such call");
		}
		// Split before decoding, so an encoded "/" or "&" stays inside its value.
		String[] p = new String[raw.length];
		for (int i = 0; i < raw.length; i++) {
			p[i] = decode(raw[i]);
		}
		Call call = openCalls.get(p[1]);
		if (call != null) {
			synchronized (this) {
				return call.answer(new Request(query(raw[3]), null, p[7]));
			}
		}
		call = appKeyCalls.get(p[1]);
		String secret;
		synchronized (this) {
			secret = call != null ? ("0".equals(p[5]) ? games.get(p[4]) : null) : keys.get(p[5]);
		}
		if (call == null) {
			call = calls.get(p[1]);
			if (call == null) {
				return message(404, "no such call");
			}
		}
		if (secret == null || !digest("SHA-1", p[2] + p[3] + p[4] + p[5] + p[6] + p[7] + secret).equals(p[8])) {
			return message(417, "SDK密钥无效");
		}
		synchronized (this) {
			return call.answer(new Request(query(raw[3]), secret, p[7]));
		}
	}

	private static Map<String, String> query(String q) throws Exception {
		Map<String, String> query = new LinkedHashMap<String, String>();
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return query;
	}

	/** A part of a path decoded; a "+" there is itself, not a space. */
	private static String decode(String s) throws Exception {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}

	/** A plain JSON body with "msg", as the SDK reads errors. */
	public static Reply message(int status, String msg) throws Exception {
		return new Reply(status, new JSONObject().put("msg", msg).toString());
	}

	static String aes(String text, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes("UTF-8")));
	}

	/** Lower-case hex digest of the UTF-8 text. */
	public static String digest(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
