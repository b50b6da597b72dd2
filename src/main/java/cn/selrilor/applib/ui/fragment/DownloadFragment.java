/*
 * Lists downloadable apps, fetched page by page through HUCNDataCenter, and tracks each app's
 * install and download state. initAppList works out each entry's flag by checking three sources in
 * order: an installed package, then a record in AppDatabase, then a progress record in
 * DownLoadDatabase. It runs on fetched data and again on every resume. While the fragment is
 * resumed, a download broadcast receiver writes progress and completion into the matching list
 * entries and refreshes the adapter. Tapping a row puts that DownloadList into the shared bundle
 * under "data" and replaces this fragment with DownloadDetailsFragment, which reads it back from
 * there.
 */
package cn.selrilor.applib.ui.fragment;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.db.AppDatabase;
import cn.selrilor.applib.db.DownLoadDatabase;
import cn.selrilor.applib.download.DownloadHelper;
import cn.selrilor.applib.download.DownloadListener;
import cn.selrilor.applib.download.DownloadService;
import cn.selrilor.applib.model.AppInfo;
import cn.selrilor.applib.model.DownloadList;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.adapter.DownloadAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends HucnFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final String TAG = DownloadFragment.class.getName();

	private ListView listView;
	private DownloadAdapter adapter;
	private List<DownloadList> apps;
	/**
	 * Only the first page is requested: page 1 of size 20, passed as the call's parameter array.
	 */
	private int page = 1;
	private int pageSize = 20;
	private View view;
	private BroadcastReceiver receiver;//广播接收者，用来接收下载任务的状态

	@Override
	protected View initView() {
		if (view == null) {
			// The same list instance is given to the adapter, so later changes to it show up after
			// notifyDataSetChanged.
			apps = new ArrayList<DownloadList>();

			view = inflater.inflate(RP.layout(getMainActivity(), "hucn_download_layout"),	null);
			setTitleLayout(
					getString(RP.string(getMainActivity(), "hucn_download_center")),
					RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
		
			addDownloadBtn();
            
			listView = (ListView) view.findViewById(RP.id(getMainActivity(), "hucn_listview"));
			adapter = new DownloadAdapter(getMainActivity(), this, apps);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			getAppList();
		}
		return view;
	}
	
	/**
	 * 增加下载按钮
	 */
	private void addDownloadBtn() {
		RelativeLayout lay = (RelativeLayout) inflater.inflate(RP.layout(getMainActivity(), "hucn_download_tip"), null);
		final LinearLayout layout = (LinearLayout) getMainActivity().findViewById(
				RP.id(getMainActivity(), "hucn_setting_page_layout"));
		layout.removeAllViews();
		layout.addView(lay);
		layout.setVisibility(View.VISIBLE);
		
		layout.findViewById(RP.id(getMainActivity(), "hucn_download_btn")).setOnClickListener(
				new View.OnClickListener(){
					
					@Override
					public void onClick (View v){
						Bundle bundle = new Bundle();
						bundle.putString("module", DownloadTaskFragment.TAG);
						((HucnActivity)getMainActivity()).go2Activity(HucnActivity.class, bundle);
					}
			
				});
		
		setDownloadTag();
	}

	public void setDownloadTag() {
	}

	@Override
	protected String setTag() {
		return TAG;
	}
	
	public void onResume() {
		super.onResume();
		registerReceiver();
		
		// initAppList updates the entries in place and returns the same list, so the adapter keeps
		// pointing at the live data. Re-running it on resume picks up installs or downloads that
		// finished while the fragment was paused.
		apps = initAppList(apps);
		adapter.notifyDataSetChanged();
		setDownloadTag();
	}
	
	public void onPause() {
		super.onPause();
		DownloadHelper.unregisterReceiver(getMainActivity(), receiver);
	}
	
	/**
	 * 注册接收者
	 */
	private void registerReceiver() {
		receiver = DownloadHelper.registerReceiver(getMainActivity(), new DownloadListener() {
			
			@Override
			public void onStart(String url) {
			}
			
			@Override
			public void onPause(String url) {
			}
			
			@Override
			public void onFinish(String url) {
				// Every entry with the finished URL is marked 3 (downloaded, not installed);
				// entries without download info are skipped.
				for (int i = 0; i < apps.size(); i++) {
					if (apps.get(i).getDowninfo() != null && url.equals(apps.get(i).getDowninfo().getUrl())) {
						apps.get(i).setFlag((byte) 3);
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onDownload(AppInfo info, int total, int current) {
				if (info != null)
					updateView(info);
			}
		});
	}
	
	/**
	 * 更新界面
	 * 将下载进度写入对应的应用并刷新列表
	 * @param info
	 */
	private void updateView(AppInfo info) {
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).getDowninfo() != null && info.getUrl().equals(apps.get(i).getDowninfo().getUrl())) {
				apps.get(i).setSpeed(info.getSpeed());
				// The extra text is built as element 1 + "/" + element 0, and element 2 is parsed
				// as the percentage.
				apps.get(i).setExtra(info.getExtra()[1] + "/" + info.getExtra()[0]);
				apps.get(i).setComplete(Integer.parseInt(info.getExtra()[2]));
				apps.get(i).setFlag((byte) 1);
				// Only the first entry with that URL is updated.
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}


	/**
	 * 获取应用列表
	 */
	private void getAppList() {
		HUCNDataCenter.getInstance().getData(getMainActivity(),
				new LibService(), "getAppList", new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The result is used only when it is exactly a DownloadList array;
						// anything else, including null, leaves the list unchanged.
						if (t != null
								&& t.getClass().getName()
										.equals(DownloadList[].class.getName())) {
							DownloadList[] lists = (DownloadList[]) t;
							// Fetched entries get their flags worked out before being appended to
							// the shown list.
							List<DownloadList> temp = initAppList(arrayToList(lists));
							apps.addAll(temp);
							adapter.notifyDataSetChanged();
						}
					}

				}, new Object[] {page, pageSize }, true, true, "AppList", true,
				false);
	}
	
	private List<DownloadList> arrayToList(DownloadList[] array) {
		List<DownloadList> list = new ArrayList<DownloadList>();
		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
		return list;
	}
	
	/**
	 * 设置应用安装状态 1、当应用的包存在的时候，就表示应用已经安装；2、当不存在的时候，再判断数据库中是否有下载记录，
	 * 有下载任务时还要在数据库中获取到安装包下载的进度
	 * 
	 * @param temp
	 */
	private List<DownloadList> initAppList(List<DownloadList> temp) {
		// For each entry with download info: an installed package gives 5; otherwise a URL
		// recorded in AppDatabase gives 2 when DownLoadDatabase still holds its progress, and 3
		// when it does not; a URL with no record gives 0.
		AppDatabase db = new AppDatabase(getMainActivity());
		DownLoadDatabase database = DownLoadDatabase.getInstance(getMainActivity());
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i).getDowninfo() != null) {
				if (AppHelper.checkApkInstall(getMainActivity(), temp.get(i).getDowninfo()
						.getPackages())) {
					temp.get(i).setFlag((byte) 5);
				} else {
					String url = temp.get(i).getDowninfo().getUrl();
					boolean hasData = db.hasInfo(url);
					if (hasData) {
						if (database.isHasInfors(url)) {
							long[] data = DownloadService.getCompleteAndSizeFromDb(getMainActivity(), url);
				        	String[] extra = DownloadService.getFileSizeAndCompleteString(data[0], data[1], -1);
		        			// A resumable download restores its size text and percentage from the
		        			// stored completed and total byte counts.
		        			temp.get(i).setFlag((byte) 2);
		        			temp.get(i).setExtra(extra[1] + "/" + extra[0]);
		        			temp.get(i).setComplete(Integer.parseInt(extra[2]));
						} else
							temp.get(i).setFlag((byte) 3);
					} else {
						//没有下载
						temp.get(i).setFlag((byte) 0);
					}
				}
			}
		}
		return temp;
	}

	@Override
	public void onClick(View v) {
		// The back button closes the whole activity rather than popping this fragment.
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		DownloadAdapter adapter = (DownloadAdapter) parent.getAdapter();
		DownloadList details = (DownloadList) adapter.getItem(position);
		// The bundle key "data" is the one DownloadDetailsFragment reads in initView.
		mBundle.putSerializable("data", details);
		((HucnActivity) getMainActivity()).replace(mBundle,
				DownloadDetailsFragment.TAG);
	}

}
