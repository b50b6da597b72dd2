/*
 * Drives the SDK's account-security pages against the shared stub server. Each test creates an
 * account under a fresh name and reaches a page either through the login page's forgot-password
 * popup or through the account centre after logging in. It then fills fields, taps buttons and
 * waits on toasts, visible layouts or the page finishing. A page that another HucnActivity opens
 * is built by hand from the intent the opener started, and returnResult hands its result back so
 * the opener's update can be checked. Server account records are read afterwards to confirm what
 * each flow changed.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.selrilor.applib.db.UserInfoDatabase;
import cn.selrilor.applib.https.NetUtil;
import cn.selrilor.applib.model.User;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.fragment.BindingFragment;
import cn.selrilor.applib.ui.fragment.FindPwBySjFragment;
import cn.selrilor.applib.ui.fragment.OauthFragment;
import cn.selrilor.applib.ui.fragment.SettingSecretFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.sdk.fragment.AccountFragment;
import cn.selrilor.sdk.fragment.LoginFragment;
import stubserver.Accounts;
import uc.db.ndk.api.DBJNIInterface;

/** The account security pages, opened from the login page's forgot-password menu or the account centre. */
public class AccountSecurityTest extends AppTestBase {

	/**
	 * Static, so it keeps counting across tests in one JVM. This keeps names unique on the server,
	 * which outlives each test.
	 */
	private static int serial;
	private String name;
	private GameAcitivity game;
	/** The page that opened the one under test, and the intent it started. */
	private HucnActivity opener;
	private Intent opened;

	@Before
	public void freshAccount() {
		// nanoTime % 100000 adds 0 to 99999: serial 3 with nanoTime ending in 12345 gives
		// safe312345.
		name = "safe" + (++serial) + System.nanoTime() % 100000;
	}

	private static View view(Activity page, String id) {
		return page.findViewById(RP.id(page, id));
	}

	private static String text(Activity page, String id) {
		return ((TextView) view(page, id)).getText().toString();
	}

	private static boolean shown(Activity page, String id) {
		return view(page, id).isShown();
	}

	/** The field HucnEditText that the page put into this container. */
	private static HucnEditText field(Activity page, String container) {
		// Assumes the field is the container's first child; any other layout order makes the cast
		// fail.
		return (HucnEditText) ((ViewGroup) view(page, container)).getChildAt(0);
	}

	private static void type(Activity page, String container, String text) {
		field(page, container).setText(text);
	}

	private static void click(Activity page, String id) {
		view(page, id).performClick();
	}

	private static void toast(String text) throws Exception {
		// Only the latest toast is compared, so a matching toast already replaced by another one
		// does not count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static HucnActivity page(HucnActivity activity, String tag) throws Exception {
		// The fragment must be both present and resumed, so the test acts only on a page that is
		// up.
		waitFor(() -> activity.getFragmentByTag(tag) != null && activity.getFragmentByTag(tag).isResumed());
		return activity;
	}

	/** Opens the page the opener started, as the system would. */
	private HucnActivity openedBy(HucnActivity from) throws Exception {
		opener = from;
		// Assigning inside the condition keeps the intent that ended the wait in opened, which
		// returnResult needs later.
		waitFor(() -> (opened = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(HucnActivity.class, opened).setup().get();
	}

	/** Hands the finished page's result back to its opener. */
	private void returnResult(HucnActivity page) throws Exception {
		// The page must finish first so that its result code and intent are final.
		waitFor(page::isFinishing);
		// Uses opener and opened from the latest openedBy call, so it fits only the page that call
		// opened.
		shadowOf(opener).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** The game asks for the login; the SDK opens its login page. */
	private HucnActivity loginPage() throws Exception {
		game = startGame();
		DBJNIInterface.dbGotoLoginJNI();
		return page(follow(game, HucnActivity.class), LoginFragment.TAG);
	}

	/** The login page's forgot-password menu, item 1-4. */
	private HucnActivity forgotMenu(HucnActivity login, int item) throws Exception {
		click(login, "tv_forget_pwd");
		// The menu is a popup, so it is reached through the application shadow, not the activity's
		// view tree.
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		waitFor(menu::isAttachedToWindow);
		// Items use the ids hucn_pop_menuN: the tests use 1 for the security question, 2 for
		// mobile, 3 for the message-binding page and 4 for device reset.
		menu.findViewById(RP.id(app(), "hucn_pop_menu" + item)).performClick();
		return openedBy(login);
	}

	private void logIn(HucnActivity login, String password) throws Exception {
		type(login, "hucn_login_l1", name);
		type(login, "hucn_login_l3", password);
		click(login, "hucn_user_login_btn");
	}

	/** Logs in on the login page, then the game opens the account centre and its item 1-3 is tapped. */
	private HucnActivity accountCentre(int item) throws Exception {
		HucnActivity login = loginPage();
		logIn(login, "oldpass1");
		// A non-empty login message means login finished, and only then does the game open the
		// account centre.
		waitFor(() -> DBJNIInterface.getLoginMsgJNI().length() > 0);
		DBJNIInterface.dbGotoHomeJNI();
		HucnActivity centre = page(follow(game, HucnActivity.class), AccountFragment.TAG);
		click(centre, "hucn_account_menu" + item);
		return openedBy(centre);
	}

	private Accounts.Account account(String device) {
		// Every account starts with oldpass1, the password logIn uses inside accountCentre.
		return server.accounts.create(name, "oldpass1", device);
	}

	@Test
	public void findPasswordByMobile() throws Exception {
		account(null).mobile = "13800138000";
		HucnActivity login = loginPage();
		HucnActivity page = page(forgotMenu(login, 2), FindPwBySjFragment.TAG);
		assertEquals("手机找回密码", text(page, "hucn_title_tv"));

		type(page, "hucn_reg_account_tv", name);
		// Ten digits, one short of the stored number, so the wrong-number toast is expected.
		type(page, "hucn_reg_mobile_tv", "1380013800");
		click(page, "hucn_submit_btn");
		toast("请输入正确的手机号");

		type(page, "hucn_reg_mobile_tv", "13800138000");
		click(page, "hucn_submit_btn");
		waitFor(() -> shown(page, "hucn_setting_layout2") && text(page, "hucn_reg_tip").contains("13800138000"));
		// Reads the code the stub server sent to this number, so the test never guesses it.
		String code = server.account.sms("13800138000");
		// Picks a code sure to be wrong: 111111 when the real code is 000000, else 000000.
		type(page, "hucn_setting_yanzhengma_tv", code.equals("000000") ? "111111" : "000000");
		click(page, "hucn_submit_btn");
		toast("验证码错误");

		type(page, "hucn_setting_yanzhengma_tv", code);
		click(page, "hucn_submit_btn");
		waitFor(() -> shown(page, "hucn_setting_layout3"));
		type(page, "hucn_reg_account_tv3", "newpass1");
		click(page, "hucn_submit_btn");
		toast("密码修改成功");
		waitFor(page::isFinishing);

		// Back on the login page the new password logs in.
		logIn(login, "newpass1");
		waitFor(() -> DBJNIInterface.getLoginMsgJNI().length() > 0);
		// userId in the login message must equal the server's id for this name, which shows the
		// new password opened the same account.
		assertEquals(String.valueOf(server.accounts.byName(name).id),
				new JSONObject(DBJNIInterface.getLoginMsgJNI()).getString("userId"));
	}

	@Test
	public void findPasswordBySecurityQuestion() throws Exception {
		Accounts.Account account = account(null);
		account.question1 = "您的出生地是？";
		account.answer1 = "杭州";
		HucnActivity page = forgotMenu(loginPage(), 1);

		// Appending x gives a name the server has no account for.
		type(page, "hucn_user_accounts", name + "x");
		click(page, "hucn_submit_btn");
		waitFor(() -> shown(page, "hucn_reg_tip1"));
		assertEquals("该帐号不存在", text(page, "hucn_reg_tip1"));
		assertEquals(Color.RED, ((TextView) view(page, "hucn_reg_tip1")).getCurrentTextColor());

		type(page, "hucn_user_accounts", name);
		click(page, "hucn_submit_btn");
		waitFor(() -> shown(page, "hucn_setting_answer"));
		assertEquals("问题：您的出生地是？", text(page, "hucn_question_tip"));
		type(page, "hucn_setting_answer", "北京");
		click(page, "hucn_submit_btn");
		toast("密保答案错误");

		type(page, "hucn_setting_answer", "杭州");
		click(page, "hucn_submit_btn");
		waitFor(() -> "新密码".equals(text(page, "hucn_setting_tip_tv")));
		// Once the tip reads 新密码, the account field is reused for entering the new password.
		type(page, "hucn_user_accounts", "newpass2");
		click(page, "hucn_submit_btn");
		toast("密码修改成功");
		assertEquals("newpass2", server.accounts.byName(name).password);
	}

	private static boolean showsText(Activity page, String text) {
		ArrayList<View> found = new ArrayList<>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Only the first match's visibility is checked.
		return !found.isEmpty() && found.get(0).isShown();
	}

	@Test
	public void findPasswordByWeChatShowsTheBindingSteps() throws Exception {
		HucnActivity page = forgotMenu(loginPage(), 3);
		waitFor(() -> "微信找回密码".equals(text(page, "hucn_title_tv")));
		click(page, "hucn_setting_binding_wx_tv");
		waitFor(() -> "绑定微信".equals(text(page, "hucn_title_tv")));
		assertTrue(showsText(page, "第二步：发送绑定消息"));
		assertTrue(showsText(page, "BD#帐号#密码"));
	}

	@Test
	public void pageFootShowsTheServiceNumberAndATapCopiesIt() throws Exception {
		HucnActivity page = forgotMenu(loginPage(), 3);
		waitFor(() -> "微信找回密码".equals(text(page, "hucn_title_tv")));
		// The config's group number, under the form.
		assertEquals("官方群:", text(page, "hucn_service_num_tv"));
		assertEquals("100000001", text(page, "hucn_service_num_no_tv"));
		assertTrue(shown(page, "hucn_service_num_no_tv"));
		click(page, "hucn_service_num_no_tv");
		toast("已成功复制");
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard must hold exactly the number shown.
		assertEquals("100000001", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Opens the drop list of the DropView in this container. */
	private static ListView drop(Activity page, String container) {
		((ViewGroup) view(page, container)).getChildAt(0).performClick();
		return (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void resetPasswordOfAnAccountOfThisDevice() throws Exception {
		HucnActivity login = loginPage();
		// Uses the session id, available once the login page is up, as the device, so the reset
		// page lists this account.
		account(NetUtil.getInstance().getSessionId());
		server.accounts.create(name + "z", "oldpass1", "another-device");
		HucnActivity page = forgotMenu(login, 4);
		waitFor(() -> !text(page, "user_accounts").isEmpty());
		// The device's accounts, the first chosen; the user picks theirs. The other device's is not offered.
		ListView list = drop(page, "hucn_reset_l1");
		// Index of this test's account in the list; the loop also asserts the other device's
		// account is never offered.
		int mine = -1;
		for (int i = 0; i < list.getCount(); i++) {
			String account = ((User) list.getItemAtPosition(i)).getAccount();
			assertNotEquals(name + "z", account);
			mine = name.equals(account) ? i : mine;
		}
		list.performItemClick(null, mine, 0);
		assertEquals(name, text(page, "user_accounts"));

		// abc is refused with a red tip, and the server is not checked for it.
		type(page, "hucn_reset_l2", "abc");
		click(page, "hucn_user_register_btn");
		assertEquals(Color.RED, ((TextView) view(page, "hucn_reg_tip2")).getCurrentTextColor());

		type(page, "hucn_reset_l2", "newpass3");
		click(page, "hucn_user_register_btn");
		waitFor(() -> shown(page, "hucn_update_pwd_result_layout"));
		assertEquals(name, text(page, "hucn_update_account_tv"));
		assertEquals("newpass3", text(page, "hucn_update_password_tv"));
		Accounts.Account account = server.accounts.byName(name);
		assertEquals("newpass3", account.password);
		// Saved for the next automatic login: the password padded to 15, then the new token.
		assertEquals("0000000newpass3" + account.cc, new UserInfoDatabase(app()).getPasswordforAccount(name));
		// Other tests' first login page would offer it: the shared server forgets its device.
		account.device = null;
	}

	@Test
	public void updatePassword() throws Exception {
		account(null);
		HucnActivity page = accountCentre(1);
		waitFor(() -> "修改密码".equals(text(page, "hucn_title_tv")));
		type(page, "hucn_updatepw_user_password", "oldpass1");
		type(page, "hucn_updatepw_new_password1", "newpass4");
		// Checks run in order: first a mismatched confirmation, then a wrong old password with
		// matching new ones, then the correct one.
		type(page, "hucn_updatepw_new_password2", "newpass5");
		click(page, "hucn_updatepw_submit_btn");
		toast("两次输入的新密码不一致");

		type(page, "hucn_updatepw_new_password2", "newpass4");
		type(page, "hucn_updatepw_user_password", "oldpass9");
		click(page, "hucn_updatepw_submit_btn");
		toast("原密码错误");

		type(page, "hucn_updatepw_user_password", "oldpass1");
		click(page, "hucn_updatepw_submit_btn");
		toast("密码修改成功");
		waitFor(page::isFinishing);
		assertEquals("newpass4", server.accounts.byName(name).password);
	}

	@Test
	public void setSecurityQuestions() throws Exception {
		account(null);
		HucnActivity page = page(accountCentre(3), SettingSecretFragment.TAG);
		type(page, "hucn_setting_secret_user_password", "oldpass1");
		click(page, "hucn_setting_secret_submit_btn");
		waitFor(() -> shown(page, "hucn_setting_secret_questions_layout"));
		// Back from step 1: step 0 shows its password field again.
		click(page, "hucn_left_btn");
		assertTrue(shown(page, "hucn_setting_secret_user_password"));
		assertFalse(shown(page, "hucn_setting_secret_questions_layout"));
		click(page, "hucn_setting_secret_submit_btn");
		waitFor(() -> shown(page, "hucn_setting_secret_questions_layout"));

		// Index 2 of the first list is 您的出生地是？, the same text then typed as question 2, which
		// triggers the duplicate check.
		drop(page, "hucn_setting_secret_questions_drop_btn1").performItemClick(null, 2, 0);
		assertEquals("您的出生地是？", field(page, "hucn_setting_secret_user_question_tv1").getText().toString());
		type(page, "hucn_setting_secret_user_question_tv2", "您的出生地是？");
		type(page, "hucn_setting_secret_user_answer_tv1", "杭州");
		type(page, "hucn_setting_secret_user_answer_tv2", "小白");
		click(page, "hucn_setting_secret_submit_btn");
		toast("两个问题不能相同");

		// The second list leaves out the first question: its 5th entry is the 6th question.
		drop(page, "hucn_setting_secret_questions_drop_btn2").performItemClick(null, 4, 0);
		click(page, "hucn_setting_secret_submit_btn");
		waitFor(() -> shown(page, "hucn_setting_secret_result_layout"));
		assertEquals("问题:  您的宠物叫什么名字？", text(page, "hucn_setting_secret_tv3"));
		click(page, "hucn_setting_secret_submit_btn");
		toast("密保问题设置成功");
		Accounts.Account account = server.accounts.byName(name);
		assertEquals("您的出生地是？", account.question1);
		assertEquals("小白", account.answer2);

		// The opener keeps the already-set tip hidden until returnResult delivers the page's
		// result.
		assertFalse(shown(opener, "hucn_account_has_setsecret_tv"));
		returnResult(page);
		assertTrue(shown(opener, "hucn_account_has_setsecret_tv"));
	}

	@Test
	public void bindMobile() throws Exception {
		account(null);
		HucnActivity page = page(accountCentre(2), BindingFragment.TAG);
		assertEquals("绑定手机", text(page, "hucn_title_tv"));
		// The account field arrives filled with the logged-in name.
		assertEquals(name, field(page, "hucn_reg_account_tv").getText().toString());
		type(page, "hucn_reg_mobile_tv", "13900139000");
		click(page, "hucn_submit_btn");
		waitFor(() -> shown(page, "hucn_setting_layout2"));
		waitFor(() -> text(page, "hucn_reg_tip").contains("13900139000"));
		type(page, "hucn_setting_yanzhengma_tv", server.account.sms("13900139000"));
		click(page, "hucn_submit_btn");
		toast("手机绑定成功");
		assertEquals("13900139000", server.accounts.byName(name).mobile);

		assertFalse(shown(opener, "hucn_account_mobile_tv"));
		returnResult(page);
		// The opener masks the middle four digits, so 13900139000 shows as 139****9000.
		assertEquals("139****9000", text(opener, "hucn_account_mobile_tv"));
		assertTrue(shown(opener, "hucn_account_mobile_tv"));
	}

	@Test
	public void oauthPageEndsOnTheRedirectWithACode() throws Exception {
		game = startGame();
		String url = server.url() + "oauth/authorize?client_id=12";
		Bundle extras = new Bundle();
		extras.putString("module", OauthFragment.TAG);
		extras.putString("url", url);
		extras.putString("title", "QQ登录");
		// Opened straight from the game with request code 7 and module, url and title extras, not
		// through the SDK menus.
		game.startActivityForResult(new Intent(game, HucnActivity.class).putExtras(extras), 7);
		HucnActivity page = follow(game, HucnActivity.class);
		waitFor(() -> "QQ登录".equals(text(page, "hucn_title_tv")));
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// The first page may carry code= itself; only a later page ends the flow.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A code on the first URL must not end the page.
		client.onPageStarted(web, url + "&code=none", null);
		assertFalse(page.isFinishing());
		// code and openid come from the query, and access_token from the part after #.
		String back = "http://127.0.0.1/oauth/back?code=C0DE42&openid=OPEN1#access_token=T0K&expires_in=7200";
		// Returns true and loads the URL itself, as the next assert shows.
		assertTrue(client.shouldOverrideUrlLoading(web, back));
		assertEquals(back, shadowOf(web).getLastLoadedUrl());
		client.onPageStarted(web, back, null);
		assertTrue(page.isFinishing());
		// Result code 1 carries the three values as intent extras.
		assertEquals(1, shadowOf(page).getResultCode());
		Intent result = shadowOf(page).getResultIntent();
		assertEquals("C0DE42", result.getStringExtra("code"));
		assertEquals("OPEN1", result.getStringExtra("openid"));
		assertEquals("T0K", result.getStringExtra("access_token"));
	}
}
