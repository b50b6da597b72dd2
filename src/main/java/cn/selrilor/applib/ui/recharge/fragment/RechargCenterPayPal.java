/*
 * Lets the user type or pick a US-dollar amount and start a PayPal payment. initView inflates a
 * layout for the current orientation once, and getInfView wires the buttons, the amount field and
 * a drop-down built from two string arrays. The wap button runs check and then go2Web. go2Web
 * packs bundle fields and the amount into a RechargeForm with the PayPal pay id and passes it to
 * go2Pay. The payment result comes back through onActivityResult as a toast, and a rotation
 * rebuilds the view through changeScreen and updateView.
 */
package cn.selrilor.applib.ui.recharge.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.model.RechargeForm;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.DropView;
import cn.selrilor.applib.view.adapter.QuestionsAdapter;
import cn.selrilor.sdk.domain.SDK_PayApi;

public class RechargCenterPayPal extends PayFragment implements View.OnClickListener, TextWatcher {
	public static final String TAG=RechargCenterPayPal.class.getName();
	private View view;
	private DropView dropView;
	private EditText moneyText;// 金额输入框
	private Button submit;
	private Button hucn_pay_change_way;
	/**
	 * These labels back the drop-down click, which strips the first character to get the number,
	 * so each entry must start with a one-character prefix such as "$".
	 */
	private String[] mItems;// 金额条目

	@Override
	protected View initView() {
		// Inflates only once; updateView clears view first so that a rotation gets a new layout.
		// In an orientation that is neither landscape nor portrait, view stays null.
		if (view == null) {
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				view = LayoutInflater.from(getMainActivity()).inflate(
						RP.layout(getMainActivity(), "hucn_recharg_center_payple_h"), null);
			}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				view = LayoutInflater.from(getMainActivity()).inflate(
						RP.layout(getMainActivity(), "hucn_recharg_center_payple"), null);
			}
			getInfView();
		}
		return view;
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@SuppressLint("DefaultLocale")
	public void getInfView() {
		submit = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_recharg_center_submit"));
		hucn_pay_change_way=(Button) view.findViewById(RP.id(getMainActivity(), "hucn_pay_change_way"));
		submit.setOnClickListener(this);
		hucn_pay_change_way.setOnClickListener(this);
		view.findViewById(RP.id(getMainActivity(), "hucn_recharg_alipay_wap")).setOnClickListener(this);
		view.findViewById(RP.id(getMainActivity(), "hucn_recharg_alipay_client")).setOnClickListener(this);
		moneyText = (EditText) view.findViewById(RP.id(getMainActivity(), "hucn_pay_much_ed"));
		moneyText.addTextChangedListener(this);
		dropView = (DropView) view.findViewById(RP.id(getMainActivity(), "hucn_money_drop_view"));
		DropView.IClickListener listener = initDropListener();
		QuestionsAdapter ad = new QuestionsAdapter(getMainActivity(), getMoneyArray(),
				RP.drawable(getMainActivity(), "hucn_list_item_white_selected"));
		dropView.initData(view.findViewById(RP.id(getMainActivity(), "hucn_money_layout")), ad, listener);
		// A bundle amount other than "0" is divided by 6 to prefill the dollar field with two
		// decimals, so "60" gives 10.00; otherwise the field starts at 99.
		if (!TextUtils.isEmpty(mBundle.getString("amount")) && !"0".equals(mBundle.getString("amount"))) {
			double amount=Double.valueOf(mBundle.getString("amount"))/6f;
			moneyText.setText(String.format("%.2f", amount));
		} else {
			moneyText.setText("99");
		}
		moneyText.setSelection(moneyText.getText().toString().length());
		// Any payType other than 0 fixes the amount by locking the field and hiding the drop-down.
		// With payType 0, input is capped at 5 characters, such as 99999 or 99.99.
		if(mBundle.getInt("payType")!=0){
			moneyText.setEnabled(false);
			moneyText.setFocusable(false);
			dropView.setVisibility(View.GONE);
			moneyText.setBackgroundResource(RP.drawable(getMainActivity(), "hucn_app_down_status_open"));
			view.findViewById(RP.id(getMainActivity(), "hucn_money_layout")).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}else{
			moneyText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		}
		// The client button is always hidden, so the wap button is the path to go2Web.
		view.findViewById(RP.id(getMainActivity(), "hucn_recharg_alipay_client")).setVisibility(View.GONE);
	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
		updateView();
	}

	protected void updateView() {
		ViewGroup group = (ViewGroup) view.getParent();
		group.removeView(view);
		view = null;
		view = initView();
		group.addView(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {			
			getMainActivity().onBackPressed();
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_recharg_alipay_client")) {
			if (check()) {
				getMessageForWeb();
			}
		}else if(v.getId() == RP.id(getMainActivity(), "hucn_recharg_alipay_wap")){
			// The text is read before check, but Double.valueOf runs only after check passes, so
			// empty input never reaches it.
			String amount=moneyText.getText().toString();
			if(check()){
				go2Web(Double.valueOf(amount));
			}
		}else if(v.getId() == RP.id(getMainActivity(), "hucn_pay_change_way")){
			// Reopens the recharge screen with the same bundle through PageManager, then finishes
			// the current activity.
			PageManager.recharge(getActivity(), mBundle);
			((HucnActivity) getMainActivity()).defaultFinish();
		}
	}

	/*
	 * go 2 Web 已支付点击的，
	 */
	private void go2Web(double amount) {
		RechargeForm recharge = new RechargeForm();
		recharge.setServerId(mBundle.getInt("serverId"));
		recharge.setPrepay(mBundle.getBoolean("prepay"));
		recharge.setGameId(mBundle.getInt("gameId"));
		recharge.setAmount(amount);
		recharge.setAccount(mBundle.getString("username"));
		recharge.setPayApiId(SDK_PayApi.PAYPAL);
		if (mBundle.getString("extraInfo") != null) {
			recharge.setExtraInfo(mBundle.getString("extraInfo"));
		}
		// extraInfo from the IRecharge callback overrides the bundle value set above, but only
		// when the callback returns non-null.
		if (HUCNDataCenter.getInstance().getIRecharge() != null) {
			String extraInfo = HUCNDataCenter.getInstance().getIRecharge().getExtraInfo(amount);
			if (extraInfo != null) {
				recharge.setExtraInfo(extraInfo);
			}
		}
		// notifyUrl is set only when the bundle has one.
		if (mBundle.getString("notifyUrl") != null) {
			recharge.setNotifyUrl(mBundle.getString("notifyUrl"));
		}
		go2Pay(recharge,TAG);
	}

	/*
	 * 检查输入金额
	 */
	private boolean check() {
		// Empty input shows a toast. Otherwise the result is what isMoreThanMin returns for the
		// text with 5 and the dollar label, and that result gates payment.
		boolean check = false;
		if (TextUtils.isEmpty(moneyText.getText().toString())) {
			ToastUtil.showMessage(getMainActivity(), getString(RP.string(getMainActivity(), "hucn_recharge_amount_isnull")));
		} else if (isMoreThanMin(moneyText.getText().toString(), 5f, "美元")) {
			check = true;
		}
		return check;
	}

	private void getMessageForWeb() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.i("onActivity Result()");
		// Only results with this fragment's request and result codes are handled. A toast appears
		// only when the intent sets show, and success chooses between the two messages.
		if (requestCode == REQUESTCODE && resultCode == RESULTCODE) {
			if (data.getBooleanExtra("show", false)) {
				if (data.getBooleanExtra("success", false)) {
					ToastUtil.showMessage(getMainActivity(), "支付成功");
				} else {
					ToastUtil.showMessage(getMainActivity(), "支付失败");
				}
			}
		}
	}

	private DropView.IClickListener initDropListener() {
		return new DropView.IClickListener() {

			@Override
			public void hide() {

			}

			@Override
			public void click(int position, Object object) {
				// Drops the first character of the chosen label, so "$0.01" becomes 0.01, then
				// moves the cursor to the end.
				String money = mItems[position].substring(1);
				moneyText.setText(money);
				moneyText.setSelection(money.length());
			}

			@Override
			public void clean(Object object) {

			}
		};
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// Clears the field when its whole text is a single 0, so a leading 0 typed into an empty
		// field is undone, while texts such as 10 are kept.
		if (s.toString().length() == 1 && text.equals("0")) {
			s.clear();
		} 
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Shows one array in the drop-down while mItems keeps a parallel array that click indexes by
	 * the same position, so both must stay in the same order. In debug mode one entry is appended
	 * to each, and every shown label then gets the bundle's unit appended, if there is one.
	 */
	private String[] getMoneyArray() {
		mItems = getResources().getStringArray(RP.array(getMainActivity(), "hucn_spinner"));
		String[] additions =getResources().getStringArray(RP.array(getMainActivity(), "hucn_money_spinner"));
		String[] total = additions;
		if (HUCNDataCenter.getInstance().getConfig().isDebug()) {
			String[] temp = new String[mItems.length + 1];
			total =new String[additions.length + 1];
			for (int i = 0; i < mItems.length; i++) {
				temp[i] = mItems[i];
				total[i] =additions[i];
			}
			temp[temp.length - 1] = "$0.01";
			total[temp.length - 1] = "$0.01=1";
			mItems = temp;
		}
		String unit="";
		if(!TextUtils.isEmpty(mBundle.getString("unit")))
			unit = mBundle.getString("unit");
		for (int i = 0; i < total.length; i++) {
			total[i] = total[i] + unit;
		}
		return total;
	}
	
}
