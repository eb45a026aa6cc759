package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The stand-in server's endpoints of the push, deep link and video reward part (issue 14): a rewarded video that
 * was watched to the end rents the episode to the account (data/push.json: for how many hours).
 */
class PushRoutes {

	static void register() {
		StubServer.routes.put("api/plus/key/useAdvertisement.nhn", PushRoutes::useAdvertisement);
	}

	/** titleNo, articleNo, vodRewardToken: the episode must be one that can be rented; its rental ends then. */
	static JsonElement useAdvertisement(StubServer.Req q) throws StubServer.Fail {
		StubServer.Account a = q.user();
		if (q.p("vodRewardToken").isEmpty()) throw new StubServer.Fail(400, "The video was not confirmed.");
		JsonObject t = StubServer.titleById(q.p("titleNo", 0));
		JsonObject episode = null;
		if (t != null) {
			for (JsonElement e : t.getAsJsonArray("episodes")) {
				if (e.getAsJsonObject().get("no").getAsInt() == q.p("articleNo", 0)) episode = e.getAsJsonObject();
			}
		}
		if (episode == null || !episode.has("rental")) throw new StubServer.Fail(404, "This episode cannot be rented by video.");
		long hours;
		try {
			hours = StubServer.read("push.json").getAsJsonObject().get("videoRewardRentalHours").getAsLong();
		} catch (IOException e) {
			throw new StubServer.Fail(500, e.toString());
		}
		long end = System.currentTimeMillis() + hours * 3600_000L;
		a.rentals.put(t.get("tid").getAsInt() + ":" + episode.get("no").getAsInt(), end);
		return StubServer.obj("titleNo", t.get("tid").getAsInt(), "articleNo", episode.get("no").getAsInt(), "rentalEnd", end);
	}
}
