package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's endpoints of the push, deep link and video reward part: a locked episode that
 * titles.json marks "video" gets a reward banner in its rights answer, with a token; the video watched to the end
 * brings the token back and rents the episode to the account for title.json's rentalHours, as the rights answer tells
 * the app (data/push.json: the banner's colour).
 */
class PushRoutes {
	/** The reward tokens handed out, each to the account and episode ("tid:no") its banner was for. */
	static final Map<String, String> tokens = new HashMap<>();

	static void register() {
		StubServer.routes.put("api/plus/key/useAdvertisement.nhn", PushRoutes::useAdvertisement);
	}

	static JsonObject data() throws StubServer.Fail {
		try {
			return StubServer.read("push.json").getAsJsonObject();
		} catch (IOException e) {
			throw new StubServer.Fail(500, e.toString());
		}
	}

	/** rewardBannerInfo as ContentListVO reads it: a new token, and the banner's image and colour. */
	static JsonObject banner(StubServer.Req q, StubServer.Account a, String key) throws StubServer.Fail {
		String token = StubServer.newId(), color = StubServer.s(data(), "videoBannerColor");
		tokens.put(token, a.userNo + " " + key);
		return StubServer.obj("vodRewardToken", token, "vodRewardImgUrl", q.td() + StubServer.img(640, 120, color), "vodRewardImgColor", color);
	}

	/** titleNo, articleNo, vodRewardToken: the token of that episode's banner, once; the rental ends then. */
	static JsonElement useAdvertisement(StubServer.Req q) throws StubServer.Fail {
		StubServer.Account a = q.user();
		String key = q.p("titleNo") + ":" + q.p("articleNo");
		if (!(a.userNo + " " + key).equals(tokens.remove(q.p("vodRewardToken")))) throw new StubServer.Fail(400, "The video was not confirmed.");
		long end = TitleRoutes.now() + TitleRoutes.data().get("rentalHours").getAsLong() * TitleRoutes.HOUR;
		a.rentals.put(key, end);
		return StubServer.obj("titleNo", q.p("titleNo", 0), "articleNo", q.p("articleNo", 0), "rentalEnd", end);
	}
}
