/*
 * Shows a HucnGamesView as the gift-bag game list, with a back button in the title bar. It also
 * places a search button in a container owned by the activity. initView reuses the view but redoes
 * the title and search button each time.
 */
package cn.selrilor.applib.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.HucnGamesView;

/**
 * 礼包游戏列表
 */
public class GameCardListFragment extends HucnFragment implements View.OnClickListener {
	public static final String TAG = GameCardListFragment.class.getName();
	private View view;
	
	@Override
	protected View initView() {
		if(view == null){
			view = new HucnGamesView(getMainActivity());
		}
		setTitleLayout(getString(RP.string(getMainActivity(), "hucn_gift_bag")), RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
		addSearchBtn();
		return view;
	}
	/**
	 * Clears the activity's shared hucn_setting_page_layout container, inflates the
	 * hucn_download_tip layout into it and makes the container visible. It then re-skins the
	 * download button as a search button that opens GiftBagSearchFragment with this fragment's
	 * mBundle.
	 */
	private void addSearchBtn(){
		RelativeLayout lay = (RelativeLayout) inflater.inflate(RP.layout(getMainActivity(), "hucn_download_tip"), null);
        LinearLayout layout = (LinearLayout) getMainActivity().findViewById(RP.id(getMainActivity(), "hucn_setting_page_layout"));
        layout.removeAllViews();
        layout.addView(lay);
        layout.setVisibility(View.VISIBLE);
        layout.findViewById(RP.id(getMainActivity(), "hucn_download_btn")).setBackgroundResource(RP.drawable(getMainActivity(), "hucn_btn_search"));
        layout.findViewById(RP.id(getMainActivity(), "hucn_download_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HucnActivity) getMainActivity()).replace(mBundle,GiftBagSearchFragment.TAG);
			}
		});
	}

	@Override
	protected String setTag() {
		return TAG;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(),"hucn_left_btn")) { 
        	getMainActivity().onBackPressed();
        }
	}
}
