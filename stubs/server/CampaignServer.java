/*
 * Stand-in for the rewarded-video campaign's host that com.nativex.msdk sends rewards and tracking
 * to. The real host can't be had: this is a small working replacement on 127.0.0.1 (JDK
 * com.sun.net.httpserver, free port). A campaign names its host, so a campaign served in runs and
 * tests names this one (url()).
 *   GET /addReward?user_id=..&cb_type=..&reward_name=..&reward_amount=..&unit_id=..&click_id=..
 *       answers {"status":1}, or 400 {"status":0,"missing":"<name>"} when a parameter is empty.
 *   GET any other path (impressions, notices, clicks) is a tracking hit: answered 200, empty.
 * Every request is kept in requests, as "/path?query".
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignServer {

	private static final String[] REWARD_PARAMS = { "user_id", "cb_type", "reward_name", "reward_amount", "unit_id", "click_id" };

	private static CampaignServer running;

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;

	private CampaignServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server once for the whole process. */
	public static synchronized CampaignServer start() throws IOException {
		if (running == null) {
			running = new CampaignServer();
		}
		return running;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + (query == null ? "" : "?" + query));
		int status = 200;
		String body = "";
		if (path.equals("/addReward")) {
			Map<String, String> params = parse(query);
			body = "{\"status\":1}";
			for (String name : REWARD_PARAMS) {
				String value = params.get(name);
				if (value == null || value.isEmpty()) {
					status = 400;
					body = "{\"status\":0,\"missing\":\"" + name + "\"}";
					break;
				}
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The decoded parameters of a query string. */
	public static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
