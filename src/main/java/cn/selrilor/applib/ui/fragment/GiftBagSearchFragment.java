/*
 * Searches gift bags by keyword and shows the matches in a list. initView inflates the layout once
 * and keeps it in view, and getInfView binds the widgets and gives the adapter the list field, so
 * the adapter and the search callback share that one list. The search button calls
 * AppHelper.hideSoftInput and then searchData, which sends a GameBagSearchForm to the
 * getSearchGiftBag task and refills the list in its callback.
 */
package cn.selrilor.applib.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.GameBagSearchForm;
import cn.selrilor.applib.model.GiftBag;
import cn.selrilor.applib.model.GiftBagListModel;
import cn.selrilor.applib.model.GiftPageBean;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.adapter.GiftBagListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GiftBagSearchFragment extends HucnFragment implements
		View.OnClickListener {

	public static final String TAG = GiftBagSearchFragment.class.getName();
	/**
	 * The adapter keeps this exact instance, so results must be changed in place with clear and
	 * addAll; assigning a new list would leave the ListView showing the old one.
	 */
	private List<GiftBag> list = new ArrayList<GiftBag>();
	private EditText content;
	private Button search;
	private View view;
	private ListView resultListView;
	private GiftBagListAdapter adapter;
	@Override
	protected View initView() {
		// Inflation and widget binding run only on the first call; the title bar is set on every
		// call.
		if (view == null) {
			view = inflater.inflate(
					RP.layout(getMainActivity(), "hucn_search_gift_bag"), null);
			getInfView();
		}
		setTitleLayout(getString(RP.string(getMainActivity(), "hucn_gift_bag_search")),
				RP.drawable(getMainActivity(), "hucn_btn_back"),
				0, this);
		return view;
	}

	private void getInfView() {
		content = (EditText)view.findViewById(RP.id(getMainActivity(), "hucn_keyword_gift_bag_search"));
		search = (Button)view.findViewById(RP.id(getMainActivity(), "hucn_btn_gift_bag_search"));
		resultListView = (ListView)view.findViewById(RP.id(getMainActivity(), "hucn_gift_bag_search_listview"));
		adapter = new GiftBagListAdapter(getMainActivity(), list);
		resultListView.setAdapter(adapter);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelper.hideSoftInput(getMainActivity());
				searchData();
			}
		});
	}

	private void searchData() {
		String keyword = content.getText().toString().trim();
		// Because the text is trimmed, input made only of spaces counts as empty, so a toast is
		// shown and no request is sent.
		if(TextUtils.isEmpty(keyword)){
			ToastUtil.showMessage(getMainActivity(), "请输入搜索关键字");
		}else{
			GameBagSearchForm form = new GameBagSearchForm();
			form.setTitle(keyword);
			// Only pN 1 with tN 100 is requested, and no later page is asked for.
			form.setpN(1);
			form.settN(100);

			HUCNDataCenter.getInstance().startTask(getMainActivity(),
					new LibService(), "getSearchGiftBag", new AjaxCallBack<Object>(){

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if(t != null){
							    // A null result leaves the previous matches on screen; any other
							    // result clears them first, so an empty result also empties the
							    // list once notifyDataSetChanged runs.
							    list.clear();
							    GiftPageBean bean = (GiftPageBean)t;
								GiftBagListModel model = bean.getPageBean();
								if(model == null || model.getRecordList() == null || model.getRecordList().size() == 0){
									ToastUtil.showMessage(getMainActivity(), "无搜索结果，请更换关键字再试试。");
									adapter.notifyDataSetChanged();
								}else{
									if(model.getRecordList() != null){
										list.addAll(model.getRecordList());
										adapter.notifyDataSetChanged();
								}
								}
							
							}
						}
			
			}, new Object[]{form}, true, true);
		}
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
