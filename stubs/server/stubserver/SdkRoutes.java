/*
 * Part of the test-scope server stand-in: the SDK API under URLs.SERVER: init, register, login, token login, notices (issue: library core).
 */
package stubserver;

public class SdkRoutes {

	void register(GameServer server) {
	}
}
