/*
 * Shows the screen for recovering a password through WeChat. It inflates its layout once and
 * reuses it on later calls, and sets up a title bar with a back button. Tapping the binding text
 * replaces this screen with BindingWxFragment, using that fragment's TAG.
 */
package cn.selrilor.applib.ui.fragment;

import android.view.View;

import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;

public class FindPwByWxFragment extends HucnFragment implements View.OnClickListener {

    public static final String TAG = FindPwByWxFragment.class.getName();

    protected String getTitle() {
        return getString(RP.string(getMainActivity(), "hucn_setting_menu33"));
    }

    private View view;

    @Override
    protected View initView() {
        // The inflated view is cached, so the click listener is attached only once; the title bar
        // is set again on every call.
        if (view == null) {
            view = inflater.inflate(RP.layout(getMainActivity(), "hucn_find_pwd_by_wx_layout"),
                    null);

            view.findViewById(RP.id(getMainActivity(), "hucn_setting_binding_wx_tv"))
                    .setOnClickListener(this);
        }
        setTitleLayout(getTitle(), RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
        return view;
    }

    protected String setTag() {
        return TAG;
    }

    private void back() {
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The back button comes from the title bar set up in initView with this fragment as its
        // listener.
        if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
            back();
        } else if (v.getId() == RP.id(getMainActivity(), "hucn_setting_binding_wx_tv")) {
            ((HucnActivity) getMainActivity()).replace(BindingWxFragment.TAG);
        }
    }

}
