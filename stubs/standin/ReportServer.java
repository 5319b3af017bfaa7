// Stand-in for the GamesKit report server: records each report and answers it; a report missing
// one of the values it must carry is refused (400).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer {
	/** the reports received, each with its "type" */
	public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

	static void handle(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestURI().getPath().substring(1);
		String[] required;
		if (type.equals("activate")) {
			required = new String[] { "gameid", "f", "appid", "version", "uuid" };
		} else if (type.equals("login")) {
			required = new String[] { "userid", "roleid", "gameid", "platformid" };
		} else {
			StandInServers.reply(exchange, 404, "{\"result\":\"false\",\"error\":\"no such report\"}");
			return;
		}
		Map<String, String> report = StandInServers.params(exchange);
		for (String name : required) {
			if (report.get(name) == null || report.get(name).isEmpty()) {
				StandInServers.reply(exchange, 400, "{\"result\":\"false\",\"error\":\"missing " + name + "\"}");
				return;
			}
		}
		report.put("type", type);
		reports.add(report);
		StandInServers.reply(exchange, 200, "{\"result\":\"true\",\"report\":\"" + type + "\"}");
	}
}
