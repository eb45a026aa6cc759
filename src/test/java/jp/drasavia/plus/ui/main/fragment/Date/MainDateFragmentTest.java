/*
 * Opens MainActivity on page 1 and checks that the list shows exactly today's titles from DAYS,
 * with a date banner first only when a banner title runs today. It then taps the next day in the
 * side menu, checks that day's titles and opens its first title, comparing the id with TIDS. Last,
 * it taps the ranking icon. bannerDays reads the server's home.json and titles.json to learn which
 * weekdays carry a banner title.
 */
package jp.drasavia.plus.ui.main.fragment.Date;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.main.view.DateBannerView;
import jp.drasavia.plus.ui.ranking.RankingActivity;

public class MainDateFragmentTest extends TabScreens {

	/** The official titles of each weekday in titles.json (index 0 Monday ... 6 Sunday). */
	static final String[][] DAYS = {{"Iron Harbor", "Lantern Street"}, {"Moonlit Bakery"}, {"The Ninth Gate", "Paper Foxes"},
			{"Lantern Street"}, {"Whisper Line"}, {"The Ninth Gate"}, {"Skyward Letters"}};
	static final Map<String, Integer> TIDS = Map.of("Iron Harbor", 101, "Lantern Street", 108, "Moonlit Bakery", 102, "The Ninth Gate", 103,
			"Paper Foxes", 107, "Whisper Line", 105, "Skyward Letters", 106);

	@Test
	public void showsTodaysTitlesFirstAndSwitchesDaysFromTheSideMenu() throws Exception {
		Intent official = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("maincurrentpage", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, official).setup().get();
		ViewGroup list = main.findViewById(R.id.recyclerView);
		// getValue runs from 1 for Monday to 7 for Sunday, so subtracting 1 gives the DAYS index;
		// a Wednesday gives 2.
		int today = LocalDate.now().getDayOfWeek().getValue() - 1;
		waitFor(() -> texts(list).contains(DAYS[today][0]));
		assertDay(texts(list), today);
		// bannerDays uses 1 to 7, hence today + 1; the first child must be a DateBannerView
		// exactly when that day is in the set.
		assertEquals("the date banner", bannerDays().contains(today + 1), list.getChildAt(0) instanceof DateBannerView);

		// The modulo wraps Sunday, index 6, round to Monday, index 0.
		int other = (today + 1) % 7;
		ViewGroup side = main.findViewById(R.id.top_side_menu);
		tap(side.getChildAt(other));
		waitFor(() -> texts(list).contains(DAYS[other][0]));
		assertDay(texts(list), other);

		tap(shown(list, DAYS[other][0]));
		Intent title = nextStarted();
		assertEquals(ArticleListMainActivity.class.getName(), title.getComponent().getClassName());
		assertEquals((int) TIDS.get(DAYS[other][0]), ((TitleVO) title.getSerializableExtra("TITLE_INFO")).titleID);

		waitFor(() -> true);
		tap(main.findViewById(R.id.ranking_icon_menu));
		assertEquals(RankingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The weekdays (1 Monday ... 7 Sunday) of the titles home.json makes banners of. */
	static Set<Integer> bannerDays() throws Exception {
		Set<Integer> banners = new HashSet<>(), days = new HashSet<>();
		JsonParser.parseString(Files.readString(Path.of("stubs/server/data/home.json"))).getAsJsonObject().getAsJsonArray("banners").forEach(tid -> banners.add(tid.getAsInt()));
		for (JsonElement t : JsonParser.parseString(Files.readString(Path.of("stubs/server/data/titles.json"))).getAsJsonObject().getAsJsonArray("titles")) {
			if (banners.contains(t.getAsJsonObject().get("tid").getAsInt())) t.getAsJsonObject().getAsJsonArray("days").forEach(d -> days.add(d.getAsInt()));
		}
		return days;
	}

	static void assertDay(List<String> shown, int day) {
		for (int d = 0; d < 7; d++) {
			// Every name must show exactly when the given day lists it; Lantern Street, on days 0
			// and 3, is expected on either day and absent on the rest.
			for (String name : DAYS[d]) assertEquals(name + " on day " + day, Arrays.asList(DAYS[day]).contains(name), shown.contains(name));
		}
	}

}
