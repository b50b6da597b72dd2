/*
 * Shows a splash image in a non-cancelable dialog. The constructor inflates the layout and decodes
 * a cached image file, and show() displays the dialog only if that image loaded. dismiss(), called
 * directly or by any message reaching the handler, recycles the bitmap and closes the dialog.
 */
package cn.selrilor.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.FileNameGenerator;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.RP;

import java.io.File;

/**
 * LOGO(开屏界面)布局
 */
public class LogoLayout {

	private Activity activity;
	private ImageView logoView;//开屏界面图片
	private Bitmap logoBitmap;//开屏界面图片源数据
	private  RelativeLayout layout;
	private  CustomDialog dialog;//显示开屏界面的对话框
	/**
	 * Set true just before showing, and false when show() throws or skips the dialog; dismiss()
	 * does not reset it.
	 */
	private  boolean hasLogo;//开屏界面是否已显示

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismiss();
		};
	};

	public LogoLayout(Context context) {
		init(context);
	}

	private void init(Context context) {
		activity = (Activity)context;
		layout = (RelativeLayout)activity.getLayoutInflater().inflate(RP.layout(context, "hucn_logo_layout"), null);
		logoView = (ImageView)layout.findViewById(RP.id(context, "hucn_logo_iv"));
		//获取显示开屏界面的图片的源数据
		FileHelper fileHelper = FileHelper.getInstance(context);
		String fileName = new FileNameGenerator().generate("startlogo");
		String imagePath = fileHelper.getImagePath(fileName);
		// The cached file name is derived from the fixed key "startlogo". When the file is missing
		// or fails to decode, logoBitmap stays null and show() later skips the dialog.
		if(FileHelper.isExists(new File(imagePath), 0L)) {
			try{
				logoBitmap = BitmapFactory.decodeFile(imagePath);}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if(logoBitmap != null)
			logoView.setImageBitmap(logoBitmap);
	}

	public void dismiss() {
		// The bitmap is recycled before the dialog closes, and the isRecycled check keeps a second
		// call from recycling it again.
		if(logoBitmap != null && !logoBitmap.isRecycled()){
			logoBitmap.recycle();
		}
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		} else {
			L.i("logo dialog is null");
		}
	}

	//显示界面
	public void show(DialogInterface.OnDismissListener listener) {
		// A new dialog is created on every call; the dismiss listener is attached only on the path
		// that shows it.
		dialog = new CustomDialog(activity, RP.style(activity, "HUCNLogoDialog"), layout);
		dialog.setCancelable(false);	// 默认不可取消
		if (!dialog.isShowing() && logoBitmap != null) {
			try {
				hasLogo = true;
				dialog.show();
			}catch(Exception e){
				hasLogo = false;
				e.printStackTrace();
			}
			if(listener !=null){
				dialog.setOnDismissListener(listener);
			}
		}else{
			hasLogo = false;
			L.i("logo dialog no show");
		}
	}

	public boolean isShow() {
		return hasLogo;
	}
}
