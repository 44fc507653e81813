/*
 * Checks the news list with its banner, a news page with posting, and the comment list. Loads here
 * run on the app's own threads, so waitUntil polls in real time while running the main looper.
 * Touches, pulls, measuring and laying out are driven by hand to reach timings a user could hit.
 * start builds each screen's intent with a News extra and can register the user on the server
 * first. offline clears both networks and returns a step that restores them.
 */
package com.talralia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talralia.app.entity.News;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.view.EmotionView;
import com.talralia.app.view.XListView;
import com.talralia.stubs.AppServer;
import com.talralia.stubs.StandInServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news: the list and its banner, a news page and posting on it, the comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds, while the background work goes on. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 400 times, 25 ms apart, so about 10 s in real time. The last idle and the
		// assertion make a timeout fail the test instead of hanging.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static int rows(XListView list) {
		ListAdapter adapter = list.getAdapter();
		// Counts only data rows. The XListView adds a header and a footer, so 20 news give an
		// adapter count of 22 and 20 rows here. A list with no adapter counts as 0.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the row at the list position (the header is position 0). */
	static void tapRow(XListView list, int position) {
		// The id passed is position minus 1, which matches the row's index with the header left
		// out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position - 1);
	}

	/** A finger put down on the row at the list position and lifted again. */
	static void touchRow(XListView list, int position) {
		// getChildAt counts from the first visible row. For position 2 with position 0 at the top,
		// the child index is 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
	}

	/** A frame that spans the load's answer: the list is measured, the loading thread answers, then the list is laid out. */
	static void layOutAcrossLoad(XListView list) throws InterruptedException {
		// The row count is taken before measuring. Up to 40 waits of 25 ms (1 s) let the loading
		// thread change the data, and only then is the list laid out. This puts a data change
		// between measure and layout.
		int rows = rows(list);
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		for (int i = 0; i < 40 && rows(list) == rows; i++) {
			Thread.sleep(25);
		}
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Takes the phone's networks away; the returned step gives them back. */
	static Runnable offline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The returned step puts back the NetworkInfo objects captured above. Until it runs, both
		// networks stay cleared.
		return () -> {
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		};
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theListShowsThePagesAndTheBannerAndOpensANews() throws Exception {
		NewsIndexActivity activity = Robolectric.buildActivity(NewsIndexActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.news_list_lv);
		waitUntil(() -> rows(list) == 20 && activity.findViewById(R.id.top_news_layout).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.top_news_img).getBackground() != null);
		// The banner holds news 25, and the row at position 2 holds news 24. So position 1 is the
		// newest news, and the list counts down from there.
		assertEquals("塔拉利亚新闻 25", text(activity.getWindow().getDecorView(), R.id.top_news_title));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("塔拉利亚新闻 24", text(row, R.id.news_title));

		tapRow(list, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsBodyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("24", ((News) intent.getSerializableExtra("news")).getId());
		// The banner still opens the top news after a row was opened.
		activity.findViewById(R.id.top_news).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("25", ((News) intent.getSerializableExtra("news")).getId());
	}

	@Test
	public void loadingMoreReachesTheLastPageAndAPullRefreshesFromTheFirst() throws Exception {
		NewsIndexActivity activity = Robolectric.buildActivity(NewsIndexActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.news_list_lv);
		waitUntil(() -> rows(list) == 20);
		// With 20 rows, position 21 is the footer. Its first child is the view that loads more.
		View more = ((ViewGroup) list.getAdapter().getView(21, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Advances the looper clock by 1.5 s, so any delayed steps of the load can run.
		idleFor(1500);
		layOutAcrossLoad(list);
		waitUntil(() -> rows(list) == 25);
		// The second page adds the last 5 news. Position 25 then holds news 1, and the load-more
		// view hides because nothing is left to load.
		assertEquals("塔拉利亚新闻 1", text(list.getAdapter().getView(25, null, list), R.id.news_title));
		assertEquals(View.GONE, more.getVisibility());

		// A 400 px pull refreshes from the first page. A touch on a row right after it must not
		// stop the list from going back to 20 rows, newest first.
		pull(list, 400);
		touchRow(list, 2);
		idleFor(20);
		waitUntil(() -> rows(list) == 20);
		idleFor(500);
		assertEquals("塔拉利亚新闻 25", text(list.getAdapter().getView(1, null, list), R.id.news_title));
	}

	/** A finger drawn down the list by dy pixels. */
	static void pull(View list, int dy) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves every 30 px from y = 10. For dy 400 that is 14 moves, the last at 400, then the
		// finger lifts at dy.
		for (int y = 10; y <= dy; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, dy, 0));
	}

	static News news(String id) {
		News news = new News();
		news.setId(id);
		news.setTitle("塔拉利亚新闻 " + id);
		// The URL built here is checked against what the WebView loads on the news page.
		news.setNewsUrl("http://api.talralia.com/news/" + id + ".html");
		news.setReplyCount("0");
		return news;
	}

	/** Starts the screen as the news screens do, with the extra "news", for a user that the server knows or not. */
	static <T extends Activity> T start(Class<T> screen, String id, String username, boolean registered) {
		Context context = RuntimeEnvironment.getApplication();
		// When registered is false, the server never hears of the user, so posts from that user
		// are refused.
		if (registered) {
			AppServer.INSTANCE.addUser(username, "pw");
		}
		SystemSettings.setPref(context, "username", username);
		Bundle bundle = new Bundle();
		bundle.putSerializable("news", news(id));
		return Robolectric.buildActivity(screen, new Intent(context, screen).putExtras(bundle)).setup().get();
	}

	/** Types the text and an emoticon into the opened reply bar and posts it. */
	static void post(Activity activity, String text) {
		EditText field = (EditText) activity.findViewById(R.id.news_reply_edittext);
		field.setText(text);
		((EmotionView) activity.findViewById(R.id.emotion_view)).performItemClick(null, 0, 0);
		activity.findViewById(R.id.news_reply_post).performClick();
	}

	static BooleanSupplier toast(String text) {
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewsPageShowsThePagePostsACommentAndWaitsAMinute() throws Exception {
		NewsBodyActivity activity = start(NewsBodyActivity.class, "7", "news_reader", true);
		assertEquals("http://api.talralia.com/news/7.html",
				shadowOf((WebView) activity.findViewById(R.id.news_url)).getLastLoadedUrl());
		TextView count = (TextView) activity.findViewById(R.id.news_collect_btn);
		assertEquals("评论：0", count.getText().toString());

		activity.findViewById(R.id.news_reply_img_layout).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.news_reply_edit_layout).getVisibility());
		post(activity, "好新闻");
		waitUntil(() -> "评论：1".equals(count.getText().toString()));
		assertEquals("发布成功 ", ShadowToast.getTextOfLatestToast());
		post(activity, "再说一句");
		// A second post within a minute is refused by the screen itself, so its toast shows
		// without waiting. After 60 s of looper time, the same post goes through.
		assertEquals("您的评论成功,请您一分钟之后再发布评论.", ShadowToast.getTextOfLatestToast());
		idleFor(60000);
		post(activity, "再说一句");
		waitUntil(() -> "评论：2".equals(count.getText().toString()));

		count.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsCommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("7", ((News) intent.getSerializableExtra("news")).getId());
	}

	@Test
	public void theCommentsShowFloorsAndEmoticonsAndAPostedComment() throws Exception {
		NewsCommentActivity activity = start(NewsCommentActivity.class, "9", "news_commenter", true);
		View none = activity.findViewById(R.id.no_fund_records);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("塔拉利亚新闻 9", text(activity.getWindow().getDecorView(), R.id.comment_news_title));

		activity.findViewById(R.id.news_reply_img_layout).performClick();
		post(activity, "第一");
		waitUntil(toast("发布成功 "));
		idleFor(1000);
		XListView list = (XListView) activity.findViewById(R.id.newsComment_record_lv);
		waitUntil(() -> rows(list) == 1);
		assertEquals(View.GONE, none.getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("1 楼", text(row, R.id.comment_NO));
		TextView content = (TextView) row.findViewById(R.id.comment_content);
		assertEquals("第一[微笑]", content.getText().toString());
		// The range covers the 6 characters of the comment: 2 typed characters plus the
		// 4-character tag. Exactly one image span must cover them.
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, 6, ImageSpan.class).length);

		// Another comment comes in and a pull shows it; on the next pull, a finger touches the list
		// right after the refresh empties it, before the next frame.
		HttpUtils.getActionResult(activity, "comment/insert", "{'content':'第二','username':'news_commenter','bbsNewsId':'9','type':'1'}");
		pull(list, 400);
		idleFor(1000);
		waitUntil(() -> rows(list) == 2);
		idleFor(100);
		pull(list, 400);
		idleFor(900);
		// Runs main-looper tasks one at a time and stops as soon as the refresh has emptied the
		// list, before any new layout. The touch then hits the rows left from the previous layout.
		while (rows(list) > 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		touchRow(list, 2);
		waitUntil(() -> rows(list) == 2);
	}

	@Test
	public void anEmptyCommentIsRefusedAndAFailedPostLeavesTheNextOneFree() throws Exception {
		NewsBodyActivity body = start(NewsBodyActivity.class, "11", "news_ghost", false);
		// An empty field is refused before any request is sent.
		body.findViewById(R.id.news_reply_post).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		post(body, "有人吗");
		// The server refuses the unknown user. Once the user is added, an immediate repost must
		// succeed, so a refused post does not start the one-minute wait.
		waitUntil(toast("用户不存在"));
		AppServer.INSTANCE.addUser("news_ghost", "pw");
		post(body, "有人吗");
		waitUntil(toast("发布成功 "));

		// The user already exists, so registered is false here to avoid adding the user twice.
		NewsCommentActivity comments = start(NewsCommentActivity.class, "11", "news_ghost", false);
		Runnable online = offline(comments);
		post(comments, "断网了");
		waitUntil(toast("服务器内部错误"));
		online.run();
		post(comments, "又有网了");
		waitUntil(toast("发布成功 "));
	}
}
