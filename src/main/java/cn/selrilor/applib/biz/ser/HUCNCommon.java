/*
 * Schedules one-shot RTC_WAKEUP alarms that send the alarm broadcast HUCNReceiver listens for,
 * carrying the request code and any extra bundle entries. The first overload also stores repeat
 * and interval so the receiver can re-arm the alarm; the second does not.
 */
package cn.selrilor.applib.biz.ser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * HUCN底层实现类
 *
 */
public class HUCNCommon {
	/**
	 * 闹钟设置
	 * 
	 */
	public static void startAlarm(Context ctx, int requestCode, long interval, boolean repeat, android.os.Bundle bundle) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(HUCNReceiver.BROADCAST_ALARMRECEIVER);
		intent.putExtra("repeat", repeat);
		intent.putExtra("interval", interval);
		intent.putExtra("requestCode", requestCode);
		if(bundle!=null)
			intent.putExtras(bundle);
		// FLAG_CANCEL_CURRENT replaces any pending intent already registered under this request
		// code, so the new extras, such as a changed interval, are the ones delivered.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, sender);
	}

	/**
	 * 闹钟执行一次
	 * 
	 */
	public static void startAlarm(Context ctx, int requestCode, long interval, android.os.Bundle bundle) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(HUCNReceiver.BROADCAST_ALARMRECEIVER);
		intent.putExtra("requestCode", requestCode);
		if(bundle!=null)
			intent.putExtras(bundle);
		// Flag 0 reuses a matching pending intent if one exists, which keeps its earlier extras.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, requestCode, intent, 0);
		// 进行闹铃注册
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, sender);
	}

}
