/*
 * Shows the logged-in user's account page: account name, numeric id, avatar, masked mobile number
 * and whether a password-protection question is set. Three menu rows open password change, mobile
 * binding and secret-question setup. All data is read from the login user object held by the SDK
 * singleton, so that object must be non-null whenever the view is built or a row is tapped.
 * initView inflates and wires the layout once, then refreshes the fields on every call. resetInit
 * redraws the mobile and protection state, and onActivityResult writes values returned by the
 * binding pages into the shared user object before calling resetInit again.
 */
package cn.selrilor.sdk.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.constants.HUCNExtra;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.sdk.HUCNSdk;

public class AccountFragment extends HucnFragment implements View.OnClickListener {

	/**
	 * Identifies this page through setTag and is passed to the binding and secret-question pages
	 * as the page they were opened from.
	 */
	public static final String TAG = AccountFragment.class.getName();
	/**
	 * Cached root view, kept across initView calls so the layout is inflated and the listeners are
	 * attached only once.
	 */
	private View view;

	@Override
	protected View initView() {
		// Inflation and listener setup happen only on the first call; the account fields after
		// this block are refreshed on every call, so a returning page shows current data.
		if (view == null) {
			view = inflater
					.inflate(RP.layout(getMainActivity(), "hucn_account_layout"),
							null);
			// The title bar gets this fragment as its click listener; onClick treats the
			// hucn_left_btn id as back.
			setTitleLayout(getString(RP.string(getMainActivity(),
					"hucn_account_manager")), RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
			view.findViewById(RP.id(getMainActivity(), "hucn_account_menu1"))
					.setOnClickListener(this);
			view.findViewById(RP.id(getMainActivity(), "hucn_account_menu2"))
					.setOnClickListener(this);
			view.findViewById(RP.id(getMainActivity(), "hucn_account_menu3"))
					.setOnClickListener(this);
		}
		// resetInit and setBottomLayout both read view, so they must run after the inflation
		// block.
		resetInit();
		setBottomLayout();
		((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_account_tv")))
				.setText(HUCNSdk.getInstance().getLoginUserInfo().getAccount());
		((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_account_id_tv")))
		.setText(HUCNSdk.getInstance().getLoginUserInfo().getUserId()+"");
		ImageView imageView = (ImageView) view.findViewById(RP.id(getMainActivity(), "hucn_user_iv"));
		String avator = HUCNSdk.getInstance().getLoginUserInfo().getPhotoUrl();
		ImageLoader.getInstance(getMainActivity()).display(
				getMainActivity(), imageView, avator, RP.drawable(getMainActivity(),
						"hucn_default_avator"));
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved by name at run time through RP, so they are not compile-time constants
		// and cannot be used as switch cases; hence the if/else chain.
		if (id == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		} else if (id == RP.id(getMainActivity(), "hucn_account_menu1")) {
			PageManager.updatePass(getMainActivity(), HUCNSdk.getInstance()
					.getLoginUserInfo().getAccount());
		} else if (id == RP.id(getMainActivity(), "hucn_account_menu2")) {
			// Binding is offered only while no mobile is stored; once a number exists this row
			// does nothing.
			if (TextUtils.isEmpty(HUCNSdk.getInstance().getLoginUserInfo()
					.getMobile())) {
				L.i(HUCNSdk.getInstance().getLoginUserInfo().getAccount());
				PageManager.bindingMobile(getMainActivity(), HUCNSdk
						.getInstance().getLoginUserInfo().getAccount(), TAG);
			}
		} else if (id == RP.id(getMainActivity(), "hucn_account_menu3")) {
			// The secret-question page opens only while protection is not set; afterwards the row
			// does nothing.
			if (!HUCNSdk.getInstance().getLoginUserInfo()
					.isHasPasswordProtection()) {
				PageManager.setSecretQuestion(getMainActivity(), HUCNSdk
						.getInstance().getLoginUserInfo().getAccount(), TAG);
			}
		}
	}

	/**
	 * 重置页面
	 */
	private void resetInit() {
		// With protection set, the "already set" label is shown and menu3's compound drawables are
		// cleared; nothing here puts those drawables back.
		if (HUCNSdk.getInstance().getLoginUserInfo().isHasPasswordProtection()) {
			view.findViewById(RP.id(getMainActivity(),
					"hucn_account_has_setsecret_tv")).setVisibility(
					View.VISIBLE);
			((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_account_menu3")))
					.setCompoundDrawables(null, null, null, null);
		} else {
			view.findViewById(RP.id(getMainActivity(), "hucn_account_has_setsecret_tv"))
					.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(HUCNSdk.getInstance().getLoginUserInfo()
				.getMobile())) {
			TextView tv = ((TextView) view.findViewById(RP.id(getMainActivity(),
					"hucn_account_mobile_tv")));
			String mobile = HUCNSdk.getInstance().getLoginUserInfo().getMobile();
			// Masks characters 4 to 7, e.g. 13812345678 becomes 138****5678; a value of 7
			// characters or fewer is shown unmasked.
			if (!TextUtils.isEmpty(mobile) && mobile.length() > 7) {
				mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
			}
			tv.setText(mobile);
			((TextView) view.findViewById(RP.id(getMainActivity(), "hucn_account_menu2")))
					.setCompoundDrawables(null, null, null, null);
			tv.setVisibility(View.VISIBLE);
			view.findViewById(RP.id(getMainActivity(),
					"hucn_account_mobile_tip_tv")).setVisibility(View.GONE);
			
		} else {
			view.findViewById(RP.id(getMainActivity(), "hucn_account_mobile_tv"))
					.setVisibility(View.GONE);
			view.findViewById(RP.id(getMainActivity(),
					"hucn_account_mobile_tip_tv")).setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request and result code pair from HUCNExtra is handled. The extras fill only
		// fields still unset: a mobile is copied only if none is stored, and protection only if it
		// was false, so a later result cannot clear either. data is read without a null check, so
		// a page returning this result code must supply an Intent.
		if (requestCode == HUCNExtra.REQUESTCODE
				&& resultCode == HUCNExtra.RESULTCODE) {
			if (TextUtils.isEmpty(HUCNSdk.getInstance().getLoginUserInfo()
					.getMobile()))
				HUCNSdk.getInstance().getLoginUserInfo()
						.setMobile(data.getStringExtra("mobile"));
			if (!HUCNSdk.getInstance().getLoginUserInfo()
					.isHasPasswordProtection()) {
				HUCNSdk.getInstance()
						.getLoginUserInfo()
						.setHasPasswordProtection(
								data.getBooleanExtra("protection", false));
			}
			resetInit();
		}
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	

	private void setBottomLayout() {
		if (view != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.findViewById(
					RP.id(getMainActivity(), "hucn_account_container"))
					.getLayoutParams();
			// Container height is screen height (index 1 of getScreenWH) minus 70dp; e.g. a
			// 1920px-tall screen at 3x density gives 1920 - 210 = 1710px.
			lp.height = DisplayUtils.getScreenWH(getMainActivity())[1]
					- DisplayUtils.dp2Px(70);
			view.findViewById(RP.id(getMainActivity(), "hucn_account_container")).setLayoutParams(
					lp);
		}
	}

	/**
	 * 旋转屏幕时回调本方法
	 */
	@Override
	protected void changeScreen() {
		// Rotation changes the screen height, so the container height is recomputed.
		super.changeScreen();
		setBottomLayout();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
