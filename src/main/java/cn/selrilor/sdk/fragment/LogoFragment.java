/*
 * Splash page showing a start logo: a previously saved image file is decoded if present, otherwise
 * a bundled drawable is used. It also holds a configuration request to the SDKService "init" task.
 * A Timer posts a message after four seconds that the main-thread Handler turns into a loading
 * dialog, and a result that is not an AppConfig brings up a retry/cancel dialog. Back presses are
 * always consumed, and onDestroy cancels the timer and frees the decoded bitmap.
 */
package cn.selrilor.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.AppConfig;
import cn.selrilor.applib.model.MobileInfo;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.DialogUtils;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.FileNameGenerator;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.MobileInfoHelper;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.sdk.SDKService;
import cn.selrilor.sdk.view.HucnDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LogoFragment extends HucnFragment {
	public static final String TAG = LogoFragment.class.getName();
	private RelativeLayout layout;
	private ImageView logoView;
    private Bitmap logoBitmap;

	private Dialog loadDialog;
	/**
	 * The Timer thread cannot touch views, so its task only posts to handler, which builds the
	 * dialog on the thread that created the fragment.
	 */
	private Timer timer = new Timer();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 1 shows the loading dialog; what 0, sent when the init task finishes, falls to
			// default and does nothing.
			switch (msg.what) {
			case 1:
				loadDialog = DialogUtils.showLoadingDialog(getMainActivity());
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected View initView() {
		// Built once; later calls return the cached layout.
		if (layout == null) {
			layout = (RelativeLayout) LayoutInflater
					.from(getMainActivity())
					.inflate(RP.layout(getMainActivity(), "hucn_logo_layout"), null);
			logoView = (ImageView) layout.findViewById(
					RP.id(getMainActivity(), "hucn_logo_iv"));
            FileHelper fileHelper = FileHelper.getInstance(getMainActivity());
            // The file name is generated from the key "startlogo" and resolved in FileHelper's
            // image directory.
            String fileName = new FileNameGenerator().generate("startlogo");
            String absolutePath = fileHelper.getImagePath(fileName);
            File file = new File(absolutePath);
            // The image is decoded only if FileHelper reports the file exists; if decoding yields
            // null, the bundled drawable is used instead.
            if(FileHelper.isExists(file, 0L)){
                try {
                    logoBitmap = BitmapFactory.decodeFile(absolutePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (logoBitmap != null) {
				logoView.setImageBitmap(logoBitmap);
			} else {
				logoView.setBackgroundResource(RP.drawable(getMainActivity(), "hucn_startlogo"));
			}
		}
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.i(">>> logo destroy");
		// Cancelling the timer drops any pending loading-dialog task; the bitmap is recycled only
		// if it was decoded and is not already recycled.
		timer.cancel();
        if(logoBitmap != null && !logoBitmap.isRecycled()){
            logoBitmap.recycle();
        }
	}

	private void getAppConfigFromWeb() {
		MobileInfo info = MobileInfoHelper.getMobileInfo(getMainActivity(),
				(byte) 0);
		HUCNDataCenter.getInstance().startTask(getMainActivity(),
				new SDKService(), "init", new AjaxCallBack<Object>() {
					@Override
					public void onFinish(Object result) {
						// Any result other than an AppConfig, including null, counts as a failed
						// initialisation.
						super.onFinish(result);
						handler.sendEmptyMessage(0);
						if (!(result instanceof AppConfig)) {
							showInitFailDialog();// 初始化失败时弹出提示框
						}
					}

				}, new Object[] { info }, false, false);
		showInitLoadingDialog();

	}

	/**
	 * 加载进度
	 */
	private void showInitLoadingDialog() {
		// The loading dialog appears only if 4000 ms pass before the timer is cancelled.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 4000L);
	};

	/**
	 * 初始化失败提示框
	 */
	private void showInitFailDialog() {

		HucnDialog.Builder builder = new HucnDialog.Builder(getMainActivity());
		HucnDialog dialog = builder
				.setTitle("提示")
				.setMessage("初始化失败")
				.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry reassigns the shared URLs.SERVER base address used for
								// later requests.
								URLs.SERVER = "http://backup.example/";// 切换服务器地址
								
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Cancel dismisses the dialog and ends the process with status 0.
								System.exit(0);// 关闭程序
								System.gc();

							}
						}).create();
		dialog.show();
	}

	@Override
	public boolean onKeyBack() {
		// Back is always consumed, so the back key cannot leave the splash page.
		return true;
	}

	@Override
	protected String setTag() {
		return TAG;
	}
}
