/*
 * Turns message codes sent by the native bridge into actions on the game activity: restart, SDK
 * init, login, home, pay, exit and APK install, each run on this handler's thread. The activity is
 * held through a weak reference, so queued messages do not keep it alive. Codes with no case,
 * including the finish-init value, fall to default and are ignored.
 */
package uc.db.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;

import uc.db.AppManager;
import uc.db.pojo.PayInfo;
import uc.db.sdk.ui.GameAcitivity;

public class DBHandler extends Handler {
	/**
	 * 重启
	 */
	public final static int HANDLER_GOTO_REBOOT = 0;
	/**
	 * 跳转登陆
	 */
	public final static int HANDLER_GOTO_LOGIN = 1;
	/**
	 * 显示子系统
	 */
	public final static int HANDLER_GOTO_HOME = 2;
	/**
	 * 跳转平台支付
	 */
	public final static int HANDLER_GOTO_PAY = 3;
	/**
	 * 安装APK
	 */
	public final static int HANDLER_GOTO_INSTALL = 4;
	/**
	 * 请求初始化SDK
	 */
	public final static int HANDLER_GOTO_INIT_SDK = 5;
	/**
	 * 完成SDK初始化
	 */
	public final static int HANDLER_FINISGED_INIT_SDK = 6;
	/**
	 * 退出SDK
	 */
	public final static int HANDLER_EXIT_SDK = 7;
	
	private WeakReference<GameAcitivity> mActivity = null;
	
	public DBHandler(GameAcitivity activity) {
		mActivity = new WeakReference<GameAcitivity>(activity);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_GOTO_REBOOT:{
			 // Restart fetches the app's own launch intent, adds FLAG_ACTIVITY_CLEAR_TOP, starts
			 // it, and then asks the engine helper to terminate the current process.
			 Intent i = mActivity.get().getBaseContext().getPackageManager()
                     .getLaunchIntentForPackage(mActivity.get().getBaseContext().getPackageName());
			 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 mActivity.get().startActivity(i);
			 Cocos2dxHelper.terminateProcess();
		 }
		 break;
		case HANDLER_GOTO_INIT_SDK:
			mActivity.get().initSDK();
			break;
		case HANDLER_GOTO_LOGIN:
			mActivity.get().gotoLogin();
			break;
		case HANDLER_GOTO_HOME:
			mActivity.get().gotoHome();
			break;
		case HANDLER_GOTO_PAY: {
			// A null payload is ignored, so a pay message without a PayInfo does nothing.
			PayInfo payInfo = (PayInfo) msg.obj;
			if(payInfo != null){
				mActivity.get().gotoPay(payInfo);
			}
		}
		 break;
		case HANDLER_EXIT_SDK:
			mActivity.get().exitSDK();
			break;
		case HANDLER_GOTO_INSTALL:{
			String apkPath = (String) msg.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.setDataAndType(Uri.fromFile(new File(apkPath)),   
		        	"application/vnd.android.package-archive");  
			mActivity.get().startActivity( intent);
			// After the installer is launched, the native library file is queued for deletion in
			// whichever of two places exists: the app's libs directory, reached by going one level
			// up from the files directory, and the configured game lib directory.
			String soFileName = AppManager.getAppManager().getSettingInfo().getSoFileName();
			String soFilePathInSDCard = AppManager.getAppManager().getSettingInfo().getGameLibDir() + soFileName;
			String soFilePathInApk = mActivity.get().getFilesDir().getAbsolutePath() + File.separatorChar + ".." + File.separatorChar + "libs" + File.separatorChar + soFileName;
			if ((new File(soFilePathInApk)).exists()) {
				AppManager.getAppManager().addDelFile2List(soFilePathInApk);
			}
			if ((new File(soFilePathInSDCard)).exists()) {
				AppManager.getAppManager().addDelFile2List(soFilePathInSDCard);
			}
			// Deletes every queued path, including entries added before this message; the result
			// of delete() is not checked, so a path that cannot be removed is passed over
			// silently.
			ArrayList<String> list = AppManager.getAppManager().getDelFileList();
			for(int i = 0; i < list.size(); i++){
				File file = new File(list.get(i));
				file.delete();
			}
		}
			break;
		default:
			break;
		}
	}
}
