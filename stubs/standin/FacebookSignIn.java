// Stand-in for Facebook's sign-in page: it signs in its current user (user) and hands back to the
// redirect address with a code the platform server exchanges for that user.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookSignIn {
	/** the Facebook user signed in on this device */
	public static String user = "fbuser";
	/** codes handed out, to the user they sign in */
	static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	static void handle(HttpExchange exchange) throws IOException {
		String redirect = StandInServers.params(exchange).get("redirect_uri");
		if (!exchange.getRequestURI().getPath().equals("/dialog/oauth") || redirect == null) {
			StandInServers.reply(exchange, 404, "not found");
			return;
		}
		// Redirects at once, with no sign-in page and no client_id check, unlike Facebook's
		// dialog, which asks the user first.
		String code = UUID.randomUUID().toString();
		codes.put(code, user);
		exchange.getResponseHeaders().set("Location", redirect + "?code=" + code);
		StandInServers.reply(exchange, 302, "");
	}
}
