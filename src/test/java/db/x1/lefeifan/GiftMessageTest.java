/*
 * Robolectric tests drive the library's gift, game card, message list, chat and background message
 * service pages against a stub server, checking views, toasts, the clipboard, notifications and
 * alarms. Before each test, loggedIn makes a fresh account, sets its cc on the NetUtil singleton,
 * builds a plain host activity and binds the one HUCNService instance, so pages opened later reach
 * that instance. Helpers resolve view ids by name through RP and follow each started activity to a
 * HucnActivity page once its fragment is resumed. They also read chat transcripts and find overlay
 * windows. Some tests change shared statics, such as the NetUtil cc and URLs.SERVER, and depend on
 * the order of those changes.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.biz.ser.HUCNReceiver;
import cn.selrilor.applib.biz.ser.HUCNService;
import cn.selrilor.applib.constants.HUCNConfig;
import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.https.NetUtil;
import cn.selrilor.applib.model.GetForm;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.ui.fragment.WebsiteFragment;
import cn.selrilor.applib.utils.HucnPreference;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.sdk.HUCNSdk;
import stubserver.Accounts;
import stubserver.MessageRoutes;
import uc.db.ndk.api.DBJNIInterface;

/** Gifts, game cards, messages, chat and the background message service. */
public class GiftMessageTest extends AppTestBase {

	private static int users;
	/**
	 * The player logged in for the current test; NetUtil uses its cc except where a test swaps the
	 * cc for a while.
	 */
	private Accounts.Account me;
	private Activity host;
	/**
	 * Controls the single service instance; tests hand it start intents through
	 * withIntent(...).startCommand instead of the system starting it.
	 */
	private ServiceController<HUCNService> service;

	@Before
	public void loggedIn() throws Exception {
		// Pre-increment, so the first test uses "msguser1", the second "msguser2", and so on.
		me = account("msguser" + ++users);
		// Requests made by the library from here on carry this account's cc until a test sets
		// another one.
		NetUtil.getInstance().setCc(server.accounts.newCc(me));
		// setup() takes the host through create, start and resume, so it can start pages the way a
		// running game would.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// The system binds pages to the one running message service.
		service = Robolectric.buildService(HUCNService.class).create();
		// onBind is called by hand because create() alone yields no binder; registering it with
		// the shadow application makes any bindService call for this component receive this
		// instance's binder instead of one from a new service.
		IBinder binder = service.get().onBind(new Intent(app(), HUCNService.class));
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), HUCNService.class), binder);
	}

	/**
	 * Reuses the account when the name exists, so two calls with the same name in one test give
	 * one account; new accounts get the password "secret", which inGame types on the login page.
	 */
	private static Accounts.Account account(String name) {
		Accounts.Account a = server.accounts.byName(name);
		return a != null ? a : server.accounts.create(name, "secret", null);
	}

	/** The page the activity started, once its fragment shows. */
	private static HucnActivity page(Activity from) throws Exception {
		HucnActivity page = follow(from, HucnActivity.class);
		// HucnFragment.TAG is checked for null before the lookup; the wait ends only once the
		// tagged fragment is resumed, so view lookups that follow see the page's content.
		waitFor(() -> HucnFragment.TAG != null && page.getFragmentByTag(HucnFragment.TAG) != null
				&& page.getFragmentByTag(HucnFragment.TAG).isResumed());
		return page;
	}

	private static <T extends View> T view(View root, String id) {
		// The id name is turned into a resource id at run time through RP with the root's context,
		// so this works on list rows and overlay windows. It returns null when the id is absent;
		// the generic cast is unchecked, so a wrong view type fails at the caller.
		return root.findViewById(RP.id(root.getContext(), id));
	}

	private static <T extends View> T view(Activity activity, String id) {
		return activity.findViewById(RP.id(activity, id));
	}

	private static String text(View root, String id) {
		// Throws if the id is missing or its view is not a TextView.
		return ((TextView) view(root, id)).getText().toString();
	}

	private static String title(Activity page) {
		// Searched from the decor view so the title bar outside the fragment's content is found
		// too.
		return text(page.getWindow().getDecorView(), "hucn_title_tv");
	}

	private static ListView rows(Activity page, String id, int count) throws Exception {
		ListView list = view(page, id);
		// Both the laid-out children and the adapter must match, so it fits only lists short
		// enough to show every row; with a count of 0 it waits for an empty list, which the search
		// test uses to check that no results remain.
		waitFor(() -> list.getChildCount() == count && list.getAdapter().getCount() == count);
		return list;
	}

	private static Intent nextService() throws Exception {
		// A one-element array lets the lambda store the intent it found.
		Intent[] next = new Intent[1];
		// Binding a page to the service is not a start.
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedService()) != null && next[0].hasExtra("module"));
		return next[0];
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the first item of the primary clip is read; nothing copied yet makes this throw.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and metaState is 0; the event is recycled right
		// after dispatch, so the view must not keep it.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The texts of a chat transcript, top to bottom (rows deleted on screen are left out). */
	private static List<String> transcript(Activity page) {
		ViewGroup rows = view(page, "hucn_chating_scrollview_lay");
		List<String> list = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Each visible row must hold a hucn_chating_content text, or text() throws.
				list.add(text(rows.getChildAt(i), "hucn_chating_content"));
			}
		}
		return list;
	}

	@Test
	public void giftListClaimCopyAndDetail() throws Exception {
		// An 8 by 8 image of one colour on the stub server; the returned value is passed on as the
		// icon of the games or packs.
		String icon = server.image.add("gift_icon", 8, 8, 0x33AA33);
		// The first pack holds two cards, NB-001 and NB-002, and the second holds one, so a claim
		// on the first row should hand out NB-001, the first card added.
		server.message.addGift(101, 1, 1, "新手礼包", icon, "金币x1000", "登录游戏后在福利中输入", "NB-001", "NB-002");
		server.message.addGift(101, 1, 2, "至尊礼包", icon, "钻石x50", "同上", "ZZ-001");
		PageManager.go2Gifts(host, 101, "礼包列表", false);
		HucnActivity list = page(host);
		assertEquals("礼包列表", title(list));
		ListView rows = rows(list, "gift_list_detail_listview", 2);
		View first = rows.getChildAt(0);
		assertEquals("新手礼包", text(first, "gift_list_detail_name"));
		// Checked before any claim, while the pack still holds both of its cards.
		assertEquals("剩100%", text(first, "gift_list_detail_percent"));

		// Claim in the list: the row shows the card, copy puts it on the clipboard.
		view(first, "gift_detail_start").performClick();
		waitFor(() -> "卡号:NB-001".equals(text(first, "gift_list_detail_content")));
		assertEquals("已成功领取", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(first, "gift_detail_copy").getVisibility());
		view(first, "gift_detail_copy").performClick();
		assertEquals("NB-001", clipboard());
		assertEquals("卡号已成功复制", ShadowToast.getTextOfLatestToast());

		// The second pack's detail: claim there, back, the list row shows the card too.
		view(rows.getChildAt(1), "gift_list_detail_layout").performClick();
		// Peeked rather than taken, so page() can still follow it; the request intent is kept to
		// hand the detail's result back to the list later.
		Intent opened = shadowOf(list).peekNextStartedActivityForResult().intent;
		HucnActivity detail = page(list);
		assertEquals("钻石x50", text(detail.getWindow().getDecorView(), "gift_particulars_content"));
		view(detail, "gift_particulars_get").performClick();
		waitFor(() -> "卡号:ZZ-001".equals(text(detail.getWindow().getDecorView(), "gift_particulars_card_text")));
		view(detail, "gift_particulars_copy").performClick();
		assertEquals("ZZ-001", clipboard());
		view(detail, "hucn_left_btn").performClick();
		assertTrue(detail.isFinishing());
		// Robolectric does not pass a finished page's result on by itself; receiveResult feeds the
		// detail's result code and intent to the list, and that result is what fills the second
		// row with ZZ-001.
		shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> "卡号:ZZ-001".equals(text(rows.getChildAt(1), "gift_list_detail_content")));

		// Opened again, the list comes from the server with both cards.
		PageManager.go2Gifts(host, 101, "礼包列表", false);
		// A new page from the host loads its rows afresh, so both cards must now come from the
		// server's record of claims rather than from the old adapter.
		ListView again = rows(page(host), "gift_list_detail_listview", 2);
		assertEquals("卡号:NB-001", text(again.getChildAt(0), "gift_list_detail_content"));
		assertEquals("卡号:ZZ-001", text(again.getChildAt(1), "gift_list_detail_content"));
	}

	@Test
	public void serverRefusesASecondCardAndAnEmptyPack() throws Exception {
		server.message.addGift(102, 1, 1, "公测礼包", null, "体力x10", "在福利中输入", "GC-001", "GC-002");
		server.message.addGift(102, 1, 2, "限量礼包", null, "坐骑", "在福利中输入", "XL-001");
		// Another player takes the only limited card.
		NetUtil.getInstance().setCc(server.accounts.newCc(account("other" + users)));
		GetForm limited = new GetForm();
		limited.setGameId(102);
		limited.setServerId(1);
		limited.setType(2);
		// Calls LibService with a GetForm directly, without any page, the way another device
		// would; game, server and type pick the pack.
		assertEquals("success", new LibService().getGameCardResponse(limited).getTotal().getStatus().getName());
		// Back to the player's own cc before any page is opened.
		NetUtil.getInstance().setCc(me.cc);

		PageManager.go2Gifts(host, 102, "礼包列表", false);
		HucnActivity list = page(host);
		ListView rows = rows(list, "gift_list_detail_listview", 2);
		assertEquals("已发完", text(rows.getChildAt(1), "gift_detail_start"));
		assertEquals("剩0%", text(rows.getChildAt(1), "gift_list_detail_percent"));

		// The same player got the first pack's card on another device meanwhile.
		GetForm first = new GetForm();
		first.setGameId(102);
		first.setServerId(1);
		first.setType(1);
		// The player claims the first pack directly while the list still shows it as open, so the
		// click that follows reaches a server that refuses.
		assertEquals("success", new LibService().getGameCardResponse(first).getTotal().getStatus().getName());
		view(rows.getChildAt(0), "gift_detail_start").performClick();
		waitFor(() -> "您已领取过该礼包".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the row's button reads as given out, with no card shown.
		assertEquals("已发完", text(rows.getChildAt(0), "gift_detail_start"));
	}

	/** A game with ten packs of two cards each, more than the list shows at once. */
	private static void tenGifts(int game) {
		// Pack i has type i, name "礼包" + i, text "说明" + i and cards "K<i>-1" and "K<i>-2"; the
		// recycled-row test relies on each name having its own matching text.
		for (int i = 0; i < 10; i++) {
			server.message.addGift(game, 1, i, "礼包" + i, null, "说明" + i, "在福利中输入", "K" + i + "-1", "K" + i + "-2");
		}
	}

	/** The player scrolls the list a row at a time to its end; rows gone off the top come back below. */
	private static void scrollToEnd(ListView rows) throws Exception {
		// Steps by the height of the first visible row until the last position is shown; rows must
		// have a height above zero for the loop to move on.
		while (rows.getLastVisiblePosition() < rows.getCount() - 1) {
			rows.scrollListBy(rows.getChildAt(0).getHeight());
			// waitFor with an always-true condition is used between steps, as elsewhere in this
			// class, rather than as a check.
			waitFor(() -> true);
		}
	}

	/** Takes a card of the pack of server 1 for the account of the cc set now, as another device does. */
	private static void takeCard(int game, int type) throws Exception {
		GetForm form = new GetForm();
		form.setGameId(game);
		form.setServerId(1);
		form.setType(type);
		// The answer is ignored, so a refused claim goes unnoticed here.
		new LibService().getGameCardResponse(form);
	}

	private static ListView giftList(Activity from, int game) throws Exception {
		PageManager.go2Gifts(from, game, "礼包列表", false);
		ListView rows = view(page(from), "gift_list_detail_listview");
		// Waits only for at least one row, unlike rows(), because lists of ten or more packs do
		// not fit on screen.
		waitFor(() -> rows.getChildCount() > 0);
		return rows;
	}

	@Test
	public void aClaimAnsweredAfterAScrollFillsOnlyItsOwnRow() throws Exception {
		tenGifts(103);
		ListView rows = giftList(host, 103);
		View first = rows.getChildAt(0);
		// While this thread holds the monitor of server.message, the claim's answer is held back,
		// so the click and the whole scroll happen before the answer arrives, as the comment below
		// says.
		synchronized (server.message) {
			// The answer comes only after the player scrolled on: the first row shows a later pack.
			view(first, "gift_detail_start").performClick();
			scrollToEnd(rows);
		}
		waitFor(() -> "已成功领取".equals(ShadowToast.getTextOfLatestToast()));
		// A step after the toast so the answer's handling can finish before the row is read.
		waitFor(() -> true);
		// The row shows its own pack, not the first pack's card.
		assertEquals("说明" + text(first, "gift_list_detail_name").substring(2), text(first, "gift_list_detail_content"));
	}

	@Test
	public void aGivenOutPackInARecycledRowClaimsNothing() throws Exception {
		tenGifts(104);
		// An eleventh pack, type 10, holding a single card; another account takes it, so it is
		// given out before the list loads.
		server.message.addGift(104, 1, 10, "限量礼包", null, "坐骑", "在福利中输入", "XL-1");
		NetUtil.getInstance().setCc(server.accounts.newCc(account("other" + users)));
		takeCard(104, 10);
		NetUtil.getInstance().setCc(me.cc);

		ListView rows = giftList(host, 104);
		scrollToEnd(rows);
		// The pack added last is checked in the last row, reached only after rows were recycled by
		// the scroll.
		View given = rows.getChildAt(rows.getChildCount() - 1);
		assertEquals("已发完", text(given, "gift_detail_start"));
		// performClick returns false when no click listener runs, so the given-out button in a
		// reused row must carry no listener.
		assertFalse(view(given, "gift_detail_start").performClick());
	}

	@Test
	public void aRefusedClaimLeavesThePackGivenOutWithoutACard() throws Exception {
		server.message.addGift(105, 1, 1, "回归礼包", null, "体力x20", "在福利中输入", "HG-001", "HG-002");
		ListView rows = giftList(host, 105);
		// The player got the card on another device meanwhile.
		takeCard(105, 1);
		view(rows.getChildAt(0), "gift_detail_start").performClick();
		waitFor(() -> "您已领取过该礼包".equals(ShadowToast.getTextOfLatestToast()));
		// Drawn again, as after a detail page's answer.
		((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
		waitFor(() -> true);
		assertEquals("已发完", text(rows.getChildAt(0), "gift_detail_start"));
		assertEquals("体力x20", text(rows.getChildAt(0), "gift_list_detail_content"));
	}

	@Test
	public void gameCardListOpensAGamesGifts() throws Exception {
		String icon = server.image.add("game_icon", 8, 8, 0x3366CC);
		// Two games, only the second with a pack on server 3, so the games list has two rows and
		// the second game's page has one.
		server.message.addGame(201, "仙剑奇缘", icon);
		server.message.addGame(202, "三国志", icon);
		server.message.addGift(202, 3, 1, "三国新手礼包", icon, "粮草x500", "在活动中输入", "SG-001");
		PageManager.go2Gifts(host);
		HucnActivity games = page(host);
		assertEquals("游戏礼包", title(games));
		ListView rows = rows(games, "gift_list_detail_listview", 2);
		assertEquals("三国志", text(rows.getChildAt(1), "item_gamecard_text"));

		// Position 1 with id 1 picks the second game.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		HucnActivity gifts = page(games);
		assertEquals("三国志", title(gifts));
		assertEquals("三国新手礼包", text(rows(gifts, "gift_list_detail_listview", 1).getChildAt(0), "gift_list_detail_name"));
		// This button is expected to be shown on a single game's pack page.
		assertEquals(View.VISIBLE, view(gifts, "hucn_download_btn").getVisibility());
	}

	@Test
	public void giftSearchFindsPacksByNameOrTellsThereAreNone() throws Exception {
		// Both names contain the keyword though they belong to games 301 and 302, so the search is
		// expected to cover packs across games.
		server.message.addGift(301, 1, 1, "周年庆礼包", null, "元宝x88", "在福利中输入", "ZN-001");
		server.message.addGift(302, 1, 1, "周年庆限定", null, "时装", "在福利中输入", "ZN-101");
		PageManager.go2Gifts(host);
		HucnActivity page = page(host);
		view(page, "hucn_download_btn").performClick();
		waitFor(() -> "礼包搜索".equals(title(page)));
		EditText keyword = view(page, "hucn_keyword_gift_bag_search");
		keyword.setText("周年庆");
		view(page, "hucn_btn_gift_bag_search").performClick();
		ListView found = rows(page, "hucn_gift_bag_search_listview", 2);
		assertEquals("周年庆限定", text(found.getChildAt(1), "gift_list_detail_name"));

		keyword.setText("没有这个礼包");
		view(page, "hucn_btn_gift_bag_search").performClick();
		waitFor(() -> "无搜索结果，请更换关键字再试试。".equals(ShadowToast.getTextOfLatestToast()));
		// A search with no match shows the toast and leaves the list with no rows.
		rows(page, "hucn_gift_bag_search_listview", 0);
	}

	@Test
	public void customerServiceChatTellsItsState() throws Exception {
		// Opens the chat with peer id 1L and the title "客服"; the final true is passed as it
		// stands.
		PageManager.sendMessage(host, me.id, 1L, "客服", true);
		HucnActivity chat = page(host);
		TextView tip = view(chat, "hucn_chat_message_tip_tv");
		assertEquals("请详细描述您的问题", tip.getText().toString());
		((EditText) view(chat, "reply_content")).setText("充值没到账");
		view(chat, "reply_send").performClick();
		waitFor(() -> "正在连接客服，请稍后...".equals(tip.getText().toString()));
		// Advances the main looper clock by thirty seconds, so delayed tasks such as the change to
		// the busy tip run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> "当前客服坐席繁忙，请留言。".equals(tip.getText().toString()));

		server.message.say(MessageRoutes.SERVICE, me.name, "请提供订单号");
		// Six more seconds give the page time to pick up the service's reply, which then hides the
		// tip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor(() -> transcript(chat).contains("请提供订单号"));
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void messageListDeletesAConversation() throws Exception {
		Accounts.Account alice = account("alice" + users);
		server.message.say(alice.name, me.name, "下午一起打副本？");
		server.message.say(MessageRoutes.SERVICE, me.name, "您的问题已处理");
		PageManager.getMessageList(host, me.id);
		HucnActivity page = page(host);
		assertEquals("消息中心", title(page));
		ListView list = rows(page, "hucn_message_list", 2);
		// The service conversation is expected in the first row, although the player's friend
		// wrote first.
		assertEquals("客服", text(list.getChildAt(0), "hucn_messaege_friend_name"));
		View row = list.getChildAt(1);
		assertEquals(alice.name, text(row, "hucn_messaege_friend_name"));
		assertEquals("下午一起打副本？", text(row, "hucn_massage_last_content"));
		assertEquals(View.VISIBLE, view(row, "hucn_message_flag").getVisibility());

		// A swipe over the row reveals its delete button.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_UP, 200, y);
		View delete = view(row, "hucn_delete_btn");
		waitFor(() -> delete.getVisibility() == View.VISIBLE);
		delete.performClick();
		rows(page, "hucn_message_list", 1);
		// After the delete, dialog(me, alice) is empty while dialog(alice, me) still holds the
		// message, so the delete removes only one side.
		waitFor(() -> server.message.dialog(me.name, alice.name).isEmpty());
		assertEquals(List.of("下午一起打副本？"), server.message.dialog(alice.name, me.name));
	}

	@Test
	public void chatLoadsHistoryOnPullSendsAndGetsTheReply() throws Exception {
		Accounts.Account bob = account("bob" + users);
		for (int i = 1; i <= 5; i++) {
			// Odd numbers go from bob to the player and even ones from the player to bob, so the
			// transcript mixes both directions.
			server.message.say(i % 2 == 0 ? me.name : bob.name, i % 2 == 0 ? bob.name : me.name, "第" + i + "条");
		}
		PageManager.sendMessage(host, me.id, bob.id, bob.name);
		HucnActivity chat = page(host);
		assertEquals(bob.name, title(chat));
		// The page opens with only the last three of the five messages.
		waitFor(() -> transcript(chat).equals(List.of("第3条", "第4条", "第5条")));

		// Scrolled to the top and pulled down, the older ones come on top.
		pullDown(chat);
		waitFor(() -> transcript(chat).size() == 5);
		assertEquals(List.of("第1条", "第2条", "第3条", "第4条", "第5条"), transcript(chat));

		EditText field = view(chat, "reply_content");
		field.setText("好的，马上来");
		view(chat, "reply_send").performClick();
		// The field is cleared and the sent text appears at index 5 before the server is checked,
		// so the page shows a sent line without waiting for an answer.
		assertEquals("", field.getText().toString());
		assertEquals("好的，马上来", transcript(chat).get(5));
		waitFor(() -> server.message.dialog(bob.name, me.name).contains("好的，马上来"));

		// Bob answers; the page's poll brings the answer.
		server.message.say(bob.name, me.name, "等你");
		// Thirty seconds on the looper clock trigger the page's poll, which adds the reply as the
		// seventh line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> transcript(chat).size() == 7);
		assertEquals("等你", transcript(chat).get(6));
	}

	/** Scrolls the chat to the top and pulls it down. */
	private static void pullDown(Activity chat) {
		// The pull is a refresh only when the content is already at the top.
		view(chat, "hucn_scroll_view").scrollTo(0, 0);
		View pull = view(chat, "hucn_pull_refresh_view");
		// Down at y 100, then moves to 200 and 800 and up at 800: a 700 pixel drag down the pull
		// view.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 200);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 800);
		touch(pull, MotionEvent.ACTION_UP, 100, 800);
	}

	@Test
	public void chatHistoryPulledAgainAfterANetworkError() throws Exception {
		Accounts.Account eve = account("eve" + users);
		for (int i = 1; i <= 4; i++) {
			server.message.say(eve.name, me.name, "第" + i + "条");
		}
		PageManager.sendMessage(host, me.id, eve.id, eve.name);
		HucnActivity chat = page(host);
		// Of four messages only the newest three show, leaving one for the pull to load.
		waitFor(() -> transcript(chat).size() == 3);
		String serverUrl = URLs.SERVER;
		// Port 1 on the loopback address refuses the connection, so the pull meets a network
		// error; the old address is put back before the second pull.
		URLs.SERVER = "http://127.0.0.1:1/";
		pullDown(chat);
		waitFor(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		URLs.SERVER = serverUrl;
		pullDown(chat);
		waitFor(() -> transcript(chat).size() == 4);
		assertEquals("第1条", transcript(chat).get(0));
	}

	@Test
	public void chatPollsAgainWhenItComesBackFromTheBackground() throws Exception {
		Accounts.Account dan = account("dan" + users);
		PageManager.sendMessage(host, me.id, dan.id, dan.name);
		// Built straight from the started intent instead of page(), so the test can take the page
		// through its lifecycle itself.
		ActivityController<HucnActivity> chat = Robolectric
				.buildActivity(HucnActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		chat.pause().stop();
		// Thirty seconds pass while the page is stopped; the message comes only after it resumes,
		// so it must be fetched by a poll started again on return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		chat.restart().resume();
		server.message.say(dan.name, me.name, "回来了");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> transcript(chat.get()).contains("回来了"));
	}

	@Test
	public void aMessageWithoutTextIsListedAndCopiedAsEmpty() throws Exception {
		Accounts.Account dan = account("dan" + users);
		// A message with null text, shown in the list and copied as an empty string.
		server.message.say(dan.name, me.name, null);
		PageManager.getMessageList(host, me.id);
		HucnActivity messages = page(host);
		ListView list = rows(messages, "hucn_message_list", 1);
		assertEquals("", text(list.getChildAt(0), "hucn_massage_last_content"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		HucnActivity chat = page(messages);
		waitFor(() -> transcript(chat).size() == 1);
		ViewGroup rows = view(chat, "hucn_chating_scrollview_lay");
		// A long press on the text shows a popup in its own window; window() finds that popup's
		// root, since it is not in the page's view tree.
		view(rows.getChildAt(0), "hucn_text_view_lay").performLongClick();
		waitFor(() -> window("hucn_pop_copy_btn") != null);
		view(window("hucn_pop_copy_btn"), "hucn_pop_copy_btn").performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", clipboard());
	}

	@Test
	public void heartbeatPollReloadsTheMessageList() throws Exception {
		PageManager.getMessageList(host, me.id);
		HucnActivity page = page(host);
		rows(page, "hucn_message_list", 0);
		// The number of message pulls so far, after the page's own load, is the baseline for the
		// counts below.
		int pulls = server.received("message/pull").size();

		// As after a game-server login: the service polls at the heartbeat interval, nothing new yet.
		HUCNConfig.HEARTRATE = 100;
		service.withIntent(new Intent(app(), HUCNService.class).putExtra("module", "query").putExtra("interval", 300)
				.putExtra("sessionId", "device-1")).startCommand(0, 1);
		// Exactly one pull is expected from the query start.
		waitFor(() -> server.received("message/pull").size() == pulls + 1);
		server.message.say(account("carol" + users).name, me.name, "在吗");
		// The service is expected to queue its next query with the same interval of 300.
		Intent again = nextService();
		assertEquals("query", again.getStringExtra("module"));
		assertEquals(300, again.getIntExtra("interval", 0));
		service.withIntent(again).startCommand(0, 1);
		rows(page, "hucn_message_list", 1);
		// Exactly two pulls since the baseline: the page's reload after the second poll adds none
		// of its own.
		assertEquals(pulls + 2, server.received("message/pull").size());
	}

	@Test
	public void repeatingHeartbeatAlarmKeepsTheSessionId() throws Exception {
		// interval is put as a long here, while the service test puts it as an int.
		app().sendBroadcast(new Intent(HUCNReceiver.BROADCAST_ALARMRECEIVER).putExtra("requestCode", HUCNReceiver.HEART)
				.putExtra("repeat", true).putExtra("interval", 300L).putExtra("sessionId", "device-1"));
		assertEquals("device-1", nextService().getStringExtra("sessionId"));
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Broadcasting the saved intent of the next scheduled alarm's PendingIntent acts as the
		// alarm firing, and the service start that follows must keep the session id.
		app().sendBroadcast(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
		Intent again = nextService();
		assertEquals("query", again.getStringExtra("module"));
		assertEquals("device-1", again.getStringExtra("sessionId"));
	}

	@Test
	public void pushIsShownOnceAnHourAndItsTapOpensTheLink() throws Exception {
		server.message.setPush("1001", 1, "新服开启", "今晚八点新服火爆开启", server.url() + "game/12/news");
		// A connectivity broadcast is enough to start the service with module "push".
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent push = nextService();
		assertEquals("push", push.getStringExtra("module"));
		service.withIntent(push).startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		// The ticker is the push's title.
		assertEquals("新服开启", shown.tickerText.toString());

		// The tap opens the link in the library's web page.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(WebsiteFragment.TAG, tap.getStringExtra("module"));
		HucnActivity web = Robolectric.buildActivity(HucnActivity.class, tap).setup().get();
		waitFor(() -> web.findViewById(RP.getIdWebView(web)) != null);
		assertEquals(server.url() + "game/12/news",
				shadowOf((WebView) web.findViewById(RP.getIdWebView(web))).getLastLoadedUrl());

		// The next look is an hour later, by the alarm; within the hour the server is not asked.
		AlarmManager am = (AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).getNextScheduledAlarm();
		// 3,500,000 ms is about 58 minutes, so the next check is set roughly an hour ahead.
		assertTrue(next.triggerAtTime - System.currentTimeMillis() > 3500000L);
		Intent alarm = shadowOf(next.operation).getSavedIntent();
		assertEquals(HUCNReceiver.BROADCAST_ALARMRECEIVER, alarm.getAction());
		int asked = server.received("/push").size();
		// Fired at once, within the hour; the "/push" count stays the same, so the service starts
		// but does not ask the server.
		app().sendBroadcast(alarm);
		service.withIntent(nextService()).startCommand(0, 1);
		waitFor(() -> true);
		assertEquals(asked, server.received("/push").size());
	}

	/** The service looks for a push, as the receiver starts it, until it sets the next alarm. */
	private void lookForPush() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE));
		// Object identity of the current next alarm; the wait ends when the service has scheduled
		// a different one, which marks the end of a look.
		Object before = alarms.peekNextScheduledAlarm();
		service.withIntent(new Intent(app(), HUCNService.class).putExtra("module", "push")).startCommand(0, 1);
		waitFor(() -> alarms.peekNextScheduledAlarm() != before);
	}

	@Test
	public void aPushIsShownOnceAndTypeTwoOpensTheGame() throws Exception {
		server.message.setPush("1001", 1, "双倍经验", "周末双倍经验", server.url() + "game/12/exp");
		lookForPush();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// An hour later the server still has the same push: it is not shown again.
		HucnPreference preference = new HucnPreference(app());
		// One millisecond past an hour earlier, so the hour gate lets the next look reach the
		// server; one more "/push" request but still one notification shows the same push is not
		// shown twice.
		preference.setLong("PUSHTIMESTAMP", System.currentTimeMillis() - 3600001L);
		int asked = server.received("/push").size();
		lookForPush();
		assertEquals(asked + 1, server.received("/push").size());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// A new one of type 2 opens the game.
		server.message.setPush("1001", 2, "回来看看", "你的体力已满", null);
		preference.setLong("PUSHTIMESTAMP", System.currentTimeMillis() - 3600001L);
		lookForPush();
		Notification shown = null;
		// Keeps the last notification whose ticker matches, so the type 2 push is found among the
		// earlier ones.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			shown = "回来看看".equals(n.tickerText.toString()) ? n : shown;
		}
		assertEquals(InitActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// ---------------- from the game: the float menu and the new-message toast ----------------

	/** Logs the player in on the game's login page and into game server 5, until the float icon shows. */
	private GameAcitivity inGame() throws Exception {
		GameAcitivity game = startGame();
		// Opens the login page from the game side; the account fields are the first children of
		// their layouts.
		DBJNIInterface.dbGotoLoginJNI();
		HucnActivity login = page(game);
		((HucnEditText) ((ViewGroup) view(login, "hucn_login_l1")).getChildAt(0)).setText(me.name);
		((HucnEditText) ((ViewGroup) view(login, "hucn_login_l3")).getChildAt(0)).setText("secret");
		view(login, "hucn_user_login_btn").performClick();
		waitFor(() -> DBJNIInterface.getLoginMsgJNI().length() > 0);
		// Game server 5, which the float menu tests' packs are set up for.
		HUCNSdk.getInstance().ServerLogin(5);
		waitFor(() -> window("hucn_float_icon") != null);
		return game;
	}

	/** The root of the overlay window that holds this id. */
	private static View window(String id) {
		// Overlay windows such as the float icon, menus and toasts are not inside an activity, so
		// every attached root of the window manager is searched; the first root holding the id is
		// returned, or null.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.isAttachedToWindow() && root.findViewById(RP.id(app(), id)) != null) {
				return root;
			}
		}
		return null;
	}

	/** A tap on the float icon opens its menu; the button opens its page. */
	private static HucnActivity menu(GameAcitivity game, int button) throws Exception {
		View icon = window("hucn_float_icon");
		// A down and up at the same point count as a tap; buttons are picked by number: 1 for
		// packs, 3 for customer service, 4 for messages.
		touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
		touch(icon, MotionEvent.ACTION_UP, 5, 5);
		waitFor(() -> window("hucn_right_menu_btn1") != null);
		window("hucn_right_menu_btn1").findViewById(RP.id(app(), "hucn_right_menu_btn" + button)).performClick();
		return page(game);
	}

	@Test
	public void floatMenuGiftsClaimACard() throws Exception {
		// Game 12, server 5, matching the game started by inGame and the server it logs into.
		server.message.addGift(12, 5, 1, "大掌门礼包", null, "银两x1000", "在礼包兑换中输入", "DZM-001");
		GameAcitivity game = inGame();
		HucnActivity gifts = menu(game, 1);
		assertEquals("礼包列表", title(gifts));
		View row = rows(gifts, "gift_list_detail_listview", 1).getChildAt(0);
		view(row, "gift_detail_start").performClick();
		waitFor(() -> "卡号:DZM-001".equals(text(row, "gift_list_detail_content")));
	}

	@Test
	public void floatMenuMessagesOpenAConversation() throws Exception {
		server.message.say(MessageRoutes.NOTICE, me.name, "维护公告：周四停服两小时");
		GameAcitivity game = inGame();
		HucnActivity messages = menu(game, 4);
		ListView list = rows(messages, "hucn_message_list", 1);
		assertEquals("系统消息", text(list.getChildAt(0), "hucn_messaege_friend_name"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		HucnActivity chat = page(messages);
		assertEquals("系统消息", title(chat));
		waitFor(() -> transcript(chat).equals(List.of("维护公告：周四停服两小时")));
		// Notices take no reply.
		assertEquals(View.GONE, view(chat, "hucn_replay_bottom_view").getVisibility());
	}

	@Test
	public void floatMenuCustomerServiceGetsTheQuestion() throws Exception {
		HucnActivity chat = menu(inGame(), 3);
		assertEquals("客服", title(chat));
		assertEquals("请详细描述您的问题", text(chat.getWindow().getDecorView(), "hucn_chat_message_tip_tv"));
		((EditText) view(chat, "reply_content")).setText("礼包领不了");
		view(chat, "reply_send").performClick();
		waitFor(() -> server.message.dialog(MessageRoutes.SERVICE, me.name).equals(List.of("礼包领不了")));
	}

	@Test
	public void newMessageToastAfterAPollOpensTheMessageList() throws Exception {
		GameAcitivity game = inGame();
		// The login leaves a query start queued; the message is added before running it, so that
		// poll finds exactly one new message.
		Intent heartbeat = nextService();
		assertEquals("query", heartbeat.getStringExtra("module"));
		server.message.say(MessageRoutes.SERVICE, me.name, "您的充值已到账");
		service.withIntent(heartbeat).startCommand(0, 1);
		waitFor(() -> window("hucn_msg_tip_tv") != null);
		View toast = window("hucn_msg_tip_tv");
		assertEquals("你有1条新消息！", text(toast, "hucn_msg_tip_tv"));

		toast.performClick();
		HucnActivity messages = page(game);
		// The message list opened from the toast carries the player's id as "uid".
		assertEquals(me.id, messages.getIntent().getLongExtra("uid", 0));
		assertEquals("您的充值已到账", text(rows(messages, "hucn_message_list", 1).getChildAt(0), "hucn_massage_last_content"));
	}
}
