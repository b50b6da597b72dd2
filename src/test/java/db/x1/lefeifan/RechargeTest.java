/*
 * Robolectric tests of the recharge centre against a stub server. Each test logs a player in
 * through the SDK's login page, reaches the centre through the game's pay call, HUCNSdk.Recharge
 * or the pre-pay page, then picks a pay way and checks the resulting orders, coin balances, toasts
 * and dialogs. Views are found by resource name through RP, and page waits until a fragment has
 * resumed. payOnTheWeb plays the web pay page by calling its WebViewClient and posting the forms
 * over HttpURLConnection, then hands the web activity's result back to the centre. The server's
 * payType setting is shared state: freshPlayer saves it, loggedIn overwrites it and
 * restoreSettings puts it back.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.payment.alipay.AliPayInterface;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.HucnWebActivity;
import cn.selrilor.applib.ui.recharge.fragment.RechargCenterAlipay;
import cn.selrilor.applib.ui.recharge.fragment.RechargCenterCard;
import cn.selrilor.applib.ui.recharge.fragment.RechargCenterFragment;
import cn.selrilor.applib.ui.recharge.fragment.RechargCenterPayPal;
import cn.selrilor.applib.ui.recharge.fragment.RechargCenterTenpay;
import cn.selrilor.applib.ui.recharge.fragment.RechargCenterUnion;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.applib.view.PrePayLayout;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.fragment.LoginFragment;
import cn.selrilor.vo.Game_VO;
import cn.selrilor.vo.Server_VO;
import stubserver.PayRoutes;
import uc.db.ndk.api.DBJNIInterface;

/** The recharge centre's jobs, from the game's pay call or HUCNSdk.Recharge, with a logged-in player. */
public class RechargeTest extends AppTestBase {

	/**
	 * The account is created on the stub server only if it is missing; loggedIn signs in with the
	 * same password.
	 */
	private static final String PLAYER = "payer01";
	/** The app's pay type as the server's settings had it: 0 the player types the amount, else the game fixes it. */
	private int payType;

	@Before
	public void freshPlayer() throws Exception {
		// Clearing the singleton makes each test get a new AliPayInterface instance.
		ReflectionHelpers.setStaticField(AliPayInterface.class, "_instance", null);
		if (server.accounts.byName(PLAYER) == null) {
			server.accounts.create(PLAYER, "secret9", null);
		}
		// Saved here so restoreSettings can undo the value that loggedIn writes.
		payType = settings().getInt("payType");
	}

	@After
	public void restoreSettings() throws Exception {
		settings().put("payType", payType);
	}

	private static JSONObject settings() {
		// Returns the stub SDK's live config object, so a put changes the settings the server
		// hands out.
		return ReflectionHelpers.getField(server.sdk, "config");
	}

	/** The game starts, inits the SDK and logs the player in on the SDK's login page. */
	private static GameAcitivity loggedIn(int payType) throws Exception {
		settings().put("payType", payType);
		GameAcitivity game = startGame();
		DBJNIInterface.dbGotoInitSDKJNI();
		// The login call is made only once the SDK config has arrived.
		waitFor(() -> HUCNDataCenter.getInstance().getConfig() != null);
		DBJNIInterface.dbGotoLoginJNI();
		HucnActivity login = page(follow(game, HucnActivity.class), LoginFragment.TAG);
		// hucn_login_l1 and hucn_login_l3 are containers; field takes their first child, the
		// HucnEditText.
		field(login, "hucn_login_l1").setText(PLAYER);
		field(login, "hucn_login_l3").setText("secret9");
		click(login, "hucn_user_login_btn");
		// Login counts as finished once the login message is no longer empty.
		waitFor(() -> DBJNIInterface.getLoginMsgJNI().length() > 0);
		return game;
	}

	/** HUCNSdk.Recharge for server 1 opens the recharge centre, which waits for the server's rate. */
	private static HucnActivity centre(int payType, double amount) throws Exception {
		GameAcitivity game = loggedIn(payType);
		HUCNSdk.getInstance().Recharge("1", amount);
		return shown(follow(game, HucnActivity.class));
	}

	private static HucnActivity shown(HucnActivity centre) throws Exception {
		// The game info line is filled only after the server's reply arrives, so non-empty text
		// marks the centre as ready.
		waitFor(() -> text(centre, "hucn_game_info_tv").length() > 0);
		return centre;
	}

	private static HucnActivity page(HucnActivity activity, String tag) throws Exception {
		// Waits until the fragment is both added and resumed, so its views exist before the test
		// touches them.
		waitFor(() -> activity.getFragmentByTag(tag) != null && activity.getFragmentByTag(tag).isResumed());
		return activity;
	}

	/** Taps the pay way named so in the centre's grid and waits for its page. */
	private static void way(HucnActivity centre, String name, String tag) throws Exception {
		GridView grid = centre.findViewById(RP.id(centre, "hucn_recharg_select_gv"));
		for (int i = 0; i < grid.getCount(); i++) {
			// Grid items are matched by calling getName by reflection. The click passes a null
			// view and uses i as both position and id.
			if (name.equals(ReflectionHelpers.callInstanceMethod(grid.getItemAtPosition(i), "getName"))) {
				grid.performItemClick(null, i, i);
				page(centre, tag);
				return;
			}
		}
		// Reached only when no grid item has the given name.
		throw new AssertionError("no pay way " + name);
	}

	/** The device turns; the page on show takes the layout of the new orientation (portrait unless turned). */
	private static void turn(Activity page, String orientation) {
		// The new qualifiers apply to activities created after this call. Calling turn(null, ...)
		// before centre() therefore builds the centre in landscape, while a shown page is told of
		// the change directly.
		RuntimeEnvironment.setQualifiers(orientation);
		if (page != null) {
			page.onConfigurationChanged(page.getResources().getConfiguration());
		}
	}

	private static HucnEditText field(Activity page, String container) {
		// The id names a container, and the edit field is its child at index 0.
		return (HucnEditText) ((ViewGroup) page.findViewById(RP.id(page, container))).getChildAt(0);
	}

	private static String text(Activity page, String id) {
		return ((TextView) page.findViewById(RP.id(page, id))).getText().toString();
	}

	private static void type(Activity page, String id, String text) {
		((EditText) page.findViewById(RP.id(page, id))).setText(text);
	}

	private static void click(Activity page, String id) {
		page.findViewById(RP.id(page, id)).performClick();
	}

	/** The last dialog on show that holds a view of this id, or null. */
	private static Dialog dialogWith(String id) {
		// The loop keeps overwriting found, so the last showing dialog that has the view wins; the
		// result is null if there is none.
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(RP.id(dialog.getContext(), id)) != null) {
				found = dialog;
			}
		}
		return found;
	}

	private static String text(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(RP.id(dialog.getContext(), id))).getText().toString();
	}

	/**
	 * The web pay page the pay page opened, as its WebView goes through it: the posted order form,
	 * the payer's choice (pay or cancel), the callback page; the page's result goes back to the centre.
	 * Gives the order id.
	 */
	private static String payOnTheWeb(HucnActivity centre, boolean pay) throws Exception {
		// The pay page starts the web page for a result, with the URL and the form bytes as
		// extras.
		Intent started = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(server.url() + "pay/recharge", started.getStringExtra("url"));
		// setup() takes the web activity through create, start and resume.
		HucnWebActivity web = Robolectric.buildActivity(HucnWebActivity.class, started).setup().get();
		WebView view = web.findViewById(RP.getIdWebView(web));
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The WebView loads nothing here, so the test calls the client's page callbacks around its
		// own POST of the same form bytes.
		client.onPageStarted(view, started.getStringExtra("url"), null);
		String form = post(started.getStringExtra("url"), started.getByteArrayExtra("data"));
		client.onPageFinished(view, started.getStringExtra("url"));
		// The order id is read from the hidden orderId input in the returned form.
		String orderId = find(form, "name=\"orderId\" value=\"([^\"]+)\"");
		// The confirm response holds a redirect "url=/..." path, which is joined to the server URL
		// to give the callback page.
		String next = server.url() + find(post(server.url() + "pay/confirm", ("orderId=" + orderId + "&pay=" + pay)
				.getBytes(StandardCharsets.UTF_8)), "url=/([^\"]+)\"");
		client.onPageStarted(view, next, null);
		client.onPageFinished(view, next);
		// Finishing the callback page makes the web activity finish itself.
		waitFor(web::isFinishing);
		// Robolectric does not return results by itself, so the result code and intent are handed
		// to the centre here.
		shadowOf(centre).receiveResult(started, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		return orderId;
	}

	private static String post(String url, byte[] form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(form);
		// On a status of 400 or more, getInputStream would throw, so the error stream is read
		// instead and the body is still returned.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// The whole text is the assertion message, so a failed match shows what came back.
		assertTrue(text, matcher.find());
		return matcher.group(1);
	}

	@Test
	public void thePayCallOpensTheCentreWithAccountAmountAndGoods() throws Exception {
		int logins = server.received("sdk/notify/login").size();
		GameAcitivity game = loggedIn(1);
		HUCNSdk.getInstance().ServerLogin(2);
		waitFor(() -> server.received("sdk/notify/login").size() > logins);
		DBJNIInterface.dbGotoPayJNI(new JSONObject().put("passport", PLAYER).put("serverID", "2").put("amount", "50")
				.put("roleId", "r7").put("localId", "L100").toString());
		HucnActivity centre = shown(follow(game, HucnActivity.class));
		assertEquals("充值中心", text(centre, "hucn_title_tv"));
		assertEquals(PLAYER, text(centre, "hucn_account_tv"));
		assertEquals("50", text(centre, "hucn_price_tv"));
		// The goods count arrives after the amount: 50 yuan shows 500 units, a rate of 10.
		waitFor(() -> "500".equals(text(centre, "hucn_good_union_num_tv")));
		assertEquals("元宝", text(centre, "hucn_good_union_tv"));
		assertEquals("区服：大掌门 二区 白虎", text(centre, "hucn_game_info_tv"));
		// The game fixes the amount (pay type 1): no phone card.
		GridView grid = centre.findViewById(RP.id(centre, "hucn_recharg_select_gv"));
		// Pay type 1 lists five pay ways; the phone card way appears in the tests that use pay
		// type 0.
		assertEquals(5, grid.getCount());
		way(centre, "支付宝", RechargCenterAlipay.TAG);
		EditText amount = centre.findViewById(RP.id(centre, "hucn_pay_much_ed"));
		assertEquals("50", amount.getText().toString());
		// Under pay type 1, the page shows the game's amount and does not allow it to be edited.
		assertFalse(amount.isEnabled());
	}

	@Test
	public void alipayClientPayEndsUnpaid() throws Exception {
		turn(null, "+land");
		HucnActivity centre = centre(1, 30);
		way(centre, "支付宝", RechargCenterAlipay.TAG);
		// The order list and the coin balance are taken first, so the new order is the one at
		// index orders.
		int orders = server.pay.orders().size();
		long coins = server.pay.coins(PLAYER, PayRoutes.APP_GAME, 1);
		click(centre, "hucn_recharg_alipay_client");
		// The client pay ends with the cancel toast, which leaves the order unpaid and the coins
		// unchanged.
		waitFor(() -> ShadowToast.showedToast("取消支付"));
		PayRoutes.Order order = server.pay.orders().get(orders);
		assertEquals(PLAYER, order.account);
		assertEquals(30, order.amount, 0);
		assertEquals("unpaid", order.state);
		assertEquals(coins, server.pay.coins(PLAYER, PayRoutes.APP_GAME, 1));
	}

	@Test
	public void webPayGoesThroughThePayPageToTheCallback() throws Exception {
		HucnActivity centre = centre(1, 30);
		long coins = server.pay.coins(PLAYER, PayRoutes.APP_GAME, 1);
		way(centre, "支付宝", RechargCenterAlipay.TAG);
		click(centre, "hucn_recharg_alipay_wap");
		String alipay = payOnTheWeb(centre, true);
		assertEquals("paid", server.pay.order(alipay).state);
		assertEquals(coins += 300, server.pay.coins(PLAYER, PayRoutes.APP_GAME, 1));

		centre.onBackPressed();
		page(centre, RechargCenterFragment.TAG);
		way(centre, "PayPal", RechargCenterPayPal.TAG);
		// The same 30 yuan is shown on the PayPal page as 5.00.
		assertEquals("5.00", text(centre, "hucn_pay_much_ed"));
		click(centre, "hucn_recharg_alipay_wap");
		String paypal = payOnTheWeb(centre, false);
		waitFor(() -> ShadowToast.showedToast("支付失败"));
		assertEquals("failed", server.pay.order(paypal).state);
		click(centre, "hucn_recharg_alipay_wap");
		payOnTheWeb(centre, true);
		waitFor(() -> ShadowToast.showedToast("支付成功"));
		assertEquals(coins + 300, server.pay.coins(PLAYER, PayRoutes.APP_GAME, 1));
	}

	@Test
	public void phoneCardRefusesAnUnknownCardThenGivesTheOrderId() throws Exception {
		HucnActivity centre = centre(0, 100);
		way(centre, "充值卡", RechargCenterCard.TAG);
		type(centre, "hucn_user_account_ed", "1234567");
		type(centre, "hucn_user_pw_ed", "7654321");
		click(centre, "hucn_recharg_center_submit");
		// Seven-digit numbers are refused with this toast before any order is made.
		assertEquals("请输入正确的充值卡卡号和密码", ShadowToast.getTextOfLatestToast());
		// The page is laid out again in landscape, and the fields are typed anew for the second
		// try.
		turn(centre, "+land");

		type(centre, "hucn_user_account_ed", "12345678901234567");
		type(centre, "hucn_user_pw_ed", "123456789012345678");
		click(centre, "hucn_recharg_center_submit");
		// The confirm dialog shows the card type, the 100元 face value and the 1000 units it buys.
		Dialog confirm = dialogWith("hucn_card_classes_name");
		assertEquals("神州行", text(confirm, "hucn_card_classes_name"));
		assertEquals("100元", text(confirm, "hucn_card_denomination"));
		assertEquals("1000", text(confirm, "hucn_card_recharge_denomination"));
		assertEquals("元宝", text(confirm, "hucn_recharge_denomination"));
		confirm.findViewById(RP.id(centre, "hucn_dialog_button_ok")).performClick();
		waitFor(() -> dialogWith("hucn_card_denomination") != null);
		// The order id is read from the hucn_card_denomination view of the last showing dialog
		// that has it.
		String orderId = text(dialogWith("hucn_card_denomination"), "hucn_card_denomination");
		assertEquals("12345678901234567", server.pay.order(orderId).cardNum);
		assertEquals("unpaid", server.pay.order(orderId).state);
	}

	@Test
	public void aRecycledCardCellShowsWhetherItsOwnCardIsChosen() throws Exception {
		HucnActivity centre = centre(0, 100);
		way(centre, "充值卡", RechargCenterCard.TAG);
		GridView grid = centre.findViewById(RP.id(centre, "hucn_recharg_card_gv"));
		// The card grid shows seven cells.
		waitFor(() -> grid.getChildCount() == 7);
		// As a scrolled grid gives the cells back: the chosen card's (100元) to 10元, 10元's to 100元.
		View chosen = grid.getChildAt(4), first = grid.getChildAt(0);
		// Each cell must take its background from the card at its new position, not from the view
		// it was recycled from.
		grid.getAdapter().getView(0, chosen, grid);
		grid.getAdapter().getView(4, first, grid);
		assertEquals(RP.drawable(centre, "hucn_card_bg"), shadowOf(chosen.getBackground()).getCreatedFromResId());
		assertEquals(RP.drawable(centre, "hucn_card_bg_focus"), shadowOf(first.getBackground()).getCreatedFromResId());
	}

	@Test
	public void amountsBelowTheMinimumAreRefused() throws Exception {
		turn(null, "+land");
		// Pay type 0 with an amount of 0 leaves the amount for the player to type.
		HucnActivity centre = centre(0, 0);
		int orders = server.pay.orders().size();
		way(centre, "支付宝", RechargCenterAlipay.TAG);
		type(centre, "hucn_pay_much_ed", "");
		click(centre, "hucn_recharg_alipay_client");
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		type(centre, "hucn_pay_much_ed", "9");
		click(centre, "hucn_recharg_alipay_wap");
		assertEquals("仅支持10.0元以上金额", ShadowToast.getTextOfLatestToast());

		centre.onBackPressed();
		page(centre, RechargCenterFragment.TAG);
		way(centre, "PayPal", RechargCenterPayPal.TAG);
		type(centre, "hucn_pay_much_ed", "4.99");
		click(centre, "hucn_recharg_alipay_wap");
		assertEquals("仅支持5.0美元以上金额", ShadowToast.getTextOfLatestToast());
		// A refused amount creates no order and starts no web page.
		assertEquals(orders, server.pay.orders().size());
		assertEquals(null, shadowOf(centre).getNextStartedActivity());
	}

	@Test
	public void tenpayAndUnionPayPagesPayOnTheWeb() throws Exception {
		turn(null, "+land");
		HucnActivity centre = centre(1, 20);
		way(centre, "财付通", RechargCenterTenpay.TAG);
		assertEquals("20", text(centre, "hucn_pay_much_ed"));
		click(centre, "hucn_recharg_center_submit");
		String tenpay = payOnTheWeb(centre, true);
		waitFor(() -> ShadowToast.showedToast("支付成功"));
		assertEquals(5, server.pay.order(tenpay).payApiId);

		centre.onBackPressed();
		page(centre, RechargCenterFragment.TAG);
		way(centre, "银联卡", RechargCenterUnion.TAG);
		// The UnionPay page is turned to portrait after it opens, and its client button stays
		// hidden.
		turn(centre, "+port");
		assertEquals("银联卡", text(centre, "hucn_pay_way"));
		assertEquals(View.GONE, centre.findViewById(RP.id(centre, "hucn_recharg_by_client_btn")).getVisibility());
		click(centre, "hucn_recharg_by_web_btn");
		String union = payOnTheWeb(centre, false);
		waitFor(() -> ShadowToast.showedToast("支付失败"));
		assertEquals(6, server.pay.order(union).payApiId);
		assertEquals("failed", server.pay.order(union).state);
	}

	@Test
	public void prePayPicksGameAndServerThenOpensTheCentre() throws Exception {
		GameAcitivity game = loggedIn(1);
		PageManager.go2PrePay(game, PLAYER);
		HucnActivity select = follow(game, HucnActivity.class);
		Spinner games = select.findViewById(RP.id(select, "hucn_games_tv"));
		Spinner servers = select.findViewById(RP.id(select, "hucn_servers_tv"));
		waitFor(() -> servers.getAdapter() != null && servers.getAdapter().getCount() > 0);
		assertEquals(1, games.getAdapter().getCount());
		assertEquals("神仙道", ((Game_VO) games.getSelectedItem()).getName());
		assertEquals("新服 开服预充", ((Server_VO) servers.getSelectedItem()).getName());
		assertEquals(PLAYER, ((HucnEditText) select.findViewById(RP.id(select, "hucn_account_tv"))).getText().toString());
		click(select, "hucn_pre_pay_next_btn");
		HucnActivity centre = shown(follow(select, HucnActivity.class));
		// A pre-pay game line shows the game name and a trailing space with no server part.
		assertEquals("区服：神仙道 ", text(centre, "hucn_game_info_tv"));
		assertEquals("铜钱", text(centre, "hucn_good_union_tv"));
		way(centre, "财付通", RechargCenterTenpay.TAG);
		type(centre, "hucn_pay_much_ed", "10");
		click(centre, "hucn_recharg_center_submit");
		PayRoutes.Order order = server.pay.order(payOnTheWeb(centre, true));
		// The order is flagged as pre-pay for game 15, and 10 yuan gives 1000 units on server 1.
		assertTrue(order.prepay);
		assertEquals(15, order.gameId);
		assertEquals(1000, server.pay.coins(PLAYER, 15, 1));
	}

	/** The pre-pay page with both games open for pre-pay, once the first game's servers show. */
	private static HucnActivity prePayBothGames() throws Exception {
		GameAcitivity game = loggedIn(1);
		// Making APP_GAME pre-payable too puts two games in the list; the wait is for the first
		// game's two servers.
		server.pay.setPrepay(PayRoutes.APP_GAME, true);
		PageManager.go2PrePay(game, PLAYER);
		HucnActivity select = follow(game, HucnActivity.class);
		Spinner servers = select.findViewById(RP.id(select, "hucn_servers_tv"));
		waitFor(() -> servers.getAdapter() != null && servers.getAdapter().getCount() == 2);
		return select;
	}

	@Test
	public void aGameWithoutServersKeepsNoServerOfTheGameBefore() throws Exception {
		// Game 15's server map is emptied by reflection. An ordered copy is kept and put back in
		// finally.
		Map<Long, String> servers15 = ReflectionHelpers.<Map<Long, PayRoutes.Game>>getField(server.pay, "games").get(15L).servers;
		Map<Long, String> kept = new LinkedHashMap<>(servers15);
		servers15.clear();
		try {
			HucnActivity select = prePayBothGames();
			Spinner servers = select.findViewById(RP.id(select, "hucn_servers_tv"));
			((Spinner) select.findViewById(RP.id(select, "hucn_games_tv"))).setSelection(1);
			// Choosing game 15 must show an empty server list, so the next button refuses instead
			// of using a server of the game shown before.
			waitFor(() -> servers.getAdapter().getCount() == 0);
			click(select, "hucn_pre_pay_next_btn");
			assertEquals("请选择游戏服务区", ShadowToast.getTextOfLatestToast());
		} finally {
			servers15.putAll(kept);
			server.pay.setPrepay(PayRoutes.APP_GAME, false);
		}
	}

	@Test
	public void aLateServerListOfAnotherGameIsNotShown() throws Exception {
		try {
			HucnActivity select = prePayBothGames();
			Spinner games = select.findViewById(RP.id(select, "hucn_games_tv"));
			Spinner servers = select.findViewById(RP.id(select, "hucn_servers_tv"));
			int asked = server.received("pay/servers").size();
			// The switch back to the first game happens while this thread holds server.pay's
			// monitor, after the second game's server request has been received.
			synchronized (server.pay) {
				// The player picks the second game, and the first again before the second's servers come.
				games.setSelection(1);
				waitFor(() -> server.received("pay/servers").size() > asked);
				Object shown = servers.getAdapter();
				games.setSelection(0);
				waitFor(() -> servers.getAdapter() != shown);
			}
			PrePayLayout layout = find(select.getWindow().getDecorView(), PrePayLayout.class);
			// Once the late reply has been stored under "true15" in the layout's map, the spinner
			// must still show the first game's two servers.
			waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(layout, "map").containsKey("true15"));
			assertEquals(2, servers.getAdapter().getCount());
		} finally {
			server.pay.setPrepay(PayRoutes.APP_GAME, false);
		}
	}

	@Test
	public void withoutPrePayGamesTheRoleIsCheckedFirst() throws Exception {
		GameAcitivity game = loggedIn(1);
		// Game 15 is made not pre-payable, so the page opens with the "no pre-pay game" dialog;
		// finally makes it pre-payable again.
		server.pay.setPrepay(15, false);
		try {
			PageManager.go2PrePay(game, PLAYER);
			HucnActivity select = follow(game, HucnActivity.class);
			waitFor(() -> dialogWith("hucn_dialog_title_tv") != null);
			Dialog none = dialogWith("hucn_dialog_title_tv");
			assertEquals("没有可预充的游戏！", text(none, "hucn_dialog_title_tv"));
			none.findViewById(RP.id(select, "hucn_dialog_button_ok")).performClick();
			Spinner games = select.findViewById(RP.id(select, "hucn_games_tv"));
			Spinner servers = select.findViewById(RP.id(select, "hucn_servers_tv"));
			waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() == 2
					&& servers.getAdapter() != null && servers.getAdapter().getCount() == 2);
			assertEquals("大掌门", ((Game_VO) games.getSelectedItem()).getName());
			click(select, "hucn_pre_pay_next_btn");
			// The player has no role on the chosen server, so the page refuses with this toast and
			// starts nothing.
			waitFor(() -> ShadowToast.showedToast("该帐号在此服务区还没有角色"));
			assertEquals(null, shadowOf(select).getNextStartedActivity());

			// Naming a role on server 1 creates the role; the second press then opens the centre.
			HUCNSdk.getInstance().UpdateNickName(1, "青龙侠");
			waitFor(() -> !server.sdk.notices("role").isEmpty());
			click(select, "hucn_pre_pay_next_btn");
			HucnActivity centre = shown(follow(select, HucnActivity.class));
			assertTrue(text(centre, "hucn_game_info_tv").startsWith("区服：大掌门"));
		} finally {
			server.pay.setPrepay(15, true);
		}
	}
}
