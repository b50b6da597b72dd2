package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowToast;

import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.https.NetUtil;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.ui.fragment.OauthFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.HucnEditText;
import stubserver.Accounts;

/** The account security pages, each opened the way the app opens it, against the server stand-in. */
public class AccountSecurityTest extends AppTestBase {

	private static int serial;
	private String name;

	@Before
	public void freshAccount() {
		URLs.SERVER = server.url();
		name = "safe" + (++serial) + System.nanoTime() % 100000;
	}

	private static HucnActivity page(HucnActivity activity, String tag) throws Exception {
		waitFor(() -> activity.getFragmentByTag(tag) != null && activity.getFragmentByTag(tag).isResumed());
		return activity;
	}

	/** The field HucnEditText that the page put into this container. */
	private static HucnEditText field(Activity page, String container) {
		return (HucnEditText) ((ViewGroup) page.findViewById(RP.id(page, container))).getChildAt(0);
	}

	private static void type(Activity page, String container, String text) {
		field(page, container).setText(text);
	}

	private static void click(Activity page, String id) {
		page.findViewById(RP.id(page, id)).performClick();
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

	private static boolean showsText(Activity page, String text) {
		ArrayList<View> found = new ArrayList<>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty() && found.get(0).isShown();
	}

	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Accounts.Account account(String password) {
		return server.accounts.create(name, password, NetUtil.getInstance().getSessionId());
	}

	@Test
	public void findPasswordByMobile() throws Exception {
		account("oldpass1").mobile = "13800138000";
		GameAcitivity game = startGame();
		PageManager.findPwdByMobile(game);
		HucnActivity page = follow(game, HucnActivity.class);
		assertEquals("手机找回密码", text(page, "hucn_title_tv"));

		type(page, "hucn_reg_account_tv", name);
		type(page, "hucn_reg_mobile_tv", "1380013800");
		click(page, "hucn_submit_btn");
		toast("请输入正确的手机号");

		type(page, "hucn_reg_mobile_tv", "13800138000");
		click(page, "hucn_submit_btn");
		waitFor(() -> shown(page, "hucn_setting_layout2") && text(page, "hucn_reg_tip").contains("13800138000"));
		String code = server.account.sms("13800138000");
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
		assertEquals("newpass1", server.accounts.byName(name).password);
	}

	@Test
	public void findPasswordBySecurityQuestion() throws Exception {
		Accounts.Account account = account("oldpass1");
		account.question1 = "您的出生地是？";
		account.answer1 = "杭州";
		GameAcitivity game = startGame();
		PageManager.findPwdBySecret(game);
		HucnActivity page = follow(game, HucnActivity.class);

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
		type(page, "hucn_user_accounts", "newpass2");
		click(page, "hucn_submit_btn");
		toast("密码修改成功");
		assertEquals("newpass2", server.accounts.byName(name).password);
	}

	@Test
	public void findPasswordByWeChatShowsTheBindingSteps() throws Exception {
		GameAcitivity game = startGame();
		PageManager.findPwdByWeiXin(game);
		HucnActivity page = follow(game, HucnActivity.class);
		assertEquals("微信找回密码", text(page, "hucn_title_tv"));
		click(page, "hucn_setting_binding_wx_tv");
		waitFor(() -> "绑定微信".equals(text(page, "hucn_title_tv")));
		assertTrue(showsText(page, "第二步：发送绑定消息"));
		assertTrue(showsText(page, "BD#帐号#密码"));
	}
}
