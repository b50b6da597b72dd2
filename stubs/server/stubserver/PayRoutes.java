/*
 * Part of the test-scope server stand-in: recharge: rate info, orders, pre-pay games/servers/roles and the web pay page.
 */
package stubserver;

public class PayRoutes {

	void register(GameServer server) {
	}
}
