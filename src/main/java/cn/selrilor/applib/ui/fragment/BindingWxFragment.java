/*
 * Shows the WeChat binding instruction layout under a title bar whose left button goes back. The
 * layout is inflated once and reused on later initView calls, while the title bar is reset each
 * time.
 */
package cn.selrilor.applib.ui.fragment;

import android.view.View;

import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;

/**
 * 绑定微信的说明页（hucn_binding_wx_layout，关注公众号并按格式发送消息的步骤都写在布局里）。
 */
public class BindingWxFragment extends HucnFragment implements View.OnClickListener {

	public static final String TAG = BindingWxFragment.class.getName();

	private View view;

	@Override
	protected View initView() {
		if (view == null) {
			view = inflater.inflate(RP.layout(getMainActivity(), "hucn_binding_wx_layout"), null);
		}
		setTitleLayout(getString(RP.string(getMainActivity(), "hucn_setting_binding_wx_title")),
				RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
		return view;
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		// Only the left title button has a handler here.
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		}
	}
}
