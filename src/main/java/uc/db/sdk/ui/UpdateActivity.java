/*
 * Decides which native library the game loads before it starts. initGame runs initPlatform and
 * then soVersionCheck. That check compares the library version saved in the Cocos2dxPrefsFile
 * preferences with the DB_SO_VERSION meta-data of this activity. If the saved version is not
 * newer, the library bundled with the APK is loaded by name. Otherwise a copy under the game lib
 * directory is checked by MD5 against the file in the app's libs path, and a mismatch copies it
 * there on a worker thread; when the copy finishes the check runs again, so loading and enterGame
 * happen only once the digests agree.
 */
package uc.db.sdk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import uc.db.AppManager;
import uc.db.api.CopyFileListener;
import uc.db.api.UpdateImpl;
import uc.db.pojo.UpdateResult;
import uc.db.tools.DBLog;
import uc.db.tools.FileTools;

/**
 * <b>功能描述：</b><br/>
 * 游戏第一个activity到游戏实际run起来的Activity<br/>
 * 如果要使用ui.UpdateActivity必须重写initPlatform方法<br/>
 */

public abstract class UpdateActivity extends BaseActivity implements UpdateImpl{
	/**
	 * 下载进度条
	 */
	public ProgressDialog downloadBar;
	
	/**
	 * 存储最后一次检查新版本的结果
	 */
	public UpdateResult updateResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The wake lock is taken here and in onResume and given back in onPause and onDestroy, so
		// it follows the foreground state of the activity.
		AppManager.getAppManager().acquireDBWakeLock();

	}

	/**
	 * 初始化
	 */
	@Override
	public void initGame() {
		// Platform setup must come first because soVersionCheck can load the library and call
		// enterGame at once.
		initPlatform();
		soVersionCheck(); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getAppManager().releaseDBWakeLock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getAppManager().acquireDBWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().releaseDBWakeLock();
	}

	
	
	/**
	 * 获取程序版本名
	 * @return 版本名
	 */
	public String getVersionName() {
		// Falls back to "0" when the package lookup throws.
		String verName = "0";
		try {
			verName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
	
	/**
	 * 比较版本大小
	 * @param gameVersion 本地版本号
	 * @param apkVersion  apk包版本
	 * @return 本地so版本是否比apk中的新
	 */
	private boolean compareVersionString(String gameVersion, String apkVersion){
		
		DBLog.e("gameVersion"+gameVersion+"apkVersion"+apkVersion);
		
		boolean isGameSONew = false;
		
		// Both versions need at least three dot-separated integer parts, and the parts compare as
		// numbers, so 1.10.0 counts as newer than 1.9.0.
		String[] gameVersions = gameVersion.split("\\.");
		String[] apkVersions = apkVersion.split("\\."); 
		
		// Major, then minor, then patch decide the result. For example, game 1.2.10 against apk
		// 1.2.9 ties on 1 and 2, then 10 > 9 gives true. A smaller part at any level, or fully
		// equal versions, gives false.
		if(Integer.parseInt(gameVersions[0]) > Integer.parseInt(apkVersions[0])){
			isGameSONew = true;
		}else if(Integer.parseInt(gameVersions[0]) == Integer.parseInt(apkVersions[0])){
			if(Integer.parseInt(gameVersions[1]) > Integer.parseInt(apkVersions[1])){
				isGameSONew = true;
			}else if(Integer.parseInt(gameVersions[1]) == Integer.parseInt(apkVersions[1])){
				if(Integer.parseInt(gameVersions[2]) > Integer.parseInt(apkVersions[2])){
					isGameSONew = true;
				}else{
					isGameSONew = false;
				}
			}
		}
		
		return isGameSONew;

	}

	/**
	 * 
	 * so版本检查
	 */
	protected void soVersionCheck() {

		
		String DB_SO_KEY = "DB_SO_VERSION";
		// A missing preference reads as 0.0.0, which is never newer than a non-negative apk
		// version, so a first run loads the bundled library.
		String versionInGame = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString(DB_SO_KEY,"0.0.0");
		
		ActivityInfo info = null;
		
		try {
			// The version built into the package is read from this activity's meta-data under the
			// same key.
			info = this.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String soVersionInApk = "0.0.0";
		if(info !=null && info.metaData !=null){
			soVersionInApk = info.metaData.getString(DB_SO_KEY);
		}
		boolean isGameSONew = compareVersionString(versionInGame,soVersionInApk);
		
		// An equal or older saved version loads the bundled library by name.
		if (!isGameSONew) {

			String soLibName = AppManager.getAppManager().getSettingInfo().getSoLibName();
			
			systemLoadLibrary(soLibName);
			
		} else {
	
			String soFileName = AppManager.getAppManager().getSettingInfo().getSoFileName();

			// The target path climbs from the files directory up to the app data directory and
			// then into libs.
			String pathInApk = getFilesDir().getAbsolutePath() + File.separatorChar + ".." + File.separatorChar + "libs" + File.separatorChar + soFileName;
			DBLog.e("so pathInApk : " + pathInApk);

			String MD5InApk = FileTools.getFileMD5(pathInApk);
			
			System.out.println("MD5InApk:" + MD5InApk);

			String pathInSDCard = AppManager.getAppManager().getSettingInfo().getGameLibDir() + soFileName;
			DBLog.e("so pathInSDCard : " + pathInSDCard);
			String MD5InSDCard = FileTools.getFileMD5(pathInSDCard);
			System.out.println("MD5InSDCard:" + MD5InSDCard);
			// An empty digest for the external copy counts as no downloaded library, so the
			// bundled one is used.
			if (MD5InSDCard.equals("")) {
				// 本地不存在，加载系统中的so

				String soLibName = AppManager.getAppManager().getSettingInfo().getSoLibName(); 
				systemLoadLibrary(soLibName);

			} else {
				// Matching digests load the copy at pathInApk by absolute path. A mismatch copies
				// the external file over it, and the check runs again when the copy ends.
				if (MD5InSDCard.equals(MD5InApk)) {
					// 本地存在，并且md5一致，加载so
					DBLoadLibrary(pathInApk);

				} else {
					// 本地存在，但md5不一致，拷贝MD5不一致的so
					copySO2AbsolutePath(pathInSDCard, pathInApk);

				}
			}

		}
		
	}
	/**
	 * 
	 * 将SO拷贝至内部存储
	 */
	private void copySO2AbsolutePath(final String from, final String to) {
		// Copying runs off the UI thread, and every listener callback below switches back with
		// runOnUiThread before touching dialogs.
		new Thread() {
			public void run() {

				InputStream io = null;
				try {
					io = new FileInputStream(from);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				// The progress dialog first gets the total size through onCreate, then the running
				// byte counts through update.
				FileTools.copyFile(io, to, new CopyFileListener<String>() {

					@Override
					public void update(final long copiedBytes, String paremt) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateCopyProgress(copiedBytes);

							}
						});

					}

					@Override
					public void onFinish(String paremt) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Rerunning the check now finds matching digests and loads the
								// copied library. This happens only when the progress dialog
								// exists.
								if (copyProgress != null) {
									copyProgress.dismiss();
									soVersionCheck();
								}

							}
						});

					}

					@Override
					public void onError(String paremt) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String msg = "真不好意思，不小心安装失败了。（请点击重试完成再次安装，如果您有任何疑问请联系我们）";
								confirm(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Retry restarts the whole check rather than just the
										// copy, so both digests are recomputed first.
										soVersionCheck();

									}
								}, new endGameOnClickListener(), "错误提示", msg, "重试", "退出");
							}
						});

					}

					@Override
					public void onCreate(final int all, String paremt) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showCopyProgress(all);

							}
						});

					}
				});

			}
		}.start();

	}

	/**
	 * 
	 * @param so
	 *            加载内部存储的so
	 */
	private void DBLoadLibrary(String so) {

		// System.load takes an absolute file path, unlike systemLoadLibrary, which passes a bare
		// library name to loadLibrary.
		System.load(so);
		enterGame();
	}

	/**
	 * 
	 * @param libName
	 *            若系统内部没有so文件，就调用老方法
	 */
	private void systemLoadLibrary(String libName) {

		System.loadLibrary(libName);
		enterGame();

	}

	/**
	 * 安装功能
	 * 
	 * @param path
	 */
	protected void installUpdate(String path) {

		// Hands the APK at path, as a file URI, to whatever activity handles package archives.
		Intent intent = new Intent(Intent.ACTION_VIEW);

		File file = new File(path);

		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		this.startActivity(intent);
	}

	/**
	 * Both load paths end here, and here it only takes AppManager's wake lock. A subclass that
	 * overrides it replaces that call unless it calls super.
	 */
	public void enterGame() {
		AppManager.getAppManager().acquireWakeLock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back and Menu return true, so they have no default effect on this activity; all other
		// keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

}
