/*
 * Zips the game's log directory, uploads it with device and version details, then clears the logs
 * and closes. onCreate copies the optional intent extras (document name, upload URL, log directory
 * and zip names) into the shared AppManager settings. It does this before super.onCreate and
 * getZip, so getZip reads the new values. getZip shows a spinner, zips the logs, builds form
 * parameters from the device model, the network type and the Cocos2dx preferences, and posts them
 * asynchronously. Both callbacks hop to the UI thread to empty the log directory, hide the spinner
 * and finish; if zipping fails or leaves no file, it hides the spinner and finishes at once.
 */
package uc.db.sdk.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uc.db.AppManager;
import uc.db.api.NetCallbackListener;
import uc.db.pojo.FormFile;
import uc.db.tools.FileTools;
import uc.db.tools.NetTools;
import uc.db.tools.SocketHttpRequester;
import uc.db.tools.ZipUtils;

public class ErrorActivity extends BaseActivity {

	StringBuilder reportContent;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("ErrorActivity", "ErrorActivity::onCreate...");
		// Missing or empty extras leave the stored setting unchanged; for this one only the last
		// path segment is kept, so "/sdcard/game/save.dat" stores "save.dat".
		String dirFile = getIntent().getStringExtra("GAME_DOC_NAME");
		if (dirFile != null && !dirFile.equals("")) {
			File tempFile = new File(dirFile);
			Log.e("ErrorActivity", "" + dirFile);
			Log.e("ErrorActivity", "" + tempFile.getName());
			AppManager.getAppManager().getSettingInfo()
					.setGameDocName(tempFile.getName());
		}

		String uploadUrl = getIntent().getStringExtra("UPLOAD_LOG_FILE_URL");
		if (uploadUrl != null && !uploadUrl.equals("")) {
			AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl(
					uploadUrl);
		}

		String logDirName = getIntent().getStringExtra("LOG_DIR_NAME");
		if (logDirName != null && !logDirName.equals("")) {
			AppManager.getAppManager().getSettingInfo().setLogDirName(
					logDirName);
		}
		String logZipName = getIntent().getStringExtra("LOG_ZIP_NAME");
		if (logZipName != null && !logZipName.equals("")) {
			AppManager.getAppManager().getSettingInfo().setLogZipName(
					logZipName);
		}
		// BaseActivity.onCreate calls initGame, which does nothing in this class.
		super.onCreate(savedInstanceState);
		try {
			// An IOException from getZip closes the activity through errorAlert.
			getZip();
		} catch (IOException e) {
			errorAlert();
			e.printStackTrace();
		}

	}

	@Override
	public void initGame() {

	}

	/**
	 * Deletes the log directory if present and recreates it empty at the same path, then hides the
	 * spinner and finishes; the upload callbacks run it on the UI thread.
	 */
	private void delLogDir(String fileName) {
		File logDir = new File(fileName);
		if (logDir.exists()) {
			FileTools.delete(logDir);
		}
		logDir.mkdirs();
		hideLoading();

		errorAlert();
	}

	private void getZip() throws IOException {
		Log.e("ErrorActivity", "getZip");
		showLoading("正在收集错误日志.....");
		String logDirName = AppManager.getAppManager().getSettingInfo()
				.getLogDirName();

		// Built by plain string concatenation, so the game directory setting must end with a
		// separator; "/sdcard/game/" + "log" gives "/sdcard/game/log".
		final String fileName = AppManager.getAppManager().getSettingInfo()
				.getGameDir()
				+ logDirName;

		Log.e("ErrorActivity", "ziping");
		boolean isOk = true;
		String zipPath;
		ArrayList<File> list = FileTools.refreshFileList(fileName);
		String logZipName = AppManager.getAppManager().getSettingInfo()
				.getLogZipName();
		zipPath = AppManager.getAppManager().getSettingInfo().getGameDir()
				+ logZipName;
		final File logZip = new File(zipPath);
		try {
			Log.e("ErrorActivity", "zipFile" + fileName + ".zip");
			ZipUtils.zipFiles(list, logZip);
		} catch (Exception e) {
			e.printStackTrace();
			isOk = false;
		}
		Log.e("ErrorActivity", "isOk=" + isOk);
		Log.e("ErrorActivity", "fileName=" + fileName);

		final String requestUrl = AppManager.getAppManager().getSettingInfo()
				.getUpLoadFileUrl();
		Map<String, String> params = new HashMap<String, String>();
		// The pattern removes all whitespace, so "Nexus 5" is sent as "Nexus5".
		params.put("mobile", android.os.Build.MODEL.replaceAll("\\s*", ""));
		int net = 0;
		try {
			// If reading the connection type throws, "net" is sent as 0.
			net = NetTools.getNetConnectionType(this);
		} catch (Exception e) {

		}
		params.put("net", "" + net);
		// All of these come from the Cocos2dxPrefsFile preferences, and a missing key is sent as
		// an empty string.
		params.put("app_v", "" + getValueFromUserDefine("app_v"));
		params.put("res1_v", "" + getValueFromUserDefine("res1_v"));
		params.put("res2_v", "" + getValueFromUserDefine("res2_v"));
		params.put("lib_v", "" + getValueFromUserDefine("lib_v"));
		params.put("os", "" + getValueFromUserDefine("os"));
		params.put("os_v", "" + getValueFromUserDefine("os_v"));
		params.put("cpu_api", "" + getValueFromUserDefine("cpu_api"));

		String pp = getPassPort();
		// getPassPort defaults to an empty string, so a missing "pp" key sends an empty passport;
		// "-1" is sent only for null.
		if (pp == null) {
			params.put("passport", "-1");
		} else {
			params.put("passport", pp);
		}
		FormFile formfile = new FormFile(logZip.getName(), logZip, "file",
				"application/octet-stream");
		// The upload is skipped when zipping threw or left no file, and the screen just closes.
		if (isOk) {
			if (logZip.exists()) {
				Log.e("ErrorActivity", "ziping");
				// postAsy returns at once, and the spinner stays up until one of the callbacks
				// fires.
				SocketHttpRequester.postAsy(requestUrl, params, formfile,
						new NetCallbackListener<String>() {
							@Override
							public void onFinish(String response) {

								Log.e("ErrorActivity", "onFinish=" + response);
								// The zip is deleted only after a successful upload.
								logZip.delete();
								// delLogDir touches dialogs and finishes the activity, so it is
								// posted to the UI thread.
								ErrorActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ErrorActivity.this.delLogDir(fileName);
									}
								});

							}

							@Override
							public void onError(String error) {
								Log.e("ErrorActivity", "onError=" + error);
								ErrorActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// An upload error also clears the log directory and closes
										// the screen, the same as success.
										ErrorActivity.this.delLogDir(fileName);
									}
								});

							}

							@Override
							public void onCreate(String url) {
								Log.e("ErrorActivity", "upLoading.....onCreate="
										+ url);

							}
						});

			} else {
				// A zip file that is missing after a zip call that did not throw is treated like a
				// zip failure.
				isOk = false;
			}
		}
		if (!isOk) {
			hideLoading();
			errorAlert();
		}

	}

	/**
	 * Shows nothing; it only finishes the activity.
	 */
	private void errorAlert() {

		finish();

	}

	private String getPassPort() {
		SharedPreferences userDefine = this.getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		// Both preference readers open the same private file and return "" for a missing key.
		return userDefine.getString("pp", "");
	}

	private String getValueFromUserDefine(String name) {
		SharedPreferences userDefine = this.getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return userDefine.getString(name, "");
	}

}
