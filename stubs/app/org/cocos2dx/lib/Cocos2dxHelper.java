/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: only the member the game shell calls.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
