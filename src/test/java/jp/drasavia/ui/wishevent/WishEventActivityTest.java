package jp.drasavia.ui.wishevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;

import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.ui.views.PagerSlidingTabStrip;
import tw.drasavia.R;

public class WishEventActivityTest extends TabScreens {

	/** The older server's answers (the stand-in server has no wish event): the title's episode list and its wishes. */
	static final String TITLE = "{\"result\":200,\"data\":{\"titleInfo\":{\"titleNo\":101,\"title\":\"Iron Harbor\"},"
			+ "\"tit\":\"Iron Harbor\",\"td\":\"http://img.invalid/\",\"weimg1\":\"w1.png\",\"weimg2\":\"w2.png\",\"dtl\":{\"tid\":101},\"its\":[]}}";
	static final String WISHES = "{\"result\":200,\"data\":{\"serverDate\":\"2026,12,16,10,00,00\",\"totalPageCnt\":1,\"currentPageNo\":1,"
			+ "\"authChk\":\"N\",\"totalCnt\":1,\"reqWishNo\":0,\"lastWishNo\":7,\"imgdomain\":\"\",\"moreData\":\"N\",\"list\":[{\"imgUrl\":\"\","
			+ "\"date\":\"2026-12-15 10:00:00\",\"wishtype\":\"1\",\"wishtext\":\"A sequel please\",\"nickname\":\"reader1\",\"rescnt\":0,"
			+ "\"p_wishno\":0,\"userno\":5,\"goodcnt\":3,\"wishno\":7}]}}";

	@Test
	public void theWishEventShowsItsTitleTabsAndWishes() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().endsWith("/wish/get.nhn") ? WISHES : TITLE).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("drasavia.server", "http://127.0.0.1:" + server.getAddress().getPort());

		Intent fromNotice = new Intent(RuntimeEnvironment.getApplication(), WishEventActivity.class).putExtra("titleNo", 101);
		WishEventActivity event = Robolectric.buildActivity(WishEventActivity.class, fromNotice).setup().get();
		PagerSlidingTabStrip tabs = event.findViewById(R.id.wishevent_sliding_tabs);
		ViewPager pager = event.findViewById(R.id.wishevent_activity_pager);
		waitFor(() -> tabs.tabsContainer.getChildCount() == 2);
		assertEquals(Arrays.asList("Results", "Wishes"), texts(tabs));
		assertEquals("Iron Harbor", event.getSupportActionBar().getTitle());

		pager.setCurrentItem(1);
		waitFor(() -> texts(page(pager, 1)).contains("A sequel please"));
		assertTrue(texts(page(pager, 1)).containsAll(Arrays.asList("Latest", "reader1", "A sequel please", "3")));
		server.stop(0);
	}
}
