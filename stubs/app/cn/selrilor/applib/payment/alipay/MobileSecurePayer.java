// Stand-in for the Alipay secure-pay client (MSP) class MobileSecurePayer; billing is not rebuilt.
package cn.selrilor.applib.payment.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * Answers every payment like a user who cancelled it: posts the client's cancel result string to
 * the handler with the given what.
 */
public class MobileSecurePayer {

	static final String CANCEL_RESULT = "resultStatus={6001};memo={用户中途取消};result={}";

	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		callback.sendMessage(callback.obtainMessage(what, CANCEL_RESULT));
		return true;
	}
}
