package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.db.AppDatabase;
import cn.selrilor.applib.db.DownLoadDatabase;
import cn.selrilor.applib.download.DownloadService;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.FileNameGenerator;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.HucnDialog;
import cn.selrilor.sdk.domain.SDK_DownInfo;
import cn.selrilor.sdk.domain.SDK_PopAdv;

import java.io.File;

/**
 * 弹窗广告
 */
public class PopAdvFragment extends HucnFragment implements View.OnClickListener {

	public static final String TAG = PopAdvFragment.class.getName();
	private View view;
	private byte imageType = 0;// 图片类型 1=图片，2=图文
	private SDK_PopAdv popAdv = null;
	private Bitmap bitmap = null;
	private boolean isAllowclose = false;// 是否可以关闭

	public interface IDismissListener {
		public void onDismiss();

		public boolean onKeyBack();// true:拦截按键事件
	}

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
		// The fragment needs an SDK_PopAdv under "popadv" in its arguments. Without one it backs
		// out straight away and sets up nothing else.
		if (mBundle.getSerializable("popadv") != null) {
			popAdv = (SDK_PopAdv) mBundle.getSerializable("popadv");
			isAllowclose = popAdv.isAllowClose();
			initBitmap();
			initImageType();
		} else {
			getMainActivity().onBackPressed();
		}
	}

	/**
	 * 初始化图片类型
	 */
	private void initImageType() {
		// Any non-empty content makes this an image-and-text ad (2). Otherwise it is image-only
		// (1). setImageViewSize picks its layout params from this value.
		if (!TextUtils.isEmpty(popAdv.getContent())) {
			imageType = 2;
		} else {
			imageType = 1;
		}
	}

	private void initBitmap() {
		String url = popAdv.getImageUrl();
		// The image is read from a local cache file whose name is generated from the URL. With no
		// URL, or nothing decodable at that path, bitmap stays null.
		if (url != null) {
			String filename = new FileNameGenerator().generate(url);
			String path = FileHelper.getInstance(getMainActivity()).getImagePath(filename);
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyBack() {
		// The ad's allow-close flag is returned as the back-key result.
		return isAllowclose;
	}

	/**
	 * 处理点击事件
	 */
	private void click() {
		// Dispatch by ad type. Type 1 opens the loading dialog. Types 2 and 4 go to the forum,
		// open the game or download it. Type 3 starts a prepaid recharge and closes. Any other
		// type just closes.
		if (popAdv.getType() == 1) {
			showLoadingDialog(popAdv.getDownInfo());
		} else if (popAdv.getType() == 2 || popAdv.getType() == 4) {
			// A positive topic id takes precedence over any download info.
			if (popAdv.getTopicId() != null && popAdv.getTopicId() > 0) {
				go2BBS();
			} else if (popAdv.getDownInfo() != null && AppHelper.checkApkInstall(getMainActivity(), popAdv.getDownInfo().getPackageName())) {
				// 如果手机已经安装该游戏了
				PackageInfo info = AppHelper.getPackageInfo(getMainActivity(), popAdv.getDownInfo().getPackageName());
				// The game is downloaded only when the installed versionCode is lower than the
				// ad's. For example, installed 5 and ad 6 downloads, while installed 6 and ad 6
				// opens the app.
				if (info.versionCode < popAdv.getDownInfo().getVersionCode()) {
					download(popAdv.getDownInfo());
				} else {
					AppHelper.openApk(getMainActivity(), popAdv.getDownInfo().getPackageName());
				}
			} else {
				download(popAdv.getDownInfo());
			}
		} else {
			if (popAdv.getType() == 3) {
				Bundle bundle = new Bundle();
				// The recharge page gets the prepay flag and the username passed through from this
				// fragment's own arguments.
				bundle.putBoolean("prepay", true);
				bundle.putString("username", mBundle.getString("username"));
				PageManager.recharge(getMainActivity(), bundle);
			}
			// Both type 3 and unknown types end here, finishing the hosting activity.
			dismiss();
		}
	}

	/**
	 * Does nothing here; subclasses supply the forum navigation.
	 */
	public void go2BBS() { //需要子类重写
	}

	// ==============================================
	// 此处为一般广告处理功能
	// ==============================================

	public String getDownloadUrl() {
		// Returns null when there is no download info or it has no URL.
		if (popAdv.getDownInfo() != null && popAdv.getDownInfo().getUrl() != null) {
			return popAdv.getDownInfo().getUrl();
		}
		return null;
	}

	@SuppressLint("HandlerLeak")
	private void autoDismiss(int time) {
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					dismiss();
					break;
				default:
					break;
				}
			}
		};
		handle.sendMessageDelayed(handle.obtainMessage(1),
				time);
	}

	public void dismiss() {
		// This finishes the whole hosting activity, not just this fragment.
		getMainActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is registered on every resume and unregistered on pause, so broadcasts
		// arrive only while the page is in the foreground.
		registerReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver();
	}

	@Override
	public void onDestroy() {
		// The bitmap is recycled only once. It is released before the superclass teardown.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

	private void initLayout() {
	}

	private void initImageSize() {
		initBitmap();

	
	}

	private void setImageViewSize(final ImageView imageView) {
		imageView.post(new Runnable() {
			public void run() {
				// This runs inside post() so the view has been laid out and getWidth() is real.
				// Image-only ads instead use the screen width minus 10dp.
				int imageWith = imageView.getWidth();
				if (imageType == 1) {
					imageWith = DisplayUtils.getScreenWH(getMainActivity())[0]
							- DisplayUtils.dp2Px(10);
				}
				// Height keeps the bitmap's aspect ratio, truncated by integer division. For
				// example, width 700 with a 350x200 bitmap gives 700*200/350 = 400.
				int imageHeight = imageWith * bitmap.getHeight()
						/ bitmap.getWidth();
				if (imageType == 1) {
					// The params class must match the parent: RelativeLayout for image-only,
					// LinearLayout for image-and-text.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
							.getLayoutParams();
					params.width = imageWith;
					params.height = imageHeight;
					imageView.setLayoutParams(params);
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
							.getLayoutParams();
					params.width = imageWith;
					params.height = imageHeight;
					imageView.setLayoutParams(params);
				}
			}
		});
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
	}

	// ----------------------start download functions------------------------
	private void download(SDK_DownInfo downInfo) {
		startDownloadTask(downInfo);
		PageManager.go2DownloadCenter(getMainActivity(), null);
	}

	private void updateProgressView(Handler handle, TextView sizeText,
			TextView percentText, ProgressBar progressBar, String url,
			boolean isFinish, Message msg) {
		// On completion, the size comes from the saved file and is shown as total/total.
		if (isFinish) {
			percentText.setText("100%");
			progressBar.setProgress(100);
			String path = FileHelper.getInstance(getMainActivity())
					.getSaveDirectory()
					+ "/" + FileHelper.getFileNameFromUrl(url);
			String totalSize = FileHelper.getAutoFileOrFilesSize(path);
			sizeText.setText(totalSize + "/" + totalSize);
		} else {
			int fileSize = msg.arg1;
			int downSize = msg.arg2;
			// The result is read as [0] total size, [1] downloaded size, [2] percent.
			String size[] = DownloadService.getFileSizeAndCompleteString(
					downSize, fileSize, -1);
			int precent = Integer.parseInt(size[2]);
			// A negative percent leaves the bar unchanged but still updates the size text.
			if (precent >= 0 && precent <= 100) {
				progressBar.setProgress(precent);
				percentText.setText(precent + "%");
			} else if (precent > 100) {
				// 进度超过100%时转入完成处理
				handle.sendEmptyMessage(-3);
				return;
			}
			sizeText.setText(size[1] + "/" + size[0]);
		}
	}

	@SuppressLint("HandlerLeak")
	private void showLoadingDialog(final SDK_DownInfo downInfo) {
		
	}

	@SuppressLint("HandlerLeak")
	private Handler createHandle(final HucnDialog d, final SDK_DownInfo downInfo,
			final View v, final Button installBtn, final TextView sizeText,
			final TextView precentText, final ProgressBar progressBar) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message codes: 1 is progress, -1 is failure, -3 is finished. For -3, obj carries
				// a string.
				case 1:// 下载进度更新
					updateProgressView(this, sizeText, precentText, progressBar,
							downInfo.getUrl(), false, msg);
					break;
				case -1:
					ToastUtil.showMessage(getMainActivity(),
							"\u4e0b\u8f7d\u66f4\u65b0\u5931\u8d25");
					break;
				case -3:
					String path = (String) msg.obj;
					installBtn.setText("\u5b89\u88c5");
					initInstallBtn(d, this, downInfo, v, path);
					updateProgressView(this, sizeText, precentText,
							progressBar, downInfo.getUrl(), true, msg);
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}

	private void startDownloadTask(final SDK_DownInfo downInfo) {	
		Intent intent = new Intent(getMainActivity(), DownloadService.class);
		intent.putExtra("op", 0);
		intent.putExtra("name", downInfo.getName());
		intent.putExtra("icon", downInfo.getIconUrl());
		intent.putExtra("url", downInfo.getUrl());
		getMainActivity().startService(intent);
	}

	
	private void initInstallBtn(final HucnDialog d, final Handler handler,
			final SDK_DownInfo downInfo, final View v, final String path) {
	}

	private void reload(final HucnDialog d, final View v,
			final SDK_DownInfo downInfo, final Handler handler) {
		// The file path is the save directory plus the file name taken from the URL, the same
		// scheme used in updateProgressView.
		String path = FileHelper.getInstance(getMainActivity())
				.getSaveDirectory()
				+ "/" + FileHelper.getFileNameFromUrl(downInfo.getUrl());
		File file = new File(path);
		if (file != null && file.exists()) {
			// The file and both database records for this URL are cleared before the download
			// starts again.
			file.delete();// 删除文件
		}
		// 删除数据库记录
		new AppDatabase(getMainActivity()).delete(downInfo.getUrl());
		// 删除所有下载信息
		DownLoadDatabase.getInstance(getMainActivity()).delete(downInfo.getUrl());
		startDownloadTask(downInfo);
	}

	private void checkFileExits(Handler handler, String url) {
		String filePath = FileHelper.getInstance(getMainActivity())
				.getSaveDirectory();
		String name = FileHelper.getFileNameFromUrl(url);
		String path = filePath + "/" + name;

		new AppDatabase(getMainActivity()).getInfoByUrl(url);
		boolean b = DownloadService.hasDownload(getMainActivity(), url, path);

		// If the file is already downloaded, the handler is moved straight to the finished state
		// with the local path.
		if (b) {
			FileHelper.getAutoFileOrFilesSize(path);
			handler.sendMessage(handler.obtainMessage(
					-3, path));
		}
	}

	// -------广播部分----
	private DownloadReceiver receiver;

	private void unregisterReceiver() {
		if (receiver != null) {
			getMainActivity().unregisterReceiver(receiver);
		}
	}

	private void registerReceiver() {
		receiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"cn.selrilor.library.DownloadReceiver");
		getMainActivity().registerReceiver(receiver, intentFilter);
	}

	private class DownloadReceiver extends BroadcastReceiver {
		private Handler handle;

		public void setHandle(Handler v) {
			this.handle = v;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Broadcasts are dropped until a handler has been set.
				if (handle != null) {
					int flag = bundle.getInt("op");
					// op becomes msg.what, total becomes arg1, current becomes arg2 and url
					// becomes obj. Sizes above Integer.MAX_VALUE wrap when narrowed to int.
					handle.sendMessage(handle.obtainMessage(flag,
							(int) bundle.getLong("total"),
							(int) bundle.getLong("current"),
							bundle.getString("url")));
				}
			}
		}
	}

}
