/*
 * Builds a PrePayLayout once, fills its account field from a non-empty "username" argument, and
 * starts it with initAdapter(true). If the layout reports no pre-pay data, the callback calls
 * initAdapter(false) on the same layout. The title bar is reset on every initView, and its left
 * button goes back.
 */
package cn.selrilor.applib.ui.recharge.fragment;

import android.text.TextUtils;
import android.view.View;

import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.applib.view.PrePayLayout;

/**
 * 预充值页面：由PrePayLayout选择游戏、服务区和帐号，然后进入充值中心；没有可预充的游戏时改为普通充值（先查角色）。
 */
public class SelectPayFragment extends HucnFragment implements View.OnClickListener {
	public static final String TAG = SelectPayFragment.class.getName();
	private PrePayLayout view;

	@Override
	protected View initView() {
		setTitleLayout(getString(RP.string(getMainActivity(), "hucn_recharg_center")),
				RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
		if (view == null) {
			view = new PrePayLayout(getMainActivity());
			if (!TextUtils.isEmpty(mBundle.getString("username"))) {
				((HucnEditText) view.findViewById(RP.id(getMainActivity(), "hucn_account_tv")))
						.setText(mBundle.getString("username"));
			}
			view.setCallBack(new PrePayLayout.ICallBack() {

				@Override
				public void selectSomething(Object vo) {
				}

				@Override
				public void hasNoPrePayData() {
					// 没有可预充的游戏：改为给已有角色充值（先查角色）
					view.initAdapter(false);
				}
			});
			// The callback is registered before this call, so a no-data report can already reach
			// it.
			view.initAdapter(true);
		}
		return view;
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		}
	}
}
