/*
 * A recharge page that takes an amount and submits it for web payment through the parent's go2Pay.
 * The view is inflated once, using the "_h" layout variant in landscape. Subclasses change the
 * layout, submit button id, pay API id and extra setup through four hooks. Submitting checks the
 * amount with compare and checkMoney, builds a RechargeForm from the arguments, and calls go2Pay
 * with this page's tag. The pay-way button reopens the recharge chooser with the same arguments
 * and finishes this page.
 */
package cn.selrilor.applib.ui.recharge.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.model.RechargeForm;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.sdk.domain.SDK_PayApi;

/**
 * 财付通充值页面：输入金额后提交到网页支付（没有财付通客户端）。
 */
public class RechargCenterTenpay extends PayFragment implements View.OnClickListener, TextWatcher {
	public static final String TAG = RechargCenterTenpay.class.getName();
	private EditText hucn_pay_much_ed;
	private View view;

	@Override
	protected View initView() {
		if (view == null) {
			// In landscape "hucn_recharg_center_tenpay_h" is inflated, otherwise the plain name;
			// subclasses get the same rule by overriding layout().
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				view = LayoutInflater.from(getMainActivity()).inflate(RP.layout(getMainActivity(), layout() + "_h"), null);
			} else {
				view = LayoutInflater.from(getMainActivity()).inflate(RP.layout(getMainActivity(), layout()), null);
			}
			// Runs only for a new view, so listeners and the input filter are set once per
			// inflated view.
			getInfView();
		}
		return view;
	}

	private void getInfView() {
		view.findViewById(RP.id(getMainActivity(), "hucn_pay_change_way")).setOnClickListener(this);
		view.findViewById(RP.id(getMainActivity(), submitId())).setOnClickListener(this);
		initPayWay(view);
		hucn_pay_much_ed = (EditText) view.findViewById(RP.id(getMainActivity(), "hucn_pay_much_ed"));
		hucn_pay_much_ed.addTextChangedListener(this);
		if (!TextUtils.isEmpty(mBundle.getString("amount"))) {
			hucn_pay_much_ed.setText(mBundle.getString("amount"));
		}
		// Puts the cursor after any preset amount.
		hucn_pay_much_ed.setSelection(hucn_pay_much_ed.getText().toString().length());
		// 固定金额时不可修改，否则最多输入5位
		if (mBundle.getInt("payType") != 0) {
			hucn_pay_much_ed.setEnabled(false);
			hucn_pay_much_ed.setFocusable(false);
			hucn_pay_much_ed.setBackgroundResource(RP.drawable(getMainActivity(), "hucn_app_down_status_open"));
		} else {
			hucn_pay_much_ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		}
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	/** The page's layout (the landscape one ends in _h), its submit button and its pay way. */
	protected String layout() {
		return "hucn_recharg_center_tenpay";
	}

	protected String submitId() {
		return "hucn_recharg_center_submit";
	}

	protected int payApiId() {
		return SDK_PayApi.TENPAY;
	}

	protected void initPayWay(View view) {
	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
		// The old view is detached and cleared, so initView inflates the layout for the new
		// orientation and adds it to the same parent. The field then shows only the "amount"
		// argument, not text typed before.
		ViewGroup p = (ViewGroup) view.getParent();
		p.removeView(view);
		view = null;
		p.addView(initView());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(), "hucn_pay_change_way")) {
			// defaultFinish is reached by casting the activity to HucnActivity, so this page
			// expects that host.
			PageManager.recharge(getActivity(), mBundle);
			((HucnActivity) getMainActivity()).defaultFinish();
		} else if (v.getId() == RP.id(getMainActivity(), submitId())) {
			String money = hucn_pay_much_ed.getText().toString();
			if (compare(money) && checkMoney(money)) {
				// The text is parsed only after both checks pass.
				go2Pay(getForm(Double.valueOf(money)), setTag());
			}
		}
	}

	private RechargeForm getForm(double amount) {
		RechargeForm form = new RechargeForm();
		form.setAmount(amount);
		form.setAccount(mBundle.getString("username"));
		form.setPrepay(mBundle.getBoolean("prepay"));
		form.setGameId(mBundle.getInt("gameId"));
		form.setServerId(mBundle.getInt("serverId"));
		// Extra info comes from the "extraInfo" argument unless the registered recharge hook
		// returns a non-null value for this amount, which then replaces it.
		if (mBundle.getString("extraInfo") != null) {
			form.setExtraInfo(mBundle.getString("extraInfo"));
		}
		if (HUCNDataCenter.getInstance().getIRecharge() != null) {
			String extraInfo = HUCNDataCenter.getInstance().getIRecharge().getExtraInfo(amount);
			if (extraInfo != null) {
				form.setExtraInfo(extraInfo);
			}
		}
		if (mBundle.getString("notifyUrl") != null) {
			form.setNotifyUrl(mBundle.getString("notifyUrl"));
		}
		form.setPayApiId(payApiId());
		return form;
	}

	/**
	 * 网页支付的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A message is shown only when the result sets "show"; "success" picks the text and
		// defaults to failure.
		if (requestCode == REQUESTCODE && resultCode == RESULTCODE && data.getBooleanExtra("show", false)) {
			ToastUtil.showMessage(getMainActivity(), data.getBooleanExtra("success", false) ? "支付成功" : "支付失败");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 金额不能以0开头
		if (s.toString().equals("0")) {
			// Only the exact text "0" is cleared, so a 0 typed first vanishes at once, while "10"
			// stays.
			s.clear();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
