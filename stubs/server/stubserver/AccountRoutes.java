/*
 * Part of the test-scope server stand-in: the account security paths: passwords, protection questions, SMS codes, mobile binding.
 */
package stubserver;

public class AccountRoutes {

	void register(GameServer server) {
	}
}
