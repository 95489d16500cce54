/*
 * Stand-in for the mediation backend that the mediation SDK (com.drabenex.xmediator.core) talks to,
 * an ad service that can't be had. A small working replacement on 127.0.0.1 (JDK
 * com.sun.net.httpserver, free port), built from a configuration (JSON) of placements and network
 * instances:
 *   {"init": {the init answer: "toggles", "partners", ...},
 *    "placements": {"<placementId>": {"instances": [{"id", "name", "classname", "ecpm", "params",
 *                   "notify_params"}...], "auto_refresh", "confidence", "notify_params",
 *                   "fast_impression_instances"}}}
 *   POST /xmediator/init answers the "init" object (with empty "toggles" and "partners" when absent).
 *   POST /xmediator/waterfall builds the placement's waterfall for the request's placement_id: a new
 *        waterfall and lifecycle id, the instances by falling ecpm, and the placement's other settings;
 *        an unknown placement gets a waterfall with no instances. Each client bid of the request's
 *        prebids (one with an ecpm) joins the instances at its price: an instance of the bidding
 *        partner's classname with the bid's params, named by its bid slot's instance_id (else the
 *        bid_id). fail(placementId, status) makes that placement's requests answer the HTTP status
 *        instead.
 *   POST /xmediator/waterfall/{event} and POST /xmediator/error are recorded and answered 204.
 * Request bodies may come gzip-compressed (Content-Encoding: gzip). Every request is kept in requests ({"path", "body"}). start() points the SDK at it through
 * HostSupplier.host (and its remote logging at LogCollectorServer); one server serves the whole process.
 */
package server;

import com.drabenex.xmediator.core.utils.HostSupplier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationBackendServer {

	/** The configuration the start uses: Vungle and Mintegral as server-bidding partners, a Vungle instance for each of the placements banner, interstitial and rewarded, and a Mintegral one after it for the last two; a Tappx instance for each of tappx-banner, tappx-interstitial and tappx-rewarded, and an InMobi one for inmobi-banner; Helium as a client bidder on banner, interstitial and rewarded; Chartboost's chartboost-rewarded, Stack's stack-interstitial and stack-rewarded, and Pangle's pangle-banner and pangle-rewarded (Pangle bids on both). */
	public static final File DEFAULT_CONFIG = new File("stubs/server/mediation/backend.json");

	private static MediationBackendServer running;

	/** Every request received, in order, as {"path": "xmediator/...", "body": {...}}. */
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();
	private final HttpServer http;
	private volatile JSONObject config = new JSONObject();

	private MediationBackendServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server once and points the SDK's backend host at it. */
	public static synchronized MediationBackendServer start() throws IOException {
		if (running == null) {
			running = new MediationBackendServer();
		}
		HostSupplier.setHost(running.url() + "/");
		// The SDK's remote logging goes with it: to the log collector stand-in, never the real collector.
		LogCollectorServer.start();
		return running;
	}

	/** Serves this configuration from now on, forgetting the requests received and the failures. */
	public MediationBackendServer configure(String json) throws JSONException {
		config = new JSONObject(json);
		requests.clear();
		failures.clear();
		return this;
	}

	public MediationBackendServer configure(File file) throws IOException, JSONException {
		return configure(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** Waterfall requests for the placement answer this HTTP status; 0 serves them again. */
	public void fail(String placementId, int status) {
		if (status == 0) failures.remove(placementId);
		else failures.put(placementId, status);
	}

	/** The bodies of the requests received on a path, e.g. "xmediator/waterfall/impression". */
	public List<JSONObject> bodies(String path) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (requests) {
			for (JSONObject request : requests) {
				if (request.optString("path").equals(path)) found.add(request.optJSONObject("body"));
			}
		}
		return found;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
		int status = 404;
		String answer = "";
		try {
			boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
			String text = read(gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());
			JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			requests.add(new JSONObject().put("path", path).put("body", body));
			if (!exchange.getRequestMethod().equals("POST")) {
				status = 405;
			} else if (path.equals("xmediator/init")) {
				JSONObject init = new JSONObject(config.optJSONObject("init") == null ? "{}" : config.getJSONObject("init").toString());
				if (!init.has("toggles")) init.put("toggles", new JSONArray());
				if (!init.has("partners")) init.put("partners", new JSONArray());
				status = 200;
				answer = init.toString();
			} else if (path.equals("xmediator/waterfall")) {
				String placementId = body.getString("placement_id");
				Integer failure = failures.get(placementId);
				status = failure == null ? 200 : failure;
				answer = failure == null ? waterfall(placementId, body.optJSONArray("prebids")).toString() : "{\"error\":\"failed on request\"}";
			} else if (path.startsWith("xmediator/waterfall/") || path.equals("xmediator/error")) {
				status = 204;
			}
		} catch (JSONException e) {
			status = 400;
			answer = JSONObject.quote(e.getMessage());
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (status != 204) out.write(bytes);
		}
	}

	/** The placement's waterfall: its instances and client bids by falling ecpm, each a copy of its configuration. */
	private JSONObject waterfall(String placementId, JSONArray prebids) throws JSONException {
		JSONObject placement = config.optJSONObject("placements") == null ? null : config.getJSONObject("placements").optJSONObject(placementId);
		JSONArray bids = clientBids(placementId, prebids);
		JSONObject waterfall = new JSONObject()
				.put("waterfall_id", UUID.randomUUID().toString())
				.put("lifecycle_id", UUID.randomUUID().toString())
				.put("instances", byEcpm(bids));
		if (placement == null) return waterfall;
		for (String key : new String[] { "auto_refresh", "confidence", "notify_params" }) {
			if (placement.has(key)) waterfall.put(key, placement.get(key));
		}
		JSONArray instances = placement.optJSONArray("instances");
		for (int i = 0; instances != null && i < instances.length(); i++) {
			bids.put(instances.get(i));
		}
		waterfall.put("instances", byEcpm(bids));
		if (placement.has("fast_impression_instances")) {
			waterfall.put("fast_impression_instances", byEcpm(placement.getJSONArray("fast_impression_instances")));
		}
		return waterfall;
	}

	/** The request's client bids as instances of their partners (found by id in the init answer's partners). */
	private JSONArray clientBids(String placementId, JSONArray prebids) throws JSONException {
		JSONArray bids = new JSONArray();
		JSONArray partners = config.optJSONObject("init") == null ? null : config.getJSONObject("init").optJSONArray("partners");
		for (int i = 0; prebids != null && i < prebids.length(); i++) {
			JSONObject bid = prebids.getJSONObject(i);
			for (int j = 0; bid.has("ecpm") && partners != null && j < partners.length(); j++) {
				JSONObject partner = partners.getJSONObject(j);
				if (!partner.getString("id").equals(bid.getString("id"))) continue;
				String instanceId = bid.optString("bid_id");
				JSONArray slots = partner.optJSONObject("bid_config") == null ? null : partner.getJSONObject("bid_config").optJSONArray(placementId);
				for (int k = 0; slots != null && k < slots.length(); k++) {
					JSONObject slot = slots.getJSONObject(k);
					if (slot.optString("bid_id").equals(bid.optString("bid_id"))) instanceId = slot.optString("instance_id", instanceId);
				}
				bids.put(new JSONObject().put("id", instanceId).put("name", bid.getString("name")).put("classname", partner.getString("classname"))
						.put("ecpm", bid.getDouble("ecpm")).put("params", bid.optJSONObject("params") == null ? new JSONObject() : bid.getJSONObject("params")));
			}
		}
		return bids;
	}

	private static JSONArray byEcpm(JSONArray instances) throws JSONException {
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (int i = 0; instances != null && i < instances.length(); i++) {
			JSONObject instance = new JSONObject(instances.getJSONObject(i).toString());
			if (!instance.has("params")) instance.put("params", new JSONObject());
			sorted.add(instance);
		}
		sorted.sort((a, b) -> Double.compare(b.optDouble("ecpm", 0), a.optDouble("ecpm", 0)));
		return new JSONArray(sorted);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
