/*
 * Tests the page frame and the library's views under Robolectric, with the stub server supplying
 * web pages and images. HucnActivity is opened with a page's class name under "module", and it
 * counts as ready once the fragment named by the static HucnFragment.TAG exists and is resumed.
 * replace() moves TAG to the new page, and tests wait on that to follow navigation. Windows added
 * straight to the window manager, such as popups, drop-down lists and the animated toast, are
 * found through the shadow's view list; dialogs are found through ShadowDialog. Served images have
 * fixed sizes, so tests read drawable sizes or bounds to tell the default image from the loaded
 * one.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.model.User;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.HucnDialogActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.ui.fragment.BindingFragment;
import cn.selrilor.applib.ui.fragment.WebsiteFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.DropView;
import cn.selrilor.applib.view.HucnDialog;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.applib.view.HucnNotification;
import cn.selrilor.applib.view.ImageAndTextView;
import cn.selrilor.applib.view.LoadingDialog;
import cn.selrilor.applib.view.PopupView;
import cn.selrilor.applib.view.adapter.AccountAdapter;
import cn.selrilor.sdk.utils.DialogUtils;

/** The page frame: HucnActivity and its pages, the library's dialogs, fields, lists and images. */
public class FrameTest extends AppTestBase {

	/** Every page of the app needs another part's layout: these two only take results. */
	public static class ResultPage extends HucnFragment {
		/**
		 * Every result data received, in order, including null.
		 */
		final List<Intent> results = new ArrayList<>();

		@Override
		protected View initView() {
			// A bare TextView, so the page needs no layout resources.
			return new TextView(getMainActivity());
		}

		@Override
		protected String setTag() {
			// The tag is the class name, the same string given under "module" or to replace, so
			// getFragmentByTag finds a page by its class.
			return getClass().getName();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Records every result, whatever the request or result code.
			results.add(data);
		}
	}

	/**
	 * A second page with its own tag, so a tagged result can be shown to skip it.
	 */
	public static class OtherPage extends ResultPage {
	}

	@Before
	public void pointLibraryAtServer() {
		// Points web pages and images at the stub server.
		URLs.SERVER = server.url();
	}

	/** Opens HucnActivity the way every caller does: the page's class name under "module". */
	private static HucnActivity open(Bundle extras) throws Exception {
		HucnActivity activity = Robolectric.buildActivity(HucnActivity.class,
				new Intent(app(), HucnActivity.class).putExtras(extras)).setup().get();
		// TAG is static and names the newest page, so the check also needs that fragment to exist
		// and be resumed before the test uses it.
		waitFor(() -> HucnFragment.TAG != null && activity.getFragmentByTag(HucnFragment.TAG) != null
				&& activity.getFragmentByTag(HucnFragment.TAG).isResumed());
		return activity;
	}

	private static Bundle web(String title, String url) {
		Bundle page = new Bundle();
		page.putString("module", WebsiteFragment.TAG);
		page.putString("title", title);
		page.putString("url", url);
		return page;
	}

	private static String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(RP.id(activity, id))).getText().toString();
	}

	private static View view(Dialog dialog, String id) {
		return dialog.findViewById(RP.id(dialog.getContext(), id));
	}

	private static List<View> windows() {
		// The shadow window manager lists views added directly to windows, which is where popups
		// and the animated toast go.
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	@Test
	public void pageOpensByModuleWithTitleAndBackWalksTheStack() throws Exception {
		// As the SDK opens the game centre and a push notice opens its link.
		HucnActivity page = open(web("游戏中心", server.url() + "game/1/index"));
		assertEquals("游戏中心", text(page, "hucn_title_tv"));
		View back = page.findViewById(RP.getIdTitleLeftBtn(page));
		assertEquals(View.VISIBLE, back.getVisibility());
		WebView web = page.findViewById(RP.getIdWebView(page));
		assertEquals(server.url() + "game/1/index", shadowOf(web).getLastLoadedUrl());

		// A page opens the next one on the back stack.
		page.replace(web("论坛", server.url() + "bbs"), WebsiteFragment.TAG);
		waitFor(() -> "论坛".equals(text(page, "hucn_title_tv")));

		// A full press needs both the down and up events.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> "游戏中心".equals(text(page, "hucn_title_tv")));
		// Back with a page below pops it and keeps the activity.
		assertFalse(page.isFinishing());

		page.findViewById(RP.getIdTitleLeftBtn(page)).performClick();
		// The title's back button on the bottom page finishes the activity.
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageManagerShowsAModuleInTheDialogHost() throws Exception {
		GameAcitivity game = startGame();
		Bundle page = new Bundle();
		page.putString("url", server.url() + "game/1/notice");
		PageManager.showDialog(game, WebsiteFragment.TAG, page);
		HucnDialogActivity dialog = follow(game, HucnDialogActivity.class);
		waitFor(() -> dialog.findViewById(RP.getIdWebView(dialog)) != null);
		// The dialog host shows the page without a title bar.
		assertNull(dialog.findViewById(RP.getIdTitleTv(dialog)));
		WebView web = dialog.findViewById(RP.getIdWebView(dialog));
		assertEquals(server.url() + "game/1/notice", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void resultReachesTheFragmentNamedInTheResult() throws Exception {
		Bundle first = new Bundle();
		first.putString("module", ResultPage.class.getName());
		HucnActivity activity = open(first);
		activity.replace(OtherPage.class.getName());
		// replace is awaited through TAG changing to the new page.
		waitFor(() -> OtherPage.class.getName().equals(HucnFragment.TAG));
		ResultPage asking = (ResultPage) activity.getFragmentByTag(ResultPage.class.getName());
		ResultPage other = (ResultPage) activity.getFragmentByTag(OtherPage.class.getName());

		// The first page asks to bind a mobile; the binding page answers with the asker's tag.
		PageManager.bindingMobile(activity, "tester", ResultPage.class.getName());
		Intent binding = shadowOf(activity).getNextStartedActivity();
		assertEquals(BindingFragment.TAG, binding.getStringExtra("module"));
		Intent answer = new Intent().putExtra("mobile", "13800000000")
				.putExtra("fragment", binding.getStringExtra("fragment"));
		shadowOf(activity).receiveResult(binding, 989, answer);
		assertEquals(1, asking.results.size());
		assertEquals("13800000000", asking.results.get(0).getStringExtra("mobile"));
		assertEquals(0, other.results.size());

		// Without a tag the result goes to every page.
		shadowOf(activity).receiveResult(binding, 989, new Intent());
		assertEquals(2, asking.results.size());
		assertEquals(1, other.results.size());
	}

	@Test
	public void dialogsOfBothPackagesShowTextAndButtonsAndCallBack() throws Exception {
		GameAcitivity game = startGame();
		boolean[] exit = { false };
		DialogUtils.showExitDialog(game, () -> exit[0] = true);
		Dialog sdk = ShadowDialog.getLatestDialog();
		assertEquals("确定退出游戏？", ((TextView) view(sdk, "hucn_dialog_title_tv")).getText().toString());
		Button ok = (Button) view(sdk, "hucn_dialog_button_ok");
		assertEquals("确定", ok.getText().toString());
		assertEquals("取消", ((Button) view(sdk, "hucn_dialog_button_cancel")).getText().toString());
		// OK runs the callback and dismisses the dialog.
		ok.performClick();
		assertTrue(exit[0]);
		assertFalse(sdk.isShowing());

		// The library's dialog, as the download centre asks before clearing a record.
		int[] pressed = { 0 };
		// which receives the pressed button's constant.
		DialogInterface.OnClickListener record = (d, which) -> pressed[0] = which;
		HucnDialog ask = new HucnDialog.Builder(game).setTitle("确认要清除此条记录？", Gravity.CENTER)
				.setPositiveButton("确定", record).setNegativeButton("取消", record).create();
		ask.show();
		assertEquals(View.VISIBLE, view(ask, "hucn_dialog_title_tv").getVisibility());
		// With only a title set, the message area is hidden.
		assertEquals(View.GONE, view(ask, "hucn_dialog_msg_layout").getVisibility());
		view(ask, "hucn_dialog_button_cancel").performClick();
		assertEquals(DialogInterface.BUTTON_NEGATIVE, pressed[0]);
		assertFalse(ask.isShowing());

		// A message without a title hides the title and its line; without buttons none shows.
		HucnDialog tip = new HucnDialog.Builder(game).setMessage("充值成功").create();
		tip.show();
		assertEquals("充值成功", ((TextView) view(tip, "hucn_dialog_msg_tv")).getText().toString());
		assertEquals(View.GONE, view(tip, "hucn_dialog_title_layout").getVisibility());
		assertEquals(View.GONE, view(tip, "hucn_dialog_split_line").getVisibility());
		assertEquals(View.GONE, view(tip, "hucn_dialog_button_ok").getVisibility());
	}

	@Test
	public void libraryDialogMadeNotCancelableOutlastsTheBackKey() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		HucnDialog.Builder paying = new HucnDialog.Builder(page).setMessage("正在提交订单");
		// Set on the builder, cancelability carries over to the created dialog.
		paying.setCancelable(false);
		HucnDialog kept = paying.create();
		kept.show();
		kept.onBackPressed();
		assertTrue(kept.isShowing());

		// By default the back key still cancels.
		HucnDialog tip = new HucnDialog.Builder(page).setMessage("充值成功").create();
		tip.show();
		tip.onBackPressed();
		assertFalse(tip.isShowing());
	}

	@Test
	public void downloadNotificationShownAgainKeepsItsProgressLayout() throws Exception {
		// The notification is later looked up by id 7.
		HucnNotification download = new HucnNotification(app(), null, 7);
		download.showCustomizeNotification("game.apk");
		// Shown twice, then given progress; the custom content view must survive both.
		download.showCustomizeNotification("game.apk");
		download.changeProgressStatus(45);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(7).contentView);
	}

	@Test
	public void loadingDialogShowsProgressAndBackLeavesThePage() throws Exception {
		HucnActivity page = open(web("论坛", server.url() + "bbs"));
		WebView web = page.findViewById(RP.getIdWebView(page));
		// The page's WebViewClient and WebChromeClient are driven directly, as a page load would
		// call them.
		shadowOf(web).getWebViewClient().onPageStarted(web, server.url() + "bbs", null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		// Progress 40 is shown as "...40%" in the loading text.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		waitFor(() -> "正在加载...40%".equals(((TextView) view(loading, "hucn_tv_msg")).getText().toString()));

		// Back on the loading dialog closes it and also finishes the page behind.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(loading.isShowing());
		assertTrue(page.isFinishing());
	}

	@Test
	public void popupViewSlidesUpAndCallsBackWhenClosed() throws Exception {
		GameAcitivity game = startGame();
		LinearLayout menu = new LinearLayout(game);
		Button byMobile = new Button(game);
		byMobile.setText("手机找回");
		menu.addView(byMobile);
		PopupView popup = new PopupView(game);
		popup.setView(menu);

		popup.show(game.getWindow().getDecorView());
		assertTrue(popup.isShowing());
		// The menu attaches after show returns, so the test waits for it.
		waitFor(() -> byMobile.isAttachedToWindow());
		boolean[] done = { false };
		popup.setClick(() -> done[0] = true);
		// Dismissal reports through the click callback asynchronously; the test waits for it, and
		// afterwards the menu is detached.
		popup.dismiss();
		waitFor(() -> done[0]);
		assertFalse(popup.isShowing());
		assertFalse(byMobile.isAttachedToWindow());
	}

	@Test
	public void editTextKeepsMaxLengthPasswordModeAndClearButton() throws Exception {
		GameAcitivity game = startGame();
		// Built as the login form builds its password field.
		HucnEditText password = new HucnEditText(game);
		// With a limit of 15, the 20 appended characters are cut to "0123456789abcde".
		password.setMaxLength(15);
		password.setDeleteEnable(true);
		password.setHint("请输入密码");
		// Class text alone becomes a password field, as the assertion below shows.
		password.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		EditText field = password.getEditText();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
		assertEquals("请输入密码", field.getHint().toString());

		View clear = password.findViewById(RP.id(game, "hucn_edit_del_iv"));
		// The clear button shows only while typed text is present.
		assertEquals(View.GONE, clear.getVisibility());
		field.append("0123456789abcdefghij");
		assertEquals("0123456789abcde", password.getText().toString());
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", password.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());

		// Text set by the program shows no clear button; input type 3 takes digits.
		password.setText("abc");
		assertEquals(View.GONE, clear.getVisibility());
		// setInputType takes the library's own codes rather than raw InputType values: 3 gives
		// TYPE_CLASS_NUMBER.
		password.setInputType(3);
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());

		// The same from layout attributes (the HucnEditText styleable).
		HucnEditText account = new HucnEditText(game, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.maxLength, "6").addAttribute(R.attr.ispassword, "true")
				.addAttribute(R.attr.hint, "请输入帐号").build());
		account.getEditText().append("abcdefgh");
		assertEquals("abcdef", account.getText().toString());
		assertEquals("请输入帐号", account.getEditText().getHint().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				account.getEditText().getInputType());
	}

	@Test
	public void dropViewListsItemsAndReportsTheChoice() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout form = new LinearLayout(page);
		TextView anchor = new TextView(page);
		DropView drop = new DropView(page);
		// A fixed 200 by 60 anchor has a width once laid out, which the wait below needs before
		// the list can open.
		form.addView(anchor, new LinearLayout.LayoutParams(200, 60));
		form.addView(drop);
		page.setContentView(form);
		Object[] chosen = new Object[2];
		// As the reset-password page lists the saved accounts.
		drop.initData(anchor, new AccountAdapter(page, new String[] { "alice", "bob" }, false),
				new DropView.IClickListener() {
					public void click(int index, Object item) {
						chosen[0] = index;
						chosen[1] = item;
					}

					public void clean(Object item) {
					}

					public void hide() {
					}
				});
		assertEquals(View.VISIBLE, drop.getVisibility());
		waitFor(() -> anchor.getWidth() > 0);

		// The window count before the click locates the list's new window at that index.
		int before = windows().size();
		drop.performClick();
		assertEquals(before + 1, windows().size());
		ListView list = find(windows().get(before), ListView.class);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("bob", ((TextView) list.getChildAt(1).findViewById(RP.id(page, "hucn_user_account_tv"))).getText());
		// Choosing reports index 1 and a User whose account is "bob", then closes the list.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, chosen[0]);
		assertEquals("bob", ((User) chosen[1]).getAccount());
		assertFalse(list.isAttachedToWindow());

		// Nothing to choose: the arrow is hidden.
		DropView empty = new DropView(page);
		// With no items the listener may be null, and the view hides itself.
		empty.initData(anchor, new AccountAdapter(page, new String[0], false), null);
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void toastShowsItsMessage() throws Exception {
		GameAcitivity game = startGame();
		// As after a login.
		ToastUtil.showAnimationToast(game, "tester,欢迎您回来！");
		// The animated toast is the newest window; it removes itself later, which the wait checks.
		View toast = windows().get(windows().size() - 1);
		TextView line = toast.findViewById(RP.getIdLoginToastMsg(game));
		assertEquals("tester,欢迎您回来！", line.getText().toString());
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) toast.getLayoutParams()).gravity);
		waitFor(() -> !windows().contains(toast));

		// showMessage uses a plain Toast.
		ToastUtil.showMessage(game, "已成功复制");
		assertEquals("已成功复制", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageLoaderPutsAServerImageIntoTheViewWithTheDefaultMeanwhile() throws Exception {
		String logo = server.image.add("frame_logo", 24, 12, 0x3366CC);
		// The default image's width tells it apart from the 24 by 12 served image.
		int placeholder = app().getDrawable(RP.getDrawableDefaultImg(app())).getIntrinsicWidth();
		ImageView view = new ImageView(app());
		ImageLoader.getInstance(app()).display(view, logo);
		// The default appears at once, before the download completes.
		assertEquals(placeholder, view.getDrawable().getIntrinsicWidth());
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable && view.getDrawable().getIntrinsicWidth() == 24);
		assertEquals(12, view.getDrawable().getIntrinsicHeight());

		// An image the server does not have leaves the default image.
		ImageView missing = new ImageView(app());
		ImageLoader.getInstance(app()).display(missing, "images/frame_missing.png");
		waitFor(() -> !server.received("images/frame_missing.png").isEmpty());
		// After the request arrives, the sleep and one more wait give a late result time to land
		// before the check.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(placeholder, missing.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void htmlTextShowsItsImagesFromTheServer() throws Exception {
		String picture = server.image.add("frame_notice", 30, 20, 0xCC3333);
		ImageAndTextView notice = new ImageAndTextView(app());
		// The width attribute is ignored: the image first takes 100-wide default bounds, then the
		// served 30 by 20.
		notice.setText("<p>新版本公告</p><img src=\"" + picture + "\" width=\"5\">");
		assertTrue(notice.getText().toString().contains("新版本公告"));
		ImageSpan[] images = ((Spanned) notice.getText()).getSpans(0, notice.getText().length(), ImageSpan.class);
		assertEquals(1, images.length);
		Drawable image = images[0].getDrawable();
		assertEquals(100, image.getBounds().width());
		waitFor(() -> image.getBounds().width() == 30);
		assertEquals(20, image.getBounds().height());
	}

	@Test
	public void htmlImageWiderThanTheTextTakesTheScaledSize() throws Exception {
		String picture = server.image.add("frame_wide", 30, 21, 0x3333CC);
		ImageAndTextView notice = new ImageAndTextView(app());
		// Lays the view out 20 pixels wide before the text is set.
		notice.layout(0, 0, 20, 50);
		notice.setText("<img src=\"" + picture + "\">");
		Drawable image = ((Spanned) notice.getText()).getSpans(0, 1, ImageSpan.class)[0].getDrawable();
		waitFor(() -> image.getBounds().width() != 100);
		// The 30 by 21 image is scaled to the width: 20 wide, and 21 × 20 / 30 = 14 high.
		assertEquals(20, image.getBounds().width());
		assertEquals(14, image.getBounds().height());
	}
}
