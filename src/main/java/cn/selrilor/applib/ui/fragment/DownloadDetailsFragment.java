/*
 * Shows the details of one downloadable app passed in the arguments under "data" and lets the user
 * download, pause, resume, install or open it from a single button. The state lives in the
 * DownloadList's flag: initBtn renders the button and progress bar for the current flag, and
 * onClick() acts on it. While the fragment is resumed, a broadcast receiver from DownloadHelper
 * feeds progress, pause and finish events back into that flag, and sometimes into a Handler. The
 * receiver is registered in onResume and unregistered in onPause, so events arrive only while the
 * fragment is resumed.
 */
package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.download.DownloadHelper;
import cn.selrilor.applib.download.DownloadListener;
import cn.selrilor.applib.download.DownloadService;
import cn.selrilor.applib.model.AppInfo;
import cn.selrilor.applib.model.DownloadList;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.RP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 应用下载
 * 
 */
public class DownloadDetailsFragment extends HucnFragment implements
		View.OnClickListener {
	public static final String TAG = DownloadDetailsFragment.class.getName();

	/**
	 * Download state for the shown app, taken from the bundle; every click handler and broadcast
	 * callback reads and updates its flag, complete and speed values.
	 */
	private DownloadList details;
	private View view;
	private PopupWindow window;
	private Button downloadBtn;
	private TextView contentView;
	/**
	 * Starts false; expend toggles it on every click of the description or its arrow.
	 */
	private boolean isExpend;
	private ProgressBar progressBar;
	private BroadcastReceiver receiver;// 广播接收者，用来接收下载任务的状态

	@Override
	protected View initView() {
		// The inflated view is cached, so later calls return the same tree without reloading data
		// or re-adding the header button.
		if (view == null) {
			view = inflater.inflate(RP.layout(getMainActivity(), "hucn_download_details_layout"), null);
			if (mBundle.getSerializable("data") != null) {
				details = (DownloadList) mBundle.getSerializable("data");
			}
			setTitleLayout(details.getName(),
					RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);

			//创建下载按钮
			addDownloadBtn();

			initData();
		}
		return view;
	}

	/**
	 * 增加下载按钮
	 */
	private void addDownloadBtn() {
		// Replaces whatever the host activity's "hucn_setting_page_layout" holds with the tip
		// layout, whose button opens a new HucnActivity showing DownloadTaskFragment.
		RelativeLayout lay = (RelativeLayout) inflater.inflate(RP.layout(getMainActivity(), "hucn_download_tip"), null);
		LinearLayout layout = (LinearLayout) getMainActivity().findViewById(
				RP.id(getMainActivity(), "hucn_setting_page_layout"));
		layout.removeAllViews();
		layout.addView(lay);
		layout.setVisibility(View.VISIBLE);
		
		layout.findViewById(RP.id(getMainActivity(), "hucn_download_btn")).setOnClickListener(
				new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("module", DownloadTaskFragment.TAG);
						((HucnActivity)getMainActivity()).go2Activity(HucnActivity.class, bundle);
					}
			
				});
		
		setDownloadTag();
	}

	public void setDownloadTag() {
	}
	
	@SuppressLint("InflateParams")
	private void initData() {
		// Only when "data" was supplied are the views filled and click listeners attached;
		// otherwise the view stays empty.
		if (details != null) {
			// 设置应用图标
			ImageView iv = (ImageView) view.findViewById(RP.id(getMainActivity(), "hucn_download_details_app_iv"));
			ImageLoader.getInstance(getMainActivity()).display(iv, details.getIcon());

			//设置应用名称
			TextView nameView = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_download_app_name_tv"));
			nameView.setText(details.getName());

			//设置应用大小
			TextView sizeView = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_download_details_app_filesize_tv"));
			sizeView.setText(getString(RP.string(getMainActivity(), "hucn_download_details_filesize")) + details.getDowninfo().getAppSize());
			//设置应用版本
			TextView versionView = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_download_details_app_version_tv"));
			versionView.setText(getString(RP.string(getMainActivity(), "hucn_download_details_version"))+ details.getDowninfo().getVersion());
			// 设置应用更新时间
			TextView updateView = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_download_details_app_update_time_tv"));
			// The update time is treated as milliseconds since the epoch and shown as yyyy-MM-dd.
			updateView.setText(getString(RP.string(getMainActivity(), "hucn_download_details_update"))	+ getFormatTime(new Date(details.getDowninfo().getUpdateTime())));
			//设置应用类型
			TextView typeView = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_download_details_app_type_tv"));
			typeView.setText(getString(RP.string(getMainActivity(), "hucn_download_details_type"))+ details.getDowninfo().getGmType());

			//设置应用描述
			contentView = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_download_details_content_tv"));
			contentView.setText(details.getContent());
			contentView.setOnClickListener(this);

			// 设置应用描述的展开收起按钮的可见性
			view.post(new Runnable() {

				@Override
				public void run() {
					// The line count is known only after layout, so this check runs in a posted
					// Runnable; a description of 3 or fewer lines hides the expand arrow.
					if (contentView.getLineCount() < 4) {
						view.findViewById(RP.id(getMainActivity(), "hucn_download_details_arrow_tv")).setVisibility(
								View.GONE);
					} else {
						view.findViewById(RP.id(getMainActivity(), "hucn_download_details_arrow_tv")).setVisibility(
								View.VISIBLE);
					}
				}
			});
			//下载按钮
			downloadBtn = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_download_app_btn"));
			// This fragment handles clicks on the download button, the arrow and the description
			// text in onClick(View).
			downloadBtn.setOnClickListener(this);
			//应用描述后面的向下箭头按钮
			view.findViewById(RP.id(getMainActivity(), "hucn_download_details_arrow_tv"))
					.setOnClickListener(this);
			//进度条
			progressBar = (ProgressBar) view.findViewById(RP.id(getMainActivity(), "hucn_download_details_pb"));
			//应用展示图片
			initDetailsImages();
			//下载按钮状态
			initBtn();
		}

	}

	/**
	 * 格式化时间
	 * 
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getFormatTime(Date date) {
		String s;
		// A new formatter is built on each call; if formatting throws, Date.toString() is returned
		// instead.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			s = df.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			s = date.toString();
		}
		return s;
	}

	/**
	 * 设置应用展示图片
	 */
	@SuppressLint("InflateParams")
	private void initDetailsImages() {
		LinearLayout layout = (LinearLayout) view.findViewById(RP.id(getMainActivity(), "hucn_download_details_iv_layout"));
		final List<String> images = details.getDowninfo().getImages();

		//图片的尺寸
		int width = DisplayUtils.dp2Px(120);
		// Each screenshot is 120 x 200 dp, and every one after the first gets a 10 dp left margin,
		// so they sit in a row with gaps only between them.
		int height = DisplayUtils.dp2Px(200);
		int margin = DisplayUtils.dp2Px(10);//应用展示图片间的间隔
		for (int i = 0; i < images.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			if (i != 0) {
				params.leftMargin = margin;
			}
			
			//读取图片
			ImageView iv = new ImageView(getMainActivity());
			iv.setBackgroundResource(RP.color(getMainActivity(), "hucn_image_default_bg"));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance(getMainActivity()).display(iv, images.get(i));


			// The index is copied into a final local so the click listener can pass the position
			// of the tapped image.
			final int index = i;
			//点击后显示大图片
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showBigImages(index, images);
				}
			});
			layout.addView(iv, params);
		}
	}

	/**
	 * 初始化底部下载按钮、下载进度、激活按钮
	 */
	private void initBtn() {
		//设置下载进度
		progressBar.setProgress(details.getComplete());
		//设置按钮显示
		if (details.getFlag() == 0) {// 未下载
			// The progress bar is set from details.getComplete() first, and some branches below
			// then overwrite it.
			downloadBtn.setText("下载");
		} else if (details.getFlag() == 1) {// 下载中
			// Flag 1 is handed to updateView(String) with the download URL.
			updateView(details.getDowninfo().getUrl());
		} else if (details.getFlag() == 2) {// 暂停中
			downloadBtn.setText("继续");
			// Makes the button background fully transparent while paused; mutate keeps other users
			// of the drawable apart.
			downloadBtn.getBackground().mutate().setAlpha(0);
			// For a paused download, the stored completed and total sizes are read from the
			// database and formatted; element 2 of the result is parsed as the percentage, so a
			// non-numeric value would throw NumberFormatException.
			long[] data = DownloadService.getCompleteAndSizeFromDb(getMainActivity(),
					details.getDowninfo().getUrl());
			String[] extra = DownloadService.getFileSizeAndCompleteString(
					data[0], data[1], -1);
			progressBar.setProgress(Integer.parseInt(extra[2]));
		} else if (details.getFlag() == 3) {// 未安装
			downloadBtn.setText("安装");
		} else if (details.getFlag() == 4) {//更新
			downloadBtn.setText("更新");
		} else if (details.getFlag() == 5) {// 已安装、且版本相同
			downloadBtn.setText("打开");
		} else if (details.getFlag() == 6) {// 等待中
			downloadBtn.setText("等待");
		}
	}

	/**
	 * 点击事件
	 */
	private void onClick() {
		String url = details.getDowninfo().getUrl();
		// Flags 0, 2 and 4 all start or resume the same download task by URL; the flag itself is
		// changed later by the broadcast callbacks, not here.
		if (details.getFlag() == 0 || details.getFlag() == 2
				|| details.getFlag() == 4) {// 下载
			DownloadHelper.startDownloadTask(getMainActivity(), details.getName(),
					details.getIcon(), url);
		} else if (details.getFlag() == 1) {
			// Pausing sets flag 2 locally before stopping the task, so initBtn at once shows the
			// "继续" state with the stored progress.
			details.setFlag((byte) 2);
			DownloadHelper.stopDownloadTask(getMainActivity(), url);
			initBtn();
		} else if (details.getFlag() == 3) {// 安装
			// The installer path is the save directory plus the file name taken from the download
			// URL.
			String path = FileHelper.getInstance(getMainActivity()).getSaveDirectory()
					+ "/"+ FileHelper.getFileNameFromUrl(details.getDowninfo().getUrl());
			AppHelper.install(getMainActivity(), path);
		} else if (details.getFlag() == 5) {// 打开
			AppHelper.openApk(getMainActivity(), details.getDowninfo()
					.getPackages());
		}
	}

	private void updateView(String url) {
	}

	/**
	 * Returns true only when a popup window was showing and has just been dismissed.
	 */
	private boolean dimissWindow() {
		boolean flag = false;
		if (window != null && window.isShowing()) {
			flag = true;
			window.dismiss();
		}
		return flag;
	}

	private void showBigImages(int index, List<String> images) {
	}

	/**
	 * 展开、收缩应用描述视图 
	 * 1、设置显示行数最大 
	 * 2、设置省略方式 
	 * 3、设置按钮的图片
	 * 
	 * @param tv
	 */
	private void expend(TextView tv) {
		// When isExpend is true, the text is opened to 1000 lines with no ellipsis; when it is
		// false, the text is cut to 4 lines with a trailing ellipsis. The arrow background changes
		// to match, so the first click after load gives the 4-line form.
		if (isExpend) {
			isExpend = false;
			contentView.setMaxLines(1000);
			contentView.setEllipsize(null);
			tv.setBackgroundResource(RP.drawable(getMainActivity(), "hucn_fold"));
		} else {
			isExpend = true;
			contentView.setMaxLines(4);
			contentView.setEllipsize(TextUtils.TruncateAt.END);
			tv.setBackgroundResource(RP.drawable(getMainActivity(), "hucn_unfold"));
		}
	}

	@Override
	public boolean onKeyBack() {
		// A back press first closes an open popup and is consumed; only with no popup showing does
		// it reach the base fragment.
		if (dimissWindow()) {
			return true;
		} else {
			return super.onKeyBack();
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
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_download_app_btn")) {
			// initBtn runs after the action so the button reflects whatever flag onClick() left.
			onClick();
			initBtn();
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_download_details_arrow_tv")) {
			expend((TextView) v);
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_download_details_content_tv")) {
			// Tapping the description acts like tapping its arrow, so the arrow's background is
			// updated too.
			View view = this.view.findViewById(RP.id(getMainActivity(), 
					"hucn_download_details_arrow_tv"));
			expend((TextView) view);
		}
	}
	
	

	/**
	 * Each resume registers a fresh receiver and stores it in the field, and onPause unregisters
	 * that same instance.
	 */
	public void onResume() {
		super.onResume();
		registerReceiver();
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
				// Callbacks compare the event URL with this app's download URL, because the
				// receiver hears events for all download tasks.
				if (details.getDowninfo().getUrl().equals(url)) {
					details.setFlag((byte) 2);
					initBtn();
				}
			}
			
			@Override
			public void onFinish(String url) {
				if (details.getDowninfo().getUrl().equals(url)) {
					details.setFlag((byte) 3);
					details.setComplete(100);
					progressBar.setProgress(100);
					// Full opacity is restored to undo the transparent background set while
					// paused.
					downloadBtn.getBackground().setAlpha(255);
					downloadBtn.setText("安装");
				}
			}
			
			@Override
			public void onDownload(AppInfo info, int total, int current) {
				// Progress events with a null AppInfo are ignored.
				if (info != null)
					updateView(info);
			}
		});
	}
	
	/**
	 * 更新界面
	 * 下载完成（进度达到100）时交给handler处理
	 * @param info
	 */
	private void updateView(AppInfo info) {
		if (details.getDowninfo().getUrl().equals(info.getUrl())) {
			details.setFlag((byte) 1);
			downloadBtn.getBackground().setAlpha(255);
			
			// Element 2 of the extra array holds the percentage as text; for example, "42" sets
			// complete and the bar to 42 and the button to "下载中42%".
			int per = Integer.parseInt(info.getExtra()[2]);
			// A negative value changes neither the stored progress nor the bar, so the label
			// repeats the last stored percentage.
			if (per >= 0 && per < 100) {
				details.setComplete(per);
				progressBar.setProgress(per);
				details.setSpeed(info.getSpeed());
			} else if (per >= 100) {
				// At 100 or more, the finish state is set through the Handler, and the method
				// returns before the label is rewritten.
				handler.sendEmptyMessage(-3);
				return;
			}
			
			downloadBtn.setText("下载中" + details.getComplete() + "%");
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries a URL in obj and refreshes only while the flag is still 1
			// (downloading); message -3 marks the app as downloaded but not installed.
			if (msg.what == 1) {
				if (details.getFlag() == 1) {
					String url = (String) msg.obj;
					updateView(url);
				}
			} else if (msg.what == -3) {
				setDownloadTag();
				details.setFlag((byte) 3);
			} else if (msg.what == 0) {
				setDownloadTag();
			}
		}
	};

}
