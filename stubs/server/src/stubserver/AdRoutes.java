/*
 * Stand-in for the own ad SDK's ad server (com.veldetix, host ad.jp-platform.example): an ad service, so it has no
 * ads to show. It keeps the SDK's sessions and push registrations by device and answers in the SDK's own JSON
 * (not the app's envelope); an impression request gets an empty list, which the SDK handles as no ad.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRoutes {
	/** Each session the SDK opened, as "deviceId apiKey", oldest first. */
	public static final List<String> sessions = Collections.synchronizedList(new ArrayList<>());
	static final Map<String, String> marketAppIds = new HashMap<>(), pushIds = new HashMap<>();

	static void handle(HttpExchange ex, String path, StubServer.Req q) throws IOException {
		JsonObject out;
		synchronized (AdRoutes.class) {
			String device = q.p("device_id").isEmpty() ? q.p("session_device_id") : q.p("device_id");
			if (path.equals("v2/session")) {
				sessions.add(device + " " + q.p("api_key"));
				String market = marketAppIds.computeIfAbsent(device, d -> "m" + (marketAppIds.size() + 1));
				out = StubServer.obj("session", StubServer.obj("id", sessions.size(), "device_id", device, "device_market_app_id", market),
						"auth", StubServer.obj("access_token", StubServer.newId()));
			} else if (path.equals("v2/impression/request") || path.equals("v2/impression/queued")) {
				out = StubServer.obj("impressions", new JsonArray(), "auth", StubServer.obj("access_token", StubServer.newId()));
			} else if (path.equals("v2/push/registration")) {
				pushIds.put(device, q.p("push_id"));
				out = StubServer.obj("registration", StubServer.obj("status", 0, "retry_timer_milliseconds", -1));
			} else {
				out = StubServer.obj("error", StubServer.obj("type", -1, "message", "Not served by the stand-in: " + path, "retry_timer_milliseconds", -1));
			}
		}
		StubServer.send(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}
}
