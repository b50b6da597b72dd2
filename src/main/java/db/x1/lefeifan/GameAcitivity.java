package db.x1.lefeifan;

import android.os.Bundle;

import org.json.JSONObject;

import uc.db.AppManager;
import uc.db.pojo.PayInfo;

/** The game screen (Cocos2d-x). */
public class GameAcitivity extends uc.db.sdk.ui.GameAcitivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().setCurActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initSDK() {
	}

	@Override
	public void gotoLogin() {
	}

	@Override
	public void gotoPay(PayInfo payInfo) {
	}

	@Override
	public void gotoHome() {
	}

	@Override
	public void exitSDK() {
	}

	@Override
	public void createSid(JSONObject obj) {
	}
}
