/*
 * STAND-IN, part of PlatformServer: the platform's calls from the SDK's user centre (change the
 * password, bind an e-mail address), answered from the server's accounts, and its version check
 * (phoneupdate), answered from the releases it knows: the app's next version, on g.elnera.com.
 */
package com.talralia.stubs;

import com.talralia.stubs.PlatformServer.Account;
import com.talralia.stubs.PlatformServer.Call;
import com.talralia.stubs.PlatformServer.Reply;
import com.talralia.stubs.PlatformServer.Request;

import org.json.JSONObject;

final class CentreCalls {

	/** The app's package, its latest version code and the lowest one still let run. */
	static final String PACKAGE = "com.talralia.app.activity";
	static final int LATEST = 2;
	static final int MINIMUM = 1;

	private CentreCalls() {
	}

	/** The account the request names, when its token is the account's; else null. */
	private static Account signedIn(Request r) {
		Account a = r.account();
		return a == null || a.token.length() == 0 || !a.token.equals(r.get("token")) ? null : a;
	}

	static void register(PlatformServer s) {
		s.call("phonerevisepass", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				Account a = signedIn(r);
				if (a == null) {
					return PlatformServer.message(417, "登录已失效");
				}
				if (!a.md5.equals(r.get("oldmd5")) || !a.sha1.equals(r.get("oldsha1"))) {
					return PlatformServer.message(416, "旧密码错误");
				}
				a.md5 = r.get("newmd5");
				a.sha1 = r.get("newsha1");
				return PlatformServer.message(200, "修改成功");
			}
		});
		s.call("phonebindingemail", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				Account a = signedIn(r);
				if (a == null) {
					return PlatformServer.message(417, "登录已失效");
				}
				if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return PlatformServer.message(400, "邮箱格式不正确");
				}
				a.email = r.get("email");
				return PlatformServer.message(200, "绑定成功");
			}
		});
		s.openCall("phoneupdate", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				int have;
				try {
					have = Integer.parseInt(r.get("appver"));
				} catch (NumberFormatException e) {
					have = 0;
				}
				if (!PACKAGE.equals(r.get("packagename")) || have >= LATEST) {
					return new Reply(200, new JSONObject().put("status", "0").toString());
				}
				return new Reply(200, new JSONObject().put("status", have < MINIMUM ? "2" : "1").put("url", ElneraWeb.INSTANCE.download)
						.put("size", String.format("%.2f", ElneraWeb.APK.length / 1048576f))
						.put("version", String.valueOf(LATEST)).put("content_type", "apk").put("msg", "").toString());
			}
		});
	}
}
