/*
 * Stand-in for the push CRM (General CRM) that com.gi.pushlibrary registers devices with. The real
 * server can't be had: this is a small working replacement on 127.0.0.1 (JDK com.sun.net.httpserver,
 * free port) that keeps the registered devices and the alive checks in memory.
 *   POST /register_download/{uid}/{timeZone}/{lang}/{version}, body FIRMWARE=..&MODEL=..&REGISTRATION_ID=..&GCM=..
 *        records the device and answers {"success":"OK"}, or {"errors":[{"code":..,"description":..}]}
 *        when the path or the body lacks one of those values.
 *   GET  /unregister_download/{uid}/{version} forgets the device.
 *   GET  /static/a.gif?{registrationId};check,{version} records the alive check (answers a 1x1 gif).
 * start() points the push library's hosts (system properties push.crm.host and push.crm.checking)
 * at it; one server serves the whole process.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushCrmServer {

	/** Fields that every register request carries, in its path and its body. */
	private static final String[] REQUIRED = { "UID", "TIME_ZONE_ID", "ISO_CODE", "VERSION_ID", "FIRMWARE", "MODEL", "REGISTRATION_ID", "GCM" };

	private static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
			(byte) 0xff, (byte) 0xff, (byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0,
			0, 2, 2, 'D', 1, 0, ';' };

	private static final String SUCCESS = "{\"success\":\"OK\"}";

	private static PushCrmServer running;

	/** Registered devices by uid: the path values (UID, TIME_ZONE_ID, ISO_CODE, VERSION_ID) and the body fields. */
	public final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());

	/** Alive checks received, each as "{registrationId};check,{version}". */
	public final List<String> checks = Collections.synchronizedList(new ArrayList<String>());

	/** Every request, as "METHOD /path?query [content type] -> answer". */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;

	private PushCrmServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server once and points the push library at it. */
	public static synchronized PushCrmServer start() throws IOException {
		if (running == null) {
			running = new PushCrmServer();
			System.setProperty("push.crm.host", running.url());
			System.setProperty("push.crm.checking", running.url() + "/static/a.gif?");
		}
		return running;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String[] parts = path.substring(1).split("/", -1);
		String body = read(exchange.getRequestBody());
		int status = 200;
		String type = "application/json";
		byte[] answer;

		if (method.equals("POST") && parts[0].equals("register_download") && parts.length == 5) {
			answer = register(parts, body).getBytes(StandardCharsets.UTF_8);
		} else if (method.equals("GET") && parts[0].equals("unregister_download") && parts.length == 3) {
			devices.remove(URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			answer = SUCCESS.getBytes(StandardCharsets.UTF_8);
		} else if (method.equals("GET") && path.equals("/static/a.gif") && query != null) {
			checks.add(query);
			type = "image/gif";
			answer = GIF;
		} else {
			status = 404;
			answer = error("404", "Not found: " + method + " " + path).getBytes(StandardCharsets.UTF_8);
		}
		String sent = exchange.getRequestHeaders().getFirst("Content-Type");
		log.add(method + " " + path + (query == null ? "" : "?" + query) + (sent == null ? "" : " [" + sent + "]") + " -> "
				+ (type.equals("image/gif") ? "gif" : new String(answer, StandardCharsets.UTF_8)));

		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private String register(String[] parts, String body) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String[] names = { "UID", "TIME_ZONE_ID", "ISO_CODE", "VERSION_ID" };
		for (int i = 0; i < names.length; i++) {
			fields.put(names[i], URLDecoder.decode(parts[i + 1], StandardCharsets.UTF_8));
		}
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		for (String name : REQUIRED) {
			if (fields.get(name) == null || fields.get(name).isEmpty()) {
				return error("E1", "Missing field " + name);
			}
		}
		devices.put(fields.get("UID"), fields);
		return SUCCESS;
	}

	private static String error(String code, String description) {
		return "{\"errors\":[{\"code\":" + JSONObject.quote(code) + ",\"description\":" + JSONObject.quote(description) + "}]}";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
