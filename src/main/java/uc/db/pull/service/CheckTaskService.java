/*
 * Background service that looks up undone tasks due around the current time every 20 seconds and
 * posts a notification for the first one through Notifier. onCreate also sets a repeating wakeup
 * alarm that sends the ACTION_NAME_CHECK_TASK broadcast to BootReceiver every minute, and
 * BootReceiver starts the services again. onDestroy broadcasts the same action before stopping the
 * timer.
 */
package uc.db.pull.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uc.db.db.DBManager;
import uc.db.pull.Constants;
import uc.db.pull.obj.TaskObject;
import uc.db.pull.receiver.BootReceiver;
import uc.db.pull.receiver.Notifier;
import uc.db.tools.DBLog;

public class CheckTaskService extends Service {
    private Timer timer;

    public static CheckThread checkThread = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @SuppressWarnings("static-access")
    @Override
    public void onCreate() {
        super.onCreate();
        DBLog.e("CheckTaskService  onCreate");

        Intent intent = new Intent(this, BootReceiver.class);
        intent.setAction(Constants.ACTION_NAME_CHECK_TASK);

        // Request code 0 with the same intent yields the same PendingIntent each time, so a later
        // onCreate replaces the alarm rather than adding another.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        long firstime = SystemClock.elapsedRealtime();

        // AlarmManager设置的的是锁屏仍然工作
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 1 * 60 * 1000, sender);// 推送间隔

        timer = new Timer(true);
        // First check runs after 100 ms, then every 20000 ms, on a daemon thread.
        timer.schedule(task, 100, 20000);//经过时间
    }

    private void onChecking() throws Exception {

        DBManager.initDBManager(this);
        long curtime = (System.currentTimeMillis()) / 1000 - 60 * 5;//保证不被漏，检测包括5分钟前的所有数据
        // Example: at 1,000,000 s since the epoch, curtime is 999,700 and nextCheckTime is
        // 1,000,300, so tasks timed strictly between five minutes before and five minutes after
        // now match.
        long nextCheckTime = curtime + 60 * 10;

        DBLog.i("curtime = " + curtime + " nextCheckTime = " + nextCheckTime);
        // done is compared with the text 'false', and rows with time 0 match on every tick
        // whatever the window.
        List<TaskObject> list = DBManager.getDBManager().getTask2TaskTable(
                "done = 'false' and ((time >" + curtime + " and time < " + nextCheckTime + ") or (time == 0))");
        if (list != null) {
            Iterator<TaskObject> it = list.iterator();
            // Only the first matching row is notified on each tick, even when several match.
            if (it.hasNext()) {
                TaskObject task = it.next();
                DBLog.e(task.toString());
                Notifier notifier = new Notifier(this);
                notifier.notify(task);
            }
        }
    };

    TimerTask task = new TimerTask() {
        @SuppressWarnings("static-access")
        @Override
        public void run() {
            DBLog.v("CheckTaskService TimerTasking");
            try {
                // Catching here keeps the Timer alive, since an exception escaping a TimerTask
                // ends the timer's thread and every later run.
                onChecking();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStart(Intent intent, int startId) {
        DBLog.i("CheckTaskService onStart");
    }

    @SuppressWarnings("static-access")
    @Override
    public void onDestroy() {
        Intent intent2startService = new Intent(Constants.ACTION_NAME_CHECK_TASK);
        this.sendBroadcast(intent2startService);
        timer.cancel();
        super.onDestroy();
    }

    class CheckThread extends Thread {
        @SuppressWarnings("static-access")
        @Override
        public void run() {
            try {
                while (true) {
                    DBLog.e("checking now:" + (System.currentTimeMillis()) / 1000);
                    this.sleep(30 * 1000);
                }
            } catch (InterruptedException ex) {
                System.out.println("线程中断异常");
            }
        }
    }

}
