package db.x1.lefeifan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.sdk.HUCNSDkListener;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.fragment.AccountFragment;
import uc.db.AppManager;
import uc.db.ndk.api.DBJNIInterface;
import uc.db.pojo.PayInfo;

/** The game screen (Cocos2d-x): the game's SDK calls go to HUCNSdk, its answers back to the game. */
public class GameAcitivity extends uc.db.sdk.ui.GameAcitivity implements HUCNSDkListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().setCurActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HUCNSdk.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		HUCNSdk.onStop(this);
	}

	/** HUCNSdk handles its own init failure (retry or quit), so the game may go on at once. */
	@Override
	public void initSDK() {
		HUCNSdk.Init(this, this);
		AppManager.getAppManager().setSDKInitState(1);
		DBJNIInterface.dbInitSDKFinished();
	}

	@Override
	public void gotoLogin() {
		HUCNSdk.Login(this, this);
	}

	/** PayInfo's server id carries "_<os>"; the SDK wants the bare number, the rest goes as extra info. */
	@Override
	public void gotoPay(PayInfo payInfo) {
		String serverId = payInfo.getServerID().substring(0, payInfo.getServerID().indexOf('_'));
		HUCNSdk.getInstance().Recharge(serverId, payInfo.getPayParam(), null,
				Double.parseDouble(payInfo.getAmount()));
	}

	/** The account centre; only for a logged-in user. */
	@Override
	public void gotoHome() {
		if (HUCNSdk.getInstance().getLoginUserInfo() != null) {
			Intent intent = new Intent(this, HucnActivity.class);
			intent.putExtra("module", AccountFragment.TAG);
			startActivity(intent);
		}
	}

	/** The game quits: the server hears of it, then the game ends. */
	@Override
	public void exitSDK() {
		HUCNSdk.getInstance().GameExit(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				quit();
			}
		});
	}

	@Override
	public void createSid(JSONObject obj) {
	}

	@Override
	public void LoginSuccess(String userId, String sign, String timestamp) {
		try {
			AppManager.getAppManager().setLoginMsg(new JSONObject().put("userId", userId).put("sign", sign)
					.put("timestamp", timestamp).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The player chose to quit on an SDK page. */
	@Override
	public void exitApp() {
		HUCNSdk.getInstance().GameExit();
		quit();
	}

	@Override
	public void cancelLogin() {
		AppManager.getAppManager().setLoginMsg("");
	}

	private void quit() {
		finish();
		Cocos2dxHelper.terminateProcess();
	}
}
