package db.x1.lefeifan;

import android.content.Intent;

import uc.db.AppManager;

/** The launcher: the splash screen that installs the bundled resources, then the update screen. */
public class InitActivity extends uc.db.sdk.ui.InitActivity {

	@Override
	public void initSetting(boolean restart) {
		AppManager.getAppManager().setPrintLog(true);
	}

	@Override
	public void enterUpdateActivity() {
		super.enterUpdateActivity();
		runOnUiThread(new Runnable() {
			public void run() {
				startActivity(new Intent(InitActivity.this, UpdateActivity.class));
				finish();
			}
		});
	}
}
