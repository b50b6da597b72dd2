/*
 * Abstract base activity that gives its subclasses shared dialog helpers and a startup check
 * chain. The helpers are an indeterminate loading spinner, alert and confirm dialogs, and a
 * horizontal copy-progress bar. onCreate registers the activity as current with AppManager and
 * then calls the subclass's initGame. dbInit runs the network, external-storage and game-directory
 * checks in that order and calls initGame only when all three pass. The two inner listeners let a
 * dialog button either rerun that chain or kill the process.
 */
package uc.db.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.PowerManager;

import java.io.File;

import uc.db.AppManager;
import uc.db.tools.FileTools;
import uc.db.tools.NetTools;

/**
 * 游戏Activity基类。
 * 主要加入了启动检测，确保游戏启动时网络、SDCARD：均可用
 * 并且加载了游戏目录、游戏资源目录。
 */
public abstract class BaseActivity extends Activity {

	public ProgressDialog copyProgress;
	/**
	 * Holds the dialog from showLoading so hideLoading can dismiss it; calling showLoading twice
	 * without hideLoading overwrites the reference, so only the newest dialog can be dismissed
	 * through it.
	 */
	private ProgressDialog progressDialog;
	private PowerManager.WakeLock mWakeLock;
	private final String LOCK_TAG = "DBLOCKED";

	/**
	 * 显示文字加载的动画。
	 */
	public void showLoading(String data) {
		progressDialog = new ProgressDialog(BaseActivity.this);
		progressDialog.setMessage(data);
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the back key cannot close the spinner; it stays until hideLoading is
		// called.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void hideLoading() {
		// The null check lets hideLoading be called when nothing is showing, and nulling the field
		// turns a repeated call into a no-op.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void alert(OnClickListener action, String title, String content,
			String buttonStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key does nothing and the dialog closes only through its
		// button.
		builder.setTitle(title).setMessage(content).setCancelable(false)
				.setPositiveButton(buttonStr, action).show();
	}

	public void confirm(OnClickListener actionPositiveButton,
			OnClickListener actionNegativeButton, String title, String content,
			String positiveBtnStr, String negativeBtnStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(content).setCancelable(false)
				.setPositiveButton(positiveBtnStr, actionPositiveButton)
				.setNegativeButton(negativeBtnStr, actionNegativeButton).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置Manager信息
		AppManager.getAppManager().setCurActivity(BaseActivity.this);
		// 初始化游戏
		initGame();

	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The first check that returns false ends the call with no message to the user;
	 * reTryDBInitOnClickListener runs this chain again from a dialog button.
	 */
	protected void dbInit() {
		if (!checkIsNetWorking()) {
			return;
		}
		if (!checkExternalStorageState()) {
			return;
		}
		if (!checkGameResDir()) {
			return;
		}
		initGame();

	}

	/**
	 * 做网络监测确实网络可用。
	 */
	protected boolean checkIsNetWorking() {
		return NetTools.isNetAvailable(this);
	}

	/**
	 * 检测游戏目录是否存在，不存在则创建。
	 */
	protected boolean checkGameResDir() {
		// Starts true so an already existing directory counts as success; mkdir creates only the
		// last path segment, so a missing parent directory makes the result false.
		boolean result = true;
		// 检测项目目录
		File gameDir = new File(AppManager.getAppManager().getSettingInfo()
				.getGameDir());
		if (!gameDir.exists()) {
			result = gameDir.mkdir();
		}

		// 检测资源目录（与游戏目录取自同一设置）
		File resDir = new File(AppManager.getAppManager().getSettingInfo()
				.getGameDir());
		// The second directory is only checked once the first one exists or was created.
		if (result) {
			if (!resDir.exists()) {
				result = resDir.mkdir();
			}
		}

		return result;
	}

	/**
	 * 检测外存可用。
	 */
	protected boolean checkExternalStorageState() {
		boolean result = false;
		// Status codes 0 and 2 count as unavailable, and every other value counts as usable.
		switch (FileTools.getExternalStorageState()) {
		case 0:
		case 2:
			break;
		default:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Subclasses put their startup work here; it runs from onCreate and again from dbInit when
	 * every check passes.
	 */
	public abstract void initGame();

	class reTryDBInitOnClickListener implements OnClickListener {
		// 重新运行初始化
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dbInit();
		}

	}

	class endGameOnClickListener implements OnClickListener {
		// 结束游戏
		@Override
		public void onClick(DialogInterface dialog, int which) {
			endGame();
		}

	}

	/**
	 * 关闭游戏
	 */
	public void endGame() {
		// Ends the whole process at once, so the normal finish and onDestroy path does not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 开启进度条
	 * 
	 * @param max
	 */
	public void showCopyProgress(int max) {

		copyProgress = new ProgressDialog(BaseActivity.this);
		copyProgress.setTitle("正在准备数据");
		copyProgress.setMessage("请稍候...");
		copyProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		copyProgress.setCancelable(false);
		copyProgress.show();
		// The max set here is the scale for the values later passed to updateCopyProgress.
		copyProgress.setMax(max);

	}

	/**
	 * 更新进度条
	 * 
	 * @param value
	 */
	public void updateCopyProgress(long value) {
		if (copyProgress != null) {
			// The cast keeps only the low 32 bits, so a value above 2147483647, such as
			// 3000000000, arrives as -1294967296.
			copyProgress.setProgress((int) value);
		}
	}

	public void finishCopyProgress() {
		if (copyProgress != null) {
			// The field stays set after dismiss, so updateCopyProgress still passes its null check
			// afterwards.
			copyProgress.dismiss();
		}
	}
}
