/*
 * STAND-IN for the app server's lottery, armament race and notice actions (part of AppServer's
 * api.talralia.com, which can't be had here), in memory:
 * - the lottery: six prize grades, five draws per user, the first free and each later one paid
 *   with silver; the server draws the grade and pays the prize into the user's figures;
 * - the armament race: a round of ROUND_OPEN in every ROUND_DAY from the first request; users hire
 *   mercenaries with silver; at its end the user with the most wins the round's silver and
 *   experience, and the round goes into the battle reports;
 * - the notice page's award code: one per user.
 */
package com.talralia.stubs;

import com.talralia.stubs.AppServer.Request;
import com.talralia.stubs.AppServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class LotteryActions {

	static final int LOTTERY_COUNT = 5;
	static final int LOTTERY_SPEND = 100;
	/** Silver, gold and experience of grades 1 to 6. */
	private static final int[][] AWARDS = { { 5000, 50, 500 }, { 2000, 20, 200 }, { 1000, 10, 100 },
			{ 500, 5, 50 }, { 200, 0, 20 }, { 100, 0, 10 } };

	static final int HIRE_PRICE = 100;
	static final long ROUND_DAY = 24 * 3600 * 1000L;
	static final long ROUND_OPEN = 22 * 3600 * 1000L;
	/** The prizes that rounds take in turn: name, silver, experience, then items of id, count, name, grade. */
	private static final String[][] PRIZES = {
			{ "重型坦克图纸", "3000", "300", "1001", "1", "重型坦克图纸", "5", "1002", "3", "高级修理包", "3" },
			{ "自行火炮图纸", "2000", "200", "1003", "1", "自行火炮图纸", "4", "1004", "5", "穿甲弹", "2" } };

	private static final Random RANDOM = new Random();
	private static final Map<String, Integer> draws = new HashMap<String, Integer>();
	/** The grade that getAwardGrade drew for a user, paid by the next userAward. */
	private static final Map<String, Integer> drawnGrades = new HashMap<String, Integer>();
	private static final Map<String, String> awardCodes = new HashMap<String, String>();
	private static final List<Round> pastRounds = new ArrayList<Round>();
	private static Round round;
	private static int nextRoundId = 1;

	private static final class Round {
		final int number = nextRoundId++;
		final String id = String.valueOf(number);
		final String[] prize = PRIZES[(number - 1) % PRIZES.length];
		final long start;
		long end;
		final Map<String, Integer> hires = new LinkedHashMap<String, Integer>();
		boolean decided;
		String winner;

		Round(long start) {
			this.start = start;
			this.end = start + ROUND_OPEN;
		}

		int hires(String username) {
			Integer n = hires.get(username);
			return n == null ? 0 : n;
		}

		String competitiveness(String username) {
			int total = 0;
			for (int n : hires.values()) {
				total += n;
			}
			return (total == 0 ? 0 : hires(username) * 100 / total) + "%";
		}
	}

	private LotteryActions() {
	}

	static void register(AppServer app) {
		app.action("lottery/getAwardItem", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return awardItems(request.user());
			}
		});
		app.action("lottery/getAwardGrade", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return awardGrade(request.user());
			}
		});
		app.action("lottery/userAward", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return userAward(request.user());
			}
		});
		app.action("armamentRace/userHireAmount", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return hireAmount(request.user());
			}
		});
		app.action("armamentRace/userHire", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return hire(request.user(), request.string("totalNum"));
			}
		});
		app.action("armamentRace/armamentItemsList", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return items(request.string("armamentId"));
			}
		});
		app.action("armamentRace/armamentRaceList", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return raceList();
			}
		});
		app.action("notice/getAward", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return awardCode(request.user(), request.string("type"));
			}
		});
	}

	private static synchronized JSONObject awardItems(User user) throws JSONException {
		if (user == null) {
			return AppServer.reply("0", "用户不存在");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < AWARDS.length; i++) {
			list.put(new JSONObject().put("award_grade", i + 1).put("silver_coin", AWARDS[i][0])
					.put("gold_coin", AWARDS[i][1]).put("experience", AWARDS[i][2]));
		}
		return AppServer.reply("1", "").put("userAwardCount", draws(user)).put("lotterySpend", LOTTERY_SPEND)
				.put("list", list);
	}

	private static synchronized JSONObject awardGrade(User user) throws JSONException {
		if (user == null) {
			return AppServer.reply("0", "用户不存在");
		}
		JSONObject reply = AppServer.reply("1", "").put("userAwardCount", draws(user));
		if (draws(user) < LOTTERY_COUNT) {
			int grade = 1 + RANDOM.nextInt(AWARDS.length);
			drawnGrades.put(user.username, grade);
			reply.put("awardGrade", grade);
		}
		return reply;
	}

	/** Pays the grade that the server drew; the grade that the app sends back is not trusted. */
	private static synchronized JSONObject userAward(User user) throws JSONException {
		if (user == null) {
			return AppServer.reply("0", "用户不存在");
		}
		int count = draws(user);
		if (count >= LOTTERY_COUNT) {
			return AppServer.reply("0", "您今天的" + LOTTERY_COUNT + "次抽奖已经用完");
		}
		Integer grade = drawnGrades.remove(user.username);
		if (grade == null) {
			return AppServer.reply("0", "请先抽取奖励等级");
		}
		int spend = count >= 1 ? LOTTERY_SPEND : 0;
		if (user.silver < spend) {
			return AppServer.reply("0", "银币不足,抽奖需要" + spend + "银币");
		}
		int[] award = AWARDS[grade - 1];
		user.silver += award[0] - spend;
		user.gold += award[1];
		user.exp += award[2];
		draws.put(user.username, count + 1);
		return AppServer.reply("1", "恭喜您抽中" + grade + "等奖");
	}

	private static int draws(User user) {
		Integer n = draws.get(user.username);
		return n == null ? 0 : n;
	}

	/** The round of this time, deciding the rounds that have ended. */
	private static Round round(long now) {
		if (round == null) {
			round = new Round(now);
		}
		while (now >= round.start + ROUND_DAY) {
			decide(round);
			round = new Round(round.start + ROUND_DAY);
		}
		if (now >= round.end) {
			decide(round);
		}
		return round;
	}

	private static void decide(Round r) {
		if (r.decided) {
			return;
		}
		r.decided = true;
		int most = 0;
		for (Map.Entry<String, Integer> e : r.hires.entrySet()) {
			if (e.getValue() > most) {
				most = e.getValue();
				r.winner = e.getKey();
			}
		}
		User winner = r.winner == null ? null : AppServer.INSTANCE.users.get(r.winner);
		if (winner != null) {
			winner.silver += Integer.parseInt(r.prize[1]);
			winner.exp += Integer.parseInt(r.prize[2]);
			pastRounds.add(0, r);
		}
	}

	/** Ends the open round now and opens the next: for a test that needs a decided round. */
	public static synchronized void endRound() {
		long now = System.currentTimeMillis();
		Round r = round(now);
		r.end = Math.min(r.end, now);
		decide(r);
		round = new Round(now);
	}

	private static synchronized JSONObject hireAmount(User user) throws JSONException {
		if (user == null) {
			return AppServer.reply("0", "用户不存在");
		}
		long now = System.currentTimeMillis();
		Round r = round(now);
		JSONObject reply = new JSONObject().put("armamentItems", r.prize[0]).put("armamentSilver", r.prize[1])
				.put("armamentExp", r.prize[2]).put("armamentId", r.id);
		if (!r.decided) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return reply.put("error", "1").put("msg", "").put("myMercenaries", r.hires(user.username))
					.put("competitiveness", r.competitiveness(user.username)).put("onceAmount", HIRE_PRICE)
					.put("tenAmount", 10 * HIRE_PRICE).put("nowTime", format.format(new Date(now)))
					.put("endTime", format.format(new Date(r.end)));
		}
		if (r.winner == null) {
			return AppServer.reply("201", "本期军备争夺无人参与,请等待下一期");
		}
		return reply.put("error", "200").put("msg", "").put("username", r.winner);
	}

	private static synchronized JSONObject hire(User user, String totalNum) throws JSONException {
		if (user == null) {
			return AppServer.reply("0", "用户不存在");
		}
		int n;
		try {
			n = Integer.parseInt(totalNum);
		} catch (NumberFormatException e) {
			n = 0;
		}
		if (n < 1) {
			return AppServer.reply("0", "参数错误");
		}
		Round r = round(System.currentTimeMillis());
		if (r.decided) {
			return AppServer.reply("0", "本期军备争夺已结束");
		}
		int cost = n * HIRE_PRICE;
		if (user.silver < cost) {
			return AppServer.reply("0", "银币不足,增派" + n + "次佣兵需要" + cost + "银币");
		}
		user.silver -= cost;
		r.hires.put(user.username, r.hires(user.username) + n);
		return AppServer.reply("1", "增派成功").put("myMercenaries", r.hires(user.username))
				.put("competitiveness", r.competitiveness(user.username)).put("onceAmount", HIRE_PRICE)
				.put("tenAmount", 10 * HIRE_PRICE);
	}

	private static synchronized JSONObject items(String armamentId) throws JSONException {
		Round found = round != null && round.id.equals(armamentId) ? round : null;
		for (Round r : pastRounds) {
			if (r.id.equals(armamentId)) {
				found = r;
			}
		}
		if (found == null) {
			return AppServer.reply("0", "没有这一期的军备争夺");
		}
		JSONArray list = new JSONArray();
		String[] p = found.prize;
		for (int i = 3; i < p.length; i += 4) {
			list.put(new JSONObject().put("item_id", p[i]).put("counts", p[i + 1]).put("item_name", p[i + 2])
					.put("grade", p[i + 3]).put("silver_coin", i == 3 ? p[1] : "0").put("exp", i == 3 ? p[2] : "0")
					.put("item_icon", "images/items/" + p[i] + ".png"));
		}
		return AppServer.reply("1", "").put("list", list);
	}

	private static synchronized JSONObject raceList() throws JSONException {
		JSONArray list = new JSONArray();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (Round r : pastRounds) {
			list.put(new JSONObject().put("username", r.winner).put("award_date", format.format(new Date(r.end)))
					.put("armament_id", r.id));
		}
		return AppServer.reply("1", "").put("list", list);
	}

	private static synchronized JSONObject awardCode(User user, String type) throws JSONException {
		if (user == null) {
			return AppServer.reply("3", "用户不存在");
		}
		if (!"0".equals(type)) {
			return AppServer.reply("3", "暂不支持该类型的奖励");
		}
		String code = awardCodes.get(user.username);
		if (code != null) {
			return AppServer.reply("4", "您已领取过激活码: " + code);
		}
		code = Long.toString(Math.abs(RANDOM.nextLong()), 36).toUpperCase();
		awardCodes.put(user.username, code);
		return AppServer.reply("1", "领取成功,您的激活码: " + code);
	}
}
