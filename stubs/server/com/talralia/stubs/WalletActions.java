/*
 * STAND-IN for the wallet part of the app's server (wallet/*, transfer/*, items/*): the app wallet
 * is the user's own figures (AppServer.User: silver, gold, exp as stars), the game wallet and the
 * warehouse are kept here per user. Transfers really move the amounts (and, to the game, the
 * warehouse items), refuse an amount over the balance or the single-transfer cap, and are logged;
 * game-to-app transfers are the app's income.
 */
package com.talralia.stubs;

import com.talralia.stubs.AppServer.Request;
import com.talralia.stubs.AppServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class WalletActions {

	/** Caps of one transfer: silver, gold, stars (the app's own). */
	private static final int[] CAPS = { 100000, 100000000, 5000 };

	/** The game role's wallet, the app's warehouse, and the user's transfer and income logs. */
	public static final class Wallet {
		public final int[] game = { 5000, 500, 50 };
		public final List<JSONObject> items = new ArrayList<JSONObject>();
		final List<JSONObject> gameItems = new ArrayList<JSONObject>();
		final List<JSONObject> log = new ArrayList<JSONObject>();
		final Map<String, List<JSONObject>> logItems = new ConcurrentHashMap<String, List<JSONObject>>();
		final List<JSONObject> income = new ArrayList<JSONObject>();

		Wallet() {
			try {
				items.add(item("3001", "2", "修理包", "1"));
				items.add(item("3002", "1", "穿甲弹", "2"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static final Map<String, Wallet> WALLETS = new ConcurrentHashMap<String, Wallet>();
	private static int nextTransferId = 1;

	private WalletActions() {
	}

	public static Wallet wallet(String username) {
		Wallet wallet = WALLETS.get(username);
		if (wallet == null) {
			WALLETS.putIfAbsent(username, new Wallet());
			wallet = WALLETS.get(username);
		}
		return wallet;
	}

	private static JSONObject item(String id, String counts, String name, String grade) throws JSONException {
		return new JSONObject().put("item_id", id).put("counts", counts).put("item_name", name).put("grade", grade)
				.put("item_icon", "images/items/" + id + ".png");
	}

	static void register(final AppServer app) {
		app.action("wallet/getWallet", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				User user = role(request);
				if (user == null) {
					return AppServer.reply("0", "游戏角色不存在");
				}
				Wallet w = wallet(user.username);
				synchronized (w) {
					int valid = 0, todayGold = 0, todayExp = 0;
					String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
					for (JSONObject in : w.income) {
						if (day.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(in.getLong("dateTime"))))) {
							todayGold += in.getInt("incomeGold");
							todayExp += in.getInt("incomeExperience");
						}
					}
					for (JSONObject out : w.log) {
						valid += "1".equals(out.getString("status")) ? 1 : 0;
					}
					return AppServer.reply("1", "").put("map", figures(user, w).put("appAssetRank", rank(app, user))
							.put("appIncomeGold", todayGold).put("appIncomeExp", todayExp).put("vipGrade", 0)
							.put("appToGameCount", w.log.size()).put("validToGameCount", valid));
				}
			}
		});
		app.action("wallet/appWallet", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				User user = request.user();
				return user == null ? AppServer.reply("0", "用户不存在")
						: AppServer.reply("1", "").put("map", figures(user, wallet(user.username)));
			}
		});
		app.action("wallet/getWalletForTransfer", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				User user = role(request);
				return user == null ? AppServer.reply("0", "游戏角色不存在")
						: AppServer.reply("1", "").put("map", figures(user, wallet(user.username)));
			}
		});
		app.action("transfer/appTransferGame", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return transfer(request, true);
			}
		});
		app.action("transfer/gameTransferApp", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return transfer(request, false);
			}
		});
		listAction(app, "transfer/appTransferGameLog", w -> w.log);
		listAction(app, "wallet/userIncomeList", w -> w.income);
		app.action("wallet/userMoneyRank", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				User user = request.user();
				if (user == null) {
					return AppServer.reply("0", "用户不存在");
				}
				JSONArray list = new JSONArray();
				for (User u : ranked(app)) {
					list.put(new JSONObject().put("username", u.username).put("totalMoney", String.valueOf(u.silver))
							.put("rankNumber", String.valueOf(list.length() + 1)));
				}
				JSONObject mine = new JSONObject().put("username", user.username)
						.put("totalMoney", String.valueOf(user.silver)).put("rankNumber", String.valueOf(rank(app, user)));
				return AppServer.reply("1", "").put("list", list).put("myRank", mine);
			}
		});
		listAction(app, "items/userGameItems", w -> w.items);
		app.action("items/itemsTransferLog", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				User user = request.user();
				List<JSONObject> moved = user == null ? null : wallet(user.username).logItems.get(request.string("transferId"));
				if (moved == null) {
					return AppServer.reply("0", "转账记录不存在");
				}
				JSONArray list = new JSONArray();
				for (JSONObject item : moved) {
					list.put(new JSONObject(item.toString()).put("itemId", item.getString("item_id")));
				}
				return AppServer.reply("1", "").put("list", list);
			}
		});
	}

	/** The user of the request, when its roleId is that user's game role. */
	private static User role(Request request) {
		User user = request.user();
		return user != null && String.valueOf(user.id).equals(request.string("roleId")) ? user : null;
	}

	/** An action that answers one of the user's wallet lists. */
	private static void listAction(AppServer app, String name, final Function<Wallet, List<JSONObject>> list) {
		app.action(name, new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				User user = request.user();
				if (user == null) {
					return AppServer.reply("0", "用户不存在");
				}
				Wallet w = wallet(user.username);
				synchronized (w) {
					return AppServer.reply("1", "").put("list", new JSONArray(list.apply(w)));
				}
			}
		});
	}

	private static JSONObject figures(User user, Wallet w) throws JSONException {
		synchronized (w) {
			int count = 0;
			for (JSONObject item : w.items) {
				count += Integer.parseInt(item.getString("counts"));
			}
			return new JSONObject().put("appSilverTotal", String.valueOf(user.silver))
					.put("appGoldTotal", String.valueOf(user.gold)).put("appStarTotal", String.valueOf(user.exp))
					.put("appItemCount", String.valueOf(count)).put("gameSilverTotal", String.valueOf(w.game[0]))
					.put("gameGoldTotal", String.valueOf(w.game[1])).put("gameStarTotal", String.valueOf(w.game[2]));
		}
	}

	/** Users by their app silver, most first. */
	private static List<User> ranked(AppServer app) {
		List<User> users = new ArrayList<User>(app.users.values());
		Collections.sort(users, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return a.silver != b.silver ? (b.silver > a.silver ? 1 : -1) : a.username.compareTo(b.username);
			}
		});
		return users;
	}

	private static int rank(AppServer app, User user) {
		return ranked(app).indexOf(user) + 1;
	}

	private static JSONObject transfer(Request request, boolean toGame) throws JSONException {
		User user = role(request);
		if (user == null) {
			return AppServer.reply("0", "游戏角色不存在");
		}
		int[] amount = new int[3];
		String[] keys = { "inputSilverTotal", "inputGoldTotal", "inputStarTotal" };
		for (int i = 0; i < 3; i++) {
			String text = request.string(keys[i]).trim();
			try {
				amount[i] = text.isEmpty() ? 0 : Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return AppServer.reply("0", "金额有误");
			}
			if (amount[i] < 0) {
				return AppServer.reply("0", "金额有误");
			}
			if (amount[i] > CAPS[i]) {
				return AppServer.reply("0", "单次转移数量不能大于 " + CAPS[i]);
			}
		}
		if (amount[0] + amount[1] + amount[2] == 0) {
			return AppServer.reply("0", "请您输入大于0的金额");
		}
		Wallet w = wallet(user.username);
		synchronized (w) {
			int[] app = { user.silver, user.gold, user.exp };
			int[] from = toGame ? app : w.game;
			int[] to = toGame ? w.game : app;
			for (int i = 0; i < 3; i++) {
				if (amount[i] > from[i]) {
					return AppServer.reply("0", "余额不足");
				}
			}
			for (int i = 0; i < 3; i++) {
				from[i] -= amount[i];
				to[i] += amount[i];
			}
			user.silver = app[0];
			user.gold = app[1];
			user.exp = app[2];
			if (!toGame) {
				w.income.add(new JSONObject().put("totalMoney", String.valueOf(user.silver))
						.put("incomeMoney", String.valueOf(amount[0])).put("incomeGold", amount[1])
						.put("incomeExperience", String.valueOf(amount[2])).put("dateTime", String.valueOf(System.currentTimeMillis())));
				return AppServer.reply("1", "车库转入后勤成功");
			}
			String id;
			synchronized (WalletActions.class) {
				id = String.valueOf(nextTransferId++);
			}
			List<JSONObject> moved = new ArrayList<JSONObject>();
			int counts = 0;
			if ("1".equals(request.string("gameItems"))) {
				moved.addAll(w.items);
				w.gameItems.addAll(w.items);
				w.items.clear();
				for (JSONObject item : moved) {
					counts += Integer.parseInt(item.getString("counts"));
				}
			}
			w.logItems.put(id, moved);
			w.log.add(new JSONObject().put("id", id).put("username", user.username).put("gold", String.valueOf(amount[1]))
					.put("silver", String.valueOf(amount[0])).put("start", String.valueOf(amount[2]))
					.put("is_exist_items", moved.isEmpty() ? "0" : "1").put("counts", String.valueOf(counts))
					.put("status", "1").put("remark", "已到账")
					.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return AppServer.reply("1", "后勤转入车库成功");
		}
	}
}
