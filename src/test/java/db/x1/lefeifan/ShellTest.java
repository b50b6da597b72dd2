package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import uc.db.AppManager;
import uc.db.ndk.api.DBJNIInterface;

public class ShellTest extends AppTestBase {

	@Test
	public void splashCopiesBundledResourcesThenRunsToTheGame() throws Exception {
		File stored = new File(AppManager.getAppManager().getSettingInfo().getGameResDir(), "version.json");
		stored.delete();
		GameAcitivity game = startGame();
		assertTrue(stored.exists());
		assertEquals(game, AppManager.getAppManager().getCurActivity());
		assertTrue(DBJNIInterface.dbGetUserInfo().startsWith("{"));
	}
}
