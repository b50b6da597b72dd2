/*
 * Phone-card recharge screen where the user picks a denomination in a grid, enters a card number
 * and key, confirms in a dialog, and the card is sent to the server's recharge task. onClick
 * classifies the card through Fpr.getFpr and checks the inputs and the bundle tip through compare.
 * showExitDialog then shows the card type, denomination and credit, and its pay button calls
 * recharge. A successful reply stores the order id, and showSuccessDialog offers to leave or to
 * enter another card. Selection state lives in hucn_pay_much_ed and the adapter's index; cardNo
 * and cardKey are filled on submit and read by recharge.
 */
package cn.selrilor.applib.ui.recharge.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.PayResult;
import cn.selrilor.applib.model.RechargeForm;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.utils.Fpr;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.HucnChargeEditText;
import cn.selrilor.applib.view.HucnDialog;
import cn.selrilor.applib.view.adapter.RechargCardSelectAdapter;
import cn.selrilor.sdk.domain.SDK_PayApi;

public class RechargCenterCard extends PayFragment implements View.OnClickListener {
	public static final String TAG = RechargCenterCard.class.getName();
	private Button hucn_change_way;
	private HucnChargeEditText hucn_user_account_ed;

	private HucnChargeEditText hucn_user_pw_ed;
	private Button submit;
	private RechargCardSelectAdapter adapter;
	/**
	 * Denomination labels from the hucn_card_select_money array, used as grid items and parsed as
	 * amounts after 元 is removed.
	 */
	private String[] name;
	/**
	 * Label of the selected denomination, such as 100元; it is refreshed from the adapter index on
	 * every submit.
	 */
	private String hucn_pay_much_ed = "100元";
	private GridView hucn_recharg_card_gv;
	private View dView;

	private String cardNo = "";
	private String cardKey = "";
	private String orderId = "";

	/**
	 * Grid position selected by default when the bundle gives no amount.
	 */
	private int index = 4;

	/**
	 * Multiplier from denomination to credited units, taken from the bundle when non-zero and
	 * otherwise left at 1.
	 */
	private int rate = 1;
	private String unit = "";
	private View view;

	@Override
	protected View initView() {
		if (view == null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				view = LayoutInflater.from(getMainActivity()).inflate(RP.layout(getMainActivity(), "hucn_recharg_center_telephone_h"), null);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				view = LayoutInflater.from(getMainActivity()).inflate(RP.layout(getMainActivity(), "hucn_recharg_center_telephone"), null);

			}
			getInfView();
		}

		return view;
	}

	public void getInfView() {

		hucn_user_account_ed = (HucnChargeEditText) view.findViewById(RP.id(getMainActivity(), "hucn_user_account_ed"));
		hucn_user_pw_ed = (HucnChargeEditText) view.findViewById(RP.id(getMainActivity(), "hucn_user_pw_ed"));
		name = getActivity().getResources().getStringArray(RP.array(getMainActivity(), "hucn_card_select_money"));
		submit = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_recharg_center_submit"));
		submit.setOnClickListener(this);
		hucn_change_way = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_change_way"));
		hucn_change_way.setOnClickListener(this);
		adapter = new RechargCardSelectAdapter(getMainActivity(), name, index);
		// The bundle amount gets the 元 suffix so it can match a label, for example 50 becomes 50元.
		// Without a match, the previous label and the adapter selection stay as they were.
		if (!TextUtils.isEmpty(mBundle.getString("amount"))) {
			String amount = mBundle.getString("amount") + "元";
			for (int i = 0; i < name.length; i++) {
				if (amount.equals(name[i])) {
					hucn_pay_much_ed = name[i];
					adapter.setIndex(i);
					break;
				}
			}
		} else {
			hucn_pay_much_ed = "100元";
			adapter.setIndex(index);
		}
		// A zero or absent rate keeps the default of 1.
		if (mBundle.getInt("rate") != 0) {
			rate = mBundle.getInt("rate");
		}

		if (mBundle.getString("unit") != null) {
			unit = mBundle.getString("unit");
		}

		hucn_recharg_card_gv = (GridView) view.findViewById(RP.id(getMainActivity(), "hucn_recharg_card_gv"));
		hucn_recharg_card_gv.setAdapter(adapter);

	}

	@Override
	protected String setTag() {
		return TAG;
	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
		updateView();
	}

	protected void updateView() {
		// The view is detached and the cached reference cleared so that initView re-inflates for
		// the new orientation; the new view then goes back into the same parent.
		ViewGroup p = (ViewGroup) view.getParent();
		p.removeView(view);
		view = null;
		view = initView();
		p.addView(view);
	}

	/**
	 * 充值确认对话框
	 */
	private void showExitDialog(String cardClasses) {
		dView = inflater.inflate(RP.layout(getMainActivity(), "hucn_recharg_center_telephone_dialog"), null);
		TextView cardClassesT = (TextView) dView.findViewById(RP.id(getMainActivity(), "hucn_card_classes_name"));
		cardClassesT.setText(cardClasses);
		TextView textView = (TextView) dView.findViewById(RP.id(getMainActivity(), "hucn_card_denomination"));
		textView.setText(hucn_pay_much_ed);
		TextView craditText = (TextView) dView.findViewById(RP.id(getMainActivity(), "hucn_card_recharge_denomination"));
		// The credit is the integer denomination times rate. For example, 100元 with rate 10 shows
		// 1000, and the unit text is shown in its own view.
		craditText.setText(String.valueOf(Integer.valueOf(hucn_pay_much_ed.replace("元", "")) * rate));
		TextView unitView = (TextView) dView.findViewById(RP.id(getMainActivity(), "hucn_recharge_denomination"));
		unitView.setText(unit);
		HucnDialog.Builder builder = new HucnDialog.Builder(getActivity());
		HucnDialog dialog = builder.setTitle(getString(RP.string(getMainActivity(), "hucn_exit_title"))).setTitleView(dView).setNegativeButton(getString(RP.string(getMainActivity(), "hucn_cancle")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(RP.string(getMainActivity(), "hucn_recharg_center_pay")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Only the pay button submits; cancel just closes the dialog.
				recharge();
			}
		}).create();
		dialog.show();
	}

	/**
	 * 充值成功对话框
	 */
	private void showSuccessDialog() {
		dView = inflater.inflate(RP.layout(getMainActivity(), "hucn_recharg_center_telephone_dialog_success"), null);
		TextView textView = (TextView) dView.findViewById(RP.id(getMainActivity(), "hucn_card_denomination"));
		textView.setText(String.valueOf(orderId));
		HucnDialog.Builder builder = new HucnDialog.Builder(getActivity());

		HucnDialog dialog = builder.setTitle(getString(RP.string(getMainActivity(), "hucn_card_classes_name"))).setTitleView(dView).setNegativeButton(getString(RP.string(getMainActivity(), "hucn_back_to_game")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Back to game dismisses the dialog and finishes the hosting activity, while
				// continue clears both card fields for another card.
				getMainActivity().finish();
			}
		}).setPositiveButton(getString(RP.string(getMainActivity(), "hucn_back_to_pay_continu")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hucn_user_account_ed.setText("");
				hucn_user_pw_ed.setText("");
				dialog.dismiss();

			}
		}).create();
		dialog.show();
	}

	public boolean check() {
		boolean r = false;
		// An empty label gives a toast, while empty card fields return false silently; onClick
		// then shows its own hint toast.
		if (hucn_pay_much_ed.equals("")) {
			ToastUtil.showMessage(getMainActivity(), "请选择金额");
		} else if (hucn_user_account_ed.getText().toString().equals("") || hucn_user_pw_ed.getText().toString().equals("")) {
		} else {
			r = true;
		}
		return r;
	}

	private void recharge() {
		RechargeForm form = new RechargeForm();
		String moneyStr = hucn_pay_much_ed.replace("元", "");
		// money is parsed from the selected label, so 100元 gives 100.0. The same value is also
		// passed to IRecharge.getExtraInfo.
		double money = Double.valueOf(moneyStr);
		// Amount and card data are set only when check passes; the other fields are filled either
		// way.
		if (check()) {
			form.setAmount(money);
			form.setCardNum(cardNo);
			form.setCardKey(cardKey);
		}
		form.setPrepay(mBundle.getBoolean("prepay"));
		form.setGameId(mBundle.getInt("gameId"));
		form.setServerId(mBundle.getInt("serverId"));
		form.setAccount(mBundle.getString("username"));
		// Card payments use the YEEPAY api id.
		form.setPayApiId(SDK_PayApi.YEEPAY);
		if (mBundle.getString("extraInfo") != null) {
			form.setExtraInfo(mBundle.getString("extraInfo"));
		}
		if (HUCNDataCenter.getInstance().getIRecharge() != null) {
			String extraInfo = HUCNDataCenter.getInstance().getIRecharge().getExtraInfo(money);
			if (extraInfo != null) {
				form.setExtraInfo(extraInfo);
			}
		}
		if (mBundle.getString("notifyUrl") != null) {
			form.setNotifyUrl(mBundle.getString("notifyUrl"));
		}
		HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "recharge", new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				// A non-null result is cast to PayResult, and its order id is kept for the success
				// dialog.
				if (result != null) {
					orderId = ((PayResult) result).getOrderId();
					showSuccessDialog();
				}

			}

		}, new Object[] { form }, true, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_recharg_center_submit")) {
			// The grid's current index decides the denomination, so any selection changed since
			// initialisation is picked up here.
			hucn_pay_much_ed = name[adapter.getIndex()];

			String moneyStr = hucn_pay_much_ed.replace("元", "");
			// Tab characters are stripped from both inputs before classification and submission.
			cardNo = hucn_user_account_ed.getText().toString().replaceAll("\t", "");
			cardKey = hucn_user_pw_ed.getText().toString().replace("\t", "");

			String c = "";

			{
				// The string that Fpr.getFpr returns for this number and key picks the card type
				// label. SZX, TELECOM and UNICOM each have a label, and any other result is
				// treated as invalid.
				if (Fpr.getFpr(cardNo, cardKey).equals("SZX")) {
					c = "神州行";
				} else if (Fpr.getFpr(cardNo, cardKey).equals("TELECOM")) {
					c = "电信卡";

				} else if (Fpr.getFpr(cardNo, cardKey).equals("UNICOM")) {
					c = "联通卡";

				} else {
					c = "无效的卡";

				}
			}
			// Filled fields and a valid card lead to compare, which may show the bundle tip; the
			// confirm dialog opens only when compare returns true.
			if (check() && !c.equals("无效的卡")) {

				if (compare(moneyStr)) {

					showExitDialog(c);
				}

			} else {
				ToastUtil.showMessage(getMainActivity(), RP.string(getMainActivity(), "hucn_card_recharge_hint"));
			}

		} else if (v.getId() == RP.id(getMainActivity(), "hucn_change_way")) {

			// Switches to the recharge page with the same bundle and closes this activity.
			PageManager.recharge(getActivity(), mBundle);
			((HucnActivity) getMainActivity()).defaultFinish();
		}
	}
}
