package stubserver;

import java.util.Set;

/** For the tests: the stand-in server's account of an access token, whose favourites and bought episodes the title page's endpoints fill. */
public class Accounts {
	public static Set<Integer> favourites(String token) {
		return StubServer.byToken.get(token).favourites;
	}

	public static Set<String> bought(String token) {
		return StubServer.byToken.get(token).bought;
	}
}
