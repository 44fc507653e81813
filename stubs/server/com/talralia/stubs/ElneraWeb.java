/*
 * STAND-IN for the SDK's web hosts, which can't be had here:
 * - m.elnera.com, the pay site: Alipay orders (/sdk/getorderinfo/zfb/50), made from the account,
 *   game, area and the remark's gold (100 gold a yuan) and kept in memory unpaid; the web pay page
 *   (/pay/toPayModel/<game>) showing the order asked for.
 * - g.elnera.com, the game site: each known game's page addresses (/phone/android/config/<mark>/0),
 *   those pages, its ad (/phone/Android/game/adimage/<mark>) and ad picture, and the download of the
 *   app's next version (a small file standing for the APK) at the address the site puts it
 *   (download), which the platform's version check hands out.
 * - stats.talkingsdk.com: role-login reports (/stats/login/1.1/...), SHA-1 signed with the game's app
 *   key, kept in memory.
 */
package com.talralia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class ElneraWeb implements HttpHandler {

	public static final ElneraWeb INSTANCE = new ElneraWeb();

	/** The app's next version as the download serves it. */
	static final byte[] APK = new byte[20 * 1024];
	/** Where the site puts that download; the site may move it. */
	public volatile String download = "http://g.elnera.com/download/talralia.apk";

	/** The games the game site knows, by mark. */
	private static final List<String> MARKS = Arrays.asList("talralia");
	/** The pages of a game, as the config names them, with their titles. */
	private static final String[][] PAGES = { { "gamecenterurl", "center", "游戏专区" }, { "gamequestion", "question", "问题与答案" },
			{ "gamegift", "gift", "礼包" }, { "gamekfemail", "kf", "客服" }, { "gamenews", "news", "游戏资讯" } };

	/** An Alipay order: who pays, for which game and area, how many yuan; paid stays false here. */
	public static final class Order {
		public final String id;
		public final String account;
		public final String game;
		public final String area;
		public final String money;
		public boolean paid;

		Order(String id, String account, String game, String area, String money) {
			this.id = id;
			this.account = account;
			this.game = game;
			this.area = area;
			this.money = money;
		}
	}

	public final List<Order> orders = new CopyOnWriteArrayList<Order>();
	/** The role-login reports, each one's fields. */
	public final List<Map<String, String>> stats = new CopyOnWriteArrayList<Map<String, String>>();

	static {
		byte[] line = "stand-in for the next version of the app\n".getBytes();
		for (int i = 0; i < APK.length; i++) {
			APK[i] = line[i % line.length];
		}
	}

	private ElneraWeb() {
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String[] p = ex.getRequestURI().getRawPath().split("/");
		for (int i = 0; i < p.length; i++) {
			p[i] = URLDecoder.decode(p[i], "UTF-8");
		}
		Map<String, String> q = StandInServer.fields(ex.getRequestURI().getRawQuery());
		try {
			if (host.equals("m.elnera.com") && ex.getRequestURI().getPath().equals("/sdk/getorderinfo/zfb/50")) {
				send(ex, 200, "text/plain", URLEncoder.encode(order(q).toString(), "UTF-8"));
			} else if (host.equals("m.elnera.com") && p.length == 4 && p[1].equals("pay") && p[2].equals("toPayModel")) {
				payPage(ex, p[3], q);
			} else if (host.equals("g.elnera.com") && p.length == 6 && p[2].equals("android") && p[3].equals("config")) {
				config(ex, p[4]);
			} else if (host.equals("g.elnera.com") && p.length == 6 && p[3].equals("game") && p[4].equals("adimage")
					&& MARKS.contains(p[5])) {
				String base = "http://g.elnera.com/game/" + p[5] + "/";
				send(ex, 200, "application/json", new JSONObject().put("flag", "1").put("gourl", base + "center")
						.put("bigiconurl", base + "ad.png").toString());
			} else if (host.equals("g.elnera.com") && p.length == 4 && p[1].equals("game") && MARKS.contains(p[2])) {
				page(ex, p[3]);
			} else if (host.equals("g.elnera.com") && ex.getRequestURI().getPath().equals(URI.create(download).getPath())) {
				StandInServer.send(ex, 200, "application/vnd.android.package-archive", APK);
			} else if (host.equals("stats.talkingsdk.com") && p.length == 9 && p[2].equals("login")) {
				report(ex, p);
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized JSONObject order(Map<String, String> q) throws Exception {
		String[] remark = String.valueOf(q.get("remark")).split("\\|");
		int gold = 0;
		try {
			gold = remark.length > 2 ? Integer.parseInt(remark[2]) : 0;
		} catch (NumberFormatException e) {
			gold = 0;
		}
		String error = !PlatformServer.GAME_ID.equals(q.get("gameid")) ? "游戏不存在"
				: String.valueOf(q.get("accounts")).length() == 0 ? "充值账号不能为空" : gold <= 0 ? "充值金额有误" : null;
		if (error != null) {
			return new JSONObject().put("status", "400").put("errMessage", error).put("zqMoney", "0");
		}
		String money = new BigDecimal(gold).movePointLeft(2).stripTrailingZeros().toPlainString();
		Order o = new Order("ZQ" + (1001 + orders.size()), q.get("accounts"), q.get("gameid"), q.get("gameAreaId"), money);
		orders.add(o);
		return new JSONObject().put("status", "200").put("zqpassportnumber", o.account).put("zqMoney", money).put("redirect_url",
				"out_trade_no=\"" + o.id + "\"&subject=\"" + gold + "金币\"&total_fee=\"" + money + "\"");
	}

	private void payPage(HttpExchange ex, String game, Map<String, String> q) throws IOException {
		if (!PlatformServer.GAME_ID.equals(game)) {
			send(ex, 404, "text/html; charset=UTF-8", "<html><body>游戏不存在</body></html>");
			return;
		}
		send(ex, 200, "text/html; charset=UTF-8", "<html><body><h1>充值</h1><p>账号 " + html(q.get("accounts")) + "</p><p>区服 "
				+ html(q.get("areaId")) + "</p><p>备注 " + html(q.get("remark")) + "</p></body></html>");
	}

	private void config(HttpExchange ex, String mark) throws Exception {
		if (!MARKS.contains(mark)) {
			send(ex, 403, "application/json", new JSONObject().put("msg", "游戏不存在").toString());
			return;
		}
		JSONObject data = new JSONObject();
		for (String[] page : PAGES) {
			data.put(page[0], "http://g.elnera.com/game/" + mark + "/" + page[1]);
		}
		send(ex, 200, "application/json", new JSONObject().put("data", data.toString()).toString());
	}

	private void page(HttpExchange ex, String name) throws IOException {
		if (name.equals("ad.png")) {
			BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.createGraphics();
			g.setColor(new Color(0xE67E22));
			g.fillRect(0, 0, 96, 48);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			StandInServer.send(ex, 200, "image/png", out.toByteArray());
			return;
		}
		for (String[] page : PAGES) {
			if (page[1].equals(name)) {
				send(ex, 200, "text/html; charset=UTF-8", "<html><body><h1>" + page[2] + "</h1></body></html>");
				return;
			}
		}
		send(ex, 404, "text/plain", "not found");
	}

	/** /stats/login/1.1/<fields>/<game>/<time>/0/<sign>, the sign a SHA-1 made with the game's app key. */
	private void report(HttpExchange ex, String[] p) throws Exception {
		if (!PlatformServer.GAME_ID.equals(p[5])
				|| !PlatformServer.digest("SHA-1", p[3] + p[4] + p[5] + p[6] + p[7] + PlatformServer.APP_KEY).equals(p[8])) {
			send(ex, 403, "application/json", new JSONObject().put("msg", "签名错误").toString());
			return;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : p[4].split("&")) {
			int eq = pair.indexOf('=');
			fields.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		stats.add(fields);
		send(ex, 200, "application/json", new JSONObject().put("status", "ok").toString());
	}

	private static String html(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		StandInServer.send(ex, status, type, body.getBytes("UTF-8"));
	}
}
