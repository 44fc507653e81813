/*
 * STAND-IN for the forum actions of the app's server (bbs/queryPageList, bbs/insert,
 * bbs/bbsOperate, bbs/queryInfoMg), which can't be had here. The topics are kept in memory; a
 * topic's opening post is its first comment (NewsActions keeps the comments).
 */
package com.talralia.stubs;

import com.talralia.stubs.AppServer.Request;
import com.talralia.stubs.AppServer.User;
import com.talralia.stubs.NewsActions.Entry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class BbsActions {

	/** A topic: bbsType "0" plain, "1" best, "2" locked; isTop "1" pinned. */
	static final class Topic {
		int id, visits;
		String title, content, username, time, bbsType = "0", isTop = "0";
	}

	/** Newest first. */
	private static final List<Topic> TOPICS = new ArrayList<Topic>();
	private static int nextId = 1;

	private BbsActions() {
	}

	static synchronized Topic topic(String id) {
		for (Topic topic : TOPICS) {
			if (String.valueOf(topic.id).equals(id)) {
				return topic;
			}
		}
		return null;
	}

	/** The user that sent the request (its auth uid), or null. */
	static User sender(Request request) {
		for (User user : AppServer.INSTANCE.users.values()) {
			if (String.valueOf(user.id).equals(request.uid)) {
				return user;
			}
		}
		return null;
	}

	static boolean admin(User user) {
		return user != null && "1".equals(user.roleRight);
	}

	/** A topic's replies (its opening post aside): all, or one user's. */
	private static int replies(Topic topic, String username) {
		int count = 0;
		for (Entry c : NewsActions.comments(NewsActions.TOPIC, String.valueOf(topic.id))) {
			count += !c.theme && (username == null || username.equals(c.username)) ? 1 : 0;
		}
		return count;
	}

	static void register(AppServer app) {
		app.action("bbs/queryPageList", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				String condition = request.string("queryCondition");
				String username = request.string("username");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				synchronized (BbsActions.class) {
					for (Topic t : TOPICS) {
						if ("my_release_bbs".equals(condition) && !username.equals(t.username)
								|| "my_reply_bbs".equals(condition) && replies(t, username) == 0) {
							continue;
						}
						User author = AppServer.INSTANCE.users.get(t.username);
						JSONObject row = new JSONObject().put("id", String.valueOf(t.id)).put("title", t.title)
								.put("visit_count", String.valueOf(t.visits)).put("content", t.content)
								.put("username", t.username).put("userRoleName", author == null ? "" : author.nickname)
								.put("reply_count", String.valueOf(replies(t, null))).put("bbs_type", t.bbsType)
								.put("is_top", t.isTop).put("create_time", t.time);
						// Pinned topics come first.
						if ("1".equals(t.isTop)) {
							int pinned = 0;
							while (pinned < rows.size() && "1".equals(rows.get(pinned).getString("is_top"))) {
								pinned++;
							}
							rows.add(pinned, row);
						} else {
							rows.add(row);
						}
					}
				}
				return NewsActions.page(rows, request);
			}
		});
		app.action("bbs/insert", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				if (request.user() == null) {
					return AppServer.reply("0", "用户不存在");
				}
				if (request.string("title").trim().isEmpty() || request.string("content").trim().isEmpty()) {
					return AppServer.reply("0", "主题和内容不能为空");
				}
				Topic t = new Topic();
				t.title = request.string("title");
				t.content = request.string("content");
				t.username = request.string("username");
				synchronized (BbsActions.class) {
					t.id = nextId++;
					TOPICS.add(0, t);
				}
				t.time = NewsActions.add(NewsActions.TOPIC, String.valueOf(t.id), t.username, t.content, true).time;
				return AppServer.reply("1", "发布成功");
			}
		});
		app.action("bbs/bbsOperate", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				Topic t = topic(request.string("bbsId"));
				String flag = request.string("flag");
				if (t == null) {
					return AppServer.reply("0", "帖子不存在");
				}
				synchronized (BbsActions.class) {
					if ("visit".equals(flag)) {
						t.visits++;
					} else if ("top".equals(flag) || "unTop".equals(flag)) {
						t.isTop = "top".equals(flag) ? "1" : "0";
					} else if ("best".equals(flag) || "lock".equals(flag)) {
						t.bbsType = "best".equals(flag) ? "1" : "2";
					} else if ("unBest".equals(flag) || "unLock".equals(flag)) {
						t.bbsType = "0";
					} else if ("delete".equals(flag)) {
						User sender = sender(request);
						if (!admin(sender) && (sender == null || !sender.username.equals(t.username))) {
							return AppServer.reply("0", "没有权限");
						}
						TOPICS.remove(t);
					} else {
						return AppServer.reply("0", "参数错误");
					}
				}
				return AppServer.reply("1", "操作成功");
			}
		});
		app.action("bbs/queryInfoMg", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				User user = request.user();
				if (user == null) {
					return AppServer.reply("0", "用户不存在");
				}
				int topics = 0;
				int replies = 0;
				synchronized (BbsActions.class) {
					for (Topic t : TOPICS) {
						topics += user.username.equals(t.username) ? 1 : 0;
						replies += replies(t, user.username);
					}
				}
				return AppServer.reply("1", "成功").put("bbs_grade", user.grade)
						.put("bbs_release_count", String.valueOf(topics)).put("comment_release_count", String.valueOf(replies));
			}
		});
	}
}
