/*
 * Shows a popup advertisement built by PopLayout from the SDK_PopAdv passed in the bundle under
 * "popadv". The view is built once and reused on later initView calls. The layout's dismiss
 * callback finishes the host activity, and its back-key callback is answered by this fragment's
 * onKeyBack.
 */
package cn.selrilor.applib.ui.fragment;

import android.view.View;

import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.sdk.domain.SDK_PopAdv;
import cn.selrilor.sdk.view.PopLayout;

/**
 * 弹窗广告页（PageManager.showDialog，参数popadv）：显示PopLayout的广告界面，
 * 图片、关闭和点击动作都由PopLayout处理，广告关闭时结束所在的页面。
 */
public class PopAdvFragment extends HucnFragment {

	public static final String TAG = PopAdvFragment.class.getName();
	private View view;
	private SDK_PopAdv popAdv = null;
	/**
	 * Stays false when no ad was supplied, so onKeyBack then returns true.
	 */
	private boolean isAllowclose = false;// 是否可以关闭

	@Override
	protected View initView() {
		if (view == null) {
			init();
		}
		return view;
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	private void init() {
		if (mBundle.getSerializable("popadv") != null) {
			popAdv = (SDK_PopAdv) mBundle.getSerializable("popadv");
			isAllowclose = popAdv.isAllowClose();
			view = new PopLayout(getMainActivity(), popAdv).getView(new PopLayout.IDismissListener() {
				@Override
				public void onDismiss() {
					dismiss();
				}

				@Override
				public boolean onKeyBack() {
					return PopAdvFragment.this.onKeyBack();
				}
			});
		} else {
			// With no ad, view stays null and initView returns null after going back.
			getMainActivity().onBackPressed();
		}
	}

	/**
	 * 处理返回键：不可关闭的广告拦截返回键
	 */
	@Override
	public boolean onKeyBack() {
		return !isAllowclose;
	}

	public void dismiss() {
		getMainActivity().finish();
	}

}
