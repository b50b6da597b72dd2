/*
 * Integer message codes. RQF_PAY is the what value that AliPayInterface's handler acts on.
 */
package cn.selrilor.applib.payment.alipay;

/**
 * Alix支付常量
 */
public final class AlixId {
	public final static int BASE_ID = 0;

	public final static int RQF_PAY = BASE_ID + 1;

	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;

}
