/*
 * Part of the test-scope server stand-in: the images (ads, logos, icons) the app loads.
 */
package stubserver;

public class ImageRoutes {

	void register(GameServer server) {
	}
}
