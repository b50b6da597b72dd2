/*
 * Keeps one process-wide binding from an Activity to HUCNService and exchanges Messenger messages
 * with it. stayConnected binds the service, or resends MSG_START if it is already bound. Once
 * connected, MSG_START goes out with a reply Messenger, and the service answers with MSG_RECI,
 * whose arg1 count is passed to every registered listener. stopConnected sends MSG_STOP, and
 * unbindService releases the binding through the stored Activity.
 */
package cn.selrilor.applib.biz.ser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK Service绑定监听
 * 
 */
public class HUCNMonitor{
	

	/**
	 * Service和BindService所传递的数据
	 */
	private Messenger mService;
	/**
	 * Created lazily in sendConnectedMessage around mHandler and reused afterwards, so the service
	 * always replies to the same handler.
	 */
	private Messenger replyMessenger;//接收Service回复的Messenger，区别Messenger : mService
	
	private Activity activity;
	/**
	 * 连接状态
	 */
	private boolean mBound;
	
	/**
	 * 处理Service传递的信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only MSG_RECI is handled; arg1 holds the count the service sent.
			switch (msg.what) {
			case HUCNService.MSG_RECI:
				dealWith(msg.arg1);
				break;
			} 
			super.handleMessage(msg);
		}
	};

	/**
	 * 同Service建立连接
	 */
	private ServiceConnection conn = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// mBound must be set before MSG_START is sent, because sendConnectedMessage does
			// nothing while mBound is false.
			mBound = true;
			mService = new Messenger(service);
			//连接完成后立即启动连接
			sendConnectedMessage(HUCNService.MSG_START);
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mBound = false;
		}

	};
	
	/**
	 * 监听client
	 */
	private Map<String, IConnectListener> listeners = new HashMap<String, IConnectListener>();

	/**
	 * 单例实现
	 */
	private static class Holder {
		static HUCNMonitor instance = new HUCNMonitor();
	}

	public static HUCNMonitor getInstance() {
		return Holder.instance;
	}

	private HUCNMonitor() {
	}
	
	/**
	 * 保持同Service的连接
	 * 
	 */
	public void stayConnected(Activity a){
		if(!mBound){
			try {
				/**
				 * 绑定Service
				 */
				this.activity = a;
				// The Activity is kept so that unbindService can later release the binding through
				// the same context.
				a.bindService(new Intent(a, HUCNService.class), conn, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			sendConnectedMessage(HUCNService.MSG_START);
		}
		
	}
	/**
	 * 停止连接
	 * 
	 */
	public void stopConnected(){
		sendConnectedMessage(HUCNService.MSG_STOP);
	}
	
	/**
	 * 解除绑定Service
	 * 
	 */
	public void unbindService(){
		if(mBound){
			activity.unbindService(conn);
			mBound = false;
		}
	}
	
	/**
	 * 发送消息通知Service
	 * 
	 */
	public void sendConnectedMessage(int what){
		// While not bound, the message is dropped without error; replyTo tells the service where
		// to send MSG_RECI.
		if(mBound){
			Message msg = Message.obtain(null, what);
			if(replyMessenger == null){
				replyMessenger = new Messenger(mHandler);
			}
			msg.replyTo = replyMessenger;
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 处理信息
	 * 
	 */
	private void dealWith(int count){
		for (Map.Entry<String, IConnectListener> entry:listeners.entrySet()) {
			entry.getValue().accept(count);
        }
	}
	
	/**
	 * 监控Service
	 * 
	 */
	public void addConnectedListener(String key, IConnectListener l){
		// Null listeners are ignored, and a key that is already registered keeps its first
		// listener.
		if(l!=null){
			boolean isContain = false;
			if(listeners.containsKey(key)){
				isContain = true;
			}
			
			if(!isContain){
				listeners.put(key, l);
			}
		}
	}
	
	/**
	 * 移除监控
	 * 
	 */
	public void removeConnectedListener(String key){
		if(listeners.containsKey(key)){
			listeners.remove(key);
		}
	}
	
	/**
	 * Service回调
	 * 
	 */
	public interface IConnectListener {
		public void accept(int count);
	}
	
}
