package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ImageView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.ser.HUCNMonitor;
import cn.selrilor.applib.https.NetUtil;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.FileNameGenerator;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.fragment.LoginFragment;
import cn.selrilor.sdk.utils.RunningProcess;
import cn.selrilor.sdk.view.FloatView;
import stubserver.SdkRoutes;
import uc.db.AppManager;
import uc.db.ndk.api.DBJNIInterface;

/** The game SDK's jobs, from the game screen's own calls (DBJNIInterface) or HUCNSdk's API. */
public class SdkTest extends AppTestBase {

	@Before
	public void freshSdk() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out; //DEBUG
		((java.util.List<?>) ReflectionHelpers.getField(server.sdk, "popAds")).clear(); //TEMP
		ReflectionHelpers.setStaticField(HUCNSdk.class, "instance", null);
		ReflectionHelpers.setStaticField(HUCNSdk.class, "mScreenObserver", null);
		ReflectionHelpers.setStaticField(FloatView.class, "instance", null);
		ReflectionHelpers.setStaticField(RunningProcess.class, "instance", null);
		ReflectionHelpers.setStaticField(FileHelper.class, "instance", null);
		HUCNMonitor.getInstance().removeConnectedListener("sdk");
		HUCNMonitor.getInstance().removeConnectedListener("float");
		ReflectionHelpers.setField(HUCNMonitor.getInstance(), "mBound", false);
		HUCNDataCenter.getInstance().setConfig(null);
		NetUtil.getInstance().setCc(null);
		AppManager.getAppManager().setLoginMsg("");
		AppManager.getAppManager().setSDKInitState(0);
	}

	/** The game asks for the SDK init and waits for the init answer. */
	private static GameAcitivity initGame() throws Exception {
		GameAcitivity game = startGame();
		int inits = server.received("sdk/init").size();
		DBJNIInterface.dbGotoInitSDKJNI();
		waitFor(() -> server.received("sdk/init").size() > inits && DataCenter.getInstance().getAppConfig() != null
				&& HUCNDataCenter.getInstance().getConfig() != null);
		return game;
	}

	private static File cached(String url) {
		return new File(FileHelper.getInstance(app()).getImagePath(new FileNameGenerator().generate(url)));
	}

	private static View view(Dialog dialog, String id) {
		return dialog.findViewById(RP.id(dialog.getContext(), id));
	}

	/** The shown dialog that holds the view of this id. */
	private static Dialog showing(String id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && view(dialog, id) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** Lets the main looper run for this long (the SDK's delayed steps). */
	private static void idle(long ms) throws Exception {
		long end = SystemClock.uptimeMillis() + ms;
		waitFor(() -> SystemClock.uptimeMillis() >= end);
	}

	@Test
	public void initStoresTheConfigShowsTheAdsAndNextTimeTheCachedLogo() throws Exception {
		String logo = server.url() + server.image.add("logo", 60, 100, 0x2A7FD4);
		server.sdk.setStartLogo(logo, 0);
		server.sdk.addPopAdv(1, server.url() + server.image.add("ad", 80, 40, 0xFF8A00), 0).put("allowClose", true);
		try {
			initGame();
			assertEquals(1, AppManager.getAppManager().getSDKInitState());
			assertTrue(DBJNIInterface.dbGetUserInfo().contains("sdkInitFinished"));
			assertEquals(12, DataCenter.getInstance().getAppConfig().getGameId());
			waitFor(() -> showing("hucn_pop_big_iv") != null);
			Dialog ad = showing("hucn_pop_big_iv");
			assertNotNull(((ImageView) view(ad, "hucn_pop_big_iv")).getDrawable());
			assertNull(showing("hucn_logo_iv"));
			view(ad, "hucn_pop_close_btn1").performClick();
			waitFor(() -> !ad.isShowing());
			idle(300);

			// The next start shows the logo saved by the first, and the ad over it; closing the ad ends the logo.
			initGame();
			Dialog logoDialog = showing("hucn_logo_iv");
			assertNotNull(((ImageView) view(logoDialog, "hucn_logo_iv")).getDrawable());
			waitFor(() -> showing("hucn_pop_big_iv") != null);
			view(showing("hucn_pop_big_iv"), "hucn_pop_close_btn1").performClick();
			waitFor(() -> !logoDialog.isShowing());
		} finally {
			server.sdk.setStartLogo(null, 0);
		}
	}

	/** The game asks for the login; with no saved account the SDK opens its login page. */
	private static HucnActivity loginPage(GameAcitivity game) throws Exception {
		DBJNIInterface.dbGotoLoginJNI();
		return page(follow(game, HucnActivity.class), LoginFragment.TAG);
	}

	private static HucnActivity page(HucnActivity activity, String tag) throws Exception {
		waitFor(() -> activity.getFragmentByTag(tag) != null && activity.getFragmentByTag(tag).isResumed());
		return activity;
	}

	/** The field HucnEditText that the page put into this container. */
	private static HucnEditText field(Activity page, String container) {
		return (HucnEditText) ((ViewGroup) page.findViewById(RP.id(page, container))).getChildAt(0);
	}

	private static void click(Activity page, String id) {
		page.findViewById(RP.id(page, id)).performClick();
	}

	private static void login(Activity page, String name, String password) {
		field(page, "hucn_login_l1").setText(name);
		field(page, "hucn_login_l3").setText(password);
		click(page, "hucn_user_login_btn");
	}

	/** What the game reads after a login: {userId, sign, timestamp}. */
	private static JSONObject loginMsg() throws Exception {
		return new JSONObject(DBJNIInterface.getLoginMsgJNI());
	}

	private static void assertLoggedIn(String name) throws Exception {
		waitFor(() -> DBJNIInterface.getLoginMsgJNI().length() > 0);
		long id = server.accounts.byName(name).id;
		assertEquals(String.valueOf(id), loginMsg().getString("userId"));
		assertEquals(SdkRoutes.sign(id, loginMsg().getLong("timestamp")), loginMsg().getString("sign"));
		assertEquals(name, HUCNSdk.getInstance().getLoginUserInfo().getAccount());
	}

	@Test
	public void loginPageChecksTheFieldsAndThePassword() throws Exception {
		server.accounts.create("player01", "secret1", null);
		HucnActivity page = loginPage(startGame());
		login(page, "", "secret1");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		login(page, "player01", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(page, "player01", "wrong1");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", DBJNIInterface.getLoginMsgJNI());

		login(page, "player01", "secret1");
		assertLoggedIn("player01");
		assertTrue(page.isFinishing());
	}

	@Test
	public void savedAccountLogsInByItselfAtTheNextInit() throws Exception {
		server.accounts.create("player02", "secret2", null);
		HucnActivity page = loginPage(startGame());
		((CheckBox) page.findViewById(RP.id(page, "hucn_autologin_box"))).setChecked(true);
		login(page, "player02", "secret2");
		waitFor(page::isFinishing);
		AppManager.getAppManager().setLoginMsg("");

		// Next start: the SDK init finds the account and logs it in with its token.
		int tokenLogins = server.received("user/cclogin/").size();
		initGame();
		waitFor(() -> showingText("player02") != null);
		Dialog waiting = showingText("player02");
		assertLoggedIn("player02");
		assertEquals(tokenLogins + 1, server.received("user/cclogin/").size());
		assertFalse(waiting.isShowing());
	}

	/** The shown dialog with a text view saying this. */
	private static Dialog showingText(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text)) {
				return dialog;
			}
		}
		return null;
	}

	private static boolean hasText(View view, String text) {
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
