/*
 * Posts a status-bar notification for one task and then records the task through DBManager. Lights
 * are always on, and sound and vibration follow flags in the "Cocos2dxPrefsFile" preferences.
 * Tapping the notification broadcasts the task back with the ACTION_NAME_2GAME_TASK action, for
 * NotifierReceiver to handle. CheckTaskService creates a new instance for each notification it
 * posts.
 */
package uc.db.pull.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;

import db.x1.lefeifan.R;
import uc.db.db.DBManager;
import uc.db.pull.Constants;
import uc.db.pull.obj.TaskObject;
import uc.db.tools.DBLog;

/**
 * Manages notifications.
 */
public class Notifier {
    /**
     * Seeded once per process and shared by all instances; each value serves as both the
     * notification id and the PendingIntent request code.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    private Context context;

    private SharedPreferences sharedPrefs;

    private NotificationManager notificationManager;

    public Notifier(Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify(TaskObject task) {
        DBLog.i("notify &task = " + task.toString());
        if (isNotificationEnabled()) {
            Notification notification = new Notification(getNotificationIcon(), task.getTaskMsg(), System.currentTimeMillis());

            // FLAG_AUTO_CANCEL removes the notification once tapped; defaults is assigned before
            // the OR steps, so sound and vibration are only ever added on top of lights.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            if (isNotificationSoundEnabled()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (isNotificationVibrateEnabled()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            Intent i = new Intent(Constants.ACTION_NAME_2GAME_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("task", task); // 传递一个Serializable
            i.putExtras(bundle);
            // getType must hold a decimal integer string, or parseInt throws NumberFormatException
            // and nothing is posted or recorded.
            if (Integer.parseInt(task.getType()) < 1000) {
                i.setAction(Constants.ACTION_NAME_2GAME_TASK);
            }

            // The action is the same for every task and the extras are not compared, so the
            // notification id is also the request code: each notification keeps its own task.
            int id = random.nextInt();
            // FLAG_UPDATE_CURRENT replaces the extras if a PendingIntent with the same request
            // code already exists.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(context, task.getTittle(), task.getTaskMsg(), contentIntent);

            notificationManager.notify(id, notification);

            // DBManager is initialised with this context before getDBManager is used, as every
            // caller in these files does.
            DBManager.initDBManager(context);
            DBManager.getDBManager().updateData2TaskTable(task);
        } else {
            DBLog.e("Notificaitons disabled.");
        }
    }

    private boolean isNotificationEnabled() {
        return true;
    }

    private int getNotificationIcon() {
        // Icon resource id stored under NOTIFICATION_ICON, falling back to the bundled
        // notification_icon drawable when none is set.
        return sharedPrefs.getInt(Constants.NOTIFICATION_ICON, R.drawable.notification_icon);
    }

    private boolean isNotificationSoundEnabled() {
        return sharedPrefs.getBoolean(Constants.SETTINGS_SOUND_ENABLED, true);
    }

    private boolean isNotificationVibrateEnabled() {
        return sharedPrefs.getBoolean(Constants.SETTINGS_VIBRATE_ENABLED, true);
    }

    private boolean isNotificationToastEnabled() {
        return sharedPrefs.getBoolean(Constants.SETTINGS_TOAST_ENABLED, false);
    }

}
