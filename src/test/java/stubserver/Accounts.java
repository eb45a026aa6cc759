package stubserver;

import java.util.Set;

/** For the tests: the stand-in server's account of an access token, whose favourites and bought episodes the title page's endpoints fill, and its bookmarks. */
public class Accounts {
	public static Set<Integer> favourites(String token) {
		return StubServer.byToken.get(token).favourites;
	}

	public static Set<String> bought(String token) {
		return StubServer.byToken.get(token).bought;
	}

	public static Set<String> bookmarks(String token) {
		return ShelfRoutes.bookmarks.get(StubServer.byToken.get(token)).keySet();
	}
}
