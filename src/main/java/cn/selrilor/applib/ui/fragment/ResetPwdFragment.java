/*
 * Password reset screen. The first initView inflates the layout, adds a drop-down and a password
 * editor built in code, and asks the service for accounts through "getAccountsOfImei". The
 * password field becomes editable only when that call returns a non-empty String array, and the
 * first entry fills the account label. Submitting checks the password and sends
 * "resetPasswordByImei" with an AuthForm. On success the response and credentials are saved
 * locally and the result panel replaces the settings panel. Every button click goes through
 * onClick, and a matching activity result closes the page.
 */
package cn.selrilor.applib.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.db.UserInfoDatabase;
import cn.selrilor.applib.model.AuthForm;
import cn.selrilor.applib.model.LoginResponse;
import cn.selrilor.applib.model.User;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.RegexUtils;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.DropView;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.applib.view.adapter.AccountAdapter;

/**
 * 重置密码Fragment
 */
public class ResetPwdFragment extends HucnFragment implements View.OnClickListener {

	public static final String TAG = ResetPwdFragment.class.getName();
	private View view;
	private LinearLayout settingLayout, resultLayout;
	private Button submitBtn;
	//下拉选择框
	private DropView dropView;
	private TextView tipView,accountView;
	private HucnEditText passwordView;

	@Override
	protected View initView() {
		// Inflation, listener setup and the account request run only once per cached view, but the
		// title bar is set again on every call.
		if (view == null) {
			view = inflater.inflate(RP.layout(getMainActivity(), "hucn_reset_pwd_layout"), null);
			// Must follow the inflate, because it looks up its containers inside view.
			initPassView();
			settingLayout = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_update_pwd_layout"));
			resultLayout = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_update_pwd_result_layout"));
			resultLayout.setVisibility(View.GONE);
			tipView = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_reg_tip2"));
			submitBtn = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_user_register_btn"));
			accountView = (TextView) view.findViewById(RP.id(getMainActivity(), "user_accounts"));
			submitBtn.setOnClickListener(this);
			//绑定安全手机
			view.findViewById(RP.id(getMainActivity(), "hucn_binding_mobile_tv")).setOnClickListener(this);
			//设置密保问题
			view.findViewById(RP.id(getMainActivity(), "hucn_setting_pwd_questions_tv")).setOnClickListener(this);
			// Runs last, since its callbacks touch dropView and passwordView, which must already
			// exist.
			getAccounts();
		}
		setTitleLayout(getString(RP.string(getMainActivity(), "hucn_reset_pwd_title")),
				RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
		return view;
	}

	private void initPassView() {
		dropView = new DropView(getMainActivity());
		dropView.setVisibility(View.GONE);
		passwordView = new HucnEditText(getMainActivity());
		passwordView.setEditEnable(false);
		// Matches the upper bound that reset checks, so a longer password cannot be typed.
		passwordView.setMaxLength(15);
		passwordView.setDeleteEnable(true);
		passwordView.setHint(getString(RP.string(getMainActivity(), "hucn_update_pwd_hint")));
		LinearLayout lLayout1 = (LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_reset_l1"));
		LinearLayout lLayout2 = (LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_reset_l2"));
		lLayout1.addView(dropView);
		lLayout2.addView(passwordView);
		
	}

	private void reset() {
		final String pass = passwordView.getText().toString();
		final String account = accountView.getText().toString();
		// Resets the tip to gray on each attempt, so a red tip from an earlier failure clears when
		// the new input is valid.
		tipView.setTextColor(getResources().getColor(RP.color(getMainActivity(), "hucn_text_gray")));
		
		// An empty account, for example when the account request failed, makes the submit do
		// nothing and show no message.
		if (!TextUtils.isEmpty(account)) {
			if(TextUtils.isEmpty(pass)){
				ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_update_pwd_hint")));
				return;
			}
		
			// Example: "abc12" (5 chars) turns the tip red and sends nothing, while "abc123" (6
			// chars) goes on to the RegexUtils check.
			if (pass.length() >= 6 && pass.length() <= 15) {
				if (RegexUtils.isAccount(pass)) {
					AuthForm form = new AuthForm();
					form.setName(account);
					form.setPassword(pass);
					HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
							"resetPasswordByImei", new AjaxCallBack<Object>() {
								@Override
								public void onSuccess(Object t) {
									super.onSuccess(t);
									// Saved with autoLogin true, so the database gets login flag
									// 1.
									saveInfo((LoginResponse) t, account, pass, true);
									loginSuccess();
								}
							}, new Object[] { form }, true, true);
				} else {
					tipView.setTextColor(Color.RED);
				}
			} else {
				tipView.setTextColor(Color.RED);
			}
		}
		
	}

	private void loginSuccess() {
		settingLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		// The result panel shows what the fields hold now, not the values captured when the
		// request was sent.
		TextView text_account = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_update_account_tv"));
		TextView text_password = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_update_password_tv"));
		text_account.setText(accountView.getText().toString());
		text_password.setText(passwordView.getText().toString());
		view.findViewById(RP.id(getMainActivity(), "hucn_game_login_btn")).setOnClickListener(this);
		view.findViewById(RP.id(getMainActivity(), "hucn_user_login_btn")).setOnClickListener(this);
		
		view.findViewById(RP.id(getMainActivity(), "hucn_setting_pwd_questions_tv")).setOnClickListener(this);
		view.findViewById(RP.id(getMainActivity(), "hucn_binding_mobile_tv")).setOnClickListener(this);

	}

	private void saveInfo(LoginResponse response, String userName, String password, boolean autoLogin) {
		// Converts the flag to the int the database takes: true gives 1 and false gives 0.
		int login = autoLogin ? 1 : 0;
		// Skips saving when the fragment is no longer attached to an activity.
		if (getActivity() != null) {
			UserInfoDatabase db = new UserInfoDatabase(getActivity());
			db.saveInfo(getActivity(), response, userName, password, login);
		}
	}

	private void userLogin() {
		getMainActivity().onBackPressed();
	}

	public void getAccounts() {
		HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
				"getAccountsOfImei", new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t) {
						super.onFailure(t);
						dropView.setVisibility(View.GONE);
						passwordView.setEditEnable(false);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The class-name comparison accepts only a String[] result, and anything
						// else disables the password field.
						if (t != null && t.getClass().getName().equals(String[].class.getName())) {
							String[] data = (String[]) t;
							// The fragment must still be attached to a live activity before its
							// views are filled, and an empty array is handled like a failure.
							if (data.length > 0 && getActivity() != null && !getActivity().isFinishing()) {
								passwordView.setEditEnable(true);
								dropView.setVisibility(View.VISIBLE);
								AccountAdapter adapter = new AccountAdapter(getActivity(), data, false);
								dropView.initData(view.findViewById(RP.id(getMainActivity(),"hucn_account_layout")), adapter, initDropListener());
								// Preselects the first account, which becomes the account sent by
								// reset.
								accountView.setText(data[0]);
							} else {
								dropView.setVisibility(View.GONE);
								passwordView.setEditEnable(false);
							}
						} else {
							dropView.setVisibility(View.GONE);
							passwordView.setEditEnable(false);
						}

					}
				}, new Object[] {}, false, true);
	}

	private DropView.IClickListener initDropListener() {
		return new DropView.IClickListener() {
			@Override
			public void click(int postion, Object object) {
				User u = (User) object;
				String account = u.getAccount(); 
				accountView.setText(account);
			}

			@Override
			public void clean(Object object) {

			}

			@Override
			public void hide() {

			}
		};
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked id with each named resource in turn, and the first match wins.
		if (v.getId() == RP.id(getMainActivity(), "hucn_user_register_btn")) {
			reset();
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_game_login_btn")) {
			// 不做处理
		}else if (v.getId() == RP.id(getMainActivity(), "hucn_user_login_btn")) {
			userLogin();
		}else if (v.getId()==RP.id(getMainActivity(), "hucn_binding_mobile_tv")) {
			// Passes the account currently shown, plus this page's TAG, to the binding page.
			PageManager.bindingMobile(getMainActivity(), accountView.getText().toString(), TAG);
		}else if (v.getId()==RP.id(getMainActivity(), "hucn_setting_pwd_questions_tv")) {
			PageManager.setSecretQuestion(getMainActivity(), accountView.getText().toString(), TAG);
		} else {
			// Any other id, including ones not listed above, navigates back.
			getMainActivity().onBackPressed();
		}
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this page only when a page it started returns the shared request and result
		// codes.
		if (requestCode==REQUESTCODE&&resultCode==RESULTCODE) {
			getMainActivity().onBackPressed();
		}
	}

}
