package com.talralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.activity.UserWalletTransferActivity;
import com.talralia.app.asynctask.UserGameItemsTask;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.stubs.AppServer;
import com.talralia.stubs.StandInServer;
import com.talralia.stubs.WalletActions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

/** The wallet popup, transfers between app and game, the warehouse and the items of a transfer. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * This static counter is joined with nanoTime in the username, so each setUp registers a name
	 * no earlier test used on the shared AppServer.INSTANCE.
	 */
	private static int users;

	private AppServer.User user;
	private Activity activity;
	private View anchor;

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		user = AppServer.INSTANCE.addUser("wallet_" + System.nanoTime() + "_" + users++, "pw");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		anchor = new TextView(activity);
		// The TextView is both the activity's content and the anchor every popup is shown against.
		activity.setContentView(anchor);
		// The name and id go into SystemSettings prefs before any screen opens.
		SystemSettings.setPref(activity, "username", user.username);
		SystemSettings.setPref(activity, "user_id", String.valueOf(user.id));
	}

	@Test
	public void theWalletPopupShowsTheFiguresTheIncomeAndTheRanking() throws Exception {
		// Moves 200 silver and 5 star from game to app, with gold left empty, before the wallet is
		// read. App silver 1000+200 shows 1200 and game silver 5000-200 shows 4800.
		post("transfer/gameTransferApp", "{'username':'" + user.username + "','roleId':'" + user.id
				+ "','inputSilverTotal':'200','inputGoldTotal':'','inputStarTotal':'5'}");
		View popup = openWallet();
		assertEquals("1200", text(popup, R.id.appSilverTotal));
		assertEquals("4800", text(popup, R.id.gameSilverTotal));
		assertEquals("3", text(popup, R.id.appItemCount));
		assertEquals("Vip 0", text(popup, R.id.vipGrade));
		assertEquals("0/0", text(popup, R.id.transferCount));

		// The income list's first row is that 200 transfer, with the 1200 total after it.
		View income = click(popup, R.id.appFinanceList);
		View row = row(income, R.id.user_finance_list, 0);
		assertEquals("200", text(row, R.id.incomeMoney));
		assertEquals("1200", text(row, R.id.totalMoney));

		View rank = click(popup, R.id.appMoneyRank);
		assertEquals(user.username, text(rank, R.id.username));
		assertEquals("1200", text(rank, R.id.my_gold));
	}

	@Test
	public void aTransferMovesTheBalancesBothWays() throws Exception {
		View popup = openWallet();
		// The app-to-game screen shows the app balance on top, and its items checkbox starts
		// checked, so the transfer also moves the items.
		Activity transfer = openTransfer(popup, R.id.appToGame);
		assertEquals("1000", text(transfer, R.id.top_silver_total));
		assertTrue(((android.widget.CheckBox) transfer.findViewById(R.id.check_items_btn)).isChecked());
		type(transfer, R.id.input_silver_total, "300");
		type(transfer, R.id.input_gold_total, "20");
		submit(transfer, "后勤转入车库成功");
		// Silver 1000-300 shows 700 on top and 5000+300 on the bottom. Gold drops by 20 to 80 on
		// the server's user, and with the checkbox on, the wallet keeps no items.
		until(() -> "700".equals(text(transfer, R.id.top_silver_total)));
		assertEquals("5300", text(transfer, R.id.bottom_silver_total));
		assertEquals(80, user.gold);
		assertEquals(0, WalletActions.wallet(user.username).items.size());

		// The same popup opens the reverse screen, where the game balance 5300 is on top.
		Activity back = openTransfer(popup, R.id.gameToApp);
		assertEquals("5300", text(back, R.id.top_silver_total));
		type(back, R.id.input_star_total, "10");
		submit(back, "车库转入后勤成功");
		// Moving 10 star lowers the top star figure to 40 and raises user.exp to 10.
		until(() -> "40".equals(text(back, R.id.top_star_total)));
		assertEquals(10, user.exp);
	}

	@Test
	public void theWarehouseAndTheItemsOfATransfer() throws Exception {
		// Taken before execute, so until can tell the task's popup from this one by reference once
		// the background answer arrives.
		PopupWindow before = latestPopup();
		new UserGameItemsTask(activity, anchor, user.username).execute();
		until(() -> latestPopup() != before);
		assertEquals("修理包", text(row(latestPopup().getContentView(), R.id.userGameItemList, 0), R.id.item_name));

		// A transfer with gameItems '1' moves the items out, so the next warehouse popup shows the
		// no-records view and its empty-data text.
		post("transfer/appTransferGame", "{'username':'" + user.username + "','roleId':'" + user.id
				+ "','inputSilverTotal':'1','inputGoldTotal':'','inputStarTotal':'','gameItems':'1'}");
		PopupWindow full = latestPopup();
		new UserGameItemsTask(activity, anchor, user.username).execute();
		until(() -> latestPopup() != full);
		View empty = latestPopup().getContentView();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_fund_records).getVisibility());
		assertEquals("暂无数据", text(empty, R.id.loadFail));

		View log = click(openWallet(), R.id.appToGameLog);
		// The log's first row reports the 3 items of that transfer as arrived. Clicking the row
		// opens the items popup, whose second row is checked.
		assertEquals("物品 3 件 · 已到账", text(row(log, R.id.userGameItemList, 0), R.id.transfer_status));
		PopupWindow logWindow = latestPopup();
		shadowOf((ListView) log.findViewById(R.id.userGameItemList)).performItemClick(0);
		until(() -> latestPopup() != logWindow);
		View items = latestPopup().getContentView();
		assertEquals("物品转移记录", text(items, R.id.items_titles));
		assertEquals("穿甲弹", text(row(items, R.id.userGameItemList, 1), R.id.item_name));
	}

	@Test
	public void anEmptyAmountOrOneOverTheBalanceIsRefused() throws Exception {
		// Flag "1" opens the screen directly with the 1000 silver balance, and submitting with no
		// amount only toasts.
		Activity transfer = transfer("1");
		click(transfer, R.id.submit_btn);
		assertTrue(ShadowToast.showedToast("请输入要转入的金额数据"));

		type(transfer, R.id.input_silver_total, "1001");
		// setText alone triggers the over-balance toast for 1001 before any submit; submitting it
		// then gives the wrong-amount toast.
		assertEquals("输入的转账金额超出了账户余额 ", ShadowToast.getTextOfLatestToast());
		click(transfer, R.id.submit_btn);
		assertEquals("您输入的金额有误", ShadowToast.getTextOfLatestToast());

		// The balance shown is stale: the server refuses.
		type(transfer, R.id.input_silver_total, "800");
		// Server-side silver drops to 500 after the screen has read 1000. The 800 therefore passes
		// the screen's own check, the server refuses, and both balances stay as they were.
		user.silver = 500;
		submit(transfer, "余额不足");
		assertEquals(500, user.silver);
		assertEquals(5000, WalletActions.wallet(user.username).game[0]);
	}

	@Test
	public void maxFillsTheBalanceUpToTheCap() throws Exception {
		// These are set before the screen loads. Max fills silver and gold with the balances, and
		// star stops at 5000 though exp is 6000.
		user.silver = 100000;
		user.exp = 6000;
		Activity transfer = transfer("1");
		click(transfer, R.id.max_silver_btn);
		click(transfer, R.id.max_gold_btn);
		click(transfer, R.id.max_star_btn);
		assertEquals("100000", text(transfer, R.id.input_silver_total));
		assertEquals("100", text(transfer, R.id.input_gold_total));
		assertEquals("5000", text(transfer, R.id.input_star_total));
	}

	/** As IndexActivity does: wallet/getWallet, its figures and the user into a map, the popup. */
	private View openWallet() throws Exception {
		// Values are copied with getString so the map holds only strings. username and roleId are
		// put after the copy and replace any same-named keys from the reply.
		JSONObject figures = post("wallet/getWallet", "{'username':'" + user.username + "','roleId':'" + user.id + "'}")
				.getJSONObject("map");
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = figures.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, figures.getString(key));
		}
		map.put("username", user.username);
		map.put("roleId", String.valueOf(user.id));
		new PopupUserWalletItem(activity, map, anchor).showWindow();
		return latestPopup().getContentView();
	}

	private Activity openTransfer(View popup, int button) throws Exception {
		popup.findViewById(button).performClick();
		// The button starts the transfer screen through an intent; the intent Robolectric recorded
		// is built into a real activity here.
		return transfer(shadowOf(activity).getNextStartedActivity());
	}

	private Activity transfer(String flag) throws Exception {
		return transfer(new Intent(activity, UserWalletTransferActivity.class).putExtra("transferFlag", flag));
	}

	private Activity transfer(Intent intent) throws Exception {
		Activity transfer = Robolectric.buildActivity(UserWalletTransferActivity.class, intent).setup().get();
		// Balances load in the background. The screen is returned only once the bottom silver
		// figure is no longer empty.
		until(() -> !"".equals(text(transfer, R.id.bottom_silver_total)));
		return transfer;
	}

	private void submit(Activity transfer, String message) throws Exception {
		click(transfer, R.id.submit_btn);
		// Waits until the latest toast is exactly this message, which tells a refusal from a
		// success.
		until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject post(String action, String info) throws Exception {
		return new JSONObject(HttpUtils.getActionResult(activity, action, info));
	}

	/** Clicks a button of a popup and returns the content of the popup it opens. */
	private View click(View popup, int button) throws Exception {
		PopupWindow before = latestPopup();
		popup.findViewById(button).performClick();
		// Compared by reference; if no new popup appears within until's limit, the test fails.
		until(() -> latestPopup() != before);
		return latestPopup().getContentView();
	}

	private static void click(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// One idle runs what the click queued on the main thread; anything that waits on the
		// server needs until instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setText fires the field's text watchers at once, so checks tied to typing run before this
	 * returns.
	 */
	private static void type(Activity activity, int field, String value) {
		((TextView) activity.findViewById(field)).setText(value);
	}

	private static PopupWindow latestPopup() {
		// This is the latest popup the whole application showed. Callers compare it by reference
		// to tell a new popup from the one before.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View row(View popup, int list, int position) {
		ListView listView = (ListView) popup.findViewById(list);
		// Builds the row straight from the adapter with no recycled view, so the list need not be
		// laid out. A position past the adapter's count fails.
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (background work answers meanwhile). */
	private static void until(Callable<Boolean> condition) throws Exception {
		// Loops up to 500 rounds of idle plus a 20 ms sleep, about ten seconds, before failing. An
		// exception thrown by the condition ends the wait at once.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
