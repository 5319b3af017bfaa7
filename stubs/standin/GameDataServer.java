// Stand-in for the game-data server: answers the base-URL request with its data folder and
// serves the data files put in files, with Range unless told not to.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameDataServer {
	/** the data files served under /data/, by name */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** whether Range is honoured; a plain server sends the whole file */
	public static volatile boolean ranges = true;

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/mw/microclienturls/qudao")) {
			Map<String, String> params = StandInServers.params(exchange);
			if (params.get("version") == null || params.get("qudao") == null) {
				StandInServers.reply(exchange, 400, "version and qudao wanted");
			} else {
				StandInServers.reply(exchange, 200, "http://gamedata.example/data/\n");
			}
			return;
		}
		byte[] data = path.startsWith("/data/") ? files.get(path.substring(6)) : null;
		if (data == null) {
			StandInServers.reply(exchange, 404, "no such file: " + path);
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !ranges) {
			StandInServers.reply(exchange, 200, data);
			return;
		}
		// Only the start of Range is read and the rest of the file is sent, whereas HTTP also
		// allows an end bound or a suffix range.
		int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (from >= data.length) {
			StandInServers.reply(exchange, 416, "");
			return;
		}
		exchange.getResponseHeaders().set("Content-Range",
				"bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		StandInServers.reply(exchange, 206, Arrays.copyOfRange(data, from, data.length));
	}
}
