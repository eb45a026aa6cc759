package stubserver;

import java.util.ArrayList;
import java.util.List;

/** For the tests: the stand-in server's accounts, as a purchase or a look at the server would see them. */
public class Accounts {

	/** Gives every account coins, as a coin purchase does. */
	public static void giveCoins(int coins) {
		synchronized (StubServer.class) {
			StubServer.byToken.values().forEach(a -> a.coin += coins);
		}
	}

	/** Coins left, episodes bought and read ("tid:no"), of every account. */
	public static List<String> state() {
		List<String> out = new ArrayList<>();
		synchronized (StubServer.class) {
			StubServer.byToken.values().forEach(a -> out.add("coin " + a.coin + " bought " + a.bought + " read " + a.read));
		}
		return out;
	}
}
