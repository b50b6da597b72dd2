/*
 * Robolectric tests that drive the game SDK through the game's native bridge calls and the HUCNSdk
 * API, against a stub server. After each call they check the shown dialogs, the pages started, the
 * stored data and the notices the server got. The private helpers find shown dialogs by view id or
 * by text, find overlay windows, fill the login and register fields, and read the module and
 * extras of the last started page. Most tests first call initGame or loggedIn, because the config
 * and the login message only exist after those steps. The server's accounts, start logo and routes
 * outlive a test, so tests that change them put them back in finally blocks.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.biz.ser.HUCNService;
import cn.selrilor.applib.constants.HUCNConfig;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.HucnDialogActivity;
import cn.selrilor.applib.ui.fragment.GiftBagListFragment;
import cn.selrilor.applib.ui.fragment.MessageFragment;
import cn.selrilor.applib.ui.fragment.MessageListFragment;
import cn.selrilor.applib.ui.fragment.PopAdvFragment;
import cn.selrilor.applib.ui.fragment.SettingSecretFragment;
import cn.selrilor.applib.ui.fragment.UpdatePwdFragment;
import cn.selrilor.applib.ui.fragment.WebsiteFragment;
import cn.selrilor.applib.ui.recharge.fragment.RechargCenterFragment;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.FileNameGenerator;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.domain.SDK_PopAdv;
import cn.selrilor.sdk.fragment.AccountFragment;
import cn.selrilor.sdk.fragment.LoginFragment;
import cn.selrilor.sdk.fragment.LogoFragment;
import cn.selrilor.sdk.fragment.RegisterFragment;
import cn.selrilor.sdk.fragment.SettingFragment;
import cn.selrilor.sdk.utils.ShakeListener;
import cn.selrilor.sdk.view.FloatView;
import cn.selrilor.sdk.view.HucnDialog;
import stubserver.GameServer;
import stubserver.SdkRoutes;
import uc.db.AppManager;
import uc.db.ndk.api.DBJNIInterface;

/** The game SDK's jobs, from the game screen's own calls (DBJNIInterface) or HUCNSdk's API. */
public class SdkTest extends AppTestBase {

	/** The game asks for the SDK init and waits for the init answer. */
	private static GameAcitivity initGame() throws Exception {
		GameAcitivity game = startGame();
		// The init count is taken before the call, so the wait below only passes on a new init
		// request. Without it, a request left from an earlier start, such as the first initGame in
		// the same test, would end the wait at once.
		int inits = server.received("sdk/init").size();
		DBJNIInterface.dbGotoInitSDKJNI();
		// The wait needs three things: the request reached the server, and both data centres hold
		// a config. The request count alone could pass before the answer has been parsed and
		// stored.
		waitFor(() -> server.received("sdk/init").size() > inits && DataCenter.getInstance().getAppConfig() != null
				&& HUCNDataCenter.getInstance().getConfig() != null);
		return game;
	}

	private static File cached(String url) {
		// The cache path is FileNameGenerator's name for the URL under FileHelper's image folder.
		// Tests use it to check that an image was downloaded before it was shown.
		return new File(FileHelper.getInstance(app()).getImagePath(new FileNameGenerator().generate(url)));
	}

	private static View view(Dialog dialog, String id) {
		// SDK views are found by resource name through RP with the dialog's own context, so the
		// name must match the layout's id exactly.
		return dialog.findViewById(RP.id(dialog.getContext(), id));
	}

	/** The shown dialog that holds the view of this id. */
	private static Dialog showing(String id) {
		// Robolectric keeps every dialog ever shown. The isShowing check skips dismissed ones that
		// still hold the same id, and the first live match wins. The result is null if no shown
		// dialog has the view.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && view(dialog, id) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** Lets the main looper run for this long (the SDK's delayed steps). */
	private static void idle(long ms) throws Exception {
		// The end time is fixed once before polling. For example, idle(300) at uptime 1000 returns
		// once the clock reaches 1300.
		long end = SystemClock.uptimeMillis() + ms;
		waitFor(() -> SystemClock.uptimeMillis() >= end);
	}

	@Test
	public void initStoresTheConfigShowsTheAdsAndNextTimeTheCachedLogo() throws Exception {
		String logo = server.url() + server.image.add("logo", 60, 100, 0x2A7FD4);
		server.sdk.setStartLogo(logo, 0);
		String adImage = server.url() + server.image.add("ad", 80, 40, 0xFF8A00);
		// allowClose gives the ad a close button, which the test presses below to dismiss it.
		server.sdk.addPopAdv(1, adImage, 0).put("allowClose", true);
		try {
			initGame();
			// Right after init the state reads 1, and the config's game id is 12, the value the
			// stub server answers with.
			assertEquals(1, DBJNIInterface.dbGetInitSDKState());
			assertEquals(12, DataCenter.getInstance().getAppConfig().getGameId());
			waitFor(() -> showing("hucn_pop_big_iv") != null);
			Dialog ad = showing("hucn_pop_big_iv");
			// The image file must already be in the cache here, so the ad is shown from a stored
			// download.
			assertTrue(cached(adImage).exists());
			assertNotNull(((ImageView) view(ad, "hucn_pop_big_iv")).getDrawable());
			// On the first start no logo has been cached yet, so no logo dialog appears even
			// though the server names one.
			assertNull(showing("hucn_logo_iv"));
			view(ad, "hucn_pop_close_btn1").performClick();
			waitFor(() -> !ad.isShowing());
			// Lets the SDK's delayed steps after the close finish before the second init starts.
			idle(300);

			// The next start shows the logo saved by the first, and the ad over it; closing the ad ends the logo.
			initGame();
			// There is no wait before this lookup: the cached logo is expected to show as soon as
			// init returns.
			Dialog logoDialog = showing("hucn_logo_iv");
			assertNotNull(((ImageView) view(logoDialog, "hucn_logo_iv")).getDrawable());
			waitFor(() -> showing("hucn_pop_big_iv") != null);
			view(showing("hucn_pop_big_iv"), "hucn_pop_close_btn1").performClick();
			// Closing the ad is what dismisses the logo dialog, so the wait is on the logo and not
			// on the ad.
			waitFor(() -> !logoDialog.isShowing());
		} finally {
			// Clears the start logo even when an assertion fails, so later inits in other tests
			// show no logo.
			server.sdk.setStartLogo(null, 0);
		}
	}

	@Test
	public void adBackAsksToQuitAndAdTapOpensItsTopic() throws Exception {
		JSONObject topicAd = server.sdk.addPopAdv(2, server.url() + server.image.add("topic", 80, 40, 0x3BA55C), 0);
		// With topicId 88, tapping the ad is expected to open server.url() + "topic/88" below.
		topicAd.put("allowClose", true).put("topicId", 88);
		GameAcitivity game = initGame();
		waitFor(() -> showing("hucn_pop_big_iv") != null);
		Dialog ad = showing("hucn_pop_big_iv");
		// Back is sent as a down and up pair. It opens the quit prompt and leaves the ad showing
		// under it.
		ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The quit prompt has no id of its own, so it is found by its title text.
		Dialog quit = showingText(game.getString(RP.string(game, "hucn_exit_title")));
		assertTrue(ad.isShowing());
		// Cancel closes only the prompt: the game and the ad stay.
		view(quit, "hucn_dialog_button_cancel").performClick();
		waitFor(() -> !quit.isShowing());

		view(ad, "hucn_pop_big_iv").performClick();
		// The tap starts a full HucnActivity page. started asserts that class and hands back its
		// extras.
		Bundle topic = started(game);
		assertEquals(WebsiteFragment.TAG, topic.getString("module"));
		assertEquals(server.url() + "topic/88", topic.getString("url"));

		ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The second Back goes to OK this time, which finishes the game screen and kills the
		// process, as ShadowProcess records.
		view(showingText(game.getString(RP.string(game, "hucn_exit_title"))), "hucn_dialog_button_ok").performClick();
		waitFor(game::isFinishing);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void adPageShowsTheAdAndClosesWithIt() throws Exception {
		GameAcitivity game = startGame();
		// The ad is built locally and passed as the serializable extra "popadv". This skips the
		// server and the init, so only the page's own handling is tested.
		SDK_PopAdv adv = new SDK_PopAdv();
		adv.setImageUrl(server.url() + server.image.add("page", 80, 40, 0xE03C31));
		adv.setAllowClose(true);
		Bundle extras = new Bundle();
		extras.putSerializable("popadv", adv);
		PageManager.showDialog(game, PopAdvFragment.TAG, extras);
		HucnDialogActivity page = follow(game, HucnDialogActivity.class);
		waitFor(() -> page.getFragmentByTag(PopAdvFragment.TAG) != null);
		// With allowClose set, the close layout is visible.
		assertEquals(View.VISIBLE, page.findViewById(RP.id(page, "hucn_pop_close_layout1")).getVisibility());
		click(page, "hucn_pop_close_btn1");
		assertTrue(page.isFinishing());
	}

	@Test
	public void sdkDialogButtonsCloseItWithoutListenersAndAFixedOneKeepsBack() throws Exception {
		GameAcitivity game = startGame();
		// Both buttons have null listeners, so the test checks that a click still dismisses the
		// dialog.
		HucnDialog.Builder builder = new HucnDialog.Builder(game).setMessage("提示")
				.setPositiveButton("确定", null).setNegativeButton("取消", null);
		// Each button gets a fresh dialog from the same builder, because the first click has
		// already closed the first one.
		for (String button : new String[] { "hucn_dialog_button_ok", "hucn_dialog_button_cancel" }) {
			HucnDialog dialog = builder.create();
			dialog.show();
			view(dialog, button).performClick();
			assertFalse(dialog.isShowing());
		}
		// The builder is changed after the loop, so only dialogs created from now on are
		// non-cancelable.
		builder.setCancelable(false);
		HucnDialog fixed = builder.create();
		fixed.show();
		// Back on a non-cancelable dialog must leave it showing.
		fixed.onBackPressed();
		assertTrue(fixed.isShowing());
	}

	/** The game asks for the login; with no saved account the SDK opens its login page. */
	private static HucnActivity loginPage(GameAcitivity game) throws Exception {
		DBJNIInterface.dbGotoLoginJNI();
		// follow picks up the HucnActivity the game started, and page waits for its login
		// fragment.
		return page(follow(game, HucnActivity.class), LoginFragment.TAG);
	}

	private static HucnActivity page(HucnActivity activity, String tag) throws Exception {
		// The fragment must be both added and resumed, so its views and listeners exist before
		// fields are filled or buttons pressed.
		waitFor(() -> activity.getFragmentByTag(tag) != null && activity.getFragmentByTag(tag).isResumed());
		return activity;
	}

	/** The field HucnEditText that the page put into this container. */
	private static HucnEditText field(Activity page, String container) {
		// Each container holds the HucnEditText as its first child. The cast fails if another view
		// comes first.
		return (HucnEditText) ((ViewGroup) page.findViewById(RP.id(page, container))).getChildAt(0);
	}

	private static void click(Activity page, String id) {
		page.findViewById(RP.id(page, id)).performClick();
	}

	private static void login(Activity page, String name, String password) {
		// Container l1 holds the account and l3 the password on the login page.
		field(page, "hucn_login_l1").setText(name);
		field(page, "hucn_login_l3").setText(password);
		click(page, "hucn_user_login_btn");
	}

	/** What the game reads after a login: {userId, sign, timestamp}. */
	private static JSONObject loginMsg() throws Exception {
		// Before a login the message is an empty string, as the test asserts after a failed login.
		// Parsing that would throw, so callers wait for a non-empty message first.
		return new JSONObject(DBJNIInterface.getLoginMsgJNI());
	}

	private static void assertLoggedIn(String name) throws Exception {
		waitFor(() -> DBJNIInterface.getLoginMsgJNI().length() > 0);
		long id = server.accounts.byName(name).id;
		assertEquals(String.valueOf(id), loginMsg().getString("userId"));
		// The sign the game receives must equal SdkRoutes.sign of the account id and the same
		// timestamp. The userId is compared as a string.
		assertEquals(SdkRoutes.sign(id, loginMsg().getLong("timestamp")), loginMsg().getString("sign"));
		assertEquals(name, HUCNSdk.getInstance().getLoginUserInfo().getAccount());
	}

	@Test
	public void loginPageChecksTheFieldsAndThePassword() throws Exception {
		server.accounts.create("player01", "secret1", null);
		// The game holds the screen in landscape: the page takes its landscape form.
		RuntimeEnvironment.setQualifiers("+land");
		HucnActivity page = loginPage(startGame());
		ViewGroup form = (ViewGroup) page.getFragmentByTag(LoginFragment.TAG).getView();
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) form.getChildAt(0)).getOrientation());
		// An empty account or password is refused on the device with a toast, asserted with no
		// wait. A wrong password needs the server's answer, so that toast is waited for.
		login(page, "", "secret1");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		login(page, "player01", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(page, "player01", "wrong1");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused password leaves the game's login message empty.
		assertEquals("", DBJNIInterface.getLoginMsgJNI());

		login(page, "player01", "secret1");
		assertLoggedIn("player01");
		assertTrue(page.isFinishing());
	}

	/** A new account logs in from the login page with auto-login ticked, so the SDK keeps it. */
	private void loginWithAutoLogin(String name) throws Exception {
		server.accounts.create(name, "secret2", null);
		HucnActivity page = loginPage(startGame());
		((CheckBox) page.findViewById(RP.id(page, "hucn_autologin_box"))).setChecked(true);
		login(page, name, "secret2");
		waitFor(page::isFinishing);
		// Clears the game's login message so a later assertLoggedIn only passes on the new token
		// login and not on this one.
		AppManager.getAppManager().setLoginMsg("");
	}

	@Test
	public void savedAccountLogsInByItselfAtTheNextInit() throws Exception {
		loginWithAutoLogin("player02");

		// Next start: the SDK init finds the account and logs it in with its token.
		int tokenLogins = server.received("user/cclogin/").size();
		initGame();
		// While the token login runs, a waiting dialog shows the account name; it must be gone
		// once the login is done.
		waitFor(() -> showingText("player02") != null);
		Dialog waiting = showingText("player02");
		assertLoggedIn("player02");
		assertEquals(tokenLogins + 1, server.received("user/cclogin/").size());
		assertFalse(waiting.isShowing());
	}

	@Test
	public void switchAccountWhileTheTokenLoginRunsKeepsTheStoredUserOut() throws Exception {
		loginWithAutoLogin("player11");

		// The server holds its answer to the token login until the player has tapped "switch account".
		Map<String, GameServer.Route> routes = ReflectionHelpers.getField(server, "routes");
		GameServer.Route ccLogin = routes.get("/user/cclogin/");
		CountDownLatch tapped = new CountDownLatch(1);
		// The wrapper blocks the server's handler on the latch. The token login answer therefore
		// only arrives after the switch tap.
		server.on("user/cclogin/", request -> {
			tapped.await();
			return ccLogin.handle(request);
		});
		try {
			int tokenLogins = server.received("user/cclogin/").size();
			GameAcitivity game = initGame();
			waitFor(() -> server.received("user/cclogin/").size() > tokenLogins);
			// The waiting dialog's cancel button is the switch-account action.
			view(showingText("player11"), "hucn_dialog_button_cancel").performClick();
			// Releases the held answer; idle(1000) gives it time to arrive and be handled.
			tapped.countDown();
			idle(1000);
			// The late answer must neither fill the login message nor set user info, and the login
			// page must be what was started.
			assertEquals(LoginFragment.TAG, started(game).getString("module"));
			assertEquals("", DBJNIInterface.getLoginMsgJNI());
			assertNull(HUCNSdk.getInstance().getLoginUserInfo());
		} finally {
			// A second countDown on a latch already at zero does nothing. It is here so a failed
			// assertion never leaves the server thread blocked.
			tapped.countDown();
			server.on("user/cclogin/", ccLogin);
		}
	}

	private static String tip(Activity page, String id) {
		return ((TextView) page.findViewById(RP.id(page, id))).getText().toString();
	}

	private static int tipColor(Activity page, String id) {
		return ((TextView) page.findViewById(RP.id(page, id))).getCurrentTextColor();
	}

	private static void register(Activity page, String name, String password) {
		// On the register page, container l1 holds the account and l2 the password.
		field(page, "hucn_reg_l1").setText(name);
		field(page, "hucn_reg_l2").setText(password);
		click(page, "hucn_user_register_btn");
	}

	@Test
	public void registerKeepsItsRulesProposesAFreeNameAndLogsIn() throws Exception {
		server.accounts.create("taken01", "secret1", null);
		HucnActivity page = loginPage(startGame());
		// The login page's register button leads to the RegisterFragment.
		click(page, "hucn_user_register_btn");
		page(page, RegisterFragment.TAG);
		String accountRule = page.getString(RP.string(page, "hucn_account_tip"));
		// These checks run on the device and are asserted at once. "ab1" and "hero_01" break the
		// account rule, "12345678" gets the all-digits message, and a 5-character password breaks
		// the password rule. Each time the tip turns red.
		register(page, "ab1", "123456");
		assertEquals(accountRule, tip(page, "hucn_reg_tip1"));
		assertEquals(Color.RED, tipColor(page, "hucn_reg_tip1"));
		register(page, "12345678", "123456");
		assertEquals("用户名不能纯数字", tip(page, "hucn_reg_tip1"));
		register(page, "hero_01", "123456");
		assertEquals(accountRule, tip(page, "hucn_reg_tip1"));
		register(page, "newhero01", "12345");
		assertEquals(page.getString(RP.string(page, "hucn_password_tip")), tip(page, "hucn_reg_tip2"));
		assertEquals(Color.RED, tipColor(page, "hucn_reg_tip2"));

		// Leaving the account field asks the server whether the name is free.
		field(page, "hucn_reg_l1").setText("taken01");
		// Focus moves from the account field's inner edit text to the password's. Losing focus
		// sends the name check to the server.
		field(page, "hucn_reg_l1").findViewById(RP.id(page, "hucn_edittext")).requestFocus();
		field(page, "hucn_reg_l2").findViewById(RP.id(page, "hucn_edittext")).requestFocus();
		// For the taken name taken01 the expected proposal is taken011, the name registered
		// further down.
		waitFor(() -> tip(page, "hucn_reg_tip1").equals("该帐号已存在,推荐帐号：taken011"));
		register(page, "taken01", "123456");
		// Registering the taken name anyway is refused by the server with the short message, and
		// no login happens.
		waitFor(() -> "该帐号已存在".equals(tip(page, "hucn_reg_tip1")));
		assertEquals("", DBJNIInterface.getLoginMsgJNI());

		register(page, "taken011", "123456");
		assertLoggedIn("taken011");
		// The server stored the account with the password typed on the page.
		assertEquals("123456", server.accounts.byName("taken011").password);
		assertTrue(page.isFinishing());
		// Registered on this device: other tests' first login page would offer it (user/accounts) and tick auto-login.
		server.accounts.byName("taken011").device = null;
	}

	/** The game started and logged in by the login page. */
	private static GameAcitivity loggedIn(String name) throws Exception {
		// An account is created only when missing, so repeated calls reuse it. Login always uses
		// secret9, so an existing account must have that password.
		if (server.accounts.byName(name) == null) {
			server.accounts.create(name, "secret9", null);
		}
		GameAcitivity game = startGame();
		login(loginPage(game), name, "secret9");
		waitFor(() -> DBJNIInterface.getLoginMsgJNI().length() > 0);
		return game;
	}

	/** The page the activity started last, by its module and extras. */
	private static Bundle started(Activity from) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call reads
		// the next started page. The class check fails if the page is not a HucnActivity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(HucnActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getExtras();
	}

	@Test
	public void accountCentreShowsTheAccountAndOpensItsPages() throws Exception {
		// A mobile of 13812345678 should show as 138****5678: the first three and last four digits
		// are kept.
		server.accounts.create("player03", "secret9", null).mobile = "13812345678";
		GameAcitivity game = loggedIn("player03");
		// The native home call opens the account centre for the logged-in user.
		DBJNIInterface.dbGotoHomeJNI();
		HucnActivity page = page(follow(game, HucnActivity.class), AccountFragment.TAG);
		assertEquals("帐号管理", tip(page, "hucn_title_tv"));
		assertEquals("player03", tip(page, "hucn_account_tv"));
		assertEquals(String.valueOf(server.accounts.byName("player03").id), tip(page, "hucn_account_id_tv"));
		assertEquals("138****5678", tip(page, "hucn_account_mobile_tv"));
		assertEquals(View.GONE, page.findViewById(RP.id(page, "hucn_account_mobile_tip_tv")).getVisibility());
		assertEquals(View.GONE, page.findViewById(RP.id(page, "hucn_account_has_setsecret_tv")).getVisibility());

		click(page, "hucn_account_menu1");
		Bundle pass = started(page);
		assertEquals(UpdatePwdFragment.TAG, pass.getString("module"));
		assertEquals("player03", pass.getString("username"));
		click(page, "hucn_account_menu2");
		// The second menu item starts no page at all.
		assertNull(shadowOf(page).getNextStartedActivity());
		click(page, "hucn_account_menu3");
		assertEquals(SettingSecretFragment.TAG, started(page).getString("module"));
	}

	@Test
	public void gamePayOpensTheRechargeCentre() throws Exception {
		GameAcitivity game = loggedIn("player10");
		DBJNIInterface.dbGotoPayJNI("{\"passport\":\"player10\",\"localId\":\"o77\",\"serverID\":\"3\","
				+ "\"roleId\":\"r9\",\"amount\":\"50\"}");
		waitFor(() -> true);
		Bundle pay = started(game);
		assertEquals(RechargCenterFragment.TAG, pay.getString("module"));
		// serverID arrives as the string "3" in the JSON but is read back as an int.
		assertEquals(3, pay.getInt("serverId"));
		assertEquals("50", pay.getString("amount"));
		// extraInfo joins serverID 3, a 2 taken from none of the JSON fields, roleId r9 and
		// localId o77 with underscores, giving 3_2_r9_o77.
		assertEquals("3_2_r9_o77", pay.getString("extraInfo"));
		assertEquals("player10", pay.getString("username"));
	}

	/** The root view of the overlay window holding this id. */
	private static View window(String id) {
		// The float icon and its menu are overlay windows, not dialogs, so every window root is
		// searched. isAttachedToWindow skips windows that were removed.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.isAttachedToWindow() && root.findViewById(RP.id(app(), id)) != null) {
				return root;
			}
		}
		return null;
	}

	private static void tap(View view) {
		// Sends a down and an up 50 ms apart at point (5,5) through dispatchTouchEvent, a short
		// tap on the view.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Opens the float menu by a tap on the icon and presses one of its buttons. */
	private static Bundle menu(GameAcitivity game, int button) throws Exception {
		tap(window("hucn_float_icon"));
		waitFor(() -> window("hucn_right_menu_btn1") != null);
		// Menu buttons are hucn_right_menu_btn1 to 5, looked up inside the menu's own window.
		window("hucn_right_menu_btn1").findViewById(RP.id(app(), "hucn_right_menu_btn" + button)).performClick();
		// Waits for the menu to close, so the next call opens it again from the icon.
		waitFor(() -> window("hucn_right_menu_btn1") == null);
		return started(game);
	}

	@Test
	public void gameServerLoginBringsUpTheFloatIconAndItsMenu() throws Exception {
		GameAcitivity game = loggedIn("player04");
		long id = server.accounts.byName("player04").id;
		// Server login 5 should send a login notice with serverId "5" and start the query service.
		HUCNSdk.getInstance().ServerLogin(5);
		waitFor(() -> notice("login", "player04") != null);
		assertEquals("5", notice("login", "player04").get("serverId"));
		Intent heartbeat = startedService("query");
		// The heartbeat interval is 60000 ms, both in the service intent and in HUCNConfig.
		assertEquals(60000, heartbeat.getIntExtra("interval", 0));
		assertEquals(60000, HUCNConfig.HEARTRATE);
		waitFor(() -> window("hucn_float_icon") != null);

		Bundle gifts = menu(game, 1);
		assertEquals(GiftBagListFragment.TAG, gifts.getString("module"));
		assertEquals(12, gifts.getInt("gameId"));
		assertEquals(AccountFragment.TAG, menu(game, 2).getString("module"));
		Bundle service = menu(game, 3);
		assertEquals(MessageFragment.TAG, service.getString("module"));
		assertEquals(id, service.getLong("uid"));
		assertEquals(1L, service.getLong("tuid"));
		Bundle messages = menu(game, 4);
		assertEquals(MessageListFragment.TAG, messages.getString("module"));
		assertEquals(id, messages.getLong("uid"));
		Bundle forum = menu(game, 5);
		assertEquals(WebsiteFragment.TAG, forum.getString("module"));
		// The forum link carries the account's cc value as a query parameter.
		assertEquals(server.url() + "topic/3/1?cc=" + server.accounts.byName("player04").cc, forum.getString("url"));

		// Leaving the game hides the icon, coming back shows it again.
		HUCNSdk.onStop(game);
		waitFor(() -> window("hucn_float_icon") == null);
		HUCNSdk.onResume(game);
		waitFor(() -> window("hucn_float_icon") != null);
	}

	@Test
	public void floatIconHoldsNoGameScreen() throws Exception {
		initGame();
		// Reads the private smallIconLayout by reflection. Its context must not be an Activity, so
		// the overlay holds no reference to a game screen.
		View tab = ReflectionHelpers.getField(FloatView.getInstance(app()), "smallIconLayout");
		assertFalse(tab.getContext() instanceof Activity);
	}

	/** Waits for the app to start its message service with this module. */
	private static Intent startedService(String module) throws Exception {
		// A one-element array lets the lambda hand the found intent out.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each poll drains every queued service start. Non-matching ones are consumed and
			// dropped, and the last matching one wins.
			for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
				if (module.equals(i.getStringExtra("module"))) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The last notice of this kind that the account sent (with this field). */
	private static Map<String, String> notice(String kind, String account, String... field) {
		// Notices are scanned in the server's order and the last match is kept. Only the first
		// extra field name is used as a filter.
		Map<String, String> last = null;
		for (Map<String, String> notice : server.sdk.notices(kind)) {
			if (account.equals(notice.get("account")) && (field.length == 0 || notice.containsKey(field[0]))) {
				last = notice;
			}
		}
		return last;
	}

	@Test
	public void roleLevelAndNicknameReachTheServer() throws Exception {
		loggedIn("player05");
		try {
			// A level call with a 0 first argument must throw IllegalArgumentException; fail() is
			// reached only if it does not.
			HUCNSdk.getInstance().UpdateLevel(0, 30);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Server 7 becomes the serverId sent with the later role notices.
		HUCNSdk.getInstance().ServerLogin(7);
		// Waits for the query service start, so the server login has taken effect before the role
		// updates.
		startedService("query");
		HUCNSdk.getInstance().updateLevel(30);
		HUCNSdk.getInstance().updateNickName("侠客");
		// Level and nickname may arrive as separate notices; the field filter in notice picks each
		// one.
		waitFor(() -> notice("role", "player05", "level") != null && notice("role", "player05", "nickName") != null);
		assertEquals("30", notice("role", "player05", "level").get("level"));
		assertEquals("7", notice("role", "player05", "level").get("serverId"));
		assertEquals("侠客", notice("role", "player05", "nickName").get("nickName"));
		assertEquals("7", notice("role", "player05", "nickName").get("serverId"));
	}

	@Test
	public void openWebsiteShowsTheGamePageWithTheToken() throws Exception {
		GameAcitivity game = loggedIn("player06");
		HUCNSdk.getInstance().openWebsite("news");
		HucnActivity page = page(follow(game, HucnActivity.class), WebsiteFragment.TAG);
		assertEquals("游戏中心", tip(page, "hucn_title_tv"));
		WebView web = page.findViewById(RP.id(page, "hucn_webView"));
		// With game id 12 and page "news", the loaded URL is game/12/news plus the account's cc
		// value.
		assertEquals(server.url() + "game/12/news?cc=" + server.accounts.byName("player06").cc,
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void forcedReloginPromptOpensTheLoginPage() throws Exception {
		GameAcitivity game = loggedIn("player07");
		// The failed-login call shows a non-cancelable alert with the given message. Its positive
		// button leads to the login page.
		HUCNSdk.getInstance().failLogin(1, "您的帐号已在别处登录");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的帐号已在别处登录", shadowOf(prompt).getMessage().toString());
		assertFalse(shadowOf(prompt).isCancelable());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		login(page(follow(game, HucnActivity.class), LoginFragment.TAG), "player07", "secret9");
		assertLoggedIn("player07");
	}

	@Test
	public void gameExitTellsTheServerBothWays() throws Exception {
		// The game quits: exit notice, then the game screen closes.
		GameAcitivity game = loggedIn("player08");
		DBJNIInterface.dbGotoExitSDKJNI();
		waitFor(game::isFinishing);
		assertNotNull(notice("exit", "player08"));
		// Exiting also clears the SDK's user info.
		assertNull(HUCNSdk.getInstance().getLoginUserInfo());

		// Next run (a new process): the player quits on an SDK prompt, the message service sends the notice.
		freshSdk();
		game = loggedIn("player09");
		HUCNSdk.getInstance().failLogin(1, "登录已失效");
		// The negative button quits the game instead of logging in again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(game::isFinishing);
		Intent exit = startedService("exit");
		// Robolectric only records started services, so the test runs HUCNService itself with the
		// exit intent. The exit notice comes from that run.
		Robolectric.buildService(HUCNService.class, exit).create().startCommand(0, 1);
		waitFor(() -> notice("exit", "player09") != null);
	}

	@Test
	public void exitBeforeInitEndsQuietly() {
		// Before any init, both exit calls must return without throwing; the test has no
		// assertions beyond that.
		HUCNSdk.getInstance().GameExit(null);
		HUCNSdk.Exit();
	}

	@Test
	public void testSettingsPageListsTheChoicesAndSavesThem() throws Exception {
		GameAcitivity game = initGame();
		// The settings page is built directly with its module extra instead of being opened
		// through the SDK.
		HucnActivity page = page(Robolectric.buildActivity(HucnActivity.class,
				new Intent(game, HucnActivity.class).putExtra("module", SettingFragment.TAG)).setup().get(), SettingFragment.TAG);
		assertEquals("测试设置", tip(page, "hucn_title_tv"));
		Spinner games = page.findViewById(RP.id(page, "hucn_games_tv"));
		Spinner servers = page.findViewById(RP.id(page, "hucn_server_tv"));
		assertEquals("乐翻天", games.getAdapter().getItem(0));
		assertEquals(2, servers.getAdapter().getCount());
		// Choosing the second server and idling lets the spinner's selection callback run before
		// save is pressed.
		servers.setSelection(1);
		idle(100);
		click(page, "hucn_save_btn");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences saved = app().getSharedPreferences(HUCNConfig.PREFERENCE_FILE_NAME, 0);
		// Save writes the chosen server's address, the app id and the channel id as strings to the
		// SDK preference file.
		assertEquals("https://e2.sdkhost.example/", saved.getString("server", null));
		assertEquals("1001", saved.getString("appId", null));
		assertEquals("0", saved.getString("channelId", null));
	}

	@Test
	public void logoPageShowsTheStartLogoAndKeepsBack() throws Exception {
		GameAcitivity game = startGame();
		HucnActivity page = page(Robolectric.buildActivity(HucnActivity.class,
				new Intent(game, HucnActivity.class).putExtra("module", LogoFragment.TAG)).setup().get(), LogoFragment.TAG);
		View logo = page.findViewById(RP.id(page, "hucn_logo_iv"));
		// The logo page's background must come from the hucn_startlogo drawable.
		assertEquals(RP.drawable(page, "hucn_startlogo"), shadowOf(logo.getBackground()).getCreatedFromResId());
		// onKeyDown returns true for Back, so the key is consumed and the page stays.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(page.isFinishing());
	}

	@Test
	public void shakeListenerReportsAFlip() throws Exception {
		GameAcitivity game = startGame();
		// Clears the singleton so getInstance builds a new listener on this game's sensor manager,
		// after the accelerometer is added.
		ReflectionHelpers.setStaticField(ShakeListener.class, "instance", null);
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		List<String> flips = new ArrayList<>();
		ShakeListener shake = ShakeListener.getInstance(game);
		shake.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void goUp() {
				flips.add("up");
			}

			public void goDown() {
				flips.add("down");
			}
		});
		shake.start();
		// Lying face up, then turned over: one report; lying face down, then turned back: the other.
		for (float[] values : new float[][] { { 0, 0, 9.8f }, { 6, 0, -7 }, { 0, 0, -9.8f }, { 6, 0, 7 } }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
		}
		// Four readings give exactly one "up" then one "down", in that order.
		assertEquals(Arrays.asList("up", "down"), flips);
		shake.stop();
		// stop must unregister the listener from the sensor manager.
		assertFalse(shadowOf(sensors).hasListener(shake));
	}

	/** The shown dialog with a text view saying this. */
	private static Dialog showingText(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The search walks the dialog's whole decor view and matches the full text exactly,
			// not a part of it.
			if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text)) {
				return dialog;
			}
		}
		return null;
	}

	private static boolean hasText(View view, String text) {
		// Depth-first: the view itself is checked first, then each child in order, and the search
		// stops at the first match.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
