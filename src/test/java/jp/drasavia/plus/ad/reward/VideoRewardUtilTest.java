package jp.drasavia.plus.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.Host;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.main.MainActivity;

public class VideoRewardUtilTest extends Host {

	final List<String> answers = new ArrayList<>();

	/** As the reader does once the video has closed: it asks the server for the episode the video pays for. */
	final VideoReward.OnEndListener reader = new VideoReward.OnEndListener() {
		public void onShowClick(Bundle data) { }
		public void onAdRequest(Bundle data) { }
		public void onAdVideoStart(Bundle data) { }
		public void onAdVideoFinish(Bundle data) { answers.add("finished"); }
		public void onAdClose(boolean isComplete, Bundle data) {
			answers.add("closed " + isComplete);
			rent(101, 4);
			rent(101, 1);
		}
	};

	void rent(int titleNo, int articleNo) {
		ApiUtil.getIns().useAdvertisement(titleNo, articleNo, 0, "vod-token", new Api.IResponseListener() {
			public void onComplete(String response, Object delivery) {
				answers.add(articleNo + (response.contains("\"rentalEnd\"") ? " rented" : " answered"));
			}
			public void onError(ConnectState state, String errMsg, String response, Object delivery) {
				answers.add(articleNo + " refused");
			}
		});
	}

	@Test
	public void aWatchedVideoRentsTheEpisode() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(MainActivity.class, follow(launch, MainActivity.class, 15000)).setup();
		run(500);
		VideoRewardUtil.showRental(101, 4, reader);
		run(3000);
		assertEquals("finished", answers.get(0));
		assertEquals("closed true", answers.get(1));
		assertTrue(answers.contains("4 rented") && answers.contains("1 refused"));
		assertTrue(hit("&r=4&i=101&k=&c=Reward(ApplovinMAX)", 3000));
	}
}
