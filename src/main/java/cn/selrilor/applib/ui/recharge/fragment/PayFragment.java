/*
 * Base for recharge fragments that checks an entered amount against the launch bundle and sends a
 * payment either to a web page or, in subclasses, to a server task. Subclasses call compare and
 * then checkMoney before paying. compare may show a tip dialog, and isMoreThanMin applies a
 * minimum only when the bundle's payType is 0. go2Pay turns a RechargeForm into a post body with
 * getPostData and opens HucnWebActivity, whose result returns to the main activity under
 * REQUESTCODE. hasShowTip is shared state that lets a later attempt pass once the tip has been
 * confirmed.
 */
package cn.selrilor.applib.ui.recharge.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.https.NetUtil;
import cn.selrilor.applib.model.RechargeForm;
import cn.selrilor.applib.ui.HucnWebActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ReflexHelper;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.HucnDialog;

import org.apache.http.util.EncodingUtils;

public abstract class PayFragment extends HucnFragment {
	/**
	 * 表示是否已显示过提示信息
	 */
	protected boolean hasShowTip = false;

	protected byte[] getPostData(RechargeForm form) {
		// ReflexHelper turns the form's fields into a string, and the session id is appended as
		// the ss parameter to give the body that the web activity posts.
		String extr = ReflexHelper.getFiledsInfo(form).toString();
		return EncodingUtils.getBytes(extr + "&ss=" + NetUtil.getInstance().getSessionId(), "BASE64");
	}

	/**
	 * 跳转到支付界面
	 * 
	 * @param tag
	 */
	protected void go2Pay(RechargeForm form, String tag) {
		Intent i = new Intent();
		i.putExtra("fragment", tag);
		i.putExtra("url", URLs.SERVER + "pay/recharge");
		// The web activity reads the fragment tag, the target URL and this byte body from these
		// extras.
		i.putExtra("data", getPostData(form));
		i.setClass(getActivity(), HucnWebActivity.class);
		getMainActivity().startActivityForResult(i, REQUESTCODE);
	}

	/**
	 * 显示提示信息
	 */
	protected boolean showTip(String tips) {
		boolean r = true;
		if (!TextUtils.isEmpty(tips) && !hasShowTip) {
			HucnDialog.Builder builder = new HucnDialog.Builder(getActivity());

			HucnDialog dialog = builder.setTitle(getString(RP.string(getMainActivity(), "hucn_commondialog_defaulttoptitle")))
					.setMessage(tips).setPositiveButton(getString(RP.string(getMainActivity(), "hucn_confirm")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hasShowTip = true;
							dialog.dismiss();
						}
					}).create();
			dialog.show();
			// Returning false while the dialog is up lets callers stop the payment; after
			// confirmation, hasShowTip makes later calls return true.
			r = false;
		}
		return r;
	}

	/**
	 * payType 为 2 且有提示信息时, 比较原金额和输入的金额, 不同则显示提示信息.
	 */
	protected boolean compare(String moneyStr) {
		if (mBundle.getInt("payType") == 2) {
			double old = Double.valueOf(mBundle.getString("amount"));
			double money = Double.valueOf(moneyStr);
			// Example: bundle amount 30 and input 30 are equal, so no tip is shown; input 50 with
			// a non-empty message shows the message.
			if (old == money || TextUtils.isEmpty(mBundle.getString("message"))) {
				return true;
			} else {
				String tips = mBundle.getString("message");
				return showTip(tips);
			}
		}
		return true;
	}

	/**
	 * 检查金额: 不能为空, 且不小于10
	 * 
	 * @param money
	 * @return
	 */
	public boolean checkMoney(String money) {
		boolean r = false;
		if (TextUtils.isEmpty(money)) {
			ToastUtil.showMessage(getMainActivity(), getString(RP.string(getMainActivity(), "hucn_recharge_amount_isnull")));
		} else if (isMoreThanMin(money, 10, "元")) {
			r = true;
		}
		return r;
	}

	/**
	 * 限定充值金额
	 * 
	 * @param money
	 *            充值的金额
	 * @param min
	 *            最小金额
	 * @param unit
	 *            单位
	 */
	protected boolean isMoreThanMin(String money, double min, String unit) {
		boolean r = true;
		if (mBundle.getInt("payType") == 0) {
			if (!TextUtils.isEmpty(money)) {
				// A debug config skips the minimum entirely.
				if (HUCNDataCenter.getInstance().getConfig() != null && HUCNDataCenter.getInstance().getConfig().isDebug()) {
					return r;
				}
				double a = Double.valueOf(money);
				if (a < min) {
					r = false;
					// min is a double, so for min 10 the message reads 仅支持10.0元以上金额.
					ToastUtil.showMessage(getMainActivity(), "仅支持" + min + unit + "以上金额");
				}
			} else {
				// Empty input fails here without a toast; checkMoney already shows the
				// empty-amount toast before calling this.
				r = false;
			}
		}
		return r;
	}
}
