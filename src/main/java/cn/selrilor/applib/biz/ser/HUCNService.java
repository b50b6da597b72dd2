/*
 * Runs two loops in the background. A "query" command reaches pull, which throttles by HEARTRATE.
 * While a bound client has sent MSG_START, pull runs the "pull" task, forwards a positive message
 * count to the client as MSG_RECI, and then sets a Timer that restarts the service with "query"
 * after interval ms; while MSG_STOP is in effect it only reschedules. A "push" command fetches
 * push data at most once per PUSH_TIME, shows a notification for data not seen before, and sets an
 * alarm for the next check. An "exit" command reports exit with the given session id.
 */
package cn.selrilor.applib.biz.ser;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.constants.HUCNConfig;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.https.NetUtil;
import cn.selrilor.applib.model.HeartPackage;
import cn.selrilor.applib.model.PushData;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.fragment.WebsiteFragment;
import cn.selrilor.applib.utils.HucnPreference;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.MD5;
import cn.selrilor.applib.utils.MobileInfoHelper;
import cn.selrilor.applib.utils.NotificationUtils;
import cn.selrilor.applib.utils.PreferenceUtils;
import cn.selrilor.applib.utils.RP;

import java.util.Timer;
import java.util.TimerTask;

/**
 * HUCN轮询和网络处理Service
 *
 */
@SuppressLint("UseSparseArrays")
public class HUCNService extends Service {

	/**
	 * 轮询开关(二个参数需同客户端同步)
	 */
	public static final int MSG_STOP = 0;
	public static final int MSG_START = 1;

	/**
	 * 已接收到消息(客户端接收标识)
	 */
	public static final int MSG_RECI = 2;

	/**
	 * 线程状态标识(true:停止 false:开启)
	 */

	private boolean threadDisable = true;

	/**
	 * 获取SessionId凭证
	 */
	private String sessionId;

	/**
	 * Client处理Activity之间信息传递
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Client的Handler
	 */
	Messenger replyMessenger = null;

	/**
	 * 初始化配置和服务器地址
	 * 
	 */
	public void onCreate() {
		L.i("HUCNServer create()");
		super.onCreate();
		// Preferences and the server URL are set up per service instance before any start command
		// uses them.
		PreferenceUtils.init(this);
		NetUtil.initServerUrl();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	public void onDestroy() {
		super.onDestroy();
	}

	public IBinder onBind(Intent intent) {
		// Binding clients receive this Messenger; IncomingHandler uses it to switch the query loop
		// on and off.
		return mMessenger.getBinder();
	}

	/**
	 * 发送信息给客户端
	 * 
	 */
	private void sendMessage(int count) {
		Message msg = Message.obtain(null, MSG_RECI, count, 0, null);
		// query runs only after MSG_START, which is where replyMessenger gets assigned.
		try {
			/**
			 * 发送Count
			 */
			replyMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timer delay in ms for startAlarm, refreshed on each "query" command.
	 */
	private int interval;

	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			/**
			 * 关闭信号
			 */
			case MSG_STOP:
				// Stopping changes only what pull does next: the timer keeps cycling, but the
				// network query is skipped.
				threadDisable = true;
				break;

			/**
			 * 开启信号
			 */
			case MSG_START:
				// Each MSG_START replaces the reply target, so counts go to the most recent
				// client.
				threadDisable = false;

				/**
				 * 获取Msg
				 */
				replyMessenger = msg.replyTo;
				break;
			}

			super.handleMessage(msg);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("module") != null) {
			String mod = intent.getStringExtra("module");
			if ("query".equals(mod)) {
				// Only the first session id received is adopted and set on NetUtil; later values
				// are ignored.
				if (sessionId == null && intent.getStringExtra("sessionId") != null) {
					sessionId = intent.getStringExtra("sessionId");
					NetUtil.getInstance().setSessionId(sessionId);
				}
				// Falls back to HEARTRATE when the extra is missing.
				interval = intent.getIntExtra("interval", HUCNConfig.HEARTRATE);
				pull();
			} else if ("push".equals(mod)) {
				queryPushData();
			} else if ("exit".equals(mod)) {
				exit(intent.getStringExtra("cc"));
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * pull
	 * 
	 */
	private long lastTime;

	private void pull() {
		long now = System.currentTimeMillis();
		// lastTime starts at 0, so the first call always passes. If HEARTRATE were 30000 and the
		// last accepted call was at t=100000, a call at t=120000 is ignored and one at t=131000
		// runs.
		if (now - lastTime > HUCNConfig.HEARTRATE) {
			if (threadDisable) {
				// With the loop switched off, the timer still restarts the cycle, so a later
				// MSG_START resumes querying without a new broadcast.
				startAlarm();
			} else {
				query();
			}
			lastTime = now;
		}
	}

	/**
	 * 轮循线程
	 * 
	 */
	private void query() {
		// Without a session id, nothing is requested or rescheduled, so the loop waits for another
		// "query" command.
		if (sessionId != null)
			HUCNDataCenter.getInstance().startTask(new LibService(), "pull", new AjaxCallBack<Object>() {

				@Override
				public void onFinish(Object t) {
					super.onFinish(t);
					if (t != null) {
						if (t instanceof HeartPackage) {
							HeartPackage p = (HeartPackage) t;
							if (p.getMsgCount() > 0)
								sendMessage(p.getMsgCount());
						}
					}
					// Rescheduled from the callback, so the next cycle starts interval ms after
					// this result arrives.
					startAlarm();
				}

			}, new Object[0]);
	}

	/**
	 * 任务复位
	 * 
	 */
	private void next() {
		Intent intent = new Intent(HUCNService.this, HUCNService.class);
		intent.putExtra("interval", interval);
		intent.putExtra("module", "query");
		startService(intent);
	}

	/**
	 * 触达服务
	 * 
	 */
	private void startAlarm() {
		// Each cycle uses a fresh Timer that cancels itself after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Restarts this service with "query", which leads back through onStartCommand and
				// pull.
				next();
				timer.cancel();
			}
		}, interval);
	}

	/**
	 * 显示Notification
	 * 
	 */
	public void showNotification(PushData data) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, HucnActivity.class);
		// Type 2 opens the app's launch activity; any other type opens the link in HucnActivity's
		// website module.
		if (data.getType() != 2) {
			bundle.putString("url", data.getLink());
			bundle.putString("module", WebsiteFragment.TAG);
		} else {
			PackageManager pm = getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
				intent = pm.getLaunchIntentForPackage(info.packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// For type 2 the bundle is empty, so nothing is added to the launch intent.
		intent.putExtras(bundle);

		int icon = RP.drawable(this, "hucn_down_arrow");

		NotificationUtils.showNotification(this, icon, String.valueOf(data.getTitle()),
				String.valueOf(data.getContent()), intent);
	}

	/**
	 * 检查是否需要拉数据
	 * 
	 */
	private void queryPushData() {
		HucnPreference preference = new HucnPreference(this);
		long now = System.currentTimeMillis();
		long lastPushTime = preference.getLong("PUSHTIMESTAMP", 0);
		// A stored 0 means no fetch yet, and abs also covers a clock set backwards. The timestamp
		// is saved before the request, so even a failed request waits a full PUSH_TIME.
		if (lastPushTime == 0 || Math.abs(lastPushTime - now) >= HUCNConfig.PUSH_TIME) {
			/**
			 * refresh timestamp and push
			 */
			preference.setLong("PUSHTIMESTAMP", now);
			String appid = MobileInfoHelper.getMetaData(this, "appid");
			HUCNDataCenter.getInstance().startTask(new LibService(), "getPushData", new AjaxCallBack<Object>() {

				@Override
				public void onFinish(Object t) {
					super.onFinish(t);

					if (t instanceof PushData) {
						PushData data = (PushData) t;
						if (isShowPushData(data))
							showNotification(data);
					}
					// Schedules the next check whatever type the result has.
					waitForNextPush();
				}

			}, new Object[] { appid });
		} else {
			waitForNextPush();
		}
	}

	/**
	 * start for next
	 * 
	 */
	private void waitForNextPush() {
		L.i(">>> wait for next");
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("module", "push");
		// Uses the one-shot overload with request code PUSH; HUCNReceiver turns that alarm back
		// into a "push" command.
		HUCNCommon.startAlarm(this, HUCNReceiver.PUSH, HUCNConfig.PUSH_TIME, bundle);
	}

	/**
	 * 是否显示pushdata
	 * 
	 */
	private boolean isShowPushData(PushData data) {
		HucnPreference preference = new HucnPreference(this);
		// A push is identified by the MD5 of its toString, and the seen signatures are kept as a
		// comma-separated list in preferences.
		String sign = MD5.encode(data.toString());
		String pushString = preference.getString("PUSHDATA", "");
		boolean shouldShow = true;
		if (pushString.contains(sign)) {
			L.i(">>>push data no show");
			shouldShow = false;
		} else {
			// Once the list exceeds 500 characters it is cleared before appending, so earlier
			// pushes can show again.
			if (pushString.length() > 500) {
				pushString = "";
			}
			L.i(">>>show push data ,length=" + pushString.length());
			preference.setString("PUSHDATA", pushString + sign + ",");
		}
		return shouldShow;
	}

	private void exit(String cc) {
		// cc replaces the session id in NetUtil before the exit task is sent.
		NetUtil.getInstance().setSessionId(cc);
		HUCNDataCenter.getInstance().startTask(this, new LibService(), "notifyGameExit", new AjaxCallBack<Object>() {
			@Override
			public void onFinish(Object t) {
				super.onFinish(t);
				Log.d("HUCNSDK", ">>>hucnsdk exit the game");
			}
		}, new Object[] {}, false, false);
	}
}
