/*
 * Shows the account registration screen and turns its two callbacks, a username check and a
 * register request, into background tasks run through HUCNDataCenter. The view, colors and account
 * hint are built once in initView, and the callbacks rely on them. A successful registration runs
 * in a fixed order: save to the local user database, then HUCNSdk.initUserInfo, then regSuccess,
 * which reads that SDK state back. regSuccess then notifies the SDK listener and finishes the host
 * activity.
 */
package cn.selrilor.sdk.fragment;

import android.text.TextUtils;
import android.view.View;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.db.UserInfoDatabase;
import cn.selrilor.applib.json.JsonUtil;
import cn.selrilor.applib.model.AuthForm;
import cn.selrilor.applib.model.LoginResponse;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.SDKService;
import cn.selrilor.sdk.view.RegisterLayout;

import java.util.Map;

public class RegisterFragment extends HucnFragment implements View.OnClickListener {
	public static final String TAG = RegisterFragment.class.getName();
	private RegisterLayout layout;
	private int redColor, grayColor;
	private String accountTip;

	@Override
	protected View initView() {
		// The layout is cached, so the title, colors and callbacks are set up only on the first
		// call and later calls return the same view.
		if (layout == null) {
			setTitleLayout(getString(RP.string(getMainActivity(), "hucn_register")),
					RP.drawable(getMainActivity(), "hucn_btn_back"), 0,
					RegisterFragment.this);
			// These values are read here because the async callbacks below pass them to showTip.
			redColor = getResources().getColor(RP.color(getMainActivity(), "hucn_red"));
			grayColor = getResources().getColor(RP.color(getMainActivity(), "hucn_text_gray"));
			accountTip = getString(RP.string(getMainActivity(), "hucn_account_tip"));
			layout = new RegisterLayout(getActivity());
			layout.setClick(new RegisterLayout.IClick() {
				@Override
				public void reg(String name, String pwd) {
					register(name, pwd);
				}

				@Override
				public void check(String name) {
					checkUserName(name);
				}
			});
		}
		return layout;
	}

	private void checkUserName(final String name) {

		HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "verifyUserName",
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t) {
						super.onFailure(t);
						// A failed check puts back the default account hint in gray.
						layout.showTip(accountTip, grayColor);
					}

					@Override
					public void onSuccess(Object jsonString) {
						super.onSuccess(jsonString);
						// The tip stays empty unless the server suggests a different name; for
						// example, name "bob" with a reply of {"name":"bob1"} shows that the
						// account exists and suggests bob1.
						String tip = "";
						if (jsonString != null) {
							Map<String, Object> map = JsonUtil.read2Maps(jsonString.toString());
							if (map != null) {
								if (map.containsKey("name")) {
									String suggestedName = map.get("name").toString();
									if (!name.equals(suggestedName)) {
										tip = "该帐号已存在,推荐帐号：" + suggestedName;
									}
								}
							}
							// This runs only for a non-null reply, so a null reply leaves the
							// previous tip in place.
							layout.showTip(tip, redColor);
						}
					}
				}, new Object[] { name }, false, false);
	}

	private void register(final String account, final String pwd) {
		AuthForm authForm = new AuthForm();
		authForm.setName(account);
		authForm.setPassword(pwd);
		HUCNDataCenter.getInstance().startTask(getMainActivity(), new SDKService(), "regist",
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						if (result != null) {
							// The register result is treated as a LoginResponse and handed to
							// saveInfo together with the entered credentials.
							LoginResponse entity = (LoginResponse) result;
							saveInfo(entity, account, pwd, pwd.length());
						} else {
							ToastUtil.showMessage(getMainActivity(), "服务器返回格式错误！");
						}
					}

					@Override
					public void onFailure(Throwable t) {
						super.onFailure(t);
						// Only failures that carry a non-empty message are shown, in red; other
						// failures show nothing here.
						if (t != null && !TextUtils.isEmpty(t.getMessage())) {
							layout.showTip(t.getMessage() + "", redColor);
						}
					}
				}, new Object[] { authForm }, true, true);
	}

	private void saveInfo(LoginResponse entity, String account, String pwd, int pwdLength) {
		// Without user info nothing is persisted and the SDK state is not touched; only a toast
		// reports it.
		if (entity.getUserInfo() != null) {
			UserInfoDatabase db = new UserInfoDatabase(getActivity());
			db.saveInfo(getActivity(), entity, account, pwd, 1);
			// initUserInfo must run before regSuccess, because the welcome toast reads
			// getLoginUserInfo.
			HUCNSdk.getInstance().initUserInfo(entity, account);
			regSuccess(entity);
		} else {
			ToastUtil.showMessage(getMainActivity(), "返回用户信息为空");
		}
	}

	private void regSuccess(LoginResponse response) {
		ToastUtil.showAnimationToast(getActivity(),
				HUCNSdk.getInstance().getLoginUserInfo().getAccount() + ","
						+ "欢迎您回来！");
		if (HUCNSdk.getInstance().getSdkListener() != null) {
			// The numeric user id and timestamp become strings through concatenation with "".
			HUCNSdk.getInstance().getSdkListener().LoginSuccess(response.getUserId() + "", response.getSign(), response.getTimestamp() + "");
		}
		getMainActivity().finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn"))
			getMainActivity().onBackPressed();
	}

	@Override
	protected String setTag() {
		return TAG;
	}

}
