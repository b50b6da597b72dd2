// Stand-in for the Alipay secure-pay client (MSP) class BaseHelper; billing is not rebuilt.
package cn.selrilor.applib.payment.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Plain Android progress and message dialogs.
 */
public class BaseHelper {

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(ApliayString.CONFIRM, null).show();
	}
}
