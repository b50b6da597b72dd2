/*
 * Builds the recharge-center screen, a grid of payment options where each option hands the shared
 * mBundle to another fragment through HucnActivity.replace. initView inflates a portrait or
 * landscape layout. getInfView then wires the grid, and initData requests recharge info through
 * HUCNDataCenter.startTask using the gameId. When the callback delivers a RechargeInfo,
 * initViewData fills the game, unit and exchange texts and copies limits and settings into
 * mBundle, where the payment screens opened later can read them. A screen rotation rebuilds the
 * whole view in its parent through changeScreen and updateView.
 */
package cn.selrilor.applib.ui.recharge.fragment;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.RechargModel;
import cn.selrilor.applib.model.RechargeInfo;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.adapter.RechargSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值中心页面
 *
 */
public class RechargCenterFragment extends PayFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Full class name returned by setTag; it is the same kind of key this class passes to replace
	 * when opening the other payment screens.
	 */
	public static final String TAG=RechargCenterFragment.class.getName();
	private View view;
	private GridView hucn_recharg_gv;
	/**
	 * Server recharge settings, null until the startTask callback delivers a RechargeInfo; every
	 * reader in this class checks for null first.
	 */
	private RechargeInfo info;

	@Override
	protected View initView() {
		((HucnActivity) getMainActivity()).hideSoftInput();
		getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// Any orientation other than portrait, including an undefined one, gets the landscape
		// layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			view = inflater.inflate(
					RP.layout(getMainActivity(), "hucn_recharg_center_layout"), null);
		} else {
			view = inflater.inflate(RP.layout(getMainActivity(),
					"hucn_recharg_center_layout_h"), null);
		}
		setTitleLayout(getString(RP.string(getMainActivity(), "hucn_recharg_center")),RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
		// The order matters because getInfView and initData both look up children of view, so the
		// layout must be inflated first.
		getInfView();
		initData();
		return view;
	}

	/**
	 * Wires the payment grid and the account name, then sets the grid's column count by
	 * orientation and, in portrait, may move the goods block.
	 */
	private void getInfView() {
		((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_price_tv"))).setText("100");
		hucn_recharg_gv = (GridView) view.findViewById(RP.id(getMainActivity(), "hucn_recharg_select_gv"));
		RechargSelectAdapter adapter = new RechargSelectAdapter(getMainActivity(), initRechargModels());
		hucn_recharg_gv.setAdapter(adapter);
		hucn_recharg_gv.setOnItemClickListener(this);
		((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_account_tv"))).setText(mBundle.getString("username"));
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape shows three options per row and portrait two, so six options take two rows
			// in landscape and three in portrait.
			hucn_recharg_gv.setNumColumns(3);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			hucn_recharg_gv.setNumColumns(2);
			// With no amount there is no price block to sit beside, so the goods block is anchored
			// below the account row with a 5dp left margin and a 10dp top margin.
			if (TextUtils.isEmpty(mBundle.getString("amount"))) {
				LinearLayout layout = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_good_lay"));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
				params.addRule(RelativeLayout.BELOW, RP.id(getMainActivity(), "hucn_account_lay"));
				params.addRule(RelativeLayout.ALIGN_LEFT, RP.id(getMainActivity(), "hucn_account_lay"));
				params.leftMargin = DisplayUtils.dp2Px(5);
				params.topMargin = DisplayUtils.dp2Px(10);
				layout.setLayoutParams(params);
			}
		}
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	/**
	 * The request starts only while info is null, so after a rotation re-runs initView the cached
	 * info is reused and no second request is made.
	 */
	private void initData() {
		if (info == null) {
			// gameId is stored as an int in the bundle and widened to long for the request
			// argument.
			long gameId = mBundle.getInt("gameId");
			HUCNDataCenter.getInstance().startTask(getMainActivity(),
					new LibService(), "rechargeInfo", new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// Any other result, null included, shows an error toast and leaves
							// info null.
							if (t instanceof RechargeInfo) {
								info = (RechargeInfo) t;
								initViewData();
							} else {
								ToastUtil.showMessage(getMainActivity(),
										"获取充值参数错误");
							}
						}

					}, new Object[] {gameId }, false, false);
		}
		// This runs at once whether or not a request was started, so the amount-based texts appear
		// before the response; the callback calls it again once info is set.
		initViewData();
	}

	/**
	 * Fills the price, goods and exchange texts from the bundle's amount. If info is loaded, it
	 * also sets the game and server line and the unit, and copies the message, unit and RMB and
	 * dollar limits into mBundle.
	 */
	private void initViewData() {
		TextView union_num_tv=(TextView) view.findViewById(RP.id(getMainActivity(), "hucn_good_union_num_tv"));
		if (TextUtils.isEmpty(mBundle.getString("amount"))) {
			((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_good_tv")))
					.setText(RP.string(getMainActivity(), "hucn_current_good"));
			union_num_tv.setVisibility(View.GONE);
		} else {
			String amount = mBundle.getString("amount");
			((LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_money_lay"))).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_price_tv"))).setText(amount);
			((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_good_tv"))).setText(RP.string(getMainActivity(), "hucn_recharge_exchang"));
			if (info!=null&&info.getSetting()!=null) {
				// The exchange count is the amount times the integer rate, truncated: amount "2.5"
				// with rate 3 gives 7.5, shown as 7. A non-numeric amount makes Double.valueOf
				// throw NumberFormatException.
				int rate=(int) (Double.valueOf(amount)*info.getSetting().getRate());
				union_num_tv.setVisibility(View.VISIBLE);					
				union_num_tv.setText(String.valueOf(rate));					
			}
		}
		if (info != null) {
			if (info.getGameName() != null) {
				// The server name is optional; when it is empty the line ends with the game name
				// and a trailing space.
				String service = "";
				if (!TextUtils.isEmpty(info.getServerName()))
					service = info.getServerName();
				((TextView) view
						.findViewById(RP.id(getMainActivity(), "hucn_game_info_tv")))
						.setText("区服：" + info.getGameName() + " "
								+ service);
			}
			if (info.getSetting() != null) {
				((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_good_union_tv"))).setText(info.getSetting().getUnit());
				if (!TextUtils.isEmpty(info.getSetting().getMessage()))
					mBundle.putString("message", info.getSetting()
							.getMessage());
			}
			if (info.getSetting() != null && info.getSetting().getUnit() != null) {
				mBundle.putString("unit", info.getSetting().getUnit());
			}
			// These four limits are written only once info has loaded, so a screen opened before
			// the response sees whatever the bundle already held.
			mBundle.putDouble("minRmb", info.getMinRmb());
			mBundle.putDouble("maxRmb", info.getMaxRmb());
			mBundle.putDouble("maxDollor", info.getMaxDollor());
			mBundle.putDouble("minDollor", info.getMinDollor());
		}
	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
		updateView();
	}

	/**
	 * Replaces the view in its parent with one inflated for the current orientation; view must
	 * still be attached, because getParent supplies the group.
	 */
	private void updateView() {
		ViewGroup group = (ViewGroup) view.getParent();
		group.removeView(view);
		view = null;
		view = initView();
		group.addView(view);
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back button, passed to setTitleLayout with this as listener, is
		// handled here.
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Each grid item carries its own action, so the click just runs the listener stored on the
		// model at that position.
		RechargSelectAdapter adapter = (RechargSelectAdapter) parent.getAdapter();
		RechargModel model = (RechargModel) adapter.getItem(position);
		model.getListener().OnClick();
	}

	/**
	 * The option order is card (left out when payType is 1), Alipay, Tenpay, PayPal, then two
	 * UnionPay entries that share one handler and differ by name and icon.
	 */
	private List<RechargModel> initRechargModels() {
		List<RechargModel> list = new ArrayList<RechargModel>();
		if(mBundle.getInt("payType")!=1){
			list.add(getCardRecharg());
		}
		list.add(getAlipayRecharg());
		list.add(getTenpayRecharg());
		list.add(getPayPalRecharg());
		list.add(getUPPayRecharg(
				getString(RP.string(getMainActivity(), "hucn_recharg_union_card_tv")),
				RP.drawable(getMainActivity(), "hucn_recharg_union_card_img")));
		list.add(getUPPayRecharg(
				getString(RP.string(getMainActivity(), "hucn_recharg_unionpay_tv")),
				RP.drawable(getMainActivity(), "hucn_recharg_unionpay_img")));
		return list;
	}

	/*
	 * 充值卡充值
	 */
	private RechargModel getCardRecharg() {
		RechargModel recharg = new RechargModel();
		recharg.setName(getString(RP.string(getMainActivity(), "hucn_recharg_telephone_tv")));
		recharg.setResId(RP.drawable(getMainActivity(), "hucn_recharg_telephone_img"));
		recharg.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				// Rate and unit are copied only when settings have loaded; otherwise the card
				// screen gets whatever mBundle already holds for them.
				if (info!=null && info.getSetting() != null) {
					mBundle.putInt("rate", info.getSetting().getRate());
					mBundle.putString("unit", info.getSetting().getUnit());
				}
				((HucnActivity) getMainActivity()).replace(mBundle, RechargCenterCard.TAG);
			}
		});
		return recharg;
	}

	/*
	 * 支付宝充值
	 */
	private RechargModel getAlipayRecharg() {
		RechargModel recharg = new RechargModel();
		recharg.setName(getString(RP.string(getMainActivity(), "hucn_recharg_alipay_tv")));
		recharg.setResId(RP.drawable(getMainActivity(), "hucn_recharg_alipay_img"));
		recharg.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				((HucnActivity) getMainActivity()).replace(mBundle,RechargCenterAlipay.TAG);
			}
		});
		return recharg;
	}

	/*
	 * 财付通充值
	 */
	private RechargModel getTenpayRecharg() {
		RechargModel recharg = new RechargModel();
		recharg.setName(getString(RP.string(getMainActivity(), "hucn_recharg_tenpay_tv")));
		recharg.setResId(RP.drawable(getMainActivity(), "hucn_recharg_tenpay_img"));
		recharg.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				((HucnActivity) getMainActivity()).replace(mBundle,RechargCenterTenpay.TAG);
			}
		});
		return recharg;
	}

	/*
	 * paypal充值
	 */
	private RechargModel getPayPalRecharg() {
		RechargModel recharg = new RechargModel();
		recharg.setName(getString(RP.string(getMainActivity(), "hucn_recharg_payple_tv")));
		recharg.setResId(RP.drawable(getMainActivity(), "hucn_recharg_payple_img"));
		recharg.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				((HucnActivity) getMainActivity()).replace(mBundle,RechargCenterPayPal.TAG);
			}
		});
		return recharg;
	}

	/*
	 * 消费卡 or 信用卡充值
	 */
	private RechargModel getUPPayRecharg(final String name, int icon) {
		RechargModel recharg = new RechargModel();
		recharg.setName(name);
		recharg.setResId(icon);
		recharg.setListener(new RechargModel.OnClickListener() {

			@Override
			public void OnClick() {
				// payname tells the union screen which of the two entries was chosen, since both
				// open RechargCenterUnion.TAG.
				mBundle.putString("payname", name);
				((HucnActivity) getMainActivity()).replace(mBundle,RechargCenterUnion.TAG);
			}
		});
		return recharg;
	}
}
