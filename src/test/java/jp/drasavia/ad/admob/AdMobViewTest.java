package jp.drasavia.ad.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.drasavia.plus.Host;
import jp.drasavia.type.EnumGender;

public class AdMobViewTest extends Host {

	/** load() asks the served ads library for an ad (it reads the manifest's play-services version) and shows only that ad view. */
	@Test
	public void loadShowsTheNewAdView() throws Exception {
		AdMobView view = new AdMobView(Robolectric.buildActivity(Activity.class).setup().get());
		view.load("ca-app-pub-0/1", EnumGender.MALE, "1990.5.3");
		NativeExpressAdView ad = view.load("ca-app-pub-0/2", EnumGender.FEMALE, "");
		run(100);
		assertEquals(1, view.getChildCount());
		assertSame(ad, view.getChildAt(0));
		assertEquals("ca-app-pub-0/2", ad.getAdUnitId());
	}
}
