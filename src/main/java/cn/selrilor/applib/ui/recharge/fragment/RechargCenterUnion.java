/*
 * Union payment page that reuses the Tenpay page's flow. It has its own layout, the web submit
 * button id and the UNIONPAY API id. Its pay-way setup hides the client pay button and shows the
 * "payname" argument as the pay-way label.
 */
package cn.selrilor.applib.ui.recharge.fragment;

import android.view.View;
import android.widget.TextView;

import cn.selrilor.applib.utils.RP;
import cn.selrilor.sdk.domain.SDK_PayApi;

/**
 * 银联充值页面（银联卡、银联支付两个入口共用，"payname"为入口名称）：输入金额后提交到网页支付，
 * 与财付通页面相同。没有银联支付插件，客户端支付按钮隐藏。
 */
public class RechargCenterUnion extends RechargCenterTenpay {
	public static final String TAG = RechargCenterUnion.class.getName();

	@Override
	protected String setTag() {
		return TAG;
	}

	@Override
	protected String layout() {
		return "hucn_recharg_center_union_card";
	}

	@Override
	protected String submitId() {
		return "hucn_recharg_by_web_btn";
	}

	@Override
	protected int payApiId() {
		return SDK_PayApi.UNIONPAY;
	}

	@Override
	protected void initPayWay(View view) {
		// GONE hides the button and removes the space it would take.
		view.findViewById(RP.id(getMainActivity(), "hucn_recharg_by_client_btn")).setVisibility(View.GONE);
		((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_pay_way"))).setText(mBundle.getString("payname"));
	}
}
