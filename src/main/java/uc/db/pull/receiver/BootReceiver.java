/*
 * Starts the two background services in sequence whenever any broadcast reaches it, whatever its
 * action. onReceive keeps the application context and starts a timer that ticks every 100 ms. The
 * first tick starts CheckTaskService; the second starts PullService and cancels the timer.
 */
package uc.db.pull.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import uc.db.pull.service.CheckTaskService;
import uc.db.pull.service.PullService;

public class BootReceiver extends BroadcastReceiver {
    private Timer timer;

    /**
     * Tick step shared with the timer task; only case 1 advances it, so the second tick is the
     * last.
     */
    private int count = 1;

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        startTimer();
    }

    private void startUnkillService() {
        if (context != null) {
            context.startService(new Intent(context, CheckTaskService.class));
        }
    }

    @SuppressWarnings("unused")
    private void startPullService() {
        if (context != null) {
            context.startService(new Intent(context, PullService.class));
        }
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            switch (count) {
                case 1:
                    startUnkillService();
                    count++;
                    break;

                case 2:
                    startPullService();
                    timer.cancel();
                    break;
                case 3:
                    startUnkillService();
                    timer.cancel();
                    break;
            }
        }
    };

    public void startTimer() {
        // Call at most once per instance: the single TimerTask field cannot be scheduled twice,
        // and Timer throws IllegalStateException if it is.
        timer = new Timer(true);
        timer.schedule(task, 100, 100);
    }

}
