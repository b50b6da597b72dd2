/*
 * Part of the test-scope server stand-in: the accounts every SDK path shares. A login gives an
 * account a fresh token (cc); later requests name their user by that cc.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {

	public static class Account {
		public final long id;
		public final String name;
		public String password;
		public String cc;
		/** The session id (ss) of the device that registered the account. */
		public String device;
		public String mobile;
		public String nickName;
		public String question1, answer1, question2, answer2;

		Account(long id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	private final Map<String, Account> byName = new LinkedHashMap<>();

	/** A new account, or null when the name is taken. */
	public synchronized Account create(String name, String password, String device) {
		if (byName.containsKey(name)) {
			return null;
		}
		Account account = new Account(byName.size() + 1, name, password);
		account.device = device;
		byName.put(name, account);
		return account;
	}

	public synchronized Account byName(String name) {
		return byName.get(name);
	}

	public synchronized Account byCc(String cc) {
		for (Account account : byName.values()) {
			if (cc != null && cc.equals(account.cc)) {
				return account;
			}
		}
		return null;
	}

	public synchronized List<Account> onDevice(String device) {
		List<Account> list = new ArrayList<>();
		for (Account account : byName.values()) {
			if (device != null && device.equals(account.device)) {
				list.add(account);
			}
		}
		return list;
	}

	/** Logs the account in: a fresh token replaces the old one. The client reads the user id from it: cc = id + 12 characters. */
	public synchronized String newCc(Account account) {
		account.cc = account.id + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		return account.cc;
	}
}
