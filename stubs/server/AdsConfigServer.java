/*
 * Stand-in for the ads configuration file server, a static JSON file host that can't be had. It
 * serves the config files of one folder over HTTP on 127.0.0.1, on a free port:
 * GET /Android/config_<package>.json and /Android/<package>.json answer <package>.json, and the
 * _amazon variants answer <package>_amazon.json. A package with no file gets 404. Files are read
 * at each request, so a change to the folder shows at once.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsConfigServer {

	private static final Pattern CONFIG_PATH = Pattern.compile("/Android/(?:config_)?([^/]+\\.json)");

	private final File folder;
	private HttpServer server;

	public AdsConfigServer(File folder) {
		this.folder = folder;
	}

	/**
	 * @return the base URL to give the ads library, http://127.0.0.1:port
	 */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Matcher matcher = CONFIG_PATH.matcher(exchange.getRequestURI().getPath());
		File file = matcher.matches() ? new File(folder, matcher.group(1)) : null;
		boolean found = file != null && file.isFile();
		byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
