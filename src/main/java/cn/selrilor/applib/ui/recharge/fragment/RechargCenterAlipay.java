/*
 * Alipay recharge screen where the user enters or views an amount and pays either through the
 * Alipay client or through a WAP page. Both pay buttons run compare and then checkMoney from
 * PayFragment, short-circuiting so that nothing else runs while a tip dialog is open. The client
 * path sends a RechargeForm to the server's recharge task and passes the returned message to
 * AliPayInterface. The WAP path posts the form to HucnWebActivity through go2Pay. mBundle supplies
 * the amount, payType, account and game details, and payType decides whether the amount can be
 * edited.
 */
package cn.selrilor.applib.ui.recharge.fragment;

import android.content.res.Configuration;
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
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.PayResult;
import cn.selrilor.applib.model.RechargeForm;
import cn.selrilor.applib.payment.alipay.AliPayInterface;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.sdk.domain.SDK_PayApi;

public class RechargCenterAlipay extends PayFragment implements View.OnClickListener, TextWatcher {
	public static final String TAG = RechargCenterAlipay.class.getName();
	private Button hucn_pay_change_way;
	private EditText hucn_pay_much_ed;
	private Button hucn_recharg_alipay_client;
	private Button hucn_recharg_alipay_wap;

	/**
	 * Inflated once and reused by initView; updateView clears it to force a new inflation for the
	 * current orientation.
	 */
	private View view;

	@Override
	protected View initView() {
		if (view == null) {
			// Landscape and portrait use different layouts, so the layout is chosen from the
			// orientation at inflation time.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				view = LayoutInflater.from(getMainActivity()).inflate(RP.layout(getMainActivity(), "hucn_recharg_center_alipay_h"), null);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				view = LayoutInflater.from(getMainActivity()).inflate(RP.layout(getMainActivity(), "hucn_recharg_center_alipay"), null);

			}

			getInfView();
		}

		return view;
	}

	public void getInfView() {
		hucn_pay_change_way = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_pay_change_way"));
		hucn_recharg_alipay_client = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_recharg_alipay_client"));
		hucn_recharg_alipay_wap = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_recharg_alipay_wap"));
		hucn_pay_much_ed = (EditText) view.findViewById(RP.id(getMainActivity(), "hucn_pay_much_ed"));
		// Keeps the cursor at the end of the text; this is repeated after the bundle amount is
		// filled in.
		hucn_pay_much_ed.setSelection(hucn_pay_much_ed.getText().toString().length());
		hucn_pay_much_ed.addTextChangedListener(this);
		hucn_pay_change_way.setOnClickListener(this);
		hucn_recharg_alipay_wap.setOnClickListener(this);
		hucn_recharg_alipay_client.setOnClickListener(this);
		if (!TextUtils.isEmpty(mBundle.getString("amount"))) {
			hucn_pay_much_ed.setText(mBundle.getString("amount"));
			hucn_pay_much_ed.setSelection(hucn_pay_much_ed.getText().toString().length());
		}
		// Any payType other than 0 fixes the amount from the bundle, so the field is disabled and
		// restyled. For payType 0 the user types the amount, limited to 5 characters, so at most
		// 99999.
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

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
		updateView();
	}

	protected void updateView() {
		ViewGroup p = (ViewGroup) view.getParent();
		// The old view is detached and the field cleared before initView runs, or else the cached
		// view would come back unchanged; the new view goes into the same parent.
		p.removeView(view);
		view = null;
		view = initView();
		p.addView(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(), "hucn_pay_change_way")) {
			// Switches to the recharge page with the same bundle, then closes this activity.
			PageManager.recharge(getActivity(), mBundle);
			((HucnActivity) getMainActivity()).defaultFinish();
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_recharg_alipay_client")) {
			String money = hucn_pay_much_ed.getText().toString();
			// compare runs first so that a pending tip stops the flow before checkMoney checks for
			// empty input and the minimum.
			if (compare(hucn_pay_much_ed.getText().toString()) && checkMoney(money)) {
				payForAlipay();
			}

		} else if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_recharg_alipay_wap")) {
			if(compare(hucn_pay_much_ed.getText().toString())&&checkMoney(hucn_pay_much_ed.getText().toString())){
			RechargeForm form = new RechargeForm();
			double amount = Double.valueOf(hucn_pay_much_ed.getText().toString());
			form.setAmount(amount);
			form.setAccount(mBundle.getString("username"));
			form.setPrepay(mBundle.getBoolean("prepay"));
			form.setGameId(mBundle.getInt("gameId"));
			form.setServerId(mBundle.getInt("serverId"));
			// The bundle's extraInfo is a default; a non-null value returned by the registered
			// IRecharge for this amount replaces it.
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
			// WAPPAY marks the form for the web page flow, which is posted through go2Pay with
			// this fragment's tag.
			form.setPayApiId(SDK_PayApi.WAPPAY);
			go2Pay(form, TAG);
		}
			
			}

	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// Only a lone leading 0 is removed, so an amount cannot start with 0: typing 0 first
		// clears the field, while 10 stays.
		if (s.toString().length() == 1) {
			// 第一位是0 直接删除
			if (text.equals("0")) {
				s.clear();

			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * 向服务器获取支付宝的信息
	 */
	private void payForAlipay() {
		// Called only after compare and checkMoney have both returned true in onClick.
		double amount = Double.valueOf(hucn_pay_much_ed.getText().toString());
		RechargeForm form = new RechargeForm();
		form.setAmount(amount);
		form.setPrepay(mBundle.getBoolean("prepay"));
		form.setServerId(mBundle.getInt("serverId"));
		form.setGameId(mBundle.getInt("gameId"));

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
		form.setAccount(mBundle.getString("username"));
		// ALIPAY_APP selects the client flow, in contrast with the WAPPAY id used by the WAP
		// button.
		form.setPayApiId(SDK_PayApi.ALIPAY_APP);
		// The form is the single argument of LibService's recharge task, and the reply is handled
		// asynchronously in this callback.
		HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "recharge", new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Only a PayResult is acted on: its message goes to the Alipay client through
				// openAlipay, and any other result is ignored here.
				if (t instanceof PayResult) {
					PayResult result = (PayResult) t;
					AliPayInterface aliInstance = AliPayInterface.getInstance(getActivity());
					aliInstance.openAlipay(result.getMessage());
				}
			}

		}, new Object[] { form }, true, true);
	}

}
