package com.talralia.app.activity;

import static com.talralia.app.activity.NewsTest.idleFor;
import static com.talralia.app.activity.NewsTest.layOutAcrossLoad;
import static com.talralia.app.activity.NewsTest.offline;
import static com.talralia.app.activity.NewsTest.post;
import static com.talralia.app.activity.NewsTest.pull;
import static com.talralia.app.activity.NewsTest.rows;
import static com.talralia.app.activity.NewsTest.tapRow;
import static com.talralia.app.activity.NewsTest.text;
import static com.talralia.app.activity.NewsTest.toast;
import static com.talralia.app.activity.NewsTest.touchRow;
import static com.talralia.app.activity.NewsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.talralia.app.entity.Bbs;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.view.XListView;
import com.talralia.stubs.AppServer;
import com.talralia.stubs.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum: the topics and their filters, posting, moderation, a topic's replies. */
@RunWith(RobolectricTestRunner.class)
public class BbsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
	}

	/** Stores the user as the login does; a user that the server doesn't know when not registered. */
	private void login(String username, boolean registered, boolean admin) {
		// admin requires registered: with registered false, user is null, and setting roleRight
		// would throw a NullPointerException.
		AppServer.User user = registered ? AppServer.INSTANCE.addUser(username, "pw") : null;
		if (admin) {
			user.roleRight = "1";
		}
		SystemSettings.setPref(context, "username", username);
		SystemSettings.setPref(context, "userNickname", username);
		// An unregistered user is stored with user_id -1.
		SystemSettings.setPref(context, "user_id", user == null ? "-1" : String.valueOf(user.id));
		SystemSettings.setPref(context, "userRoleRight", admin ? "1" : "0");
	}

	/** Another user's request, sent as the app sends it. */
	private void act(String action, String info) {
		// Fails the test at once unless the reply contains "error":"1", so a setup request that
		// goes wrong cannot surface later as a confusing screen failure.
		assertTrue(HttpUtils.getActionResult(context, action, info).contains("\"error\":\"1\""));
	}

	private BbsIndexActivity topics() {
		return Robolectric.buildActivity(BbsIndexActivity.class).setup().get();
	}

	private static XListView list(BbsIndexActivity activity) {
		return (XListView) activity.findViewById(R.id.bbs_record_lv);
	}

	private static List<String> titles(XListView list) {
		List<String> titles = new ArrayList<String>();
		// Rows are read from adapter position 1 through rows(list), skipping position 0. This is
		// why every indexOf result elsewhere gets +1 added to turn it back into a position.
		for (int i = 1; i <= rows(list); i++) {
			// Each call builds a fresh row view from the adapter's current data, so titles do not
			// depend on what is laid out on screen.
			titles.add(text(list.getAdapter().getView(i, null, list), R.id.bbs_title));
		}
		return titles;
	}

	private static View row(XListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Long-presses the row as a finger would; the context menu, or null when none opens. */
	private static AlertDialog longPress(XListView list, int position) {
		// Clearing the recorded dialogs first means a null result says that this press opened no
		// menu, rather than returning an older dialog.
		ShadowAlertDialog.reset();
		idleFor(100);
		// getChildAt takes an on-screen child index, so the adapter position is shifted by the
		// first visible position. The row must therefore be visible.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> items(AlertDialog menu) {
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = menu.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	private static void choose(AlertDialog menu, String item) {
		// Items are picked by label, so tests do not depend on menu order. Idling afterwards runs
		// the handlers the choice posts.
		shadowOf(menu).clickOnItem(items(menu).indexOf(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses the positive button of the most recent dialog, such as the confirmation that follows
	 * choosing 删除.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Opens the topic from the list as a user does; the started replies screen. */
	private BbsCommentActivity open(String title) throws Exception {
		BbsIndexActivity activity = topics();
		XListView list = list(activity);
		// Waits for the title to load, taps its row, and builds the replies screen from the intent
		// the index screen started, carrying the tapped Bbs.
		waitUntil(() -> titles(list).contains(title));
		tapRow(list, titles(list).indexOf(title) + 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(BbsCommentActivity.class, intent).setup().get();
	}

	@Test
	public void theTopicsShowTheUsersFiguresAndOpeningOneCountsAVisit() throws Exception {
		// Each topic is inserted just after its author is stored as the current user. bbs_reader
		// stays logged in for the screen.
		login("bbs_passer", true, false);
		act("bbs/insert", "{'title':'路人的主题','content':'正文','username':'bbs_passer'}");
		login("bbs_reader", true, false);
		act("bbs/insert", "{'title':'读者的主题','content':'正文','username':'bbs_reader'}");
		BbsIndexActivity activity = topics();
		XListView list = list(activity);
		waitUntil(() -> titles(list).contains("读者的主题"));
		View row = row(list, titles(list).indexOf("读者的主题") + 1);
		// Before any visit, the row reads 0/0. After one open, it must read 0/1 (the final wait).
		assertEquals("0/0", text(row, R.id.visit_count));
		assertEquals("bbs_reader", text(row, R.id.create_user));
		assertEquals(R.drawable.general_bbs_logo,
				shadowOf(row.findViewById(R.id.bbs_logo).getBackground()).getCreatedFromResId());

		// The action_model button opens a popup with the current user's figures: one topic posted
		// and no replies.
		activity.findViewById(R.id.action_model).performClick();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("bbs_reader", text(popup.getContentView(), R.id.nick_name));
		assertEquals("发帖数：1", text(popup.getContentView(), R.id.release_bbs_count));
		assertEquals("回帖数：0", text(popup.getContentView(), R.id.release_comment_count));

		tapRow(list, titles(list).indexOf("读者的主题") + 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BbsCommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("读者的主题", ((Bbs) intent.getSerializableExtra("bbs")).getTitle());
		// The visit is counted by a request in the background, so the server's own list is polled
		// for visit_count 1 before the screen is refreshed and checked.
		waitUntil(() -> HttpUtils.getActionResult(context, "bbs/queryPageList",
				"{'curPage':'1','queryCondition':'my_release_bbs','username':'bbs_reader'}").contains("\"visit_count\":\"1\""));
		pull(list, 400);
		touchRow(list, 2);
		waitUntil(() -> titles(list).contains("读者的主题")
				&& "0/1".equals(text(row(list, titles(list).indexOf("读者的主题") + 1), R.id.visit_count)));
	}

	@Test
	public void aTopicNeedsATitleAndContentAndThenWaitsAMinute() throws Exception {
		login("bbs_writer", true, false);
		BbsIndexActivity activity = topics();
		XListView list = list(activity);
		idleFor(600);
		activity.findViewById(R.id.news_collect_btn).performClick();
		// Pressing post with an empty subject, and then with an empty body, each stops with its
		// own toast. Both are read at once, with no wait, so they are raised on the click itself.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.news_reply_edit_layout).getVisibility());
		activity.findViewById(R.id.news_reply_post).performClick();
		assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.subject)).setText("作者的主题");
		activity.findViewById(R.id.news_reply_post).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		post(activity, "大家好");
		// The success text ends with a space, matched exactly.
		waitUntil(toast("发布成功 "));
		waitUntil(() -> titles(list).contains("作者的主题"));
		assertEquals(View.GONE, activity.findViewById(R.id.news_reply_edit_layout).getVisibility());
		((EditText) activity.findViewById(R.id.subject)).setText("又一个主题");
		post(activity, "还是我");
		// The second topic, posted right after the first, is refused with the one-minute toast. It
		// is read at once, so the refusal also comes on the click.
		assertEquals("您的发帖成功,一分钟之后再发新帖.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAdminTopsBestsLocksAndDeletesATopic() throws Exception {
		login("bbs_author", true, false);
		act("bbs/insert", "{'title':'要管理的主题','content':'正文','username':'bbs_author'}");
		login("bbs_admin", true, true);
		BbsIndexActivity activity = topics();
		XListView list = list(activity);
		// Each step holds the menu item to choose, the opposite item the menu must then offer, and
		// the drawable name the row's logo must switch to. For example, 置顶 sets top_bbs_logo and
		// the menu then offers 去除-置顶; the next step undoes this back to general_bbs_logo.
		String[][] steps = { { "置顶", "去除-置顶", "top_bbs_logo" }, { "去除-置顶", "置顶", "general_bbs_logo" },
				{ "精华", "去除-精华", "best_bbs_logo" }, { "去除-精华", "精华", "general_bbs_logo" },
				{ "锁定", "去除-锁定", "lock_bbs_logo" }, { "去除-锁定", "锁定", "general_bbs_logo" } };
		for (String[] step : steps) {
			waitUntil(() -> titles(list).contains("要管理的主题"));
			int position = titles(list).indexOf("要管理的主题") + 1;
			choose(longPress(list, position), step[0]);
			// The id is looked up by name at run time. An unknown name gives 0, which never
			// matches a background, so the wait would time out.
			int logo = context.getResources().getIdentifier(step[2], "drawable", context.getPackageName());
			// The row is looked up again inside the wait because the list reloads after each
			// change.
			waitUntil(() -> titles(list).contains("要管理的主题") && logo == shadowOf(
					row(list, titles(list).indexOf("要管理的主题") + 1).findViewById(R.id.bbs_logo).getBackground())
					.getCreatedFromResId());
			idleFor(600);
			assertTrue(items(longPress(list, titles(list).indexOf("要管理的主题") + 1)).contains(step[1]));
			// The menu opened only for checking is dismissed before the next step presses again.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		choose(longPress(list, titles(list).indexOf("要管理的主题") + 1), "删除");
		confirm();
		// rows > 0 makes sure the list has reloaded with data, rather than passing while it is
		// still empty.
		waitUntil(() -> !titles(list).contains("要管理的主题") && rows(list) > 0);
	}

	@Test
	public void theFiltersShowAllTopicsTheUsersOwnAndThoseItRepliedTo() throws Exception {
		login("bbs_other", true, false);
		act("bbs/insert", "{'title':'别人的主题','content':'正文','username':'bbs_other'}");
		login("bbs_filter", true, false);
		act("bbs/insert", "{'title':'自己的主题','content':'正文','username':'bbs_filter'}");
		BbsIndexActivity activity = topics();
		XListView list = list(activity);
		waitUntil(() -> titles(list).contains("自己的主题") && titles(list).contains("别人的主题"));
		tapRow(list, titles(list).indexOf("别人的主题") + 1);
		Bbs other = (Bbs) shadowOf(activity).getNextStartedActivity().getSerializableExtra("bbs");
		// The reply uses the other topic's id, read from the intent the tap started. This makes
		// bbs_filter a replier on a topic it did not write.
		act("comment/insert", "{'content':'回一下','commentId':'null','username':'bbs_filter','bbsNewsId':'"
				+ other.getId() + "','type':'0'}");

		RadioButton mine = (RadioButton) activity.findViewById(R.id.my_release_bbs);
		mine.performClick();
		// 我发的 (my_release_bbs) must show exactly the user's own topic, my_reply_bbs exactly the
		// topic it replied to, and bbs_query_all both again.
		waitUntil(() -> titles(list).equals(Arrays.asList("自己的主题")));
		idleFor(600);
		assertTrue(mine.isChecked());
		activity.findViewById(R.id.my_reply_bbs).performClick();
		waitUntil(() -> titles(list).equals(Arrays.asList("别人的主题")));
		activity.findViewById(R.id.bbs_query_all).performClick();
		waitUntil(() -> titles(list).contains("自己的主题") && titles(list).contains("别人的主题"));
	}

	@Test
	public void aLongTopicLoadsItsNextRepliesWhileTheListIsShown() throws Exception {
		login("bbs_talker", true, false);
		act("bbs/insert", "{'title':'长主题','content':'一楼','username':'bbs_talker'}");
		BbsCommentActivity activity = open("长主题");
		XListView list = (XListView) activity.findViewById(R.id.bbsComment_record_lv);
		waitUntil(() -> rows(list) == 1);
		String id = ((Bbs) activity.getIntent().getSerializableExtra("bbs")).getId();
		// The 21 replies are inserted after the screen has loaded, so only a refresh shows them.
		// Together with the opening post, that makes 22 rows.
		for (int i = 1; i <= 21; i++) {
			act("comment/insert", "{'content':'回复" + i + "','commentId':'null','username':'bbs_talker','bbsNewsId':'" + id + "','type':'0'}");
		}
		pull(list, 400);
		// The refresh brings back only 20 rows. Clicking the first child of the view at position
		// 21, just past the last row, loads the remaining two.
		waitUntil(() -> rows(list) == 20);
		idleFor(600);
		((ViewGroup) list.getAdapter().getView(21, null, list)).getChildAt(0).performClick();
		idleFor(1500);
		layOutAcrossLoad(list);
		waitUntil(() -> rows(list) == 22);
		assertEquals("回复21", text(row(list, 22), R.id.comment_content));
	}

	@Test
	public void aTopicsRepliesArePostedEditedCopiedAndDeleted() throws Exception {
		login("bbs_replier", true, false);
		act("bbs/insert", "{'title':'回帖的主题','content':'一楼内容','username':'bbs_replier'}");
		BbsCommentActivity activity = open("回帖的主题");
		XListView list = (XListView) activity.findViewById(R.id.bbsComment_record_lv);
		waitUntil(() -> rows(list) == 1);
		assertEquals("回帖的主题", text(activity.getWindow().getDecorView(), R.id.bbs_title));
		// The first row is the topic's own post, labelled 楼主. Replies are numbered from "1 楼".
		assertEquals("楼主", text(row(list, 1), R.id.comment_NO));
		assertEquals("一楼内容", text(row(list, 1), R.id.comment_content));

		activity.findViewById(R.id.news_collect_btn).performClick();
		post(activity, "回复一");
		waitUntil(() -> rows(list) == 2);
		assertEquals("1 楼", text(row(list, 2), R.id.comment_NO));
		// The posted reply comes back with [微笑] appended. Copying and editing both see that full
		// text.
		assertEquals("回复一[微笑]", text(row(list, 2), R.id.comment_content));
		idleFor(60000);

		choose(longPress(list, 2), "复制内容");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("回复一[微笑]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		AlertDialog menu = longPress(list, 2);
		// The author's own reply offers edit, delete and copy, in that order.
		assertEquals(Arrays.asList("修改", "删除", "复制内容"), items(menu));
		choose(menu, "修改");
		EditText field = (EditText) activity.findViewById(R.id.news_reply_edittext);
		assertEquals("回复一[微笑]", field.getText().toString());
		field.setText("改过的回复");
		activity.findViewById(R.id.news_reply_post).performClick();
		waitUntil(() -> rows(list) == 2 && "改过的回复".equals(text(row(list, 2), R.id.comment_content)));

		idleFor(600);
		choose(longPress(list, 2), "删除");
		confirm();
		waitUntil(() -> rows(list) == 1);
		// The delete toast also ends with a space.
		assertEquals("操作成功 ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void othersGetNoModerationButCopyAndAnAbandonedEditOrARefusedReplyLeaveTheNextReplyNew() throws Exception {
		login("bbs_owner", true, false);
		act("bbs/insert", "{'title':'别人回帖的主题','content':'一楼','username':'bbs_owner'}");
		// The visitor is stored but not registered on the server, and is not an admin.
		login("bbs_visitor", false, false);
		BbsIndexActivity index = topics();
		XListView topics = list(index);
		waitUntil(() -> titles(topics).contains("别人回帖的主题"));
		idleFor(600);
		// A non-admin long-press on a topic opens no menu at all.
		assertNull(longPress(topics, titles(topics).indexOf("别人回帖的主题") + 1));

		BbsCommentActivity activity = open("别人回帖的主题");
		XListView list = (XListView) activity.findViewById(R.id.bbsComment_record_lv);
		waitUntil(() -> rows(list) == 1);
		AlertDialog menu = longPress(list, 1);
		// On someone else's post, the menu offers only copy.
		assertEquals(Arrays.asList("复制内容"), items(menu));
		choose(menu, "复制内容");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("一楼", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		activity.findViewById(R.id.news_collect_btn).performClick();
		post(activity, "我来了");
		// The server rejects the unknown user, and the post button stays enabled so the same text
		// can be sent again.
		waitUntil(toast("用户不存在"));
		assertTrue(activity.findViewById(R.id.news_reply_post).isEnabled());
		// offline returns a Runnable that restores the connection. The post made in between must
		// end in the server-error toast.
		Runnable online = offline(activity);
		post(activity, "我来了");
		waitUntil(toast("服务器内部错误"));
		online.run();
		// With the visitor now registered, the third attempt goes through and adds row 2.
		AppServer.INSTANCE.addUser("bbs_visitor", "pw");
		post(activity, "我来了");
		waitUntil(() -> rows(list) == 2);
		idleFor(60000);

		// Choosing edit and then tapping another row abandons the edit and hides the input. The
		// next post must add a third row and leave row 2's text unchanged.
		choose(longPress(list, 2), "修改");
		tapRow(list, 1);
		assertEquals(View.GONE, activity.findViewById(R.id.news_reply_edit_layout).getVisibility());
		activity.findViewById(R.id.news_collect_btn).performClick();
		((EditText) activity.findViewById(R.id.news_reply_edittext)).setText("又来了");
		activity.findViewById(R.id.news_reply_post).performClick();
		waitUntil(() -> rows(list) == 3);
		assertEquals("我来了[微笑]", text(row(list, 2), R.id.comment_content));
	}
}
