/*
 * Abstract Cocos2d-x game activity that also implements DBSDKImpl and creates a DBHandler bound to
 * itself. It acquires a wake lock through AppManager in onCreate and onResume and releases it in
 * onPause and onDestroy. When AppManager's memory-info flag is set, it adds a draggable floating
 * button above other windows. A timer task then writes either the app's memory use or its network
 * traffic into that button once per second, and tapping the button switches between the two. Game
 * code calls doActionFromGame, which for the "loginLog" action posts a login record on a
 * background thread.
 */
package uc.db.sdk.ui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import uc.db.AppManager;
import uc.db.api.DBSDKImpl;
import uc.db.handler.DBHandler;
import uc.db.pojo.LoginLogObj;
import uc.db.pojo.ProcessInfo;
import uc.db.tools.DBLog;
import uc.db.tools.NetTools;

public abstract class GameAcitivity extends Cocos2dxActivity implements DBSDKImpl {

	public DBHandler dbHandler;
	/**
	 * Created only when the memory-info flag is set; onDestroy treats a non-null timer as the sign
	 * that the floating view was added.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().acquireWakeLock();
		dbHandler = new DBHandler(this);
		if (AppManager.getAppManager().getIsShowMemotyInfo()) {
			createFloatView();
			timer = new Timer(true);
			// The true argument makes the timer thread a daemon; the first run comes after 1000
			// ms, then one every 1000 ms.
			timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次

		}

	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getAppManager().releaseWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().releaseWakeLock();
		// A non-null timer means createFloatView ran, so the layout is attached to the window
		// manager and must be removed here.
		if (timer != null) {
			timer.cancel();
			getWindowManager().removeView(mFloatLayout);
		}
	}

	@Override
	protected void onResume() {
		// The wake lock is acquired before super.onResume, mirroring the release after
		// super.onPause.
		AppManager.getAppManager().acquireWakeLock();
		super.onResume();
	}

	@Override
	public void initGame() {

	}

	// 以下为测试代码  for debug
	Button mFloatView = null;
	AbsoluteLayout mFloatLayout;
	private final static int FloatViewID = 19900904;

	private void createFloatView() {
		final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		// get the WindowManager
		final WindowManager mWindowManager = getWindowManager();
		Log.i(TAG, "mWindowManager3--->" + mWindowManager);
		// 设置LayoutParams(全局变量）相关参数
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		// 设置Window flag：悬浮窗口不获取焦点。
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗口至左上角,便于调整坐标
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 0;
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置按钮在布局中的参数
		AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		mFloatLayout = new AbsoluteLayout(this);
		mFloatView = new Button(this);
		mFloatLayout.addView(mFloatView, lp1);
		mWindowManager.addView(mFloatLayout, wmParams);// 创建mFloatLayout
		mFloatView.setText("this is a button");// 设置按钮文本
		mFloatView.setId(FloatViewID);
		mFloatView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 以触点为中心移动悬浮窗口
				wmParams.x = (int) event.getRawX()
						- mFloatLayout.getWidth() / 2 ;
				wmParams.y = (int) event.getRawY() - mFloatLayout.getHeight()
						/ 2 - 40;
				mWindowManager.updateViewLayout(mFloatLayout, wmParams); // 刷新显示
				// Returning false lets the button handle the event as well, so taps still reach
				// the click listener.
				return false;
			}
		});
		mFloatView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the parity that getMessage uses: even shows memory, odd shows
				// traffic.
				refreshIndex++;

			}

		});

	}

	private int refreshIndex = 0;
	// 计时器，用来刷新。
	TimerTask task = new TimerTask() {
		// Runs on the timer thread; integer division makes a memory size of 51200 display as
		// "50M".
		public String getMessage() {
			String msg = "";
			if (refreshIndex % 2 == 0) {
				ProcessInfo processInfo = AppManager.getAppManager()
						.getMyAppMemory();
				msg = processInfo.getMemorySize() / 1024 + "M";
			} else {
				msg = "U=" + NetTools.getAppTxBytes() + ";D="
						+ NetTools.getAppRxBytes();
			}
			return msg;
		}

		@Override
		public void run() {
			final String txtStr = getMessage();
			// The button text can only be changed on the UI thread; if the button is gone, the
			// timer stops itself.
			runOnUiThread(new Runnable() {
				public void run() {
					if (mFloatView != null) {
						mFloatView.setText(txtStr);
					} else {
						timer.cancel();
					}
				}
			});

		}
	};

	/**
	 * 游戏调用Hander上报登入日志接口。
	 * 
	 */
	public void doHttpLoginLog(String uid) {

		// The parameters are built on the calling thread, before the background thread starts.
		final Map<String, String> paramMap = new LoginLogObj(this, uid)
				.getUrlParm();

		new Thread() {
			@Override
			public void run() {
				try {
					String host = AppManager.getAppManager().getSettingInfo()
							.getControlHostUrl();
					// The full URL is the control host joined directly to the login-log API path.
					String url = host
							+ AppManager.getAppManager().getSettingInfo()
									.getControlLoginLogAPI();
					NetTools.defaultHttpPost(url, paramMap);
				} catch (Exception e) {
					// Every exception is caught here, so a failed post is only logged and never
					// reaches the caller.
					DBLog.e(e.getStackTrace() + "");
				}
			}
		}.start();
	}

	// 游戏调用指定接口。
	public void doActionFromGame(String action, String para) {
		DBLog.v("doActionFromGame = " + action + "  para " + para);
		// action must not be null; any action other than "loginLog" is ignored.
		if (action.equals("loginLog")) {
			doHttpLoginLog(para);
		}
	}
}
