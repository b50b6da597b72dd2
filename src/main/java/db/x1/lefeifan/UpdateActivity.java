/*
 * Game-specific hooks of the shell's update screen. It records the platform info and, when
 * enterGame is called, opens the game screen and finishes itself.
 */
package db.x1.lefeifan;

import android.content.Intent;

import uc.db.AppManager;
import uc.db.pojo.PlatformInfo;

/** Loads the engine library, then opens the game screen. */
public class UpdateActivity extends uc.db.sdk.ui.UpdateActivity {

	@Override
	public void initPlatform() {
		// Records the platform name "hucn", the number 1 and the app's version name.
		AppManager.getAppManager().setPlatformInfo(new PlatformInfo("hucn", 1, getVersionName()));
	}

	@Override
	public void enterGame() {
		super.enterGame();
		startActivity(new Intent(this, GameAcitivity.class));
		// Finished so that back from the game does not return to this screen.
		finish();
	}
}
