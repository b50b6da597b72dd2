/*
 * Runs named methods on service objects on a background pool and routes their results to
 * AjaxCallBack listeners. startTask wraps a reflective call in a TaskHandler and queues it on a
 * static pool of five threads. The result returns to the thread that called startTask when that
 * thread has a Looper; otherwise onFinish runs on the worker thread. The singleton also carries an
 * AppConfig and an IRecharge hook for other code to read.
 */
package cn.selrilor.applib.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.exception.EdgException;
import cn.selrilor.applib.model.AppConfig;
import cn.selrilor.applib.service.BaseService;
import cn.selrilor.applib.utils.DialogUtils;
import cn.selrilor.applib.utils.ReflexHelper;
import cn.selrilor.applib.utils.ToastUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HUCNDataCenter {
	/**
	 * Names pool threads "ThreadManager #1", "#2" and so on, one step below normal priority.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadManager #" + mCount.getAndIncrement());
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	};
	private static int threadCount = 5;
	private static final Executor executor = Executors.newFixedThreadPool(threadCount, sThreadFactory);

	/**
	 * The instance is created on the first getInstance call, and class initialization makes that
	 * happen once.
	 */
	private static class Holder {
		static HUCNDataCenter instance = new HUCNDataCenter();
	}

	public static HUCNDataCenter getInstance() {
		return Holder.instance;
	}

	private AppConfig config;
	private IRecharge iRecharge;

	private HUCNDataCenter() {
	}

	public AppConfig getConfig() {
		return config;
	}

	public void setConfig(AppConfig config) {
		this.config = config;
	}

	public void setIRecharge(IRecharge i) {
		this.iRecharge = i;
	}

	public IRecharge getIRecharge() {
		return iRecharge;
	}

	public void startTask(final Context activity, final Object c, final String methodName, final AjaxCallBack<Object> callBack,
			final Object[] args, final boolean showDialog, final boolean showError) {
		Dialog tempDialog = null;
		// The loading dialog is shown only when called on the main thread. From other threads,
		// dialog stays null and nothing is closed later.
		if (showDialog && Looper.myLooper() == Looper.getMainLooper()) {
			tempDialog = DialogUtils.showLoadingDialog(activity);
		}
		final Dialog dialog = tempDialog;
		TaskHandler task = new TaskHandler(new ITask() {
			@Override
			public void onFinish(Object o) {
				// Skips closing if the context is not an Activity or the Activity is finishing.
				if (showDialog && dialog != null && activity instanceof Activity && !((Activity) activity).isFinishing()) {
					DialogUtils.closeProgressDialog(dialog);
				}
				// An EdgException returned by the reflective call counts as failure. Any other
				// value, null included, goes to onSuccess, and onFinish is called in both cases.
				if (o instanceof EdgException) {
					EdgException e = (EdgException) o;
					// The toast appears only on the main thread; otherwise the message is only
					// logged under "HUCNSDK".
					if (showError && Looper.myLooper() == Looper.getMainLooper()) {
						ToastUtil.showMessage(activity, e.getMessage());
					} else {
						Log.e("HUCNSDK", e.getMessage());
					}
					callBack.onFailure(e);
				} else {
					callBack.onSuccess(o);
				}
				callBack.onFinish(o);
			}

			@Override
			public Object doSomeThing() {
				return ReflexHelper.execute(c, methodName, args);
			}
		});
		executor.execute(task);
	}

	/**
	 * Same flow without a dialog or toast, for callers that have no Context.
	 */
	public void startTask(final Object c, final String methodName, final AjaxCallBack<Object> callBack, final Object[] args) {
		TaskHandler task = new TaskHandler(new ITask() {
			@Override
			public void onFinish(Object o) {
				if (o instanceof EdgException) {
					EdgException e = (EdgException) o;
					callBack.onFailure(e);
				} else {
					callBack.onSuccess(o);
				}
				callBack.onFinish(o);
			}

			@Override
			public Object doSomeThing() {
				return ReflexHelper.execute(c, methodName, args);
			}
		});
		executor.execute(task);
	}

	public void getData(final Context context, final BaseService service, final String methodName, final AjaxCallBack<Object> callBack,
			final Object[] args, boolean showDialog, boolean showError, String type, boolean saveCache, boolean refresh) {
		// Passes type, saveCache and refresh to the service before its method is invoked by name.
		service.config(context, type, saveCache, refresh);
		startTask(context, service, methodName, callBack, args, showDialog, showError);
	}

	public interface ITask {
		public Object doSomeThing();

		public void onFinish(Object o);
	}

	@SuppressLint("HandlerLeak")
	private class TaskHandler implements Runnable {
		private ITask task;
		private Handler handler;

		public TaskHandler(ITask t) {
			this.task = t;
			// new Handler() binds to the current thread's Looper. Because this constructor runs
			// inside startTask, results are posted back to the caller's thread. With no Looper,
			// handler stays null and the result is handled synchronously on the worker.
			if (Looper.myLooper() != null) {
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						TaskHandler.this.handle(msg);
					}
				};
			}
		};

		protected void handle(Message msg) {
			// 123 is the only code run() sends; any other code is ignored.
			if (msg.what == 123) {
				task.onFinish(msg.obj);
			}
		}

		protected void sendMessage(Message msg) {
			if (handler != null)
				handler.sendMessage(msg);
			else
				handle(msg);
		}

		private Message obtainMessage(int responseMessage, Object response) {
			Message msg;
			if (handler != null) {
				msg = handler.obtainMessage(responseMessage, response);
			} else {
				msg = new Message();
				msg.what = responseMessage;
				msg.obj = response;
			}
			return msg;
		}

		@Override
		public void run() {
			Object result = task.doSomeThing();
			sendMessage(obtainMessage(123, result));
		}
	}

	public static interface IRecharge {
		public String getExtraInfo(double amount);
	}
}
