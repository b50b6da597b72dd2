/*
 * Builds a registration form with an account field and a password field, both prefilled with
 * random values, and a register button. A click runs isVerify, which marks only the first rule
 * that fails, using a toast or a red tip line. When every rule passes, the account and password go
 * to the IClick listener's reg. When the account field loses focus with non-empty text, the
 * listener's check receives it. Both callbacks are skipped until setClick supplies a listener.
 */
package cn.selrilor.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.utils.PublicValidate;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.RegexUtils;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.HucnEditText;

public class RegisterLayout extends LinearLayout implements View.OnFocusChangeListener{

	private Context context;
	/**
	 * May be null; every callback site tests it first, so nothing is sent before setClick is
	 * called.
	 */
	private IClick click;
	private TextView accountTip;
	private TextView passwordTip;
	private HucnEditText accountView;
	private HucnEditText passwordView;
	private Button regBtn;
	
	public void setClick(IClick li) {
		click = li;
	}
	
	public RegisterLayout(Context context) {
		super(context);
		this.context = context;
		// Inflating into this view must happen before init, because init and initView find their
		// children here with findViewById.
		inflate(context, RP.layout(context, "hucn_user_reg"), this);
		init();
	}
	
	/**
	 * Creates the two edit fields in code and places them into the inflated placeholder layouts;
	 * init relies on accountView and passwordView existing when it attaches listeners and text.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		accountView = new HucnEditText(context);
		passwordView = new HucnEditText(context);
		LinearLayout layout1 = (LinearLayout)findViewById(RP.id(context, "hucn_reg_l1"));
		LinearLayout layout2 = (LinearLayout)findViewById(RP.id(context, "hucn_reg_l2"));
		// The 15-character cap equals the upper length bound that isVerify enforces for both
		// fields.
		accountView.setMaxLength(15);
		passwordView.setMaxLength(15);
		accountView.setDeleteEnable(true);
		passwordView.setDeleteEnable(true);
		accountView.setHint(context.getString(RP.string(context, "hucn_account_hint")));
		passwordView.setHint(context.getString(RP.string(context, "hucn_password_hint")));
		layout1.addView(accountView);
		layout2.addView(passwordView);
	}
	
	private void init() {
		// Must run first, since the click handler and the prefill below dereference the fields
		// that initView creates.
		initView();
		regBtn = (Button)findViewById(RP.id(context, "hucn_user_register_btn"));
		accountTip = (TextView)findViewById(RP.id(context, "hucn_reg_tip1"));
		passwordTip = (TextView)findViewById(RP.id(context, "hucn_reg_tip2"));
		regBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountView.getText().toString();
				String pass = passwordView.getText().toString();
				if(isVerify(account, pass)) {
					if(click !=null) {
						click.reg(account, pass);
					}
				}
			}
		});
		// The prefill is two lowercase letters followed by seven digits, such as "ab1234567": nine
		// characters, inside the 5 to 15 range and never all digits.
		accountView.setText(PublicValidate.getRandomString("abcdefghijklmnopqrstuvwxyz", 2)+PublicValidate.getRandomString("0123456789", 7));
		// Six digits is the shortest password length that isVerify accepts.
		passwordView.setText(PublicValidate.getRandomString("0123456789", 6));
		// Only the account field reports focus changes, so only the account goes to check.
		accountView.setOnFocusChangeListener(this);
		accountView.setSelection(accountView.getText().toString().length()); //光标放到最后
	}
	
	/**
	 * Writes only to the account tip line; the password tip is left unchanged.
	 */
	public void showTip(String msg, int color) {
		accountTip.setText(msg);
		accountTip.setTextColor(color);
	}
	
	/**
	 * Resets both tips to gray first so red marks from an earlier attempt clear. The checks then
	 * run in order and stop at the first failure. An empty field shows its hint as a toast, and
	 * other failures turn a tip red; an all-digit account such as "12345" that gets through the
	 * length and pattern checks receives the pure-digit tip.
	 */
	private boolean isVerify(String account, String pass) {
		boolean regEnable = false;
		accountTip.setTextColor(context.getResources().getColor(RP.color(context, "hucn_text_gray")));
		passwordTip.setTextColor(context.getResources().getColor(RP.color(context, "hucn_text_gray")));
		if(TextUtils.isEmpty(account)) {
			ToastUtil.showMessage(context, context.getResources().getString(RP.string(context, "hucn_account_hint")));
		}else if(account.length()<5 || account.length()>15){
			accountTip.setText(context.getString(RP.string(context, "hucn_account_tip")));
			accountTip.setTextColor(Color.RED);
		}else if(!RegexUtils.isAccount(account)){
			accountTip.setText(context.getString(RP.string(context, "hucn_account_tip")));
			accountTip.setTextColor(Color.RED);
		}else if(RegexUtils.isNumeric(account)){
			accountTip.setText("用户名不能纯数字");
			accountTip.setTextColor(Color.RED);
		}else if(TextUtils.isEmpty(pass)) {
			ToastUtil.showMessage(context, context.getResources().getString(RP.string(context, "hucn_password_hint")));
		}else if(pass.length()<6 || pass.length()>15){
			passwordTip.setText(context.getString(RP.string(context, "hucn_password_tip")));
			passwordTip.setTextColor(Color.RED);
		}else if(!RegexUtils.isAccount(pass)){
			passwordTip.setText(context.getString(RP.string(context, "hucn_password_tip")));
			passwordTip.setTextColor(Color.RED);
		}else{
			regEnable = true;
		}
		// True only when the final else is reached, meaning no check failed.
		return regEnable;
	}

	/**
	 * reg receives strings that have already passed isVerify; check receives the raw account text
	 * when the field loses focus.
	 */
	public interface IClick{
		public void reg(String account, String pass);
		public void check(String account);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only when focus leaves, not when it arrives.
		if(!hasFocus && click != null) {
			if(!TextUtils.isEmpty(accountView.getText().toString()))
				click.check(accountView.getText().toString());
		}
	}
	
}
