/*
 * Background service that pulls new and cancelled tasks from a server into the task table. A
 * daemon timer calls onGeting 100 ms after creation and then every five minutes. onGeting sends a
 * GET request with the highest stored taskId, the highest taskId among type -1 rows, the package
 * name and a stored passport. The asynchronous reply inserts taskList, cancels each id in
 * cancelList and stores cd, and then, whether the request succeeded or failed,
 * ACTION_NAME_CHECK_TASK is broadcast. A one-minute wakeup alarm to BootReceiver and the broadcast
 * from onDestroy both use ACTION_NAME_GET_TASK.
 */
package uc.db.pull.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uc.db.api.NetCallbackListener;
import uc.db.db.DBManager;
import uc.db.pull.Constants;
import uc.db.pull.obj.TaskObject;
import uc.db.pull.receiver.BootReceiver;
import uc.db.tools.DBLog;
import uc.db.tools.NetTools;

public class PullService extends Service {
    /**
     * 60000 ms until a server reply overwrites it with its cd value; being static, the value is
     * kept across service instances in the process.
     */
    private static int cd = 60 * 1000;//default value

    public static GetThread getThread = null;

    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private void finishedOnStart() {
        Intent intent2startService = new Intent(Constants.ACTION_NAME_CHECK_TASK);
        this.sendBroadcast(intent2startService);
    }

    private void wakeGeting() {
        Intent intent = new Intent(this, BootReceiver.class);
        intent.setAction(Constants.ACTION_NAME_GET_TASK);

        // The GET_TASK action makes this PendingIntent differ from CheckTaskService's CHECK_TASK
        // one, so the two alarms do not replace each other.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        long firstime = SystemClock.elapsedRealtime();

        // AlarmManager设置的的是锁屏仍然工作
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 60 * 1000, sender);
    }

    @SuppressWarnings("static-access")
    @Override
    public void onCreate() {
        super.onCreate();
        DBLog.e("Pull  onCreate");

        wakeGeting();
        timer = new Timer(true);
        timer.schedule(task, 100, 5 * 60 * 1000);
    }

    /**
     * Finds the rows matching the max(taskId) subquery and keeps the last one from the loop; a
     * failed query or an empty table gives 0. Example: taskIds 5 and 9 return 9. parseLong throws
     * if the stored taskId is not numeric.
     */
    private long getMaxIdTask() {
        String rowName = "taskId";

        List<TaskObject> list = null;
        try {
            list = DBManager
                    .getDBManager()
                    .getTask2TaskTable(rowName + " IN (SELECT max(" + rowName + ") FROM " + "task" + ")");
        } catch (Exception e) {

        }
        TaskObject maxIdTask = null;
        if (list != null) {
            for (TaskObject task : list) {
                maxIdTask = task;
            }
        }
        return maxIdTask == null ? 0 : Long.parseLong(maxIdTask.getTaskId());
    }

    private long getMaxIdTaskCanceled() {
        String rowName = "taskId";

        List<TaskObject> list = null;
        try {
            // Same as getMaxIdTask, but the maximum is taken only over rows with type -1.
            list = DBManager.getDBManager().getTask2TaskTable(rowName + " IN (SELECT max(" + rowName + ") FROM " + "task" + " where type = -1)");
        } catch (Exception e) {

        }
        TaskObject maxIdTask = null;
        if (list != null) {
            for (TaskObject task : list) {
                maxIdTask = task;
            }
        }
        return maxIdTask == null ? 0 : Long.parseLong(maxIdTask.getTaskId());
    }

    private void onGeting() {
        // Initialised first because both max-id lookups call getDBManager and turn any failure
        // into 0.
        DBManager.initDBManager(this);
        long taskid = getMaxIdTask();
        long ctaskId = getMaxIdTaskCanceled();

        String packName = getPackageName();
        // Example: taskid 9, ctaskId 3, package p and passport u give
        // <host>/db_common/push/android/push?taskId=9&packName=p&userId=u&ctaskId=3; the values
        // are appended without URL encoding.
        String url = getHost() + "/db_common/push/android/push?taskId=" + taskid + "&packName=" + packName + "&userId=" + getPassport() + "&ctaskId=" + ctaskId;

        DBLog.e("url = " + url);
        NetTools.defaultHttpGetAsy(url, new NetCallbackListener<String>() {

            @Override
            public void onError(String error) {
                finishedOnStart();
            }

            @Override
            public void onFinish(String result) {
                JSONObject res;
                try {
                    res = new JSONObject(result);
                    DBLog.e(result);
                    DBManager.initDBManager(PullService.this);
                    // An error while inserting taskList is ignored, so cancelList and cd are still
                    // processed.
                    try {
                        DBManager.getDBManager().insertData2TaskTable(res.getJSONArray("taskList"));
                    } catch (Exception e) {
                    }

                    JSONArray cancelListJson;
                    // A reply lacking cancelList or cd throws JSONException, which skips the steps
                    // after it; the finally block still broadcasts the check action. Example:
                    // cancelList [4,7] cancels "4" and then "7".
                    cancelListJson = res.getJSONArray("cancelList");
                    for (int i = 0; i < cancelListJson.length(); i++) {
                        int taskId = cancelListJson.getInt(i);
                        DBManager.getDBManager().cancelData2TaskTableById(taskId + "");
                    }

                    cd = res.getInt("cd");

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    finishedOnStart();
                }

            }

            @Override
            public void onCreate(String arg0) {
            }
        });

    }

    TimerTask task = new TimerTask() {
        @SuppressWarnings("static-access")
        @Override
        public void run() {
            DBLog.v("PullService TimerTasking");
            onGeting();
        }
    };

    @Override
    public void onStart(Intent intent, int startId) {
        DBLog.e("Pull onStart");
    }

    @SuppressWarnings("static-access")
    @Override
    public void onDestroy() {
        Intent intent2startService = new Intent(Constants.ACTION_NAME_GET_TASK);
        this.sendBroadcast(intent2startService);
        timer.cancel();
        super.onDestroy();
        DBLog.e("pull onDestroy");
    }

    private String getHost() {
        // Same preferences file that Notifier reads; the host comes from SETTINGS_PULL_HOST and
        // the passport from the "pp" key, which is sent as userId.
        SharedPreferences prefs = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        return prefs.getString(Constants.SETTINGS_PULL_HOST, "");
    }

    private String getPassport() {
        SharedPreferences prefs = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        return prefs.getString("pp", "");
    }

    class GetThread extends Thread {
        @SuppressWarnings("static-access")
        @Override
        public void run() {
            try {
                while (true) {
                    onGeting();                 
                    DBLog.e("pulling now:" + (System.currentTimeMillis()) / 1000);
                    this.sleep(60 * 1000);
                }
            } catch (InterruptedException ex) {
                System.out.println("线程中断异常");
            }
        }
    }
}
