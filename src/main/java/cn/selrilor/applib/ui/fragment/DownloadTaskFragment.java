/*
 * Shows the download manager screen as two lists of app rows and keeps them in step with
 * DownloadService. Each resume rebuilds the lists from the databases: an app with a record in
 * DownLoadDatabase counts as still downloading, and every other app in AppDatabase counts as
 * finished. While the screen is resumed, DownloadReceiver takes the service's broadcasts and posts
 * them to handler, which updates, pauses or rebuilds rows on that handler's thread. Rows are
 * tagged with their URL, so broadcasts can find the matching row. User actions (pause, continue,
 * reload, delete) go back to the service as start intents that carry an op code.
 */
package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.db.AppDatabase;
import cn.selrilor.applib.db.DownLoadDatabase;
import cn.selrilor.applib.download.DownloadService;
import cn.selrilor.applib.model.AppInfo;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ViewUtils;
import cn.selrilor.applib.view.HucnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTaskFragment extends HucnFragment implements
		OnClickListener {
	/**
	 * Returned by setTag as this fragment's tag; the value is the fully qualified class name.
	 */
	public static final String TAG = DownloadTaskFragment.class.getName();
	private View view;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// what carries the op from DownloadService broadcasts: progress, failure (shown as
			// paused) and finish; any other op value is ignored here.
			switch (msg.what) {
			case 1:
				updateView((AppInfo) msg.obj);
				break;
			case -1:
				pauseView((AppInfo) msg.obj);
				break;
			case -3:
				// The order matters: initDownloadingData refills overList, and initLoadedData then
				// reads it; the sum of the two counts decides whether the empty background shows.
				initBg(initDownloadingData() + initLoadedData());
				break;
			}
		};
	};
	/**
	 * loadingLayout holds the unfinished rows and loadedLayout the finished ones; each row's tag
	 * is its URL.
	 */
	private LinearLayout loadingLayout, loadedLayout;
	/**
	 * Number of rows in loadingLayout; initDownloadingData resets it and updateView raises it when
	 * an unknown URL arrives.
	 */
	private int downloadingCount;
	/**
	 * Finished apps found by initDownloadingData, then used by initLoadedData and deleteAll.
	 */
	private List<AppInfo> overList;
	/**
	 * Replaced on every onResume and used to unregister in onPause.
	 */
	private DownloadReceiver receiver;

	@Override
	protected View initView() {
		// Inflated only once; later calls return the cached view with its layouts and overList.
		if (null == view) {
			overList = new ArrayList<AppInfo>();
			view = inflater.inflate(RP.layout(getMainActivity(),
					"hucn_downloadtask_layout"), null);
			setTitleLayout("下载管理", RP.drawable(getMainActivity(),
					"hucn_btn_back"), 0, this);
			loadingLayout = (LinearLayout) view.findViewById(RP.id(
					getMainActivity(), "hucn_downloading_layout"));
			loadedLayout = (LinearLayout) view.findViewById(RP.id(
					getMainActivity(), "hucn_downloaded_layout"));
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is live only between onResume and onPause, so rebuilding from the databases
		// here picks up anything that changed while the screen was paused.
		registerReceiver();
		initBg(initDownloadingData() + initLoadedData());
	}

	@Override
	public void onPause() {
		unregisterReceiver();
		super.onPause();
	}

	/**
	 * count is the total number of rows: 0 + 2 = 2 shows the scroll view, while 0 + 0 hides it and
	 * shows the background image.
	 */
	private void initBg(int count) {
		if (count > 0) {
			view.findViewById(
					RP.id(getMainActivity(), "hucn_download_scrollview"))
					.setVisibility(View.VISIBLE);
			view.findViewById(
					RP.id(getMainActivity(), "hucn_download_bg_iv"))
					.setVisibility(View.GONE);
		} else {
			view.findViewById(
					RP.id(getMainActivity(), "hucn_download_scrollview"))
					.setVisibility(View.GONE);
			view.findViewById(
					RP.id(getMainActivity(), "hucn_download_bg_iv"))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化正在下载数据
	 * 
	 * @return 正在下载数据条数
	 */
	private int initDownloadingData() {
		// This reset is why initDownloadingData must run before initLoadedData.
		overList.clear();
		downloadingCount = 0;
		loadingLayout.removeAllViews();
		AppDatabase db = new AppDatabase(getMainActivity());
		DownLoadDatabase database = DownLoadDatabase
				.getInstance(getMainActivity());
		List<AppInfo> list = db.getAllInfos();
		// Every app with a DownLoadDatabase record for its URL becomes a downloading row, and
		// every other app is collected as finished. For example, three apps with one record give a
		// count of 1 and an overList size of 2.
		for (int i = 0; i < list.size(); i++) {
			boolean hasData = database.isHasInfors(list.get(i).getUrl());
			if (hasData) {
				downloadingCount++;
				loadingLayout.addView(initItemLayout(list.get(i), false));
			} else {
				overList.add(list.get(i));
			}
		}
		// With no downloading rows, the divider and the count header are both hidden.
		if (downloadingCount == 0) {
			view.findViewById(
					RP.id(getMainActivity(), "hucn_download_line1"))
					.setVisibility(View.GONE);
			view.findViewById(
					RP.id(getMainActivity(),
							"hucn_downloading_count_tv")).setVisibility(
					View.GONE);
		} else {
			setDownloadingTitle();
		}
		return downloadingCount;
	}

	private void setDownloadingTitle() {
		view.findViewById(RP.id(getMainActivity(), "hucn_download_line1"))
				.setVisibility(View.VISIBLE);
		view.findViewById(
				RP.id(getMainActivity(), "hucn_downloading_count_tv"))
				.setVisibility(View.VISIBLE);
		TextView tv = (TextView) view.findViewById(RP.id(getMainActivity(),
				"hucn_downloading_count_tv"));
		tv.setText("正在下载：(" + downloadingCount + ")");
	}

	/**
	 * 初始化已下载数据
	 * 
	 * @return 已下载数据条数
	 */
	private int initLoadedData() {
		loadedLayout.removeAllViews();
		// An empty finished list hides the divider and header together with the clean-all text,
		// whose listener is set only when it is shown.
		if (overList.size() == 0) {
			view.findViewById(RP.id(getMainActivity(), "hucn_download_line2"))
					.setVisibility(View.GONE);
			view.findViewById(
					RP.id(getMainActivity(), "hucn_download_count_layout"))
					.setVisibility(View.GONE);
		} else {
			view.findViewById(RP.id(getMainActivity(), "hucn_download_line2"))
					.setVisibility(View.VISIBLE);
			view.findViewById(
					RP.id(getMainActivity(), "hucn_download_count_layout"))
					.setVisibility(View.VISIBLE);
			view.findViewById(
					RP.id(getMainActivity(), "hucn_downloaded_count_clean_tv"))
					.setOnClickListener(this);
		}
		for (int i = 0; i < overList.size(); i++) {
			loadedLayout.addView(initItemLayout(overList.get(i), true));
		}
		TextView tv = (TextView) view.findViewById(RP.id(getMainActivity(),
				"hucn_downloaded_count_tv"));
		// The count text is set even while its header layout is hidden.
		tv.setText("已下载：(" + overList.size() + ")");
		return overList.size();
	}

	/**
	 * 初始化子项内容
	 * 
	 * @param infos
	 * @param finished
	 *            false：未下载、待下载，暂停，true：完成下载
	 * @return
	 */
	@SuppressLint({ "CutPasteId", "ResourceAsColor" })
	private LinearLayout initItemLayout(final AppInfo infos,
			final boolean finished) {
		// Each row is inflated fresh with no parent; the caller adds it to one of the two lists.
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				RP.layout(getMainActivity(),
						"hucn_download_task_item_layout"), null);
		final TextView nameView = (TextView) layout.findViewById(RP.id(
				getMainActivity(), "hucn_app_down_name"));
		nameView.setText(FileHelper
				.getFileName(infos.getName(), infos.getUrl()));
		ImageView iv = (ImageView) layout.findViewById(RP.id(getMainActivity(),
				"hucn_app_down_img"));
		ImageLoader.getInstance(getMainActivity()).display(iv, infos.getIcon());
		final Button btn1 = (Button) layout.findViewById(RP.id(
				getMainActivity(), "hucn_start_tv"));
		final Button btn2 = (Button) layout.findViewById(RP.id(
				getMainActivity(), "hucn_continer_tv"));
		final ProgressBar bar = (ProgressBar) layout.findViewById(RP.id(
				getMainActivity(), "hucn_download_pb"));
		// sizeView (id hucn_download_percent_tv) shows the size text "done/total" and speedView the
		// speed or the status; updateLoadingView and pauseView look these up by the same ids.
		final TextView sizeView = (TextView) layout.findViewById(RP.id(
				getMainActivity(), "hucn_download_percent_tv"));
		final TextView speedView = (TextView) layout.findViewById(RP.id(
				getMainActivity(), "hucn_download_speed_tv"));

		// The stored progress for the URL becomes the three strings that updateLoadingView reads:
		// extra[0] after the slash, extra[1] before it, and extra[2] as the bar percent.
		long[] data = DownloadService.getCompleteAndSizeFromDb(
				getMainActivity(), infos.getUrl());
		final String[] extra = DownloadService.getFileSizeAndCompleteString(
				data[0], data[1], -1);
		// refresh=false makes every new row start out paused, showing the continue button; the
		// next progress broadcast for its URL switches it to the running state.
		updateLoadingView(layout, infos.getUrl(), extra, 0, false);
		// Continue swaps in the pause button and asks the service to start the URL again;
		// isFastDoubleClick keeps rapid taps from sending repeated starts. For finished rows this
		// listener is replaced below.
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ViewUtils.isFastDoubleClick()) {
					btn2.setVisibility(View.GONE);
					btn1.setVisibility(View.VISIBLE);
					btn1.setText("暂停");
					download(infos.getName(), infos.getIcon(), infos.getUrl());
				}
			}
		});
		// The file's location is rebuilt from the save directory and the URL's file name. The
		// package name read from that APK decides whether the second button opens the app or
		// installs the file.
		if (finished) {
			final String path = FileHelper.getInstance(getMainActivity())
					.getSaveDirectory()
					+ "/"
					+ FileHelper.getFileNameFromUrl(infos.getUrl());
			final String packageName = AppHelper.getPackNameFromApk(
					getMainActivity(), path);
			boolean install = AppHelper.checkApkInstall(getMainActivity(),
					packageName);
			if (install) {
				btn2.setText("打开");
				btn2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						L.i("===================" + packageName);
						AppHelper.openApk(getMainActivity(), packageName);
					}
				});
			} else {
				btn2.setText("安装");
				btn2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppHelper.install(getMainActivity(), path);
					}
				});
			}
			// For finished rows, the size text from updateLoadingView is overwritten with the
			// file's size on disk, and the bar is forced to full.
			String fileSize = FileHelper.getAutoFileOrFilesSize(path);
			sizeView.setText(fileSize);
			speedView.setText("下载完成");
			bar.setProgress(100);
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.VISIBLE);
		}
		layout.findViewById(RP.id(getMainActivity(), "hucn_download_tast_redown_tv"))
		.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showReLoadDialog(layout,infos,finished);
			}
		});
		layout.findViewById(RP.id(getMainActivity(), "hucn_download_tast_delete_tv"))
		.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog(infos,finished);
			}
		});
		// Tapping the row header shows or hides the bottom action bar and switches the arrow icon
		// to match.
		layout.findViewById(
				RP.id(getMainActivity(), "hucn_download_layout")).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						View bottomLayout = layout.findViewById(RP.id(getMainActivity(), "hucn_download_task_item_bottom_layout"));
						if(bottomLayout.getVisibility()==View.GONE){
							bottomLayout.setVisibility(View.VISIBLE);
							layout.findViewById(
									RP.id(getMainActivity(), "hucn_download_arrow_tv")).setBackgroundResource(RP.drawable(getMainActivity(), "hucn_fold"));
						}else{
							bottomLayout.setVisibility(View.GONE);
							layout.findViewById(
									RP.id(getMainActivity(), "hucn_download_arrow_tv")).setBackgroundResource(RP.drawable(getMainActivity(), "hucn_unfold"));
						}
					}
				});
		// This tag is the key that updateView and pauseView pass to findViewWithTag.
		layout.setTag(infos.getUrl());
		return layout;
	}

	/**
	 * 重新下载
	 * 
	 * @param layout
	 * @param details
	 * @param isFinished
	 */
	private void reload(LinearLayout layout,AppInfo details, boolean isFinished) {
		// Stops the task with op -2, deletes the file and both database records, then starts it
		// again. A finished row drops out when the lists are rebuilt, and updateView adds it back
		// at the top once a progress broadcast for the URL arrives.
		String url = details.getUrl();
		stopDownload(-2, details.getUrl());
		String path = FileHelper.getInstance(getMainActivity())
				.getSaveDirectory() + "/" + FileHelper.getFileNameFromUrl(url);
		File file = new File(path);
		if (null != file && file.exists()) {
			file.delete();
		}
		new AppDatabase(getMainActivity()).delete(url);
		DownLoadDatabase.getInstance(getMainActivity()).delete(url);
		if (isFinished) {
			initDownloadingData();
			initLoadedData();
		} else {
			// An unfinished row is reset in place: extra is null, so the bar goes to 0, and
			// refresh=true shows the pause button.
			updateLoadingView(layout, details.getUrl(), null, 0, true);
		}
		download(details.getName(), details.getIcon(), details.getUrl());
	}

	/**
	 * 开始下载
	 * 
	 * @param name
	 * @param icon
	 * @param url
	 */
	private void download(String name, String icon, String url) {
		// Op 0 asks DownloadService to start; the name and icon ride along with the URL.
		Intent intent = new Intent(getMainActivity(), DownloadService.class);
		intent.putExtra("op", 0);
		intent.putExtra("name", name);
		intent.putExtra("icon", icon);
		intent.putExtra("url", url);
		getMainActivity().startService(intent);
	}

	/**
	 * 停止下载
	 * 
	 * @param op
	 * @param url
	 */
	private void stopDownload(int op, String url) {
		// Sends only the op code and URL: -2 for pause and reload, -5 for delete.
		Intent intent = new Intent(getMainActivity(), DownloadService.class);
		intent.putExtra("op", op);
		intent.putExtra("url", url);
		getMainActivity().startService(intent);
	}

	/**
	 * 删除下载
	 * 
	 * @param details
	 * @param delete
	 *            是否删除文件
	 */
	private void delete(AppInfo details, boolean delete) {
		// Stops the task with op -5, deletes the file only when delete is true, removes both
		// database records, and then rebuilds both lists and the background.
		String url = details.getUrl();
		stopDownload(-5, details.getUrl());
		if (delete) {
			String path = FileHelper.getInstance(getMainActivity())
					.getSaveDirectory()
					+ "/" + FileHelper.getFileNameFromUrl(url);
			File file = new File(path);
			if (null != file && file.exists()) {
				file.delete();
			}
		}
		overList.clear();
		new AppDatabase(getMainActivity()).delete(url);
		DownLoadDatabase.getInstance(getMainActivity()).delete(url);
		int count = initDownloadingData()
				+ initLoadedData();
		initBg(count);
	}
	
	/**
	 * 显示删除对话框
	 */
	private void showDeleteDialog(final AppInfo details, final boolean isFinish){
		// The checkbox is read only for finished rows; confirming on an unfinished row always
		// deletes the partial file.
		final View v = inflater.inflate(RP.layout(getMainActivity(), "hucn_download_delete_content_view"), null);
		final CheckBox checkBox = (CheckBox)v.findViewById(RP.id(getMainActivity(), "hucn_download_check_box"));
		HucnDialog dialog = new HucnDialog.Builder(getActivity()).setTitle("确认要清除此条记录？", Gravity.CENTER)
				.setContentView(v).setNegativeButton(getString(RP.string(getMainActivity(), "hucn_cancle")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(RP.string(getMainActivity(), "hucn_confirm")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(details,isFinish?checkBox.isChecked():true);
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * 显示重新下载对话框
	 */
	private void showReLoadDialog(final LinearLayout layout,final AppInfo details,final boolean isFinished){
		HucnDialog dialog = new HucnDialog.Builder(getActivity()).setTitle("确认重新下载？", Gravity.CENTER)
				.setNegativeButton(getString(RP.string(getMainActivity(),"hucn_cancle")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(RP.string(getMainActivity(),"hucn_confirm")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						reload(layout,details,isFinished);
					}
				}).create();
		dialog.show();
	}

	/**
	 * 显示清除全部对话框
	 */
	private void showDeleteAllDialog(){
		final View v = inflater.inflate(RP.layout(getMainActivity(), "hucn_download_delete_content_view"), null);
		HucnDialog dialog = new HucnDialog.Builder(getActivity()).setTitle("确认清除全部记录？", Gravity.CENTER)
				.setContentView(v).setNegativeButton(getString(RP.string(getMainActivity(),"hucn_cancle")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(RP.string(getMainActivity(),"hucn_confirm")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAll();
					}
				}).create();
		dialog.show();
	}
	/**
	 * 清除全部已下载记录
	 */
	private void deleteAll(){
		// Removes only the AppDatabase record of each finished app and then rebuilds the finished
		// section; the downloading section and background are not refreshed here.
		AppDatabase db = new AppDatabase(getMainActivity());
		for(int i=0;i<overList.size();i++){
			db.delete(overList.get(i).getUrl());
		}
		overList.clear();
		initLoadedData();
	}
	@Override
	protected String setTag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		// Handles the title's back button, which setTitleLayout wires to this listener, and the
		// clean-all text, whose listener initLoadedData sets.
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().finish();
		} else if (v.getId() == RP.id(getMainActivity(),
				"hucn_downloaded_count_clean_tv")) {
			showDeleteAllDialog();
		}
	}

	/**
	 * With extra {"A","B","25"} the text reads "B/A" and the bar is at 25. A null extra leaves the
	 * text unchanged and sets the bar to 0. refresh=true leaves the pause button showing, and
	 * false ends in the paused state.
	 */
	private void updateLoadingView(final LinearLayout layout, final String url,
			final String[] extra, int speed, boolean refresh) {
		final Button btn1 = (Button) layout.findViewById(RP.id(
				getMainActivity(), "hucn_start_tv"));
		final Button btn2 = (Button) layout.findViewById(RP.id(
				getMainActivity(), "hucn_continer_tv"));
		ProgressBar bar = (ProgressBar) layout.findViewById(RP.id(
				getMainActivity(), "hucn_download_pb"));
		final TextView sizeView = (TextView) layout.findViewById(RP.id(
				getMainActivity(), "hucn_download_percent_tv"));
		final TextView speedView = (TextView) layout.findViewById(RP.id(
				getMainActivity(), "hucn_download_speed_tv"));
		if (null != extra) {
			sizeView.setText(extra[1] + "/" + extra[0]);
			// extra[2] must be an integer string, or parseInt throws NumberFormatException.
			bar.setProgress(Integer.parseInt(extra[2]));
		} else {
			bar.setProgress(0);
		}
		speedView.setText(speed + "KB/S");
		btn1.setText("暂停");
		btn1.setVisibility(View.VISIBLE);
		layout.findViewById(RP.id(getMainActivity(), "hucn_continer_tv"))
				.setVisibility(View.GONE);
		// The pause listener is set again on every update; a tap sends op -2 and shows the
		// continue button.
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.VISIBLE);
				speedView.setText("已暂停");
				stopDownload(-2, url);
			}
		});
		if (!refresh) {
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.VISIBLE);
			speedView.setText("已暂停");
		}
	}

	/**
	 * A URL already in loadingLayout is updated in place. An unknown URL gets a new row at index
	 * 0, raises downloadingCount and refreshes the header and background; that row starts paused
	 * until the next progress broadcast.
	 */
	private void updateView(AppInfo data) {
		LinearLayout layout = (LinearLayout) loadingLayout.findViewWithTag(data
				.getUrl());
		if (null != layout) {
			updateLoadingView(layout, data.getUrl(), data.getExtra(),
					data.getSpeed(), true);
		} else {
			downloadingCount++;
			loadingLayout.addView(initItemLayout(data, false), 0);

			setDownloadingTitle();
			initBg(downloadingCount);
		}

	}

	/**
	 * Only rows still in loadingLayout are touched, and unknown URLs are ignored. The status text
	 * here is "暂停", not the "已暂停" that a manual pause shows.
	 */
	private void pauseView(AppInfo data) {
		if (null != loadingLayout) {
			LinearLayout layout = (LinearLayout) loadingLayout
					.findViewWithTag(data.getUrl());
			if (null != layout) {
				final Button btn1 = (Button) layout.findViewById(RP.id(
						getMainActivity(), "hucn_start_tv"));
				final Button btn2 = (Button) layout.findViewById(RP.id(
						getMainActivity(), "hucn_continer_tv"));
				final TextView speedView = (TextView) layout.findViewById(RP
						.id(getMainActivity(), "hucn_download_speed_tv"));
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.VISIBLE);
				speedView.setText("暂停");
			}
		}

	}

	private void unregisterReceiver() {
		// receiver is null until the first onResume, so this guards a pause that happens before
		// any registration.
		if (null != receiver) {
			getMainActivity().unregisterReceiver(receiver);
		}
	}

	private void registerReceiver() {
		receiver = new DownloadReceiver();
		// Only broadcasts with this action string reach the fragment.
		IntentFilter intentFilter = new IntentFilter(
				"cn.selrilor.library.DownloadReceiver");
		getMainActivity().registerReceiver(receiver, intentFilter);
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (null == bundle) {
				return;
			}
			int op;
			long total;
			long current;
			Object data;
			try {
				// Bundle getters return 0 for missing keys, so a broadcast without "op" becomes
				// what 0, which handleMessage ignores.
				op = bundle.getInt("op");
				total = bundle.getLong("total");
				current = bundle.getLong("current");
				data = bundle.get("data");
			} catch (RuntimeException e) {
				return;
			}
			// Broadcasts with no extras, extras that fail to unparcel, or data that is not an
			// AppInfo are dropped. The op value becomes msg.what, and handleMessage acts only on 1
			// (progress), -1 (paused) and -3 (finished).
			if (!(data instanceof AppInfo)) {
				return;
			}
			// total and current are narrowed to int for arg1 and arg2, and values above
			// Integer.MAX_VALUE wrap; handleMessage reads only what and obj.
			handler.sendMessage(handler.obtainMessage(op,
					(int) total,
					(int) current, data));
		}
	}

}
