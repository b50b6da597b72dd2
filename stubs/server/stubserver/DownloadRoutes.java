/*
 * Part of the test-scope server stand-in: the download centre: the app list and the app files (with Range support).
 */
package stubserver;

public class DownloadRoutes {

	void register(GameServer server) {
	}
}
