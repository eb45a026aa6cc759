package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** For the tests: the stand-in server's accounts, as a purchase or a look at the server would see them. */
public class Accounts {
	public static Set<Integer> favourites(String token) {
		return StubServer.byToken.get(token).favourites;
	}

	public static Set<String> bought(String token) {
		return StubServer.byToken.get(token).bought;
	}

	/** Gives every account coins, as a coin purchase does. */
	public static void giveCoins(int coins) {
		synchronized (StubServer.class) {
			StubServer.byToken.values().forEach(a -> a.coin += coins);
		}
	}

	/** Gives every account points, as a reward does. */
	public static void givePoints(int points) {
		synchronized (StubServer.class) {
			StubServer.byToken.values().forEach(a -> a.point += points);
		}
	}

	/** Coins left, episodes bought and read ("tid:no"), of every guest account (the app's; not account.json's members). */
	public static List<String> state() {
		List<String> out = new ArrayList<>();
		synchronized (StubServer.class) {
			StubServer.byToken.values().stream().filter(a -> a.guest).forEach(a -> out.add("coin " + a.coin + " bought " + a.bought + " read " + a.read));
		}
		return out;
	}

	public static Set<String> bookmarks(String token) {
		return ShelfRoutes.bookmarks.get(StubServer.byToken.get(token)).keySet();
	}

	/** The gender and birthday the server keeps for the member with this mail, or null. */
	public static String profile(String mail) {
		StubServer.Account a = AccountRoutes.byMail(mail);
		return a == null ? null : a.sex + " " + a.birthday;
	}
}
