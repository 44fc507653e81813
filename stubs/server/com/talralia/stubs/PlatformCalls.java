/*
 * STAND-IN, part of PlatformServer: the platform's account calls that the SDK's login pages make
 * (login, register, SMS codes, password reset, activation, phone binding, QQ/Weibo login, ad events),
 * each answered from the request and the server's accounts.
 */
package com.talralia.stubs;

import com.talralia.stubs.PlatformServer.Account;
import com.talralia.stubs.PlatformServer.Call;
import com.talralia.stubs.PlatformServer.Reply;
import com.talralia.stubs.PlatformServer.Request;

import org.json.JSONObject;

final class PlatformCalls {

	private PlatformCalls() {
	}

	static void register(final PlatformServer s) {
		s.call("login", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				Account a = r.account();
				if (a == null || !a.md5.equals(r.get("MD5")) || !a.sha1.equals(r.get("SHA1"))) {
					return PlatformServer.message(400, "用户名或密码错误");
				}
				if (a.activateCode != null) {
					return PlatformServer.message(406, "账号未激活");
				}
				return r.encrypted(new JSONObject().put("id", a.id).put("name", a.name).put("phone", a.phone)
						.put("email", a.email).put("token", s.newToken(a)));
			}
		});
		s.call("phoneregist", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				String name = r.get("name");
				if (r.account() != null) {
					return PlatformServer.message(400, "账号已存在");
				}
				if ("1".equals(r.get("type")) && !s.takeCode(name, r.get("phonevalidate"))) {
					return PlatformServer.message(400, "验证码错误");
				}
				Account a = s.newAccount(name, r.get("MD5"), r.get("SHA1"));
				if ("1".equals(r.get("type"))) {
					a.phone = name;
				}
				return r.encrypted(new JSONObject().put("status", "200").put("msg", "注册成功"));
			}
		});
		s.call("phonevalidatecode", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				String phone = r.get("phone");
				if (s.accounts.containsKey(phone)) {
					return PlatformServer.message(400, "该手机号已注册");
				}
				s.sendCode(phone);
				return PlatformServer.message(200, "验证码已发送");
			}
		});
		s.call("phonevalidatecodeforpass", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				Account a = r.account();
				if (a == null || a.phone.length() == 0 || !a.phone.equals(r.get("phone"))) {
					return PlatformServer.message(400, "账号与手机号不匹配");
				}
				s.sendCode(a.phone);
				return PlatformServer.message(200, "验证码已发送");
			}
		});
		s.call("phonevalidate", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				Account a = r.account();
				if (a == null || !a.phone.equals(r.get("phone")) || !s.takeCode(a.phone, r.get("validatecode"))) {
					return PlatformServer.message(400, "验证码错误");
				}
				a.passValidateCode = s.hex(16);
				return r.encrypted(new JSONObject().put("passValidateCode", a.passValidateCode));
			}
		});
		s.call("phonenewpassword", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				Account a = r.account();
				if (a == null || a.passValidateCode == null || !a.passValidateCode.equals(r.get("passValidateCode"))) {
					return PlatformServer.message(400, "验证已失效，请重新获取验证码");
				}
				a.passValidateCode = null;
				a.md5 = r.get("MD5");
				a.sha1 = r.get("SHA1");
				return PlatformServer.message(200, "密码已重置");
			}
		});
		s.call("phoneactivatecode", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				Account a = r.account();
				if (a == null) {
					return PlatformServer.message(400, "账号不存在");
				}
				if (a.activateCode != null && !a.activateCode.equals(r.get("activatecode"))) {
					return PlatformServer.message(401, "激活码错误");
				}
				a.activateCode = null;
				return PlatformServer.message(200, "激活成功");
			}
		});
		s.call("phonebingdingvalidate", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				Account a = r.account();
				if (a == null || a.token.length() == 0 || !a.token.equals(r.get("token"))) {
					return PlatformServer.message(417, "登录已失效");
				}
				s.sendCode(r.get("phone"));
				return PlatformServer.message(200, "验证码已发送");
			}
		});
		s.call("phonebindingphone", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				Account a = r.account();
				if (a == null || a.token.length() == 0 || !a.token.equals(r.get("token"))) {
					return PlatformServer.message(417, "登录已失效");
				}
				if (!s.takeCode(r.get("phone"), r.get("validetecode"))) {
					return PlatformServer.message(400, "验证码错误");
				}
				a.phone = r.get("phone");
				return PlatformServer.message(200, "绑定成功");
			}
		});
		s.call("phonethirdbinding", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				String type = r.get("thirdtype");
				if (!("1".equals(type) || "2".equals(type)) || r.get("openid").length() == 0) {
					return PlatformServer.message(400, "不支持的登录方式");
				}
				if (r.get("token").length() == 0) {
					return PlatformServer.message(416, "授权已失效，请重新授权");
				}
				String name = ("1".equals(type) ? "qq_" : "wb_") + r.get("openid");
				Account a = s.accounts.get(name);
				if (a == null) {
					a = s.newAccount(name, "", "");
				}
				return r.encrypted(new JSONObject().put("id", a.id).put("name", a.name).put("token", s.newToken(a)));
			}
		});
		s.call("phoneAdvert", new Call() {
			@Override
			public Reply answer(Request r) throws Exception {
				s.adverts.add(r.query);
				return PlatformServer.message(200, "ok");
			}
		});
	}
}
