// Stands in for the analytics backend: a small HTTP server on 127.0.0.1 that stores and prints
// each report it receives (POST /reports) and, through AbBackend, serves the A/B experiments it
// is started with and answers offer requests.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackendServer {
	private final HttpServer server;
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private BackendServer(HttpServer server) {
		this.server = server;
	}

	/**
	 * Starts on the given port of 127.0.0.1 (0 = any free port).
	 */
	public static BackendServer start(int port, String experimentsJson) throws IOException {
		HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		BackendServer backend = new BackendServer(httpServer);
		httpServer.createContext("/reports", backend::handleReport);
		AbBackend.register(httpServer, experimentsJson);
		httpServer.start();
		System.out.println("[backend] listening on " + backend.baseUrl());
		return backend;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The raw bodies of the reports received so far, in order.
	 */
	public List<String> reports() {
		synchronized (reports) {
			return new ArrayList<String>(reports);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handleReport(HttpExchange exchange) throws IOException {
		int status = 405;
		if ("POST".equals(exchange.getRequestMethod())) {
			String body;
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			reports.add(body);
			System.out.println("[backend] report: " + body);
			status = 200;
		}
		byte[] answer = (status == 200 ? "{\"status\":\"ok\"}" : "{}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/**
	 * Usage: BackendServer [port [experiments.json]]; runs until the process is stopped.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String experimentsJson = args.length > 1
			? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)
			: "[]";
		start(port, experimentsJson);
	}
}
