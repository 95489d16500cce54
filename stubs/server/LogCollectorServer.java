/*
 * Stand-in for the outside log collector that the mediation SDK's remote logging posts to
 * (HostSupplier.loggerHost), a service that can't be had. A plain server on 127.0.0.1 (JDK
 * com.sun.net.httpserver, free port) that records every line it receives: each POST body holds log
 * lines, one a line, and may come gzip-compressed (Content-Encoding: gzip). It answers 200.
 * start() points the SDK at it; one server serves the whole process.
 */
package server;

import com.drabenex.xmediator.core.utils.HostSupplier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class LogCollectorServer {

	private static LogCollectorServer running;

	/** Every log line received, in order. */
	public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;

	private LogCollectorServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server once and points the SDK's log collector host at it. */
	public static synchronized LogCollectorServer start() throws IOException {
		if (running == null) {
			running = new LogCollectorServer();
		}
		HostSupplier.setLoggerHost("http://127.0.0.1:" + running.http.getAddress().getPort());
		return running;
	}

	private void handle(HttpExchange exchange) throws IOException {
		boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
		InputStream body = gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = body.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		for (String line : bytes.toString("UTF-8").split("\n")) {
			if (!line.isEmpty()) lines.add(line);
		}
		exchange.sendResponseHeaders(exchange.getRequestMethod().equals("POST") ? 200 : 405, -1);
		exchange.close();
	}
}
