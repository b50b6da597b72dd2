// Stand-in for the Alipay secure-pay client (MSP) class MobileSecurePayHelper; billing is not rebuilt.
package cn.selrilor.applib.payment.alipay;

import android.app.Activity;

/**
 * Reports the secure-pay service as installed, so no plugin install is offered.
 */
public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Activity activity) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
