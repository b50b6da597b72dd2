/*
 * Lists one game's gift bags by fetching the getGiftDetail service once, when the view is first
 * built. The ListView's adapter shares the list field, so adding records and calling
 * notifyDataSetChanged refreshes it. onActivityResult applies a detail page's claimed card and
 * status to the matching row.
 */
package cn.selrilor.applib.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.GiftBag;
import cn.selrilor.applib.model.GiftForm;
import cn.selrilor.applib.model.GiftPageBean;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.adapter.GiftBagListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个游戏的礼包列表
 */
public class GiftBagListFragment extends HucnFragment implements View.OnClickListener {
	public static final String TAG = GiftBagListFragment.class.getName();
	private View view;
	private ListView listView;
	private GiftBagListAdapter adapter;
	private List<GiftBag> list = null;
	@Override
	protected View initView() {
		if (view == null) {
			view = inflater.inflate(RP.layout(getMainActivity(), "hucn_gift_bag_list_detail"), null);
			getInfView();
			initData();
		}
		setTitleLayout(mBundle.getString("gameName"), RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
		// The search button is added only when the bundle sets search to true.
		if(mBundle.getBoolean("search")){
			addSearchBtn();
		}
		return view;
	}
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
	/**
	 * The adapter gets this same list instance, so later changes to list reach it.
	 */
	private void getInfView(){
		list = new ArrayList<GiftBag>();
		listView = (ListView) view.findViewById(RP.id(getMainActivity(), "gift_list_detail_listview"));
		adapter = new GiftBagListAdapter(getMainActivity(), list);
		listView.setAdapter(adapter);
	}
	
	private void initData(){
		int gameId = mBundle.getInt("gameId");
		GiftForm form = new GiftForm();
		// pN is 1 and tN is 100, for the game id taken from the bundle.
		form.setpN(1);
		form.settN(100);
		form.setGameId(gameId);
		HUCNDataCenter.getInstance().getData(getMainActivity(), new LibService(),
			      "getGiftDetail", new AjaxCallBack<Object>() {
			    @Override
			    public void onSuccess(Object t) {
			     super.onSuccess(t);
			     if(null != t){ 
			    	 GiftPageBean model = (GiftPageBean) t;
			    	 if(model.getPageBean() != null && model.getPageBean().getRecordList() != null){
				    	 list.addAll(model.getPageBean().getRecordList());
				    	 adapter.notifyDataSetChanged(); 
			    	 }
			     }
			    }
			},new Object[] { form }, true, true,"getGiftDetail" + gameId,false,true);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs request code 0 and result code 1, and an index below the list size. For example,
		// index 3 on a 3-item list is ignored, and a missing index defaults to 0.
		if (requestCode == 0 && resultCode == 1 && data != null && list != null && list.size() > data.getIntExtra("index", 0)) {
			int index = data.getIntExtra("index", 0);
			// An empty or missing code leaves the row's card unchanged. The already flag is always
			// written and defaults to false.
			if(!TextUtils.isEmpty(data.getStringExtra("code"))){
				list.get(index).setCard(data.getStringExtra("code"));
			}
			list.get(index).setAlready(data.getBooleanExtra("isAlready", false));
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
