/*
 * Login screen of the SDK: a LoginLayout view reports user actions back through the
 * LoginLayout.IClick methods here, and a popup menu offers ways to recover a forgotten password.
 * login checks the input and sends an AuthForm to the SDKService "login" task. A response carrying
 * user info is saved to the local user database and fills the SDK's login user, then the game's
 * SDK listener is notified and the host activity is finished; a pre-payment popup ad follows one
 * second later. Remembered accounts are restored in onStart and saved in onStop, rotation rebuilds
 * the layout, and back either closes the popup or reports a cancelled login.
 */
package cn.selrilor.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.db.UserInfoDatabase;
import cn.selrilor.applib.download.DownloadService;
import cn.selrilor.applib.model.AuthForm;
import cn.selrilor.applib.model.LoginResponse;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.ui.fragment.WebsiteFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.PopupView;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.SDKService;
import cn.selrilor.sdk.domain.SDK_DownInfo;
import cn.selrilor.sdk.domain.SDK_LoginAdv;
import cn.selrilor.sdk.domain.SDK_PopAdv;
import cn.selrilor.sdk.utils.DialogUtils;
import cn.selrilor.sdk.view.LoginLayout;

/**
 * 登录界面
 * 
 */
public class LoginFragment extends HucnFragment implements LoginLayout.IClick, View.OnClickListener {

	public static final String TAG = LoginFragment.class.getName();

	/**
	 * Root view returned by initView; replaced with a fresh instance by updateView on rotation.
	 */
	private LoginLayout loginLayout;
	/**
	 * Forgot-password menu shown by forgetPwd; the action for a chosen entry is set on it in
	 * onClick.
	 */
	private PopupView popupView;

	@Override
	protected View initView() {
		// Builds a new LoginLayout and popup on every call; updateView relies on this to get a
		// fresh layout after rotation.
		setTitleLayout(getString(RP.string(getMainActivity(),
				"hucn_user_login")), 0, 0, this);
		loginLayout = new LoginLayout(getActivity());
		loginLayout.setClick(this);
		popupView = new PopupView(getActivity());
		popupView.setView(createPopMenu());
		// Ad data comes from DataCenter; taps on the ad come back through clickAd.
		loginLayout.initImageView(DataCenter.getInstance().getLoginAdv());

		return loginLayout;
	}

	@Override
	public void onResume() {
		loginLayout.hideDelBtn();

		super.onResume();
	}

	/**
	 * 支付广告弹框
	 */
	private void showPrePayAdv() {
		// Runs only when an ad is configured and a user is logged in; the popup is attached to the
		// game's activity, since this runs after loginSuccess has finished the host activity.
		SDK_PopAdv ad = DataCenter.getInstance().getPrePayPopAdv();
		if (ad != null && HUCNSdk.getInstance().getLoginUserInfo() != null) {
			DataCenter.getInstance().showPopAds(
					HUCNSdk.getInstance().getGameActivity(), ad, 100L,
					new DataCenter.ICallBack() {

						@Override
						public void finish(Object object) {

						}
					}, null);
		}
	}

	@SuppressLint("HandlerLeak")
	private void loginSuccess(LoginResponse result) {
		// The welcome text reads the account from the SDK user, so saveInfo must have filled it
		// first; login calls them in that order.
		ToastUtil.showAnimationToast(
				getActivity(),
				HUCNSdk.getInstance().getLoginUserInfo().getAccount() + ","
						+ "欢迎您回来！");

		// The listener receives the user id and timestamp as strings, together with the server's
		// sign.
		if (HUCNSdk.getInstance().getSdkListener() != null) {
			HUCNSdk.getInstance().getSdkListener()
					.LoginSuccess(result.getUserId() + "", result.getSign(),result.getTimestamp() + "");
		}
		// 登陆完毕finish
		((HucnActivity) getMainActivity()).defaultFinish();
		// The handler runs showPrePayAdv one second after the host activity has been told to
		// finish.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				showPrePayAdv();
			}

		};
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * 保存登录信息
	 */
	private void saveInfo(LoginResponse result, String account, String pass, boolean isRemPass) {
		// The remember-password choice is stored as 1 or 0.
		int remPass = isRemPass ? 1 : 0;
		UserInfoDatabase database = new UserInfoDatabase(getActivity());
		database.saveInfo(getActivity(), result, account, pass, remPass);
		// The database row is written in every case, but the SDK user is filled only when the
		// response carries user info.
		if (result != null && result.getUserInfo() != null) {
			HUCNSdk.getInstance().initUserInfo(result, account);
		}
	}

	/**
	 * Returns true only when both fields are non-empty; the account is checked first, so if both
	 * are empty only the account hint is shown.
	 */
	private boolean isVerify(String account, String pass) {
		boolean b = false;
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showMessage(getActivity(),
					getString(RP.string(getMainActivity(), "hucn_account_hint")));
		} else if (TextUtils.isEmpty(pass)) {
			ToastUtil.showMessage(getActivity(),
					getString(RP.string(getMainActivity(), "hucn_password_hint")));
		} else {
			b = true;
		}
		return b;

	}

	@Override
	public void login(final String account, final String pass, String cc, final boolean isRemPass) {
		if (isVerify(account, pass)) {
			AuthForm authForm = new AuthForm();
			authForm.setName(account);
			authForm.setPassword(pass);
			authForm.setCc(cc);
			((HucnActivity) getMainActivity()).hideSoftInput();
			HUCNDataCenter.getInstance().startTask(
					getMainActivity(),
					new SDKService(),
					"login",
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object result) {
							// result is cast to LoginResponse without a type check, so the login
							// task must deliver that type or null.
							super.onSuccess(result);
							// 解析页面携带参数数据保存信息
							if (result != null && ((LoginResponse) result).getUserInfo() != null) {
								LoginResponse response = (LoginResponse) result;
								// The account saved is the server's user name, not the typed
								// account, while the typed password is kept.
								saveInfo(response, response.getUserInfo().getName(), pass,
										isRemPass);
								loginSuccess(response);
							} else {
								ToastUtil.showMessage(getMainActivity(),
										"登录错误！");
							}

						}
					}, new Object[] { authForm }, true, true);
		}
	}

	/**
	 * 如果记住帐号进行回填
	 */
	private void resumeAccount() {
		loginLayout.resume();
	}

	/**
	 * 保存帐号
	 */
	private void saveAccount() {
		loginLayout.saveAccount();
	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
		updateView();
	}

	private void updateView() {
		// Swaps in a fresh layout under the same parent: the old one is removed, initView builds a
		// new LoginLayout (plus a new popup and title), and the new one is appended to the parent.
		// parent is used without a check, so the layout must be attached when this runs.
		if (loginLayout != null) {
			ViewGroup parent = (ViewGroup) loginLayout.getParent();
			parent.removeView(loginLayout);
			loginLayout = null;
			initView();
			parent.addView(loginLayout);

		}
	}

	@Override
	public void reg() {
		((HucnActivity) getMainActivity()).hideSoftInput();
		((HucnActivity) getMainActivity()).replace(RegisterFragment.TAG);
	}

	@Override
	public void clickAd(SDK_LoginAdv adv) {
		// An ad with no download info and a positive topic id opens a new HucnActivity on the
		// WebsiteFragment module with url = bbs host + "topic/" + id (e.g. topic/42). Otherwise an
		// ad with a download URL starts a download, and any other ad does nothing.
		if (adv.getDownInfo() == null && adv.getTopicId() != null
				&& adv.getTopicId() > 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("module", WebsiteFragment.TAG);
			bundle.putString(
					"url",
					HUCNDataCenter.getInstance().getConfig().getBbsHost()
							+ "topic/" + adv.getTopicId());
			intent.putExtras(bundle);
			intent.setClass(getActivity(), HucnActivity.class);
			getActivity().startActivity(intent);
		} else if (adv.getDownInfo() != null && adv.getDownInfo().getUrl() != null) {
			download(adv.getDownInfo());
		}
	}

	private void download(SDK_DownInfo downInfo) {
		Intent intent = new Intent(getMainActivity(), DownloadService.class);
		intent.putExtra("op", DownloadService.DOWNLOAD_START);
		// Concatenating with "" turns a null name or icon into the text "null" instead of a null
		// extra.
		intent.putExtra("name", downInfo.getName() + "");
		intent.putExtra("icon", downInfo.getIconUrl() + "");
		intent.putExtra("url", downInfo.getUrl());
		getMainActivity().startService(intent);
		ToastUtil.showMessage(getMainActivity(), "正在下载...");

	}

	@Override
	public void settingPwd() {
		PageManager.setSecretQuestion(getMainActivity(), HUCNSdk.getInstance()
				.getLoginUserInfo().getAccount(), TAG);
	}

	@Override
	public void forgetPwd() {
		((HucnActivity) getMainActivity()).hideSoftInput();
		// The popup is anchored to the login layout.
		popupView.show(loginLayout);
	}

	@Override
	public void loginBySina() {
	}

	@Override
	public void loginByQQ() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 创建忘记密码弹框
	 */
	private View createPopMenu() {
		View layout = inflater.inflate(RP.layout(getMainActivity(), "hucn_pop_menu"),
				null);
		Button btn1 = (Button) layout.findViewById(RP.id(getMainActivity(), "hucn_pop_menu1"));
		Button btn2 = (Button) layout.findViewById(RP.id(getMainActivity(), "hucn_pop_menu2"));
		Button btn3 = (Button) layout.findViewById(RP.id(getMainActivity(), "hucn_pop_menu3"));
		Button btn4 = (Button) layout.findViewById(RP.id(getMainActivity(), "hucn_pop_menu4"));
		Button btn5 = (Button) layout.findViewById(RP.id(getMainActivity(), "hucn_pop_menu5"));
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onClick(View v) {
		// Each menu entry only stores an IClick on the popup, and the PageManager call happens
		// when PopupView invokes it. The fifth entry clears the stored action.
		popupView.dismiss();
		if (v.getId() == RP.id(getMainActivity(), "hucn_pop_menu1")) {
			popupView.setClick(new PopupView.IClick() {
				@Override
				public void doSomeThing() {
					PageManager.findPwdBySecret(getMainActivity());
				}
			});
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_pop_menu2")) {
			popupView.setClick(new PopupView.IClick() {
				@Override
				public void doSomeThing() {
					PageManager.findPwdByMobile(getMainActivity());
				}
			});
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_pop_menu3")) {
			popupView.setClick(new PopupView.IClick() {
				@Override
				public void doSomeThing() {
					PageManager.findPwdByWeiXin(getMainActivity());
				}
			});
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_pop_menu4")) {
			popupView.setClick(new PopupView.IClick() {
				@Override
				public void doSomeThing() {
					PageManager.go2ResetPass(getMainActivity());
				}
			});
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_pop_menu5")) {
			popupView.setClick(null);
		}
	}

	private void showExitDialog() {
		// Confirming finishes the host activity; the listener is told to exit and HUCNSdk.Exit
		// runs only when a listener is registered.
		DialogUtils.showExitDialog(getMainActivity(), new DialogUtils.ICallBack() {
			@Override
			public void doSomeThing() {
				((HucnActivity) getMainActivity()).defaultFinish(); 
				if (HUCNSdk.getInstance().getSdkListener() != null) {
					HUCNSdk.getInstance().getSdkListener().exitApp();
					HUCNSdk.Exit();
				}
			}
		});
	}

	@Override
	public boolean onKeyBack() {
		// Returns true to consume back only when the popup was open; otherwise the listener, if
		// any, hears cancelLogin and false is returned to the caller.
		if (popupView != null && popupView.isShowing()) {
			popupView.dismiss();
			return true;
		} else {

			if (HUCNSdk.getInstance().getSdkListener() != null) {
				HUCNSdk.getInstance().getSdkListener().cancelLogin();
			}
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		// An open popup is dismissed so it does not stay on screen over a paused page.
		if (popupView != null && popupView.isShowing()) {
			popupView.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		// The remembered account is restored before each start and saved on each stop, so the
		// typed account carries over between visits.
		resumeAccount();
		super.onStart();
	}

	@Override
	public void onStop() {
		saveAccount();
		super.onStop();
	}

	@Override
	protected String setTag() {
		return TAG;
	}

}
