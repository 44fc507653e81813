/*
 * Exercises the lottery, the armament race with its battle reports, and the notice page against
 * the server that StandInServer starts. AppServer.INSTANCE and LotteryActions set up users and
 * rounds directly, bypassing the screens. AsyncTasks are routed to one background thread, so each
 * test decides when requests finish. settle waits for that thread and then runs the main looper.
 * until advances the looper clock in steps for timed effects such as the wheel. Network loss is
 * simulated by clearing the wifi and mobile NetworkInfo on the ConnectivityManager shadow.
 */
package com.talralia.app.activity;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.stubs.AppServer;
import com.talralia.stubs.LotteryActions;
import com.talralia.stubs.StandInServer;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The lottery, the armament race and its battle reports, the notice page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LotteryArmamentNoticeTest {

	/**
	 * With a single thread, tasks run in submission order. Waiting on a task submitted later
	 * therefore proves that every earlier task has ended.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		// Must run before any activity is built, or its AsyncTasks would go to Robolectric's
		// default executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() {
		// shutdownNow interrupts whatever is still queued, so no request outlives its test.
		background.shutdownNow();
	}

	/** A new user, signed in as the login screen leaves it. */
	private AppServer.User login(String name) {
		SystemSettings.setPref(app, "username", name);
		// The returned User is the server's record of this user. Tests read it and change it, as
		// with silver.
		return AppServer.INSTANCE.addUser(name, "pw");
	}

	private String post(String action, String info) {
		return HttpUtils.getActionResult(app, action, info);
	}

	/** A draw made elsewhere (another device) by the signed-in user. */
	private void drawElsewhere() {
		// Builds the single-quoted JSON body from the stored username. If none is stored, the name
		// is empty.
		String user = "{'username':'" + SystemSettings.getPref(app, "username", "") + "'}";
		post("lottery/getAwardGrade", user);
		post("lottery/userAward", user);
	}

	/** The background work queued so far ends; what it posted to the main thread runs. */
	private void settle() throws Exception {
		// The empty task only finishes after all earlier work has ended. After 10 s the get throws
		// a TimeoutException, which fails the test.
		background.submit(() -> { }).get(10, SECONDS);
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main thread, 100 ms of its clock a turn, until the condition holds. */
	private static void until(BooleanSupplier condition) throws Exception {
		// Gives up after 300 turns, that is 30 s of looper time. The 20 ms real sleep each turn
		// lets the background thread move forward between turns.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 300);
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static View open(Class<? extends Activity> screen) {
		return Robolectric.setupActivity(screen).getWindow().getDecorView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aDrawTurnsTheWheelToTheServersGradeAndPaysItsPrize() throws Exception {
		AppServer.User user = login("lottery_draw");
		View screen = open(AppLotteryActivity.class);
		settle();
		// These prize values come from the server's answer, so they are only read after settle.
		assertEquals("5000", text(screen, R.id.first_prize_silver));
		assertEquals("10", text(screen, R.id.sixth_prize_exp));
		assertEquals(View.GONE, screen.findViewById(R.id.sixth_prize_gold).getVisibility());

		screen.findViewById(R.id.submit_btn).performClick();
		settle();
		// The wheel stops on the grade, which shows while the screen stays free; the prize follows.
		until(() -> screen.findViewById(R.id.hightTips).getVisibility() == View.VISIBLE);
		assertNull(popup());
		until(() -> popup() != null);
		View prize = popup().getContentView();
		// The popup's silver total is checked against the server record's silver less 1000, read
		// after the draw was paid.
		assertEquals(String.valueOf(user.silver - 1000), text(prize, R.id.bottom_silver_total));
		assertEquals(String.valueOf(user.exp), text(prize, R.id.bottom_star_total));
		assertEquals("再来一次", text(screen, R.id.submit_text));
		assertTrue(screen.findViewById(R.id.submit_btn).isEnabled());
	}

	@Test
	public void theSixthDrawIsRefusedAndTheDrawButtonComesBack() throws Exception {
		login("lottery_sixth");
		// Four draws are made before the screen opens, so the screen's next draw is the fifth.
		for (int i = 0; i < 4; i++) {
			drawElsewhere();
		}
		View screen = open(AppLotteryActivity.class);
		settle();
		assertEquals("x 100", text(screen, R.id.submit_money));
		View draw = screen.findViewById(R.id.submit_btn);
		draw.performClick();
		// The server hands out the grade for a fifth draw; the fifth is made elsewhere before the
		// screen records it.
		background.submit(() -> { }).get(10, SECONDS);
		drawElsewhere();
		until(() -> "您今天的5次抽奖已经用完".equals(ShadowToast.getTextOfLatestToast()));
		// After that refusal the button must be enabled again.
		assertTrue(draw.isEnabled());

		// With all five draws used, the next click must turn the button off and change its label.
		draw.performClick();
		settle();
		assertEquals("今日抽奖次数已用完", text(screen, R.id.submit_text));
		assertTrue(!draw.isEnabled());
	}

	@Test
	public void aDrawWhoseAwardRequestFailsSaysSoAndGivesTheButtonBack() throws Exception {
		login("lottery_offline");
		View screen = open(AppLotteryActivity.class);
		settle();
		View draw = screen.findViewById(R.id.submit_btn);
		draw.performClick();
		// The grade comes back; the network drops before the award is asked for.
		background.submit(() -> { }).get(10, SECONDS);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		until(draw::isEnabled);
		assertEquals("服务器内部错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRoundShowsItsPrizeAndCountdownHiresTenAndShowsItsItems() throws Exception {
		AppServer.User user = login("race_hire");
		// The controller is kept so the screen can be paused, stopped and destroyed later in this
		// test.
		ActivityController<ArmamentRaceActivity> race = Robolectric.buildActivity(ArmamentRaceActivity.class).setup();
		View screen = race.get().getWindow().getDecorView();
		settle();
		assertTrue(text(screen, R.id.armamentItems).endsWith("图纸"));
		assertTrue(text(screen, R.id.endTime).contains("小时"));
		assertEquals("1000", text(screen, R.id.tenMoney));

		screen.findViewById(R.id.tenMoneyLayout).performClick();
		settle();
		assertEquals("增派成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10", text(screen, R.id.myMercenaries));
		// Hiring ten at the shown price of 1000 leaves this new user's server-side silver at
		// exactly 0.
		assertEquals(0, user.silver);

		screen.findViewById(R.id.armamentItems).performClick();
		settle();
		assertEquals(2, ((ListView) popup().getContentView().findViewById(R.id.armament_item_list)).getCount());

		// Once the screen is left, its countdown stops.
		String left = text(screen, R.id.endTime);
		race.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, text(screen, R.id.endTime));
	}

	@Test
	public void aHireWithoutEnoughSilverIsRefused() throws Exception {
		AppServer.User user = login("race_poor");
		// 50 is below the 100 one hire costs. The refusal must leave both the hire count and the
		// balance unchanged.
		user.silver = 50;
		View screen = open(ArmamentRaceActivity.class);
		settle();
		screen.findViewById(R.id.onceMoneyLayout).performClick();
		settle();
		assertEquals("银币不足,增派1次佣兵需要100银币", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(screen, R.id.myMercenaries));
		assertEquals(50, user.silver);
	}

	/** A round that the signed-in user alone took part in, and won. */
	private void winARound() {
		// Ends the current round first, so the hire lands in a new round. Ending that round too
		// makes it a past round in which this user is the only hirer.
		LotteryActions.endRound();
		post("armamentRace/userHire", "{'username':'" + SystemSettings.getPref(app, "username", "") + "','totalNum':'1'}");
		LotteryActions.endRound();
	}

	@Test
	public void theBattleReportsListPastRoundsAndShowARoundsItems() throws Exception {
		login("race_report");
		winARound();
		View screen = open(ArmamentRaceAwardActivity.class);
		settle();
		ListView list = (ListView) screen.findViewById(R.id.armament_race_award_list);
		// populateItems builds the list's child views, so getChildAt(0) returns a row.
		shadowOf(list).populateItems();
		assertEquals("race_report", text(list.getChildAt(0), R.id.award_winner));

		list.getChildAt(0).performClick();
		settle();
		View items = popup().getContentView();
		assertEquals("获胜者: race_report", text(items, R.id.award_username));
		assertEquals(2, ((ListView) items.findViewById(R.id.armament_item_list)).getCount());
	}

	@Test
	public void aRetryAfterAFailedLoadShowsTheBattleReports() throws Exception {
		login("race_retry");
		winARound();
		// The real NetworkInfo objects are saved before being cleared, so they can be put back for
		// the retry.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		View screen = open(ArmamentRaceAwardActivity.class);
		settle();
		View retry = screen.findViewById(R.id.no_fund_records);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals("加载失败", text(screen, R.id.loadFail));

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		retry.performClick();
		settle();
		assertEquals(View.GONE, retry.getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.armament_race_award_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(list.getAdapter().getCount() > 0);
	}

	@Test
	public void theNoticeShowsItsTextAndGetsAnAwardCode() throws Exception {
		login("notice_code");
		View screen = open(NoticeActivity.class);
		// The notice text is read without settle, so it is expected to be there as soon as the
		// screen opens.
		assertTrue(text(screen, R.id.notice_content_item).contains("激活码"));
		screen.findViewById(R.id.get_code_btn).performClick();
		settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("领取成功,您的激活码: "));
	}
}
