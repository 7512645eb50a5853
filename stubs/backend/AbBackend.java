// Stands in for the analytics backend's A/B part: GET /abtest/experiments serves the config it was
// started with ({"configHoldUpTime", "activationHoldUpTime", "experiments": [...]}, or a bare
// experiments array); POST /abtest/offers ({"deviceId", "experiments": [ids]}) answers
// {"offers": [{"id", "group"}]}, giving each requested experiment it serves the group picked by the
// device id's hash modulo the group count.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbBackend {
	private AbBackend() {
	}

	public static void register(HttpServer server, String experimentsJson) {
		String json = experimentsJson == null ? "[]" : experimentsJson.trim();
		final String config;
		try {
			config = (json.startsWith("[") ? new JSONObject().put("experiments", new JSONArray(json)) : new JSONObject(json)).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException("Bad experiments JSON", e);
		}
		server.createContext("/abtest/experiments", exchange -> answer(exchange, "GET".equals(exchange.getRequestMethod()) ? 200 : 405, config));
		server.createContext("/abtest/offers", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				answer(exchange, 405, "{}");
				return;
			}
			String body;
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			try {
				answer(exchange, 200, offers(new JSONObject(config), new JSONObject(body)).toString());
			} catch (JSONException e) {
				answer(exchange, 400, "{}");
			}
		});
	}

	private static JSONObject offers(JSONObject config, JSONObject request) throws JSONException {
		String deviceId = request.getString("deviceId");
		JSONArray requested = request.optJSONArray("experiments");
		JSONArray experiments = config.optJSONArray("experiments");
		JSONArray offers = new JSONArray();
		for (int i = 0; requested != null && experiments != null && i < requested.length(); i++) {
			long id = requested.getLong(i);
			for (int j = 0; j < experiments.length(); j++) {
				JSONObject experiment = experiments.getJSONObject(j);
				JSONArray groups = experiment.optJSONArray("groups");
				if (experiment.getLong("id") == id && groups != null && groups.length() > 0) {
					JSONObject group = groups.getJSONObject(Math.floorMod(deviceId.hashCode(), groups.length()));
					offers.put(new JSONObject().put("id", id).put("group", group.getString("name")));
				}
			}
		}
		System.out.println("[backend] offers for " + deviceId + ": " + offers);
		return new JSONObject().put("offers", offers);
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
