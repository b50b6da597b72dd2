/*
 * Lets the user change the account password, with the old password, the new one and its repeat
 * typed into three fields created in code. isVerify checks the fields in order and stops at the
 * first problem. submit then sends an AuthForm holding the user name and old password, plus the
 * new password, to a "resetPasswordByPassword" task. On success the local account record is
 * updated, a toast shows and the screen goes back one second later; setBottomLayout sizes the
 * container from the screen size on creation and again on each screen change.
 */
package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.db.UserInfoDatabase;
import cn.selrilor.applib.model.AuthForm;
import cn.selrilor.applib.model.User;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.HucnEditText;

public class UpdatePwdFragment extends HucnFragment implements View.OnClickListener {
    public static final String TAG = UpdatePwdFragment.class.getName();
    private View view;
    /**
     * editText1 holds the current password, editText2 the new one and editText3 its repeat, as
     * their hints and the checks in isVerify show.
     */
    private HucnEditText editText1;
    private HucnEditText editText2;
    private HucnEditText editText3;

    public UpdatePwdFragment(){
    }

    @Override
    protected String setTag() {
        return TAG;
    }

    @Override
    protected View initView() {
        // Inflated once and cached, so repeated initView calls keep the typed text; the title and
        // the container height are set again on every call.
        if (view == null) {
            view = inflater.inflate(RP.layout(getMainActivity(), "hucn_update_pwd_layout"), null);
            initEditView();
            view.findViewById(RP.id(getMainActivity(), "hucn_updatepw_submit_btn")).setOnClickListener(this);
        }
        setTitleLayout(getString(RP.string(getMainActivity(), "hucn_update_pwd_title")), RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
        setBottomLayout();
        return view;
    }

    /**
     * All three fields are plain text, limited to 15 characters, with a delete control, and each
     * is placed into an empty LinearLayout placeholder of the layout.
     */
    private void initEditView() {
        editText1 = new HucnEditText(getMainActivity());
        editText2 = new HucnEditText(getMainActivity());
        editText3 = new HucnEditText(getMainActivity());
        editText1.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        editText1.setDeleteEnable(true);
        editText1.setMaxLength(15);
        editText2.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        editText2.setDeleteEnable(true);
        editText2.setMaxLength(15);
        editText3.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        editText3.setDeleteEnable(true);
        editText3.setMaxLength(15);
        editText1.setHint("请输入原密码");
        editText2.setHint(getString(RP.string(getMainActivity(), "hucn_update_pwd_hint")));
        editText3.setHint(getString(RP.string(getMainActivity(), "hucn_update_pwd_hint2")));
        LinearLayout layout1 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_updatepw_user_password")));
        LinearLayout layout2 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_updatepw_new_password1")));
        LinearLayout layout3 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_updatepw_new_password2")));
        layout1.addView(editText1);
        layout2.addView(editText2);
        layout3.addView(editText3);
    }

    /**
     * Checks in this order and toasts only the first failure: each field filled, repeat equal to
     * new, and new different from old. For example, old abc with new and repeat xyz passes, while
     * new and repeat abc fails at the last check.
     */
    private boolean isVerify() {
        boolean flag = false;
        if (TextUtils.isEmpty(editText1.getText().toString())) {
            ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_password_hint")));
        } else if (TextUtils.isEmpty(editText2.getText().toString())) {
            ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_update_pwd_hint")));
        } else if (TextUtils.isEmpty(editText3.getText().toString())) {
            ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_update_pwd_hint2")));
        } else if (!editText3.getText().toString().equals(editText2.getText().toString())) {
            ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_update_pwd_hint3")));
        } else if (editText3.getText().toString().equals(editText1.getText().toString())) {
            ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_update_pwd_hint4")));
        } else {
            flag = true;
        }
        return flag;
    }

    private void submit() {
        // When the result layout is visible, the button acts as a return and no request is sent.
        if (view.findViewById(RP.id(getMainActivity(), "hucn_update_pwd_result_layout")).getVisibility() == View.VISIBLE) {

            getMainActivity().onBackPressed();
        } else {
            // Read before the request starts; this new password goes as the second task argument,
            // separate from the old password in the form.
            final String password = editText3.getText().toString();
            AuthForm form = new AuthForm();
            form.setName(mBundle.getString("username"));
            form.setPassword(editText1.getText().toString());
            HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "resetPasswordByPassword", new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    updateDatabase(mBundle.getString("username"), editText1.getText().toString());
                    showConfirDialog();
                }
            }, new Object[]{form,password}, true, true);
        }
    }

    /**
     * Skips the write when the fragment has no activity; otherwise it writes the account with an
     * empty password to the local user store.
     */
    private void updateDatabase(String account, String pass) {
        if (getActivity() != null) {
            UserInfoDatabase db = new UserInfoDatabase(getActivity());
            User info = new User();
            info.setAccount(account);
            info.setPassword("");
            db.updataInfos(info);
        }
    }

    /**
     * Shows the success toast and goes back one second later through a delayed message, so the
     * toast is seen before the screen changes.
     */
    @SuppressLint("HandlerLeak")
    private void showConfirDialog() {
        ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_setting_success")));
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                getMainActivity().onBackPressed();
            }
        };
        handler.sendMessageDelayed(handler.obtainMessage(0), 1 * 1000);
    }

    /**
     * The left title button goes back at once; the submit button calls submit only when isVerify
     * passes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
            getMainActivity().onBackPressed();
        } else if (v.getId() == RP.id(getMainActivity(), "hucn_updatepw_submit_btn")) {
            if (isVerify()) {
                submit();
            }
        }
    }

    /**
     * 横竖屏切换
     */
    @Override
    protected void changeScreen() {
        // Resizes after the base class handles the screen change, since the screen height differs
        // in the new orientation.
        super.changeScreen();
        setBottomLayout();
    }

    /**
     * 设置底部div的布局，撑开屏幕
     */
    private void setBottomLayout() {
        // Does nothing before initView has inflated the view. The container's height becomes wh[1]
        // minus dp2Px(70); for example, with wh[1] at 1920 and dp2Px(70) returning 210, the height
        // is 1710.
        if (view != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.findViewById(RP.id(getMainActivity(), "hucn_updatepw_container")).getLayoutParams();
            int[] wh = DisplayUtils.getScreenWH(getMainActivity());
            lp.height = wh[1] - DisplayUtils.dp2Px(70);
            view.findViewById(RP.id(getMainActivity(), "hucn_updatepw_container")).setLayoutParams(lp);
        }
    }

}
