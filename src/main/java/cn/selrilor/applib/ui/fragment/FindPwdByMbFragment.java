/*
 * Runs a three-step password recovery inside one screen, with the byte field step choosing the
 * stage: 0 for account entry, 1 for the security answer and 2 for the new password. Each Submit
 * click goes through onClick, isVerify and submit, which picks one of four service tasks run
 * through HUCNDataCenter. Each task's success callback moves step forward and rebuilds the visible
 * fields through next. The form field is shared across the stages: getQuestions replaces it with
 * the server's question, then submitTheAnswer and submitPass fill it in and send it back.
 */
package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.json.JsonUtil;
import cn.selrilor.applib.model.PasswordProtectionForm;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.RegexUtils;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.HucnEditText;

import java.util.Map;

/**
 * 通过密保问题 找回账号密码
 */
public class FindPwdByMbFragment extends HucnFragment  implements View.OnClickListener{
	public static final String TAG = FindPwdByMbFragment.class.getName();
	private View layout;
	private HucnEditText sp1, sp2;
	private TextView tipView, hintView, questionView;
	private Button submitBtn;
	private String userName,errorMsg;
	// 标识当前的步骤(0--输入用户名 ，1--问题 ，2--新密码 ）
	private byte step;
	/**
	 * Starts as an empty form so the fields exist before any request. getQuestions replaces it
	 * with the server's result, which carries question1. The later steps write name, answer1 and
	 * password into that same object.
	 */
	private PasswordProtectionForm form;//验证问题和新密码
	private LinearLayout layout1,layout2;
	
	@Override
	protected View initView() {
		// The view is built once and reused; the title bar is set again on every call, outside the
		// guard.
		if (layout == null) {
			form = new PasswordProtectionForm();
			layout = inflater.inflate(RP.layout(getMainActivity(), "hucn_find_pwd_by_mb_layout"), null);
			submitBtn = (Button) layout.findViewById(RP.id(getMainActivity(), "hucn_submit_btn"));
			questionView = (TextView) layout.findViewById(RP.id(getMainActivity(), "hucn_question_tip"));
			initEditView();
			hintView = (TextView) layout.findViewById(RP.id(getMainActivity(),
					"hucn_setting_tip_tv"));
			tipView = (TextView) layout.findViewById(RP.id(getMainActivity(),
					"hucn_reg_tip1"));
			layout.findViewById(RP.id(getMainActivity(),"hucn_reg_tip2")).setOnClickListener(this);
			submitBtn.setOnClickListener(this);
			errorMsg = getString(RP.string(getMainActivity(), "hucn_account_error_tip"));
			// The first argument moves 1, 2, 3 as the step advances, while the second stays 3.
			setCurrentPage(1, 3);
		}
		setTitleLayout(getString(RP.string(getMainActivity(), "hucn_setting_menu11")), RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
		return layout;
	}
	
	/**
	 * Both inputs are created here in code and placed into placeholder layouts. sp1 holds the
	 * account at step 0 and is reused for the new password at step 2. sp2 holds only the answer.
	 */
	private void initEditView() {
		sp1 = new HucnEditText(getMainActivity());
		sp2 = new HucnEditText(getMainActivity());
		sp1.setMaxLength(15);
		sp1.setInputType(2);
		sp1.setDeleteEnable(true);
		sp1.setHint(getMainActivity().getString(RP.string(getMainActivity(), "hucn_account_hint")));
		sp2.setMaxLength(25);
		sp2.setInputType(2);
		sp2.setDeleteEnable(true);
		sp2.setHint(getMainActivity().getString(RP.string(getMainActivity(), "hucn_setting_question_tip2")));
		layout1 = (LinearLayout) layout.findViewById(RP.id(getMainActivity(), "hucn_user_accounts"));
		layout2 = (LinearLayout) layout.findViewById(RP.id(getMainActivity(), "hucn_setting_answer"));
		layout1.addView(sp1);
		layout2.addView(sp2);
	}

    private void back() {
        getActivity().onBackPressed();
    }
    
    /**
     * Loads the security question for userName. A null result leaves step unchanged, and a failure
     * resets it to 0, so the next Submit starts again from the account check.
     */
    private void getQuestions() {
    	HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
    		      "getPasswordProtection", new AjaxCallBack<Object>() {
    		    @Override
    		    public void onSuccess(Object t) {
    		     super.onSuccess(t);
    		     if(null != t){
    		      step = 1;
    		      form = (PasswordProtectionForm) t;
    			  setCurrentPage(2, 3);
    		      next(getString(RP.string(getMainActivity(), "hucn_question_answer")), form
    		        .getQuestion1());
    		      // Hides the reset-password link once the question stage has been reached.
    		      layout.findViewById(RP.id(getMainActivity(), "hucn_reg_tip2")).setVisibility(View.GONE);
    		     }
    		    }
    		    @Override
    		    public void onFailure(Throwable t) {
    		     super.onFailure(t);
    		     step = 0;
    		    }
    		   }, new Object[] { userName }, true, true);
    }
    
    /**
     * The name is captured as final before the request, so the callback compares against what was
     * sent even if the field changes meanwhile.
     */
    private void checkUserName() {
    	// 判断用户名是否已经注册
    	final String inputName = sp1.getText().toString();
    	HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
   		      "verifyUserName", new AjaxCallBack<Object>() {
   		    @Override
   		    public void onSuccess(Object t) {
   		     super.onSuccess(t);
   		     // 返回的可用帐号与输入相同表示该帐号未注册
   		     Map<String, Object> map = t == null ? null : JsonUtil.read2Maps(t.toString());
   		     if (map == null || inputName.equals(map.get("name"))) {
   		      // Both "no map" and "the same name came back" go through the failure path, which
   		      // resets step to 0 and shows errorMsg in red.
   		      onFailure(null);
   		      return;
   		     }
   		     // userName is set only after a successful check. submit uses it to skip a repeat
   		     // check when the same account is submitted again.
   		     userName = inputName;
   		     getQuestions();
   		    }
   		    @Override
   		    public void onFailure(Throwable t) {
   		     super.onFailure(t);
   		     step = 0;
   		     showTip(errorMsg, Color.RED);
   		    }
   		   }, new Object[] { inputName }, true, true);
    }
    private void submitPass() {
    	// At step 2 sp1 holds the new password, because next cleared it and submitTheAnswer
    	// re-hinted it.
    	form.setPassword(sp1.getText().toString());
    	HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
     		      "resetPasswordByProtection", new AjaxCallBack<Object>() {
     		    @Override
     		    public void onSuccess(Object t) {
     		     super.onSuccess(t);
     		     showConfirDialog();
     		    }
     		   }, new Object[] { form  }, true, true);
    	
    }
    
    @SuppressLint("HandlerLeak")  
	private void showConfirDialog() {
		// Does nothing once the fragment is detached. Otherwise it shows a toast, then posts a
		// message that triggers the back navigation 1000 ms later.
		if(getActivity() != null){
		    ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_setting_success")));
			// 提示后延时返回上一页
			Handler handler = new Handler() {
	 	        @Override
	 	        /* 当有消息发送出来的时候就执行Handler的这个方法 */
	 	        public void handleMessage(Message msg) {
	 	            super.handleMessage(msg);
	 	           getMainActivity().onBackPressed();
	 	        }
			} ;
			handler.sendMessageDelayed(handler.obtainMessage(0), 1000);

		}
	}
    /**
     * Runs only after isVerify passes for the same step. The soft keyboard is hidden after each
     * branch, including the back branch.
     */
    private void submit(){
    	if (step == 0) {
    		// If userName was already verified and the field still matches it, the name check is
    		// skipped. For example, after a failed question load, resubmitting the same name goes
    		// straight to getQuestions.
    		if(userName != null && sp1.getText().toString().equals(userName)){
    			getQuestions();
    		}else{
    			checkUserName();
    		}
			
		} else if (step == 1) {
			submitTheAnswer();
		} else if (step == 2) {
			submitPass();
			
		} else {
			getMainActivity().onBackPressed();
		}
		((HucnActivity) getMainActivity()).hideSoftInput();
    }

   	@SuppressLint("HandlerLeak")
	private void submitTheAnswer() {
		// userName is copied into the form here because the form came from getQuestions.
		form.setName(userName);
		form.setAnswer1(sp2.getText().toString());
		HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
   			      "verifyPasswordProtection", new AjaxCallBack<Object>() {
   			    @Override
   			    public void onSuccess(Object t) {
   			     super.onSuccess(t);
	 			      // step must be 2 before next runs, so that next shows layout1 (sp1) again
	 			      // instead of the answer layout.
	 			      step = 2;
	 			      setCurrentPage(3, 3);
	 			      next(getString(RP.string(getMainActivity(), "hucn_new_password")), null);
	 			      sp1.setHint(getString(RP.string(getMainActivity(), "hucn_update_pwd_hint")));
	 			      // The input type is switched from 2 to 1 and the hint is changed, so sp1 now
	 			      // serves as the password field.
	 			      sp1.setInputType(1);
	 			      submitBtn.setText("提交");
   			    }
   			   }, new Object[] { form  }, true, true);
   		}

       private void showTip(String tip, int color) {
           // A null or empty tip hides the view as INVISIBLE, so it still takes up layout space.
           if (!TextUtils.isEmpty(tip)) {
               tipView.setText(tip);
               tipView.setVisibility(View.VISIBLE);
               tipView.setTextColor(color);
           } else {
               tipView.setVisibility(View.INVISIBLE);
           }
       }

    /**
     * A null or empty question hides the question line. The step check decides which input is
     * shown: step 1 shows only the answer layout, and steps 0 and 2 show only layout1. sp1 is
     * always cleared.
     */
    private void next(String hint, String question) {
        if (TextUtils.isEmpty(question)) {
            questionView.setVisibility(View.GONE);
        } else {
            questionView.setVisibility(View.VISIBLE);
            questionView.setText((getString(RP.string(getMainActivity(), "hucn_question"))) + "：" + question);
        }
        hintView.setText(hint);
        if(step == 1){
        	layout1.setVisibility(View.GONE);
        	layout2.setVisibility(View.VISIBLE);
        }else{
        	layout1.setVisibility(View.VISIBLE);
        	layout2.setVisibility(View.GONE);
        }
        sp1.setText("");
    }

    /**
     * Checks only the field that belongs to the current step; any step outside 0 to 2 passes.
     */
    private boolean isVerify() {
        String text;
        if (step == 0) {
            text = sp1.getText().toString();
            if (TextUtils.isEmpty(text)) {
                ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_account_hint")));
                return false;
            }
        }else if(step == 1){
        	text = sp2.getText().toString();
             if (TextUtils.isEmpty(text)) {
                 ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_setting_hint")));
                 return false;
             }
        }else if (step == 2) {
            text = sp1.getText().toString();
            
            if (TextUtils.isEmpty(text)) {
                ToastUtil.showMessage(getActivity(), getString(RP.string(getMainActivity(), "hucn_update_pwd_hint")));
                return false;
            } 
            
            // The new password must be 6 to 15 characters long and pass RegexUtils.isAccount. For
            // example, "abc12" has 5 characters and shows the red hucn_password_tip.
            if (text.length() < 6 || text.length() > 15
      				|| !RegexUtils.isAccount(text)) {
      			showTip(getString(RP.string(getMainActivity(), "hucn_password_tip")), Color.RED);
      			return false;
      		}
        }
        return true;
    }
       
    @Override
    public void onClick(View v) {
        if (v.getId() == RP.id(getMainActivity(),"hucn_left_btn")) { // 返回
            back();
        } else if (v.getId() == RP.id(getMainActivity(),"hucn_submit_btn")) { // 修改密码
            // Clears any earlier tip before validating, so a new error does not sit next to an old
            // one.
            showTip(null, 0);
            if (isVerify()) {
                submit();
            }
        }else if (v.getId() == RP.id(getMainActivity(),"hucn_reg_tip2")) { // 重置密码
            ((HucnActivity) getMainActivity()).replace(ResetPwdFragment.TAG);
        }
    }

	@Override
	protected String setTag() {
		return TAG;
	}
}
