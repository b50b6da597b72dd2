/*
 * Brings the app forward when a task notification is tapped. onReceive accepts only intents that
 * carry the ACTION_NAME_2GAME_TASK action and a task extra. When AppManager has no current
 * activity, it launches the app from scratch. Otherwise it moves that activity's task to the front
 * on API 11 and later. On older versions it restarts the current activity's class, and only when
 * isTopActivity finds the package's process is not in the foreground.
 */
package uc.db.pull.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import uc.db.AppManager;
import uc.db.pull.Constants;
import uc.db.pull.obj.TaskObject;
import uc.db.tools.DBLog;

public class NotifierReceiver extends BroadcastReceiver {

    /**
     * Scans running app processes for one whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND; an empty process list yields false.
     */
    private boolean isTopActivity(String packageName, Context context) {
        boolean isTopActivity = false;
        ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list.size() == 0)
            return isTopActivity;
        for (ActivityManager.RunningAppProcessInfo process : list) {
            DBLog.e("~~~" + Integer.toString(process.importance));
            DBLog.e(process.processName);
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                isTopActivity = true;
                break;
            }
        }
        return isTopActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DBLog.e("onNotifierReceiver..................Pull done.................");
        if (intent != null && intent.getAction().equals(Constants.ACTION_NAME_2GAME_TASK)
                && intent.getSerializableExtra("task") != null) {
            TaskObject task = (TaskObject)intent.getSerializableExtra("task");
            System.out.println(task.getTaskMsg());

            if (AppManager.getAppManager().getCurActivity() == null) {
                // A context outside an activity needs FLAG_ACTIVITY_NEW_TASK to start one;
                // CLEAR_TOP also drops any activities above the launcher activity in its task.
                Intent reBootIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                reBootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(reBootIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // android3.0以上才支持这个接口
                    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    int taskId = AppManager.getAppManager().getCurActivity().getTaskId();
                    // Flags 0 moves the task without extra options such as MOVE_TASK_WITH_HOME.
                    am.moveTaskToFront(taskId, 0);
                } else {

                    if (!isTopActivity(context.getPackageName(), context)) {
                        Intent goBackIntent = new Intent(Intent.ACTION_MAIN);
                        goBackIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Restarts the class of the activity that AppManager holds as current, not
                        // the launcher activity.
                        goBackIntent.setClass(context, AppManager.getAppManager().getCurActivity().getClass());
                        goBackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(goBackIntent);
                    }
                }
            }
        }
    }
}
