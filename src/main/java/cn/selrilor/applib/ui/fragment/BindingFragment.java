/*
 * Reuses the find-password-by-mobile flow to bind a mobile number to the account passed as
 * "username". The account field is fixed, and entering a mobile skips verification and sends the
 * code at once. Submitting the code runs the bindMobile task with a form. On success the activity
 * returns RESULTCODE with the mobile and the "fragment" argument, then finishes.
 */
package cn.selrilor.applib.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.ResetPasswordByBindMobileForm;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;

/**
 * 绑定手机（PageManager.bindingMobile）：沿用手机找回密码的短信步骤，帐号为参数username；
 * 第0步填手机号即下发绑定短信，第1步提交验证码即绑定，成功后以989返回mobile和fragment。
 */
public class BindingFragment extends FindPwBySjFragment {

	public static final String TAG = BindingFragment.class.getName();

	@Override
	protected String getTitle() {
		return getString(RP.string(getMainActivity(), "hucn_binding_mobile"));
	}

	/**
	 * 短信验证码用途：1 绑定手机
	 */
	@Override
	protected int getSmsType() {
		return 1;
	}

	@Override
	protected View initView() {
		View view = super.initView();
		// The bind applies only to the account from the arguments, so the field is filled and
		// locked.
		accountText.setText(mBundle.getString("username"));
		accountText.setEditEnable(false);
		return view;
	}

	/**
	 * 绑定不需要校验手机与帐号的关系，直接进入验证码步骤并下发短信
	 */
	@Override
	protected void verifyMobile() {
		// Moves straight to step 1 and redraws before requesting a code of type 1.
		step = 1;
		resetView();
		getSMSVerifyCode();
	}

	/**
	 * 提交验证码绑定手机
	 */
	@Override
	protected void checkSMSCode() {
		// Captured as final because the success callback reads it after the task completes.
		final String mobile = mobileText.getText().toString();
		ResetPasswordByBindMobileForm form = new ResetPasswordByBindMobileForm();
		form.setName(mBundle.getString("username"));
		form.setMobile(mobile);
		form.setVerifyCode(codeText.getText().toString());
		HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "bindMobile",
				new AjaxCallBack<Object>() {
					public void onSuccess(Object result) {
						super.onSuccess(result);
						ToastUtil.showMessage(getMainActivity(),
								getString(RP.string(getMainActivity(), "hucn_setting_binding_success")));
						Intent intent = new Intent();
						intent.putExtra("mobile", mobile);
						intent.putExtra("fragment", mBundle.getString("fragment"));
						// The caller reads "mobile" and "fragment" from this result intent.
						getMainActivity().setResult(RESULTCODE, intent);
						getMainActivity().finish();
					}
				}, new Object[] { form }, true, true);
	}

	@Override
	protected String setTag() {
		return TAG;
	}
}
