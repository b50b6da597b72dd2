/*
 * Part of the test-scope server stand-in: messages, the unread poll, push data, gifts and game cards.
 */
package stubserver;

public class MessageRoutes {

	void register(GameServer server) {
	}
}
