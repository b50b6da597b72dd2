/*
 * Walks the user through resetting a password with the mobile phone bound to an account, in steps
 * kept in the step field. At step 0 the account and mobile are checked on the server; on success
 * it moves to step 1, shows the SMS code entry and requests a code. A verified code moves it to
 * step 2 for the new password, and a successful reset moves it to step 3. There it clears the
 * stored password locally, shows a success toast and leaves the screen. Each press of submit first
 * runs isVerify for the current step, then submit sends the request that step needs.
 */
package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.db.UserInfoDatabase;
import cn.selrilor.applib.model.ResetPasswordByBindMobileForm;
import cn.selrilor.applib.model.User;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.RegexUtils;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.HucnEditText;

public class FindPwBySjFragment extends HucnFragment implements View.OnClickListener {

    public static final String TAG = FindPwBySjFragment.class.getName();

    /**
     * The four edit texts are created in code by initEditView and added into containers in the
     * inflated layout; they are protected so subclasses can read their text.
     */
    protected HucnEditText accountText, codeText, passText, mobileText;

    private Button getCodeBtn, submitBtn;

    protected String getTitle() {
        return getString(RP.string(getMainActivity(), "hucn_setting_menu22"));
    }

    /**
     * Message shown under the code field once an SMS has been sent; subclasses can override it to
     * change the wording.
     */
    protected String getTip(String mobile) {
        return "系统已向" + mobile + "下发短信，请在输入框中填写短信验证码";
    }

    /**
     * 短信验证码用途：2 找回密码
     */
    protected int getSmsType() {
        return 2;
    }

    private ImageView imageView, refreshView;

    private View view;

    private LinearLayout layout1, layout2, layout3;

    @Override
    protected View initView() {
        // The inflated view is cached, so returning to this fragment keeps the current step and
        // typed text; only the title bar is set up again on each call.
        if (view == null) {
            view = inflater.inflate(RP.layout(getMainActivity(), "hucn_find_pwd_by_sj_layout"), null);
            submitBtn = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_submit_btn"));
            layout1 = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_setting_layout1"));
            layout2 = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_setting_layout2"));
            layout3 = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_setting_layout3"));

            /**
             * 初始化默认显示用户名和手机号填写项
             */
            layout1.setVisibility(View.VISIBLE);
            initEditView();

            getCodeBtn = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_setting_getcode_btn"));
            tipView = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_reg_tip"));
            imageView = (ImageView) view.findViewById(RP.id(getMainActivity(), "hucn_yanzhenma_iv"));
            refreshView = (ImageView) view.findViewById(RP.id(getMainActivity(), "hucn_yanzhenma_refresh_iv"));

            submitBtn.setOnClickListener(this);
            getCodeBtn.setOnClickListener(this);
            imageView.setOnClickListener(this);
            refreshView.setOnClickListener(this);
            defaultColor = getResources().getColor(RP.color(getMainActivity(), "hucn_text_color"));
            grayColor = getResources().getColor(RP.color(getMainActivity(), "hucn_light_gray"));

        }
        // Passing this as the listener routes the title bar's back button to onClick.
        setTitleLayout(getTitle(), RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);

        return view;
    }

    /**
     * Builds the inputs in code and adds each one to its container; the locals layout1 to layout3
     * here are different containers from the step fields of the same names.
     */
    private void initEditView() {
        accountText = new HucnEditText(getMainActivity());
        codeText = new HucnEditText(getMainActivity());
        passText = new HucnEditText(getMainActivity());
        mobileText = new HucnEditText(getMainActivity());

        accountText.setDeleteEnable(true);
        codeText.setDeleteEnable(true);
        passText.setDeleteEnable(true);
        mobileText.setDeleteEnable(true);

        // Account accepts numbers only, up to 15 digits; the mobile field takes up to 11
        // characters and the SMS code up to 8.
        accountText.setMaxLength(15);
        passText.setMaxLength(15);

        passText.setInputType(InputType.TYPE_CLASS_TEXT);
        accountText.setInputType(InputType.TYPE_CLASS_NUMBER);

        accountText.setHint(getString(RP.string(getMainActivity(), "hucn_account_hint")));
        passText.setHint(getString(RP.string(getMainActivity(), "hucn_update_pwd_hint")));

        codeText.setHint(getString(RP.string(getMainActivity(), "hucn_setting_yanzhenma_hint1")));
        mobileText.setHint(getString(RP.string(getMainActivity(), "hucn_setting_input_mobile_hint")));

        codeText.setInputType(InputType.TYPE_CLASS_PHONE);
        mobileText.setInputType(InputType.TYPE_CLASS_PHONE);

        mobileText.setMaxLength(11);
        codeText.setMaxLength(8);

        LinearLayout layout1 = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_reg_account_tv"));
        LinearLayout layout2 = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_setting_yanzhengma_tv"));
        LinearLayout layout3 = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_reg_account_tv3"));
        LinearLayout layout4 = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_reg_mobile_tv"));

        layout1.addView(accountText);
        layout2.addView(codeText);
        layout3.addView(passText);
        layout4.addView(mobileText);

    }

    @SuppressLint("HandlerLeak")
    private void showConfirDialog() {
        if (getActivity() != null) {
            // 修改完成
            ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_setting_success")));
            // Created with no looper argument, so it posts to the calling thread. This gives the
            // toast about 1000 ms to show before leaving the screen, unless the user left it first.
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (getActivity() != null) {
                        getMainActivity().onBackPressed();
                    }
                }
            };
            handler.sendMessageDelayed(handler.obtainMessage(0), 1000);

        }

    }

    /**
     * Used by the title bar's back button; getActivity() is not checked here, unlike
     * showConfirDialog.
     */
    private void back() {
        getActivity().onBackPressed();
    }

    /**
     * 0步骤的时候显示用户名和手机号 <br>
     * 1步骤的时候显示验证码 <br>
     * 2步骤的时候显示新密码 <br>
     * 3步骤的时候显示操作结果 <br>
     */
    protected void resetView() {
        if (step == 0) {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
        } else if (step == 1) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);

            submitBtn.setText(getString(RP.string(getMainActivity(), "hucn_confirm")));
        } else if (step == 2) {
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.VISIBLE);
            view.findViewById(RP.id(getMainActivity(), "hucn_find_pwd_result_layout"))
                    .setVisibility(View.GONE);
        } else if (step == 3) {
            showConfirDialog();
        }

    }

    /**
     * A byte field defaults to 0, so the flow starts at the account and mobile step.
     */
    protected byte step;

    /**
     * Runs only after isVerify passes, and each request moves step forward in its own success
     * callback. A failed request leaves step unchanged, so pressing submit again retries the same
     * step. The soft keyboard is hidden as soon as the request is started, without waiting for the
     * reply.
     */
    private void submit() {
        if (step == 0) {
            verifyMobile();
        } else if (step == 1) {
            checkSMSCode();
        } else if (step == 2) {
            submitThePass();
        } else {
            getMainActivity().onBackPressed();
        }
        ((HucnActivity) getMainActivity()).hideSoftInput();
    }

    /**
     * Writes a User with this account and an empty password through updataInfos. Nothing is
     * written if the fragment is no longer attached.
     */
    private void updateDatabase(String account) {
        if (getActivity() != null) {
            UserInfoDatabase db = new UserInfoDatabase(getActivity());
            User info = new User();
            info.setAccount(account);
            info.setPassword("");
            db.updataInfos(info);
        }
    }

    /**
     * 验证手机号码
     */
    protected void verifyMobile() {
        // The form is built from the current field text; isVerify has already checked that both
        // fields are filled and the mobile matches RegexUtils.isMobileNO.
        ResetPasswordByBindMobileForm form = new ResetPasswordByBindMobileForm();
        form.setName(accountText.getText().toString());
        form.setMobile(mobileText.getText().toString());
        HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
                "verifyMobile", new AjaxCallBack<Object>() {
                    public void onSuccess(Object result) {
                        step = 1;
                        resetView();
                        // A code is requested automatically after the mobile check passes, so the
                        // user does not have to press the get-code button first.
                        getSMSVerifyCode();

                    }
                }, new Object[] {
                    form
                }, true, true);
    }

    /**
     * 提交最终的密码
     */
    @SuppressLint("HandlerLeak")
    private void submitThePass() {
        // The name, mobile, code and password fields all stay filled from earlier steps, so the
        // final request sends everything together.
        ResetPasswordByBindMobileForm form = new ResetPasswordByBindMobileForm();
        form.setName(accountText.getText().toString());
        form.setMobile(mobileText.getText().toString());
        form.setVerifyCode(codeText.getText().toString());
        form.setPassword(passText.getText().toString());

        HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
                "resetPasswordByMobileVerifyCode", new AjaxCallBack<Object>() {
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        step = 3;
                        // The account is read again from the field, which still holds the step 0
                        // value.
                        updateDatabase(accountText.getText().toString());
                        resetView();
                    }
                }, new Object[] {
                    form
                }, true, true);

    }

    /**
     * 校验短信验证码
     */
    protected void checkSMSCode() {

        String code = codeText.getText().toString();
        // Only the code text is sent here; the mobile is not passed to this task.
        HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
                "verifySMSVerifyCode", new AjaxCallBack<Object>() {
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        step = 2;
                        resetView();
                    }
                }, new Object[] {
                    code
                }, true, true);
    }

    /**
     * Returns false and shows a hint toast when the current step's input is missing or badly
     * formed. At step 3 it returns true, so submit just leaves the screen.
     */
    private boolean isVerify() {
        /**
         * 下面为验证规范，否则返回
         */
        if (step == 0) {
            String account = accountText.getText().toString();
            String mobile = mobileText.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showMessage(getActivity(),
                        getString(RP.string(getMainActivity(), "hucn_account_hint")));
                return false;
            } else if (TextUtils.isEmpty(mobile) || !RegexUtils.isMobileNO(mobile)) {
                ToastUtil.showMessage(getActivity(),
                        getString(RP.string(getMainActivity(), "hucn_setting_input_mobile_hint1")));
                return false;
            }
        } else if (step == 1) {
            String code = codeText.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showMessage(getActivity(),
                        getString(RP.string(getMainActivity(), "hucn_setting_yanzhenma_hint1")));
                return false;
            }
        } else if (step == 2) {
            String pass = passText.getText().toString();
            if (TextUtils.isEmpty(pass)) {
                ToastUtil.showMessage(getActivity(),
                        getString(RP.string(getMainActivity(), "hucn_update_pwd_hint")));
                return false;
            }

        }
        return true;
    }

    /**
     * Remaining seconds for the resend countdown; it is reset to 60 each time waitForCode starts.
     */
    private int time;

    @SuppressLint("HandlerLeak")
    private void waitForCode() {
        time = 60;
        getCodeBtn.setClickable(false);
        getCodeBtn.setTextColor(grayColor);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                getCodeBtn.setText(msg.what + "秒重新获取");
                if (msg.what < 0) {
                    // 60秒倒计时结束
                    getCodeBtn.setClickable(true);
                    getCodeBtn.setText("获取验证码");
                    getCodeBtn.setTextColor(defaultColor);
                } else {
                    time--;
                    sendEmptyMessageDelayed(time, 1000);
                }
            }
        };
        // 开始倒计时
        handler.sendEmptyMessageDelayed(time, 1000);
    }

    protected String setTag() {
        return TAG;
    }

    private TextView tipView;

    /**
     * Filled from resources in initView; used to switch the get-code button between its enabled
     * and countdown colours.
     */
    private int defaultColor, grayColor;

    @Override
    public void onClick(View v) {
        // IDs come from RP at run time rather than from constants, so the branches compare in
        // order with if/else instead of a switch.
        if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
            back();
        } else if (v.getId() == RP.id(getMainActivity(), "hucn_submit_btn")) {
            if (isVerify()) {
                submit();
            }
        } else if (v.getId() == RP.id(getMainActivity(), "hucn_setting_getcode_btn")) {
            // Can be pressed again only after the countdown from waitForCode has finished and
            // re-enabled the button.
            getSMSVerifyCode();
        } else if (v.getId() == RP.id(getMainActivity(), "hucn_yanzhenma_iv")) {
            // 图片验证码点击暂不处理
        } else if (v.getId() == RP.id(getMainActivity(), "hucn_yanzhenma_refresh_iv")) {
            // 图片验证码刷新暂不处理
        }
    }

    /**
     * 获取手机验证码
     */
    protected void getSMSVerifyCode() {
        String code = codeText.getText().toString();
        String mobile = mobileText.getText().toString();
        HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
                "getSMSVerifyCode", new AjaxCallBack<Object>() {
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        waitForCode();
                        tipView.setText(getTip(mobileText.getText().toString()));
                    }
                }, new Object[] {
                    mobile, code, getSmsType()
                }, true, true);

    }

}
