/*
 * Shows a spinning loading screen that decides whether packaged game resources must be unpacked
 * from the APK assets into the game resource directory, and if so copies them one entry at a time
 * while showing a percentage. initGame runs the subclass's initSetting, then initRes compares the
 * version numbers in version.json and version2.json inside the assets with the copies in the
 * resource directory and starts a copy only when an asset version is newer. A copy checks free
 * space, prepares the directory, sends a begin notification, loads the file list on a worker
 * thread and hands off to copyRes2SD. copyRes2SD walks the list through the shared fileIndex,
 * starting a new thread per entry, while copySize and resSizeInAssets drive the percentage. After
 * the last entry, finishCopyCallBack sends a finish notification and enterUpdateActivity packs
 * crash logs and takes a wake lock.
 */
package uc.db.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uc.db.AppManager;
import db.x1.lefeifan.R;
import uc.db.api.CopyFileListener;
import uc.db.api.NetCallbackListener;
import uc.db.ndk.api.DBJNIInterface;
import uc.db.tools.DBLog;
import uc.db.tools.FileTools;
import uc.db.tools.JsonTools;
import uc.db.tools.NetTools;
import uc.db.tools.ZipUtils;

public abstract class InitActivity extends BaseActivity {
    /**
     * Ordered asset paths from the file-list JSON; a directory entry is recognised only by the
     * entry after it starting with its path.
     */
    private ArrayList<String> assetsFilesList = new ArrayList<String>();
    /**
     * Index into assetsFilesList of the entry being handled; each step advances it before starting
     * the next entry.
     */
    private int fileIndex = 0;
    /**
     * Total byte count from the "size" field of the version file, the denominator of the progress
     * percentage.
     */
    long resSizeInAssets = 0;
    /**
     * Bytes of fully copied files, added in onFinish so the next file's progress starts from this
     * base.
     */
    long copySize = 0;
    /**
     * Failed copy attempts over the whole run, never reset per file, so the 16th failure in total
     * triggers the restart.
     */
    int errorCount = 0;

    /**
     * Subclass hook run by initGame with false before any resource check.
     */
    public abstract void initSetting(boolean restart);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        // The pivot is relative to the view itself, so the view spins about its centre. A repeat
        // count of 1 plays the turn twice (2 seconds). onAnimationEnd then restarts the same
        // animation, so the spinner never stops.
        Animation an = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        an.setInterpolator(new LinearInterpolator());
        an.setRepeatCount(1);
        an.setFillAfter(true);
        an.setDuration(1000);
        an.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.loading).startAnimation(animation);
            }
        });
        findViewById(R.id.loading).startAnimation(an);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The wake lock is held only while the activity is in the foreground: onResume takes it,
        // onPause and onDestroy give it back.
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

    @Override
    public void initGame() {
        // Settings must be initialised first, because every path, URL and file-list name used
        // below comes from AppManager's setting info.
        initSetting(false);
        initRes();
    }

    private void initRes() {
        // The true argument reads version.json and false reads version2.json; an absent file,
        // missing key or empty value counts as 0.
        int versionInAssests1 = getResVersionInAssets(true);
        int versionInAssests2 = getResVersionInAssets(false);
        int versionInSDCard1 = getResVersionInSDCard(false);
        int versionInSDCard2 = getResVersionInSDCard(true);
        DBLog.e("getResVersionInAssets" + versionInAssests1 + "+" + versionInAssests2 + "getResVersionInSDCard()" + versionInSDCard1 + "+" + versionInSDCard2);
        // The copy is skipped only when both resource-directory versions are at least the asset
        // versions. E.g. assets 5 and 0 against storage 5 and 0 skips, while assets 6 against
        // storage 5 copies.
        if (versionInAssests1 <= versionInSDCard1 && versionInAssests2 <= versionInSDCard2) {
            enterUpdateActivity();
        } else readyForCopy();
    }

    private Boolean isSmall() {
        // True when the assets hold no version2.json, which selects the "1001"/"1002" codes and a
        // ".0" version suffix in the notifications.
        return !(FileTools.existsFileInAssest(getAssets(), "version2.json"));
    }

    private int getResVersionInAssets(Boolean isSmall) {
        String fileName = isSmall ? "version.json" : "version2.json";
        int version = 0;
        final boolean exists = FileTools.existsFileInAssest(getAssets(), fileName);
        if (exists) {
            InputStream inputStream = null;
            try {
                inputStream = getAssets().open(fileName);
                final JSONObject json = JsonTools.inputStream2Json(inputStream);
                if (json != null) {
                    final String versionStr = json.getString("version");
                    if (versionStr != null && !"".equals(versionStr)) {
                        // A JSONException from getString on a missing "version" key is caught
                        // below, leaving the result at 0.
                        version = Integer.parseInt(versionStr);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return version;
    }

    @Deprecated
    private int getResVersionInAssets() {
        String fileName = "version.json";
        String fileName2 = "version2.json";
        String realFileName = null;
        int version = 0;
        // Prefers version2.json and falls back to version.json, returning 0 if neither exists.
        boolean exists = FileTools.existsFileInAssest(getAssets(), fileName2);
        if (exists) {
            realFileName = fileName2;
        } else {
            exists = FileTools.existsFileInAssest(getAssets(), fileName);
            if (exists) {
                realFileName = fileName;
            }
        }
        if (realFileName != null) {
            InputStream inputStream = null;
            try {
                inputStream = getAssets().open(realFileName);
                final JSONObject json = JsonTools.inputStream2Json(inputStream);
                if (json != null) {
                    final String versionStr = json.getString("version");
                    if (versionStr != null && !"".equals(versionStr)) {
                        version = Integer.parseInt(versionStr);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return version;
    }

    private long getResSizeInAssets() {
        String fileName = "version.json";
        // The size comes from version2.json when present, otherwise from version.json.
        if (FileTools.existsFileInAssest(getAssets(), "version2.json")) fileName = "version2.json";
        long size = 0;
        final boolean exists = FileTools.existsFileInAssest(getAssets(), fileName);
        if (exists) {
            InputStream inputStream = null;
            try {
                inputStream = getAssets().open(fileName);
                final JSONObject json = JsonTools.inputStream2Json(inputStream);
                if (json != null) {
                    final String versionStr = json.getString("size");
                    if (versionStr != null && !"".equals(versionStr)) {
                        size = Long.parseLong(versionStr);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Stored in the field so the progress callbacks in copyRes2SD can divide by it.
        resSizeInAssets = size;
        return size;
    }

    private void readyForCopy() {
        String fileName = "version.json";
        boolean exists = FileTools.existsFileInAssest(getAssets(), fileName);
        // Nothing is copied unless version.json exists in the assets, even if version2.json does.
        if (exists) {
            // Bytes are cut down to whole megabytes by integer division, e.g. 157286400 bytes
            // gives 150.
            int size = (int) (getResSizeInAssets() / 1024 / 1024);
            if (size > FileTools.getAvailaleSize()) {
                // The shortfall goes to a retry-or-quit dialog, whose message presents it as
                // megabytes.
                showDiskpaceNoEnough(size - FileTools.getAvailaleSize());
            } else {
                String path = AppManager.getAppManager().getSettingInfo().getGameResDir();
                // The resource directory is joined to the name by plain concatenation, so
                // getGameResDir is expected to end with a separator.
                String nomedia = AppManager.getAppManager().getSettingInfo().getGameResDir() + ".nomedia";
                File nomediaFile = new File(nomedia);
                final File resDir = new File(path);
                if (!resDir.exists()) {
                    resDir.mkdirs();
                }
                if (!nomediaFile.exists()) {
                    try {
                        // A .nomedia file tells Android's media scanner to skip the directory; a
                        // failure here is only logged and the copy still goes ahead.
                        nomediaFile.createNewFile();
                    } catch (IOException e) {
                        DBLog.e("创建nomediaFile失败");
                    }
                }
                try {
                    // The notification is sent asynchronously and any exception is swallowed, so
                    // it never blocks the copy.
                    sendBeginUnzipAction2Duan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getAssetsFilesListMain();
            }
        }
    }

    private void sendBeginUnzipAction2Duan() throws Exception {
        // The version string joins both asset versions, e.g. 12 and 3 give "12.3"; without
        // version2.json it becomes "12.0".
        String verStr = "" + getResVersionInAssets(true);
        if (isSmall()) verStr += ".0";
        else verStr += "." + getResVersionInAssets(false);
        String urlTemp = AppManager.getAppManager().getSettingInfo().getBeginUnzipCBUrl();
        // The template receives four values in order: an action code, the model, "android" and the
        // version string.
        String url = String.format(urlTemp, isSmall() ? "1001" : "1003", AppManager.getAppManager().getSettingInfo().getMODEL(), "android", verStr);
        NetTools.defaultHttpGetAsy(url, new NetCallbackListener<String>() {
            @Override
            public void onFinish(String paremt) {
                DBLog.e("sendBeginUnzipAction2Duan finish");
            }

            @Override
            public void onCreate(String paremt) {
            }

            @Override
            public void onError(String paremt) {
                DBLog.e("sendBeginUnzipAction2Duan onError");
            }
        });
    }

    private void sendFinishUnzipAction2Duan() throws Exception {
        String verStr = "" + getResVersionInAssets(true);
        if (isSmall()) verStr += ".0";
        else verStr += "." + getResVersionInAssets(false);
        String urlTemp = AppManager.getAppManager().getSettingInfo().getBeginUnzipCBUrl();
        // Built like the begin request, but with codes "1002" or "1004".
        String url = String.format(urlTemp, isSmall() ? "1002" : "1004", AppManager.getAppManager().getSettingInfo().getMODEL(), "android", verStr);
        // The value from DBJNIInterface.getTelephonyIMEI() is appended after formatting rather
        // than passed as a format argument.
        url += DBJNIInterface.getTelephonyIMEI();
        url = url.replaceAll("\\s*", ""); //去除空白字符
        NetTools.defaultHttpGetAsy(url, new NetCallbackListener<String>() {
            @Override
            public void onFinish(String paremt) {
                DBLog.e("sendFinishUnzipAction2Duan finish");
            }

            @Override
            public void onCreate(String paremt) {
            }

            @Override
            public void onError(String paremt) {
                DBLog.e("sendFinishUnzipAction2Duan onError");
            }
        });
    }

    private int getResVersionInSDCard(boolean isBig) {
        String fileName = isBig ? "version2.json" : "version.json";
        // The false argument reads version.json and true reads version2.json, the opposite mapping
        // to getResVersionInAssets.
        fileName = AppManager.getAppManager().getSettingInfo().getGameResDir() + fileName;
        final File file = new File(fileName);
        int version = 0;
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                final JSONObject json = JsonTools.inputStream2Json(inputStream);
                if (json != null) {
                    final String versionStr = json.getString("version");
                    if (versionStr != null && !"".equals(versionStr)) {
                        version = Integer.parseInt(versionStr);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return version;
    }


    private void finishCopyCallBack() {
        // Runs on the copy worker thread, so only the text update is posted to the UI thread.
        finishCopyProgress();
        runOnUiThread(new Runnable() {
            public void run() {
                TextView textView = (TextView) findViewById(R.id.percentage);
                if (textView != null) {
                    textView.setText("100%");
                }
            }
        });
        try {
            sendFinishUnzipAction2Duan();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after the last list entry, from either the directory branch or the copy finish
        // callback.
        enterUpdateActivity();
    }

    private void copyRes2SD(final String fileName) {
        new Thread() {
            public void run() {
                AssetManager asset = getAssets();
                String filePathInSD = AppManager.getAppManager().getSettingInfo().getGameResDir() + fileName;
                // An entry counts as a directory when the next entry begins with its path, e.g.
                // "res" followed by "res/a.png"; it is created with mkdir and skipped without
                // copying.
                if ((fileIndex + 1) < assetsFilesList.size() && assetsFilesList.get(fileIndex + 1).startsWith(assetsFilesList.get(fileIndex))) {
                    File file = new File(filePathInSD);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // Each step starts the next entry on a fresh thread, so entries are handled
                    // strictly one after another.
                    fileIndex++;
                    if (fileIndex < assetsFilesList.size()) {
                        DBLog.v("" + fileIndex);
                        copyRes2SD(assetsFilesList.get(fileIndex));
                    } else {
                        finishCopyCallBack();
                    }
                } else {
                    boolean exists = FileTools.existsFileInAssest(asset, fileName);
                    if (exists) {
                        try {
                            FileTools.copyFile(asset.open(fileName), filePathInSD, new CopyFileListener<String>() {
                                @Override
                                public void update(final long copyedSize, String paremt) {
                                    // Summed on the callback thread before posting, so the posted
                                    // Runnable uses this call's value.
                                    final long copied = copySize + copyedSize;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            TextView textView = (TextView) findViewById(R.id.percentage);
                                            if (textView != null) {
                                                DBLog.e("resSizeInAssets:" + resSizeInAssets);
                                                DBLog.e("copyedSize" + copyedSize);
                                                // The ratio uses the files copied before plus this
                                                // file's copyedSize so far against the total. E.g.
                                                // 52428800 of 104857600 shows 50%.
                                                // With a total of 0, the double division yields
                                                // Infinity, which is shown as 100%.
                                                double percent = copied * 100.0 / resSizeInAssets;
                                                DBLog.e("" + percent);
                                                // Values above 99 show as 100, e.g. 99.5 becomes
                                                // 100, while exactly 99.0 still shows 99.
                                                if (percent > 99) percent = 100;
                                                textView.setText((int) percent + "%");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFinish(String destPath) {
                                    DBLog.e("" + destPath);
                                    DBLog.e("" + fileIndex);
                                    // Adds the destination file's length on disk, not the byte
                                    // count reported during the copy.
                                    copySize += new File(destPath).length();
                                    fileIndex = fileIndex + 1;
                                    if (fileIndex < assetsFilesList.size()) {
                                        copyRes2SD(assetsFilesList.get(fileIndex));
                                    } else {
                                        finishCopyCallBack();
                                    }
                                }

                                @Override
                                public void onCreate(int all, String paremt) {
                                }

                                @Override
                                public void onError(String paremt) {
                                    errorCount++;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Up to 15 failures are each retried on the same
                                            // fileIndex; the 16th clears the task to the launch
                                            // activity and ends the process.
                                            if (errorCount > 15) {
                                                Toast.makeText(getApplicationContext(), "初始化失败请重启游戏！", Toast.LENGTH_SHORT).show();
                                                Intent reBootIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                                                reBootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(reBootIntent);
                                                Cocos2dxHelper.terminateProcess();
                                            } else {
                                                Toast.makeText(getApplicationContext(), "初始化失败（+" + errorCount + "次），正在重新尝试。请稍后...", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // The retry runs right away on a new thread, without waiting
                                    // for the toast.
                                    if (errorCount <= 15)
                                        copyRes2SD(assetsFilesList.get(fileIndex));
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A name that is not a file in the assets is created as an empty
                        // directory, and the walk moves on.
                        DBLog.e(" a empty dir");
                        File file = new File(filePathInSD);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        fileIndex++;
                        if (fileIndex < assetsFilesList.size()) {
                            DBLog.e("" + fileIndex);
                            copyRes2SD(assetsFilesList.get(fileIndex));
                        } else {
                            finishCopyCallBack();
                        }
                    }
                }
            }
        }.start();
    }

    public void enterUpdateActivity() {
        // Packs crash logs, if there are any, before taking the app-wide wake lock.
        checkIsCrashed();
        AppManager.getAppManager().acquireWakeLock();
    }

    private void showDiskpaceNoEnough(double d) {
        String msg = "存储设备空间不足（SD卡内存不足，请在SD卡中为游戏预留足够的资源空间。）本次安装大约还需要%1$s M磁盘空间！";
        msg = String.format(msg, 1.0 * d);
        confirm(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry runs the whole version comparison and space check again rather than going
                // straight to the copy.
                initRes();
            }
        }, new endGameOnClickListener(), "提示", msg, "重试", "退出");
    }

    private void getAssetsFilesListMain() {
        new Thread() {
            public void run() {
                try {
                    // Both the list's asset name and its JSON array key come from the setting
                    // info; the reading happens off the UI thread.
                    InputStream ip = getAssets().open(AppManager.getAppManager().getSettingInfo().getFileListName());
                    JSONObject json = JsonTools.inputStream2Json(ip);
                    if (json != null) {
                        try {
                            JSONArray jsonArray = json.getJSONArray(AppManager.getAppManager().getSettingInfo().getFileListNameMember());
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                DBLog.v(Integer.toString(i));
                                assetsFilesList.add(jsonArray.getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The first copy is started from the UI thread, and copyRes2SD then does
                        // its own work on a new thread.
                        copyRes2SD(assetsFilesList.get(fileIndex));
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            // Back and Menu are consumed so the user cannot leave while resources are being
            // prepared.
            case KeyEvent.KEYCODE_BACK:
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    public boolean checkIsCrashed() {
        boolean hasLog = false;
        SharedPreferences mPrefs = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        String isCrashed = mPrefs.getString("crash", "");
        String logDirName = AppManager.getAppManager().getSettingInfo().getLogDirName();
        String logDirPath = AppManager.getAppManager().getSettingInfo().getGameDir() + logDirName + File.separatorChar;
        // Acts only when the "crash" preference equals "1" and the log directory holds at least
        // one .dmp file.
        if (isCrashed != null && "1".equals(isCrashed) && checkHasDmp(logDirPath)) {
            try {
                //1.获取日志目录下所有的文件名
                ArrayList<File> list = FileTools.refreshFileList(logDirPath);
                //2.把日志文件放入zip包
                String logFileName = AppManager.getAppManager().getSettingInfo().getLogFileName();
                String zipName = AppManager.getAppManager().getSettingInfo().getLogZipName();
                String logZip = AppManager.getAppManager().getSettingInfo().getGameDir() + zipName;
                // Every file in the log directory goes into a zip in the game directory, after
                // which the log directory is deleted.
                ZipUtils.zipFiles(list, new File(logZip));
                DBLog.e("zipFile" + logZip);
                File logDir = new File(logDirPath);
                if (logDir.exists()) FileTools.delete(logDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // hasLog is never assigned after it is declared, so this returns false.
        return hasLog;
    }

    public boolean checkHasDmp(String filePath) {
        boolean flag = false;
        ArrayList<File> list = FileTools.refreshFileList(filePath);
        // A null listing gives false; otherwise the result is true if any file name ends with
        // ".dmp".
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                final File file = list.get(i);
                String fileName = file.getName();
                if (fileName.endsWith(".dmp")) {
                    DBLog.e(fileName);
                    flag = true;
                }
            }
        } else return false;
        return flag;
    }

}
