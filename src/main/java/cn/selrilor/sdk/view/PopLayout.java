/*
 * Builds the pop-up ad view once in the constructor, from the cached image file and the ad's text.
 * show then displays it as a non-cancelable dialog after a delay, while getView hands the bare
 * view to another container. Taps on the image or the go button run the ad's action by type. The
 * close buttons, the back key in dialog mode and the pre-pay action end the ad through
 * IDismissListener.onDismiss, which callers use to continue their flow. The listener is set by
 * show or getView, so one of them must run before any tap or dismissal.
 */
package cn.selrilor.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.download.DownloadService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.fragment.WebsiteFragment;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.FileNameGenerator;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.domain.SDK_DownInfo;
import cn.selrilor.sdk.domain.SDK_PopAdv;

import java.io.File;

/**
 * 弹窗广告界面（hucn_pop_layout）：缓存的广告图、关闭按钮、按广告类型的点击动作。
 * SDK用show()以对话框显示；PopAdvFragment用getView()放进自己的页面。
 */
public class PopLayout {

	/**
	 * Called when the ad ends; onKeyBack is asked on back release before the ad closes itself.
	 */
	public interface IDismissListener {
		public void onDismiss();

		public boolean onKeyBack();// true:拦截按键事件
	}

	private Activity activity;
	private SDK_PopAdv popAdv;
	/**
	 * Decoded once in the constructor and recycled when the dialog is dismissed; the sizing
	 * runnable checks for that.
	 */
	private Bitmap bitmap;
	private View view;
	/**
	 * Null until showDialog runs; dismiss uses it to tell dialog use from container use.
	 */
	private CustomDialog dialog;
	private IDismissListener listener;

	public PopLayout(Context context, SDK_PopAdv popAdv) {
		// The context must be an Activity, since inflation, dialogs and starting pages all use it.
		this.activity = (Activity) context;
		this.popAdv = popAdv;
		// The bitmap is loaded first, because initView shows or hides the image view depending on
		// whether it loaded.
		initBitmap();
		initView();
	}

	/**
	 * 延迟delayMs后以对话框显示；关闭后回调listener.onDismiss()。
	 * 图片未缓存且没有文字时不显示，直接回调onDismiss()，后面的流程照常进行。
	 */
	public void show(IDismissListener l, long delayMs) {
		this.listener = l;
		// Posting to the main looper creates the dialog on the UI thread; the delay is in
		// milliseconds, and 0 shows it on the next loop turn.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showDialog();
			}
		}, delayMs);
	}

	/**
	 * 由别的容器显示广告界面时使用；关闭或点击结束时回调l.onDismiss()，返回键由容器处理。
	 */
	public View getView(IDismissListener l) {
		// No dialog is made on this path, so dismiss() calls l.onDismiss() directly and the bitmap
		// is not recycled here.
		this.listener = l;
		return view;
	}

	private void showDialog() {
		// A finishing activity cannot host a dialog, and an ad with neither image nor text would
		// be empty; either way the caller's flow continues through onDismiss.
		if (activity.isFinishing() || (bitmap == null && TextUtils.isEmpty(popAdv.getContent()))) {
			listener.onDismiss();
			return;
		}
		dialog = new CustomDialog(activity, RP.style(activity, "HUCNCustomDialog"), view);
		// Not cancelable, so touching outside never closes it; back is handled by the key listener
		// below.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// Other keys go on to the dialog's default handling.
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				// 监听者不拦截时，可关闭的广告按返回键关闭
				if (event.getAction() == KeyEvent.ACTION_UP && !listener.onKeyBack()
						&& popAdv.isAllowClose()) {
					dismiss();
				}
				// Back is always consumed, so an ad that may not be closed stays up; it closes
				// only on the up event, which stops one press from acting twice.
				return true;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The bitmap is freed whenever the dialog goes away; the check avoids recycling it
				// twice.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				// Runs for each way the dialog closes: a close button, the back key or the pre-pay
				// tap.
				listener.onDismiss();
			}
		});
		dialog.show();
	}

	private void dismiss() {
		// With a dialog, its dismiss listener reports onDismiss; without one (container use), the
		// listener is told directly.
		if (dialog != null) {
			// A second close tap after the dialog is already gone does nothing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} else if (listener != null) {
			listener.onDismiss();
		}
	}

	/**
	 * 图片从缓存文件读取，文件名由图片URL生成（与DataCenter保存时一致）；未存好时没有图片
	 */
	private void initBitmap() {
		String url = popAdv.getImageUrl();
		if (url != null) {
			// The cache name comes from the URL alone, so the same URL always maps to the same
			// file.
			String filename = new FileNameGenerator().generate(url);
			String path = FileHelper.getInstance(activity).getImagePath(filename);
			// The ad's size is checked along with the file; if the check fails, the bitmap stays
			// null and the ad shows no image.
			if (!FileHelper.isExists(new File(path), popAdv.getSize())) {
				return;
			}
			try {
				// decodeFile returns null for a file it cannot decode, which also leaves the ad
				// without an image.
				bitmap = BitmapFactory.decodeFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 有文字时为图文广告（hucn_pop_content_layout，小图+文字+前往按钮），否则为大图广告。
	 * 关闭按钮只在允许关闭时显示。
	 */
	private void initView() {
		view = activity.getLayoutInflater().inflate(RP.layout(activity, "hucn_pop_layout"), null);
		// Null or empty content selects the big-image layout.
		boolean hasText = !TextUtils.isEmpty(popAdv.getContent());
		ImageView bigView = (ImageView) view.findViewById(RP.id(activity, "hucn_pop_big_iv"));
		ImageView smallView = (ImageView) view.findViewById(RP.id(activity, "hucn_pop_small_iv"));
		View closeLayout1 = view.findViewById(RP.id(activity, "hucn_pop_close_layout1"));
		View closeLayout2 = view.findViewById(RP.id(activity, "hucn_pop_close_layout2"));
		ImageView imageView;
		if (hasText) {
			imageView = smallView;
			bigView.setVisibility(View.GONE);
			closeLayout1.setVisibility(View.GONE);
			// The image-and-text layout uses the second close button; the first belongs to the
			// big-image layout.
			closeLayout2.setVisibility(popAdv.isAllowClose() ? View.VISIBLE : View.GONE);
			view.findViewById(RP.id(activity, "hucn_pop_content_layout")).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(RP.id(activity, "hucn_pop_content_tv"))).setText(popAdv.getContent());
		} else {
			imageView = bigView;
			bigView.setVisibility(View.VISIBLE);
			closeLayout1.setVisibility(popAdv.isAllowClose() ? View.VISIBLE : View.GONE);
			closeLayout2.setVisibility(View.GONE);
			view.findViewById(RP.id(activity, "hucn_pop_content_layout")).setVisibility(View.GONE);
		}
		// Without a bitmap, the image view is hidden and the ad shows only text; showDialog drops
		// ads that have neither.
		if (bitmap != null) {
			setImageViewSize(imageView, hasText);
		} else {
			imageView.setVisibility(View.GONE);
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click();
			}
		};
		// The image and the go button share one click action.
		imageView.setOnClickListener(clickListener);
		view.findViewById(RP.id(activity, "hucn_pop_goto_btn")).setOnClickListener(clickListener);

		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		// Both close buttons get the listener, though only the one in the visible layout can be
		// tapped.
		view.findViewById(RP.id(activity, "hucn_pop_close_btn1")).setOnClickListener(closeListener);
		view.findViewById(RP.id(activity, "hucn_pop_close_btn2")).setOnClickListener(closeListener);
	}

	/**
	 * 大图宽度为屏幕宽减10dp，图文广告的小图用其布局宽度；高度按图片比例
	 */
	private void setImageViewSize(final ImageView imageView, final boolean hasText) {
		// Sizing is posted until after layout, because getWidth is 0 before the view is measured;
		// the image is set at once so it shows in the meantime.
		imageView.post(new Runnable() {
			public void run() {
				// By the time this runs, the dialog may have been dismissed and the bitmap
				// recycled.
				if (bitmap == null || bitmap.isRecycled()) {
					return;
				}
				int imageWidth = imageView.getWidth();
				if (!hasText) {
					// A big image is as wide as the screen less 10dp: on a 1080 px screen where
					// 10dp is 30 px, that is 1050 px.
					imageWidth = DisplayUtils.getScreenWH(activity)[0] - DisplayUtils.dp2Px(10);
				}
				// The height keeps the aspect ratio in integer math: a width of 700 with a
				// 1000x500 bitmap gives 700*500/1000 = 350.
				int imageHeight = imageWidth * bitmap.getHeight() / bitmap.getWidth();
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = imageWidth;
				params.height = imageHeight;
				imageView.setLayoutParams(params);
			}
		});
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 按广告类型处理点击：1 下载；2、4 有话题时打开论坛话题，已安装且版本不低于广告时打开游戏，否则下载；
	 * 3 预充值，打开充值中心后关闭广告；其他类型直接关闭。
	 */
	private void click() {
		int type = popAdv.getType();
		SDK_DownInfo downInfo = popAdv.getDownInfo();
		// Type 1 only downloads, and the ad stays open.
		if (type == 1) {
			download(downInfo);
		} else if (type == 2 || type == 4) {
			// A positive topic id takes priority over the download info.
			if (popAdv.getTopicId() != null && popAdv.getTopicId() > 0) {
				go2BBS();
			} else if (downInfo != null && AppHelper.checkApkInstall(activity, downInfo.getPackageName())) {
				PackageInfo info = AppHelper.getPackageInfo(activity, downInfo.getPackageName());
				// If the installed app is older than the ad's version code, the newer one is
				// downloaded; equal or newer opens the installed app. For example, installed 5 and
				// ad 6 gives a download.
				if (info.versionCode < downInfo.getVersionCode()) {
					download(downInfo);
				} else {
					AppHelper.openApk(activity, downInfo.getPackageName());
				}
			} else {
				// Reached when the app is not installed or there is no download info; download()
				// ignores null info and an empty URL.
				download(downInfo);
			}
		} else {
			// Type 3 opens the recharge centre flagged as pre-pay, with the logged-in account's
			// name if there is one. Every type other than 1, 2 and 4 then closes the ad.
			if (type == 3) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("prepay", true);
				if (HUCNSdk.getInstance().getLoginUserInfo() != null) {
					bundle.putString("username", HUCNSdk.getInstance().getLoginUserInfo().getAccount());
				}
				PageManager.recharge(activity, bundle);
			}
			dismiss();
		}
	}

	/**
	 * 论坛话题页
	 */
	private void go2BBS() {
		Intent intent = new Intent(activity, HucnActivity.class);
		intent.putExtra("module", WebsiteFragment.TAG);
		// The URL is the config's BBS host followed by "topic/" and the id, so topic 42 gives host
		// + "topic/42".
		intent.putExtra("url", HUCNDataCenter.getInstance().getConfig().getBbsHost() + "topic/"
				+ popAdv.getTopicId());
		activity.startActivity(intent);
	}

	/**
	 * 交给下载服务下载，并打开下载管理页查看进度
	 */
	private void download(SDK_DownInfo downInfo) {
		// Without a URL, no service is started and no download page opens.
		if (downInfo == null || TextUtils.isEmpty(downInfo.getUrl())) {
			return;
		}
		Intent intent = new Intent(activity, DownloadService.class);
		// The op extra tells the service to start a download; the name and icon are passed to it
		// along with the URL.
		intent.putExtra("op", DownloadService.DOWNLOAD_START);
		intent.putExtra("name", downInfo.getName());
		intent.putExtra("icon", downInfo.getIconUrl());
		intent.putExtra("url", downInfo.getUrl());
		activity.startService(intent);
		// The download centre opens right after the service starts, so the player sees progress.
		PageManager.go2DownloadCenter(activity, null);
	}
}
