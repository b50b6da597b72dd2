/*
 * Entry point through which a game initializes the SDK, logs a user in, reports game events, opens
 * recharge and web pages, and drives a floating menu. Init or Login rebuilds a single static
 * instance and sends an "init" task. An AppConfig reply leads to stored logo and ads, a chain of
 * pop ads, and then auto-login from the newest stored user, or else the login page. ServerLogin
 * success starts the float view, screen observer, message listener and polling service. Most later
 * calls act on currentActivity, which only onResume sets, so onResume must run first.
 */
package cn.selrilor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.biz.ser.HUCNMonitor;
import cn.selrilor.applib.biz.ser.HUCNService;
import cn.selrilor.applib.constants.HUCNConfig;
import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.db.UserInfoDatabase;
import cn.selrilor.applib.https.NetUtil;
import cn.selrilor.applib.model.AppConfig;
import cn.selrilor.applib.model.LoginResponse;
import cn.selrilor.applib.model.MobileInfo;
import cn.selrilor.applib.model.User;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.fragment.WebsiteFragment;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.MobileInfoHelper;
import cn.selrilor.applib.utils.PreferenceUtils;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ReflexHelper;
import cn.selrilor.applib.utils.ScreenObserver;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.ToastView;
import cn.selrilor.sdk.domain.SDK_PopAdv;
import cn.selrilor.sdk.fragment.AccountFragment;
import cn.selrilor.sdk.fragment.LoginFragment;
import cn.selrilor.sdk.utils.DialogUtils;
import cn.selrilor.sdk.utils.NetTools;
import cn.selrilor.sdk.utils.RunningProcess;
import cn.selrilor.sdk.view.FloatView;
import cn.selrilor.sdk.view.HucnDialog;
import cn.selrilor.sdk.view.LogoLayout;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HUCNSdk {

	/**
	 * Replaced by every init call, and set to null by both buttons of the init-failure dialog.
	 */
	private static HUCNSdk instance;
	private MobileInfo mobileInfo;
	private User loginUser;
	private HUCNSDkListener sdkListener;
	private Activity gameActivity;
	private SDKService sdkService;
	private Handler handler;
	/**
	 * Scheduled by showInitLoadingDialog; any message to the init handler cancels it. A cancelled
	 * Timer cannot schedule again, so each instance gets one use.
	 */
	private Timer timer = new Timer();
	private Dialog loadDialog;
	private FloatView floatView;
	private RunningProcess process;
	private static ObserverListener observer;
	/**
	 * Non-null only between a startObserver call made after game login and the next stopObserver.
	 */
	private static ScreenObserver mScreenObserver;

	private DataCenter dataCenter;
	
	/**
	 * True while the auto-login dialog is waiting. Switch-account or cancel clears it, so a late
	 * autoLogin answer is then ignored.
	 */
	private boolean isAutoLogin;
	/**
	 * Set only when the notifyGameLogin task succeeds in ServerLogin. It gates the float view and
	 * the screen observer.
	 */
	private boolean isGameLogin;
	private boolean isScreenOff;
	/**
	 * True from the start of the instance init until the init task's onFinish; Init skips
	 * re-initializing while it is set.
	 */
	private boolean isIniting;

	/**
	 * Stored by ServerLogin and used by updateLevel and updateNickName. While it is still 0, those
	 * calls throw once sdkService exists.
	 */
	private int serverId;
	private static Activity currentActivity;

	/**
	 * The instance created here has a null activity, so its sdkService, floatView and process stay
	 * null. Methods that check sdkService then do nothing.
	 */
	public static HUCNSdk getInstance() {
		if (instance == null) {
			instance = new HUCNSdk(null);
		}
		return instance;
	}

	/**
	 * Skips only when an instance exists and is mid-init; any other call builds a new instance.
	 * The false flag means a failed auto-login does not open the login page.
	 */
	public static void Init(Activity aty, HUCNSDkListener l) {
		if (instance == null || !instance.isIniting) {
			init(aty, l, false);
		}
	}

	/**
	 * Does nothing without network. With no working instance it runs a full init that ends on the
	 * login page; otherwise it opens the login page directly.
	 */
	public static void Login(Activity aty, HUCNSDkListener l) {
		boolean isNetOpen = NetTools.checkTheNetwork(aty);
		if ((instance == null || instance.sdkService == null) && isNetOpen) {
			init(aty, l, true);
		} else if (instance != null && instance.sdkService != null && isNetOpen) {
			go2Login(aty);
		}
	}

	/**
	 * The instance must be built with the activity first so that sdkService exists. The session
	 * id, built from the mobile info fields, is set before config and the init task. The logo is
	 * shown before the instance init so that later callbacks can dismiss it.
	 */
	private static void init(Activity aty, HUCNSDkListener l, boolean login) {
		instance = new HUCNSdk(aty);
		instance.sdkListener = l;
		ImageLoader.Init(aty);
		PreferenceUtils.init(aty.getApplicationContext());
		instance.mobileInfo = MobileInfoHelper.getMobileInfo(aty, (byte) 0);
		NetUtil.initServerUrl();
		instance.gameActivity = aty;
		ImageLoader.getInstance(aty).setSavePath(
				FileHelper.getInstance(aty).getSaveDirectory());
		String sessionId = MobileInfoHelper.getSdkSessionId(ReflexHelper.getFiledsInfo(
				instance.mobileInfo).getParamString());
		instance.sdkService.setSessionId(sessionId);
		instance.sdkService.config(aty, "init", false, false);
		LogoLayout logoLayout = instance.showLogo(aty);
		instance.init(aty, instance.mobileInfo, logoLayout, l, login);
	}

	/**
	 * With a null activity every service field stays null; that is the getInstance path.
	 */
	private HUCNSdk(Activity aty) {
		if (aty != null) {
			HUCNMonitor.getInstance();
			sdkService = new SDKService();
			observer = new ObserverListener();
			floatView = FloatView.getInstance(aty);
			process = RunningProcess.getInstance();
			dataCenter = DataCenter.getInstance();
			process.setListener(new RunningProcessListener());
			setFloatViewClickListener(aty);
		}
	}

	public Activity getGameActivity() {
		return gameActivity;
	}

	public HUCNSDkListener getSdkListener() {
		return sdkListener;
	}

	public byte getShowServerListMode() {
		return 0;
	}

	public int getDefaultServerId() {
		return 0;
	}

	/**
	 * The account comes from the response user's name, and cc is stored both on the user and in
	 * NetUtil. Web URLs built later append that cc.
	 */
	public void initUserInfo(LoginResponse response, String account) {
		loginUser = response.getUserInfo();
		loginUser.setAccount(response.getUserInfo().getName());
		loginUser.setUserId(response.getUserId());
		loginUser.setCc(response.getCc());
		loginUser.setHasPasswordProtection(response.getUserInfo()
				.isHasPasswordProtection());
		loginUser.setMobile(response.getUserInfo().getMobile());
		NetUtil.getInstance().setCc(response.getCc());
	}

	/**
	 * Starts at most one observer, and only after game login. An onResume before ServerLogin
	 * therefore does nothing here, and ServerLogin success calls it again.
	 */
	private static void startObserver(Activity activity) {
		if (mScreenObserver == null && instance != null) {
			if (instance.isGameLogin) {
				mScreenObserver = new ScreenObserver(activity);
				mScreenObserver.requestScreenStateUpdate(observer);
			}
		}
	}

	private static void stopObserver() {
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
			mScreenObserver = null;
		}
	}

	/**
	 * currentActivity is set before process.resume, because the running-process listener reads it
	 * to check the screen lock.
	 */
	public static void onResume(Activity activity) {
		Log.d("HUCN", ">>>onResume");
		startObserver(activity);
		currentActivity = activity;
		if (instance != null && instance.sdkService != null) {
			instance.process.resume();
		}
	}

	/**
	 * Stopping the process can remove the float view through runInBackground; the screen observer
	 * is released as well.
	 */
	public static void onStop(Activity context) {
		Log.d("HUCN", ">>>onStop");
		if (instance != null && instance.sdkService != null) {
			instance.process.stop();
		}
		stopObserver();
	}

	/**
	 * The monitor connection is stopped only after a game login. The float view is removed, and
	 * unbindService runs in every case.
	 */
	public static void Exit() {
		if (instance != null) {
			if (instance.isGameLogin) {
				instance.isGameLogin = false;
				HUCNMonitor.getInstance().stopConnected();
				HUCNMonitor.getInstance().unbindService();
			}
			if (instance.floatView != null) {
				instance.floatView.removeView();
			}
		}
		HUCNMonitor.getInstance().unbindService();
	}

	public MobileInfo getMobileInfo() {
		return mobileInfo;
	}

	public interface IRecharge {
		String getExtraInfo(double amount);
	}

	public void Recharge(String serverId) {
		Recharge(serverId, null);
	}

	public void Recharge(String serverId, double amount) {
		Recharge(serverId, null, null, amount);
	}

	public void Recharge(String serverId, String extraInfo) {
		Recharge(serverId, extraInfo, null);
	}

	public void Recharge(String serverId, String extraInfo, String notifyUrl) {
		Recharge(serverId, extraInfo, notifyUrl, 0d);
	}

	/**
	 * The recharge page is opened before the callback adapter is registered on HUCNDataCenter. The
	 * adapter returns null when iRecharge is null.
	 */
	public void Recharge(String serverId, IRecharge iRecharge, double amount) {
		Recharge(serverId, null, null, amount);
		HUCNDataCenter.getInstance().setIRecharge(
				new HUCNDataCenter.IRecharge() {

					@Override
					public String getExtraInfo(double amount) {
						return iRecharge != null ? iRecharge
								.getExtraInfo(amount) : null;
					}
				});

	}

	/**
	 * serverId goes through Integer.parseInt, so a non-numeric string throws
	 * NumberFormatException. An amount of 0 sends the default "100", and a nonzero amount outside
	 * 1 to 99999 returns without opening the page. For example, 50.0 becomes "50.0" and then "50",
	 * while 12.5 stays "12.5".
	 */
	public void Recharge(String serverId, String extraInfo, String notifyUrl,
			double amount) {
		if (sdkService != null) {
			Activity context = currentActivity;
			AppHelper.hideSoftInput(context);
			Bundle bundle = new Bundle();
			bundle.putInt("serverId", Integer.parseInt(serverId));
			if (!TextUtils.isEmpty(extraInfo)) {
				bundle.putString("extraInfo", extraInfo);
			}
			if (!TextUtils.isEmpty(notifyUrl)) {
				bundle.putString("notifyUrl", notifyUrl);
			}

			if (amount != 0d) {
				if ((amount < 1 || amount > 99999)) {
					return;
				}
				String temp = amount + "";
				if (temp.endsWith(".0")) {
					temp = temp.replace(".0", "");
				}
				bundle.putString("amount", temp);
			} else {
				bundle.putString("amount", "100");
			}

			bundle.putString("username", loginUser.getAccount());
			bundle.putInt("payType", dataCenter.getAppConfig().getPayType());
			PageManager.recharge(context, bundle);
		}
	}

	/**
	 * Without sdkService the handler gets message 1 at once. Otherwise the login state is cleared
	 * and message 1 is sent only after the notifyGameExit task finishes, whether it succeeded or
	 * not.
	 */
	public void GameExit(final Handler handler) {
		if (sdkService == null) {
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		} else {
			HUCNDataCenter.getInstance().startTask(currentActivity, sdkService,
					"notifyGameExit", new AjaxCallBack<Object>() {
						public void onFinish(Object t) {
							super.onFinish(t);
							stopObserver();
							loginUser = null;
							isGameLogin = false;
							floatView.removeView();
							HUCNMonitor.getInstance().stopConnected();
							Exit();
							Log.d("HUCNSdk", ">>> exit Server Game");
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
						}
					}, new Object[] {}, false, false);
		}
	}

	/**
	 * Does nothing until onResume has set currentActivity. Instead of a server task, it starts
	 * HUCNService with module "exit" and the session id, then calls Exit.
	 */
	public void GameExit() {
		if (sdkService != null) {
			if (currentActivity != null) {
				loginUser = null;
				isGameLogin = false;
				floatView.removeView();
				HUCNMonitor.getInstance().stopConnected();
				Intent intent = new Intent(currentActivity, HUCNService.class);
				intent.putExtra("module", "exit");
				intent.putExtra("cc", sdkService.getSessionId());
				currentActivity.startService(intent);
				Exit();
			}
		}
	}

	public void updateLevel(int level) {
		UpdateLevel(serverId, level);
	}

	/**
	 * Ignored before init; the task arguments go in the order sid, level.
	 */
	public void UpdateLevel(int sid, int level) {
		if (sdkService != null) {
			if (sid == 0) {
				throw new IllegalArgumentException("serverId must be not 0");
			}
			Log.d(this.getClass().getSimpleName(), ">>> hucnsdk update game level:" + sid);
			HUCNDataCenter.getInstance().startTask(currentActivity, sdkService,
					"notifyUpdateLevel", new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
						}
					}, new Object[] { sid, level }, false, false);

		}
	}

	public String getNickName() {
		return loginUser != null ? loginUser.getNickName() : null;
	}

	public void updateNickName(String nickName) {
		UpdateNickName(serverId, nickName);
	}

	/**
	 * The task arguments go in the order nickName, sid, the reverse of UpdateLevel.
	 */
	public void UpdateNickName(int sid, String nickName) {
		if (sdkService != null) {
			if (sid == 0) {
				throw new IllegalArgumentException(
						"serverId must be not 0 ");
			}
			Log.d(this.getClass().getSimpleName(), ">>> hucnsdk update nickname :" + sid + "  "
					+ nickName);
			HUCNDataCenter.getInstance().startTask(currentActivity, sdkService,
					"notifyUpdateNickName", new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
						}
					}, new Object[] { nickName, sid }, false, false);
		}
	}

	/**
	 * A dialog that cannot be cancelled. One button runs Login again with the stored listener; the
	 * other asks the game to exit through exitApp.
	 */
	public void failLogin(int status, String prompt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		builder.setCancelable(false);
		builder.setTitle(null);
		builder.setMessage(prompt);
		builder.setPositiveButton("重新登陆",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						HUCNSdk.Login(currentActivity, sdkListener);
					}
				});
		builder.setNegativeButton("退出游戏",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (sdkListener != null) {
							sdkListener.exitApp();
						}
					}
				});
		builder.create().show();
	}

	public String getRecordUrl(String mgUrl) {
		return mgUrl;
	}

	public void rechargeReceive(boolean result, String message) {
		if (sdkService != null) {
			Log.d(this.getClass().getSimpleName(), ">>> hucnsdk recharge receive");
			HUCNDataCenter.getInstance().startTask(currentActivity, sdkService,
					"notifyRechargeReceive", new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
						}
					}, new Object[] { result, message }, false, false);
		}
	}

	/**
	 * Retry clears the instance so that Login takes the full init path again. Cancel dismisses the
	 * logo, finishes the activity and ends the process.
	 */
	private static void showInitFailDialog(final Activity activity,
			final LogoLayout layout, final HUCNSDkListener l) {
		HucnDialog primaryDialog = new HucnDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("初始化失败")
				.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (instance != null) {
									instance = null;
								}
								URLs.SERVER = "https://e2.sdkhost.example/";
								Login(activity, l);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						layout.dismiss();
						if (instance != null) {
							instance = null;
						}
						activity.finish();
						System.exit(0);
						System.gc();
					}
				}).create();
		primaryDialog.show();
	}

	/**
	 * Shows the float view in the foreground only when a user is set, the game is logged in and
	 * the screen is not locked. Going to the background always removes it.
	 */
	private class RunningProcessListener implements RunningProcess.IListener {

		@Override
		public void runInCurrent() {
			if (loginUser != null) {
				isScreenOff = ScreenObserver.isScreenLocked(currentActivity);
				L.i(">>>runInCurrent screen =" + isScreenOff
						+ " ,and login=  " + isGameLogin);
				if (isGameLogin) {
					if (!isScreenOff) {
						floatView.createFloatView();
					}
				}
			} else {
				L.i("user is null");
			}
		}

		@Override
		public void runInBackground() {
			floatView.removeView();
		}
	}

	/**
	 * Registered under the key "sdk". Each callback with a new-message count shows a toast keyed
	 * by the user id taken from cc, and tapping the toast hides the float view's flag.
	 */
	private void setConnectionListener(final Activity activity) {
		HUCNMonitor.getInstance().addConnectedListener("sdk",
				new HUCNMonitor.IConnectListener() {
					@Override
					public void accept(int count) {
						if (loginUser != null) {
							ToastView view = new ToastView(activity);
							// the user id is the cc without its last 12 characters
							String uid = loginUser.getCc().substring(
									0,
									loginUser.getCc().length()
											- 12);
							view.show("你有" + count + "条新消息！",
									Long.parseLong(uid),
									new ToastView.OnClickListener() {

										@Override
										public void onClick() {
											floatView.hideFlagView();
										}
									});
						}
					}
				});
	}

	/**
	 * Ads are shown as a chain: each ad's finish calls this method again with 100 ms. The chain
	 * ends when getFirstPopAdv returns null, and then auto-login runs after the given delay. For
	 * example, with the logo showing and two ads, the first uses 2000 ms, the second 100 ms, and
	 * auto-login starts 100 ms later.
	 */
	@SuppressLint("HandlerLeak")
	private void showPopAdv(final Activity activity, final LogoLayout logoLayout, long time, final boolean login) {
		SDK_PopAdv ad = dataCenter.getFirstPopAdv();
		if (ad != null) {
			dataCenter.showPopAds(activity, ad, time,
					new DataCenter.ICallBack() {

						@Override
						public void finish(Object object) {
							showPopAdv(activity, logoLayout, 100, login);
						}
					}, new DataCenter.OnKeyBackListener() {

						@Override
						public boolean onKeyBack() {
							showExitDialog(activity);
							return true;
						}
					});
		} else {
			// Bound to the calling thread's looper.
			new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					tryAutoLogin(activity, logoLayout, null, login);
				}
			}.sendEmptyMessageDelayed(0, time);
		}
	}

	/**
	 * exitApp is called, if a listener is set, before the process is killed.
	 */
	private void showExitDialog(final Activity activity) {
		DialogUtils.showExitDialog(activity, new DialogUtils.ICallBack() {

			@Override
			public void doSomeThing() {
				if (HUCNSdk.getInstance().getSdkListener() != null) {
					HUCNSdk.getInstance().getSdkListener().exitApp();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
	
	private LogoLayout showLogo(final Activity context) {
		LogoLayout logoLayout = new LogoLayout(context);
		logoLayout.show(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		return logoLayout;
	}
	
	/**
	 * The list is reversed so the most recently stored user comes first, and only that user is
	 * considered. It qualifies with recommend 1, a non-null account and a password longer than 15
	 * characters; a 20-character password passes, a 15-character one does not.
	 */
	private User getAutoLoginUser(Activity activity) {
		UserInfoDatabase db = new UserInfoDatabase(activity);
		List<User> list = db.getUserInfos();
		Collections.reverse(list);
		return list.size() > 0 && list.get(0).getRecommend() == 1
				&& list.get(0).getAccount() != null
				&& list.get(0).getPassword().length() > 15 ? list.get(0) : null;
	}
	
	/**
	 * The task is started before initHandler and the loading timer are set up.
	 */
	private void init(final Activity activity, MobileInfo info,
			final LogoLayout logoLayout, final HUCNSDkListener l,
			final boolean login) {
		isIniting = true;
		Log.i(this.getClass().getName(), "SV_"
				+ info.getSDKVersion() + "_AC_" + info.getApkVersionCode()
				+ "_CD_" + info.getChannelId());
		HUCNDataCenter.getInstance().startTask(activity, sdkService, "init",
				new AjaxCallBack<Object>() {
					public void onFinish(Object t) {
						super.onFinish(t);
						// The handler is created by initHandler after startTask, and this callback
						// sends to it. Message 0 dismisses the loading dialog and cancels the
						// timer.
						isIniting = false;
						handler.sendEmptyMessage(0);
						// Any result that is not an AppConfig, null included, shows the
						// init-failure dialog.
						if (t instanceof AppConfig) {
							AppConfig config = (AppConfig) t;
							dataCenter.setAppConfig(config);
							dataCenter.saveLogo(activity);
							HUCNDataCenter.getInstance().setConfig(config);
							
							dataCenter.saveAd(activity, new DataCenter.ICallBack() {
								
								@Override
								public void finish(Object object) {
									// 2000 ms while the logo is still on screen, otherwise 100 ms;
									// this becomes the first ad's delay, or the auto-login delay
									// when there is no ad.
									int time = 100;
									if (logoLayout.isShow()) {
										time = 2000; 
									}
									showPopAdv(activity, logoLayout, time, login);
								}
							});
						} else {
							showInitFailDialog(activity, logoLayout, l);
						}
					}
				}, new Object[] { info }, false, false);
		initHandler();
		showInitLoadingDialog();
	}
	
	/**
	 * showPopAdv always passes a null url. With a stored user, a dialog shows the account and the
	 * login waits 4000 ms, during which switching accounts or cancelling stops it. Without one,
	 * the login page opens only when login is true, and the logo is dismissed either way.
	 */
	@SuppressLint("HandlerLeak")
	private void tryAutoLogin(final Activity activity, final LogoLayout logoLayout,
			String url, final boolean login) {
		final User info = getAutoLoginUser(activity);
		if (info != null && !TextUtils.isEmpty(info.getPassword())
				&& url == null) {
			isAutoLogin = true;
			final HucnDialog dialog = showLoginDialog(activity,
					info.getAccount(), logoLayout);
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (isAutoLogin) {
						if (info.getPassword() != null && info.getPassword().length() > 15) {
							// the stored password keeps the login cc after its first 15 characters
							String cc = info.getPassword().substring(15);
							autoLogin(activity, dialog, logoLayout, cc, info);
						} else {
							dialog.dismiss();
							if (login) {
								go2Login(activity);
							}
						}
					}
				}
			};
			handler.sendMessageDelayed(handler.obtainMessage(0), 4000);
		} else {
			if (login) {
				go2Login(activity);
			}
			logoLayout.dismiss();
		}
	}
	
	/**
	 * A response without user info, or a failure, falls back to the login page. An answer that
	 * comes after "switch account" or cancel is dropped. The waiting dialog is dismissed in
	 * onFinish either way.
	 */
	private void autoLogin(final Activity activity, final HucnDialog dialog, 
			final LogoLayout logoLayout, String cc, final User info) {
		HUCNDataCenter.getInstance().startTask(activity, sdkService,
				"autoLogin", new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (!isAutoLogin) {
							return;
						}
						if (t != null && ((LoginResponse) t).getUserInfo() != null) {
							LoginResponse response = (LoginResponse) t;
							afterLogin(activity, response, logoLayout, info);
						} else {
							go2Login(activity);
						}
					}

					@Override
					public void onFailure(Throwable t) {
						super.onFailure(t);
						if (!isAutoLogin) {
							return;
						}
						go2Login(activity);
						logoLayout.dismiss();
					}

					@Override
					public void onFinish(Object t) {
						super.onFinish(t);
						dialog.dismiss();
					}

				}, new Object[] { cc }, false, true);

	}
	/**
	 * The toast reads loginUser, so this must run after initUserInfo. The listener gets the user
	 * id, sign and timestamp as strings.
	 */
	private void loginSuccess(final Activity activity,
			final LoginResponse response, final User info) {
		ToastUtil.showAnimationToast(activity,
				getInstance().getLoginUserInfo().getAccount() + ",欢迎您回来！");
		if (sdkListener != null) {
			sdkListener.LoginSuccess(String.valueOf(response.getUserId()),
					response.getSign(), String.valueOf(response.getTimestamp()));
		}
	}

	/**
	 * After 500 ms the pre-pay ad goes to the original activity if it is still alive; otherwise it
	 * goes to currentActivity, and if neither is alive it is skipped.
	 */
	@SuppressLint("HandlerLeak")
	private void afterLogin(final Activity activity, final LoginResponse response,
			final LogoLayout logoLayout, final User info) {
		initUserInfo(response, info.getAccount());
		logoLayout.dismiss();
		loginSuccess(activity, response, info);
		new Handler() {
			public void handleMessage(Message msg) {
				 if (activity != null && !activity.isFinishing()) {
					 showPrePayAds(activity, response, logoLayout, info);
				 } else if (currentActivity != null && !currentActivity.isFinishing()) {
					 showPrePayAds(currentActivity, response, logoLayout, info);
				 }
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Shown only when a pre-pay ad exists and a user is logged in; its finish callback does
	 * nothing and there is no back-key handler.
	 */
	private void showPrePayAds(Activity activity, LoginResponse response,
			LogoLayout logoLayout, final User info) {
		 SDK_PopAdv adv = dataCenter.getPrePayPopAdv();
		 if (adv != null && loginUser != null) {
				 dataCenter.showPopAds(activity, adv, 100, new DataCenter.ICallBack() {
					
					@Override
					public void finish(Object object) {
					} 
				}, null);
		 }
	}
	
	/**
	 * Switch-account and cancel act only while loginUser is still null, so they have no effect
	 * once auto-login has completed.
	 */
	private HucnDialog showLoginDialog(final Activity activity,
			String account, final LogoLayout logoLayout) {
		final HucnDialog dialog = new HucnDialog.Builder(activity)
				.setButtonMargin(DisplayUtils.dp2Px(20))
				.setNegativeButton("切换帐号",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (loginUser == null) {
									isAutoLogin = false;
									logoLayout.dismiss();
									go2Login(activity);
								}
							}
						})
				.setContentView(getDialogContentView(activity, account))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (loginUser == null) {
							isAutoLogin = false;
							logoLayout.dismiss();
							go2Login(activity);
						}
					}
				}).create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * Static so that Login can call it without an instance. It opens HucnActivity with the login
	 * module and a fade transition.
	 */
	private static void go2Login(Activity activity) {
		Intent intent = new Intent();
		intent.putExtra("module", LoginFragment.TAG);
		intent.setClass(activity, HucnActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
	
	/**
	 * The layout, view ids and animation are looked up through RP at runtime rather than through
	 * compiled resource ids.
	 */
	private View getDialogContentView(Activity activity, String account) {
		View view = LayoutInflater.from(activity).inflate(
				RP.getLayoutLoginDialog(activity), null);
		ImageView img_loading = (ImageView) view.findViewById(RP
				.getIdImgLoading(activity));
		img_loading.setAnimation(AnimationUtils.loadAnimation(activity,
				RP.getAnimRefreshRotate(activity)));
		TextView tv = (TextView) view.findViewById(RP
				.getIdDialogTitle(activity));
		tv.setText(account);
		return view;
	}

	public User getLoginUserInfo() {
		return loginUser;
	}
	
	/**
	 * serverId is stored before the task runs, so updateLevel uses it even if notifyGameLogin
	 * fails. On success, the float view is tried after 5000 ms and polling is started through
	 * HUCNService.
	 */
	public void ServerLogin(final int serverId) {
		this.serverId = serverId;
		final Activity activity = currentActivity;
		Log.d(this.getClass().getSimpleName(), ">>> hucnsdk server login");
		HUCNDataCenter.getInstance().startTask(activity, sdkService,
				"notifyGameLogin", new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						super.onSuccess(t);
						isGameLogin = true;
						process.resume();
						startObserver(activity);
						showFloatView(5000);
						HUCNMonitor.getInstance().stayConnected(activity);
						setConnectionListener(activity);
						int pushFrequency = HUCNDataCenter.getInstance()
								.getConfig().getPushFrequency();
						// The push interval is at least 60 seconds; HUCNConfig.HEARTRATE and the
						// service take it in milliseconds. For example, 30 becomes 60 and then
						// 60000, and 120 becomes 120000.
						pushFrequency = pushFrequency < 60 ? 60 : pushFrequency;
						HUCNConfig.HEARTRATE = pushFrequency * 1000;
						L.i(">>>HUCNSDK pushFrequency=" + pushFrequency);
						Intent intent = new Intent(activity, HUCNService.class);
						intent.putExtra("module", "query");
						intent.putExtra("interval", pushFrequency * 1000);
						intent.putExtra("sessionId", sdkService.getSessionId());
						activity.startService(intent);
					}
				}, new Object[] { serverId }, false, false);
	}

	/**
	 * The URL is SERVER + "game/" + gameId + "/" + page + "?cc=" + cc; for gameId 7 and page
	 * "news" it ends in "game/7/news?cc=…".
	 */
	public void openWebsite(String page) {
		if (sdkService != null) {
			Intent intent = new Intent();
			intent.putExtra("title", "游戏中心");
			String url = URLs.SERVER + "game/" + dataCenter.getAppConfig().getGameId() + "/" + page;
			url += "?cc=" + NetUtil.getInstance().getCc();
			intent.putExtra("url", url);
			intent.putExtra("module", WebsiteFragment.TAG);
			intent.setClass(currentActivity, HucnActivity.class);
			currentActivity.startActivity(intent);
			currentActivity.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * The process and login state are checked when the delay ends, not when it is set.
	 */
	@SuppressLint("HandlerLeak")
	private void showFloatView(int delayMillis) {
		// A Handler built with no arguments needs a Looper on the current thread, so one is
		// prepared off the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Looper.prepare();
		}
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				L.i(">>> running " + process.isRunning() + ",game is login ?"
						+ isGameLogin);
				if (process.isRunning()) {
					if (isGameLogin) {
						floatView.createFloatView();
					}
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}

	/**
	 * A screen-off event removes the float view. An unlock after a screen-off brings it back, but
	 * only with a user, a game login and a running process.
	 */
	private class ObserverListener implements ScreenObserver.ScreenStateListener {
		public void onScreenOn() {
		}

		public void onScreenOff() {
			isScreenOff = true;
			floatView.removeView();
		}

		public void onUserPresent() {
			if (isScreenOff) {
				isScreenOff = false;
				if (loginUser != null && isGameLogin) {
					if (process.isRunning()) {
						floatView.createFloatView();
					}
				}
			}
		}
	}

	/**
	 * Each menu action uses the activity given to the constructor, not currentActivity.
	 */
	private void setFloatViewClickListener(final Activity context) {

		floatView.setClickListener(new FloatView.IClickMenu() {

			@Override
			public void go2Gift() {
				PageManager.go2Gifts(context, (int) dataCenter.getAppConfig()
						.getGameId(), "礼包列表", false);
			}

			@Override
			public void go2CustomerService() {
				// As in setConnectionListener, the user id is cc minus its last 12 characters; a
				// 20-character cc gives an 8-digit id, parsed as a long. The message goes to id 1.
				String uid = loginUser.getCc().substring(
						0,
						loginUser.getCc().length()
								- 12);
				PageManager.sendMessage(context, Long.parseLong(uid), 1L, "客服", true);
			}

			@Override
			public void go2Account() {
				Intent intent = new Intent();
				intent.putExtra("module", AccountFragment.TAG);
				intent.setClass(context, HucnActivity.class);
				context.startActivity(intent);
				context.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}

			@Override
			public void go2Message() {
				String uid = loginUser.getCc().substring(
						0,
						loginUser.getCc().length()
								- 12);
				PageManager.getMessageList(context, Long.parseLong(uid));
			}

			@Override
			public void go2BBS() {
				Intent intent = new Intent();
				intent.putExtra("title", "游戏中心论坛");
				// The URL is bbsHost + "topic/" + forumId + "/1" + "?cc=" + cc.
				String url = HUCNDataCenter.getInstance().getConfig()
						.getBbsHost()
						+ "topic/"
						+ dataCenter.getAppConfig().getForumId()
						+ "/"
						+ 1;
				url += "?cc=" + NetUtil.getInstance().getCc();
				intent.putExtra("url", url);
				intent.putExtra("module", WebsiteFragment.TAG);
				intent.setClass(context, HucnActivity.class);
				context.startActivity(intent);
				context.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
	}

	public void setAccountBtn(Button btn) {
	}

	/**
	 * Created only once per instance. Message 0 dismisses the loading dialog if it is showing, and
	 * message 1 shows it on gameActivity; both cancel the timer.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Looper.prepare();
		}
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						break;
					case 1:
						loadDialog = cn.selrilor.applib.utils.DialogUtils
								.showLoadingDialog(gameActivity);
						break;
					}
					timer.cancel();
				}
			};
		}
	}

	/**
	 * Message 1 is posted after 4000 ms unless message 0 has cancelled the timer first. An init
	 * answer after 1 s means no dialog appears; an answer after 6 s shows the dialog at 4 s and
	 * dismisses it at 6 s.
	 */
	private void showInitLoadingDialog() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 4000);
	}
}
