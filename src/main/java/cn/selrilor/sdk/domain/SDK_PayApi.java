package cn.selrilor.sdk.domain;

/**
 * Ids of the pay channels, sent as RechargeForm.payApiId; the pay server knows them by these numbers.
 */
public class SDK_PayApi {
	/** Alipay client (secure-pay plug-in) */
	public static final int ALIPAY_APP = 1;
	/** Alipay web page */
	public static final int WAPPAY = 2;
	/** phone recharge cards */
	public static final int YEEPAY = 3;
	/** PayPal web page */
	public static final int PAYPAL = 4;
	/** Tenpay web page */
	public static final int TENPAY = 5;
	/** UnionPay web page */
	public static final int UNIONPAY = 6;
}
