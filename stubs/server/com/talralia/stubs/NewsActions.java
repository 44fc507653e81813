/*
 * STAND-IN for the news and comment actions of the app's server (news/queryPageList,
 * news/getTopNewsInfo, comment/insert, comment/getNewsCommentCount, comment/queryPageList,
 * comment/commentOperate), the news pages and the news and top news logos, which can't be had here. Comments are on news
 * items and on forum topics (BbsActions). The news, which the server's editors write, are made at
 * start; the comments are kept in memory, and each answer is computed from them.
 */
package com.talralia.stubs;

import com.talralia.stubs.AppServer.Request;
import com.talralia.stubs.AppServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

final class NewsActions {

	static final int PAGE_SIZE = 20;
	/** Comment types: a reply to a forum topic, a comment on a news item. */
	static final String TOPIC = "0", NEWS = "1";

	/** A comment: on what (type and id), by whom, and its floor among that item's comments. */
	static final class Entry {
		int id;
		String type, target, username, content, time;
		int floor;
		boolean theme;
	}

	private static final List<JSONObject> NEWS_ITEMS = new ArrayList<JSONObject>();
	static final List<Entry> COMMENTS = new ArrayList<Entry>();
	private static int nextCommentId = 1;

	private NewsActions() {
	}

	static void register(final AppServer app) {
		try {
			for (int i = 1; i <= 25; i++) {
				JSONObject news = new JSONObject().put("id", String.valueOf(i)).put("title", "塔拉利亚新闻 " + i)
						.put("news_url", "http://api.talralia.com/news/" + i + ".html").put("content", "新闻内容 " + i)
						.put("news_type", "1").put("create_id", "1").put("image_url", "images/top_news_logo.png")
						.put("create_time", String.format("2015-01-%02d 10:00:00.0", i));
				NEWS_ITEMS.add(0, news);
				// The news page that news_url names: its title and content.
				app.file("/news/" + i + ".html", ("<html><head><meta charset=\"UTF-8\"><title>" + news.getString("title")
						+ "</title></head><body><h1>" + news.getString("title") + "</h1><p>" + news.getString("content")
						+ "</p></body></html>").getBytes("UTF-8"));
			}
			BufferedImage logo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			logo.getGraphics().fillRect(0, 0, 64, 64);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(logo, "png", png);
			app.file("/images/top_news_logo.png", png.toByteArray());
			app.file("/images/news_logo.png", png.toByteArray());
		} catch (JSONException | IOException e) {
			throw new IllegalStateException(e);
		}
		app.action("news/queryPageList", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject news : NEWS_ITEMS) {
					rows.add(withCount(news));
				}
				return page(rows, request);
			}
		});
		app.action("news/getTopNewsInfo", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				// The top news is the newest.
				return new JSONObject().put("msgCode", "1").put("msg", "成功").put("map", withCount(NEWS_ITEMS.get(0)));
			}
		});
		app.action("comment/insert", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return insert(request);
			}
		});
		app.action("comment/commentOperate", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				Entry c = comment(request.string("commentId"));
				User sender = BbsActions.sender(request);
				if (c == null || !"delete".equals(request.string("flag"))) {
					return AppServer.reply("0", "参数错误");
				}
				if (!BbsActions.admin(sender) && (sender == null || !sender.username.equals(c.username))) {
					return AppServer.reply("0", "没有权限");
				}
				synchronized (NewsActions.class) {
					COMMENTS.remove(c);
				}
				return AppServer.reply("1", "删除成功");
			}
		});
		app.action("comment/getNewsCommentCount", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				return AppServer.reply("1", "成功").put("newsCommentCount",
						String.valueOf(comments(NEWS, request.string("bbsNewsId")).size()));
			}
		});
		app.action("comment/queryPageList", new AppServer.Action() {
			@Override
			public Object answer(Request request) throws JSONException {
				String type = request.string("type");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Entry c : comments(type, request.string("bbsNewsId"))) {
					User user = AppServer.INSTANCE.users.get(c.username);
					JSONObject row = new JSONObject().put("id", String.valueOf(c.id)).put("content", c.content)
							.put("favour_num", "0").put("tread_num", "0").put("username", c.username)
							.put("bbs_grade", user == null ? "" : user.grade)
							.put("userRoleName", user == null ? "" : user.nickname).put("bbs_news_id", c.target)
							.put("create_time", c.time).put("floor_num", String.valueOf(c.floor))
							.put("is_theme", c.theme ? "1" : "0");
					// A news item's comments come newest first, a topic's replies in their order.
					rows.add(NEWS.equals(type) ? 0 : rows.size(), row);
				}
				return page(rows, request);
			}
		});
	}

	private static JSONObject withCount(JSONObject news) throws JSONException {
		return new JSONObject(news.toString()).put("reply_count",
				String.valueOf(comments(NEWS, news.getString("id")).size()));
	}

	/** The page "curPage" of the rows, with the number of pages. */
	static JSONObject page(List<JSONObject> rows, Request request) throws JSONException {
		int page = Math.max(1, Integer.parseInt(request.string("curPage")));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
			list.put(rows.get(i));
		}
		return AppServer.reply("1", "成功").put("totalPageNum", String.valueOf((rows.size() + PAGE_SIZE - 1) / PAGE_SIZE))
				.put("list", list);
	}

	/** The comments on one news item or topic, in the order they were written. */
	static synchronized List<Entry> comments(String type, String target) {
		List<Entry> found = new ArrayList<Entry>();
		for (Entry c : COMMENTS) {
			if (c.type.equals(type) && c.target.equals(target)) {
				found.add(c);
			}
		}
		return found;
	}

	static synchronized Entry comment(String id) {
		for (Entry c : COMMENTS) {
			if (String.valueOf(c.id).equals(id)) {
				return c;
			}
		}
		return null;
	}

	static synchronized Entry add(String type, String target, String username, String content, boolean theme) {
		Entry c = new Entry();
		c.id = nextCommentId++;
		c.type = type;
		c.target = target;
		c.username = username;
		c.content = content;
		c.theme = theme;
		c.floor = comments(type, target).size() + 1;
		c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".0";
		COMMENTS.add(c);
		return c;
	}

	private static JSONObject insert(Request request) throws JSONException {
		if (request.user() == null) {
			return AppServer.reply("0", "用户不存在");
		}
		if (request.string("content").trim().isEmpty()) {
			return AppServer.reply("0", "评论内容不能为空");
		}
		String type = request.string("type");
		String target = request.string("bbsNewsId");
		boolean known = false;
		for (JSONObject news : NEWS_ITEMS) {
			known |= NEWS.equals(type) && news.getString("id").equals(target);
		}
		BbsActions.Topic topic = TOPIC.equals(type) ? BbsActions.topic(target) : null;
		if (!known && topic == null) {
			return AppServer.reply("0", "评论的对象不存在");
		}
		if (topic != null && "2".equals(topic.bbsType)) {
			return AppServer.reply("0", "帖子被锁定了，不能再回帖.");
		}
		// A reply with the id of an earlier one replaces its text, for its writer or an admin.
		String id = request.string("commentId");
		if (topic != null && !id.isEmpty() && !"null".equals(id)) {
			Entry c = comment(id);
			if (c == null || !c.username.equals(request.user().username) && !BbsActions.admin(request.user())) {
				return AppServer.reply("0", "没有权限");
			}
			c.content = request.string("content");
			return AppServer.reply("1", "修改成功");
		}
		add(type, target, request.string("username"), request.string("content"), false);
		return AppServer.reply("1", "评论成功");
	}
}
