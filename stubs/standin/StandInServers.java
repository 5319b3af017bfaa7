// Stand-in servers, all in one HTTP listener on loopback, answering by the request's host: the
// platform server (PlatformServer), Facebook's sign-in (FacebookSignIn), the GamesKit report
// server (ReportServer) and the game-data server (GameDataServer). start() points Java's HTTP at
// it through the http.proxyHost / http.proxyPort settings.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StandInServers {
	private static HttpServer server;
	private static final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
	private static volatile long lastActivity;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			busy.incrementAndGet();
			lastActivity = System.currentTimeMillis();
			try {
				String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
				if (host.equals("platform.example")) {
					PlatformServer.handle(exchange);
				} else if (host.equals("facebook.example")) {
					FacebookSignIn.handle(exchange);
				} else if (host.equals("report.example")) {
					ReportServer.handle(exchange);
				} else if (host.equals("gamedata.example")) {
					GameDataServer.handle(exchange);
				} else {
					reply(exchange, 404, "no such host: " + host);
				}
			} catch (Exception e) {
				reply(exchange, 500, e.toString());
			} finally {
				lastActivity = System.currentTimeMillis();
				busy.decrementAndGet();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** whether no request has been answered or under way for that long (ms) */
	public static boolean quietFor(long millis) {
		return busy.get() == 0 && System.currentTimeMillis() - lastActivity >= millis;
	}

	/** the query's and a form body's parameters */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		String all = (query == null ? "" : query) + "&" + body.toString("UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, body.getBytes("UTF-8"));
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
