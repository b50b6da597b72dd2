/*
 * Process-wide singleton that tracks foreground state. resume and stop flip one flag and notify
 * the listener only on a real change, so two resume calls in a row give one callback.
 */
package cn.selrilor.sdk.utils;

/**
 * 记录游戏是否在前台：游戏界面onResume/onStop时由HUCNSdk调用resume/stop，
 * 状态改变时通知监听者（回到前台/进入后台）。
 */
public class RunningProcess {

	private static RunningProcess instance;
	private IListener listener;
	/**
	 * Starts false, so the first resume always notifies.
	 */
	private boolean running;

	private RunningProcess() {
	}

	/**
	 * synchronized so two threads calling at first use cannot create two instances.
	 */
	public static synchronized RunningProcess getInstance() {
		if (instance == null) {
			instance = new RunningProcess();
		}
		return instance;
	}

	/**
	 * 每次初始化SDK都会换成新的监听者
	 */
	public void setListener(IListener listener) {
		// Only one listener is held; setting a new one replaces the old one.
		this.listener = listener;
	}

	/**
	 * 游戏回到前台；已在前台时不重复通知
	 */
	public void resume() {
		if (!running) {
			running = true;
			if (listener != null) {
				listener.runInCurrent();
			}
		}
	}

	/**
	 * 游戏离开前台；已在后台时不重复通知
	 */
	public void stop() {
		if (running) {
			running = false;
			if (listener != null) {
				listener.runInBackground();
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public interface IListener {
		/** 回到前台 */
		public void runInCurrent();

		/** 进入后台 */
		public void runInBackground();
	}
}
