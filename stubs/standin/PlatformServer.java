// Stand-in for the game platform's server: keys, accounts (login with the RSA-encrypted
// password, sign-up, name check, Facebook login), update checks, RenRen-coin balance and
// transfer, and Fortumo orders. Error codes are the platform's (RGConstant): 2001 name empty,
// 2003 password empty, 2005 no such user, 2006 wrong password, 2007 name taken, 2100 refused.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class PlatformServer {
	/** the versions out now, by update type */
	public static final Map<String, Integer> latestVersion = new ConcurrentHashMap<String, Integer>(
			Map.of("cpa", 8, "cps", 9));
	/** RenRen coins a new account starts with */
	public static int startBalance = 100;
	/** the accounts, by name */
	public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	static final Set<String> gkeys = ConcurrentHashMap.newKeySet();
	private static final KeyPair keys = newKeys();
	public static final String pkey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

	public static class Account {
		public final String uid = String.valueOf(10000 + accounts.size() + 1);
		public final String name;
		public final String password;
		public String t;
		public int balance = startBalance;

		Account(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	private static KeyPair newKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> p = StandInServers.params(exchange);
		JSONObject reply;
		switch (path) {
		case "getkey":
			String gkey = UUID.randomUUID().toString().replace("-", "");
			gkeys.add(gkey);
			reply = ok().put("pkey", pkey).put("gkey", gkey);
			break;
		case "login":
			reply = login(p);
			break;
		case "sign":
			reply = sign(p);
			break;
		case "signcheck":
			String name = p.get("name");
			reply = name == null || name.isEmpty() ? fail(2001)
					: ok().put("valid", accounts.containsKey(name) ? "N" : "Y");
			break;
		case "updatecpa":
		case "updatecps":
			reply = update(path.substring(6), p);
			break;
		case "facebook":
			String user = FacebookSignIn.codes.remove(String.valueOf(p.get("code")));
			if (user == null) {
				reply = fail(2100);
			} else {
				accounts.putIfAbsent("fb_" + user, new Account("fb_" + user, null));
				reply = signedIn(accounts.get("fb_" + user));
			}
			break;
		case "trans":
			reply = trans(p);
			break;
		case "fortumo":
			reply = fortumo(p);
			break;
		default:
			StandInServers.reply(exchange, 404, fail(2100).toString());
			return;
		}
		StandInServers.reply(exchange, 200, reply.toString());
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("result", "true");
	}

	private static JSONObject fail(int code) throws Exception {
		return new JSONObject().put("result", "false").put("error_code", code);
	}

	private static JSONObject signedIn(Account account) throws Exception {
		account.t = UUID.randomUUID().toString().replace("-", "");
		return ok().put("uid", account.uid).put("t", account.t).put("name", account.name);
	}

	private static JSONObject login(Map<String, String> p) throws Exception {
		if (!gkeys.contains(String.valueOf(p.get("gkey")))) {
			return fail(2100);
		}
		String name = p.get("username");
		if (name == null || name.isEmpty()) {
			return fail(2001);
		}
		if (p.get("password") == null || p.get("password").isEmpty()) {
			return fail(2003);
		}
		Account account = accounts.get(name);
		if (account == null) {
			return fail(2005);
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		String password;
		try {
			password = new String(cipher.doFinal(Base64.getDecoder().decode(p.get("password"))), "UTF-8");
		} catch (Exception e) {
			return fail(2006);
		}
		return password.equals(account.password) ? signedIn(account) : fail(2006);
	}

	private static synchronized JSONObject sign(Map<String, String> p) throws Exception {
		String name = p.get("name");
		if (name == null || name.isEmpty()) {
			return fail(2001);
		}
		if (p.get("password") == null || p.get("password").isEmpty()) {
			return fail(2003);
		}
		if (accounts.containsKey(name)) {
			return fail(2007);
		}
		Account account = new Account(name, p.get("password"));
		accounts.put(name, account);
		return signedIn(account);
	}

	private static JSONObject update(String type, Map<String, String> p) throws Exception {
		int version;
		try {
			version = Integer.parseInt(p.get("version"));
		} catch (NumberFormatException e) {
			return fail(2100);
		}
		int latest = latestVersion.get(type);
		return ok().put("type", type).put("f", p.get("f")).put("version", latest)
				.put("update", version < latest ? "Y" : "N");
	}

	private static Account byToken(Map<String, String> p) {
		for (Account account : accounts.values()) {
			if (account.uid.equals(p.get("uid")) && account.t != null && account.t.equals(p.get("t"))) {
				return account;
			}
		}
		return null;
	}

	private static synchronized JSONObject trans(Map<String, String> p) throws Exception {
		Account account = byToken(p);
		if (account == null) {
			return fail(2100);
		}
		if ("transfer".equals(p.get("action"))) {
			int amount;
			try {
				amount = Integer.parseInt(p.get("amount"));
			} catch (NumberFormatException e) {
				return fail(2100);
			}
			if (amount <= 0 || amount > account.balance) {
				return fail(2100);
			}
			account.balance -= amount;
			return ok().put("balance", account.balance).put("amount", amount);
		}
		return ok().put("balance", account.balance);
	}

	/** md5 over the sorted key=value pairs and the key, as the client signs */
	static String sign(TreeMap<String, String> tree) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : tree.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		sb.append(pkey);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static JSONObject fortumo(Map<String, String> p) throws Exception {
		TreeMap<String, String> tree = new TreeMap<String, String>(p);
		String sign = tree.remove("sign");
		String status;
		String orderId = "";
		if (!sign(tree).equals(sign) || !gkeys.contains(p.get("gkey"))) {
			status = "-1";
		} else if (p.get("user_id") == null || accountByUid(p.get("user_id")) == null) {
			status = "0";
		} else {
			status = "1";
			orderId = UUID.randomUUID().toString().replace("-", "");
		}
		TreeMap<String, String> answer = new TreeMap<String, String>();
		answer.put("order_id", orderId);
		answer.put("status", status);
		return new JSONObject().put("status", status).put("order_id", orderId).put("sign", sign(answer));
	}

	private static Account accountByUid(String uid) {
		for (Account account : accounts.values()) {
			if (account.uid.equals(uid)) {
				return account;
			}
		}
		return null;
	}
}
