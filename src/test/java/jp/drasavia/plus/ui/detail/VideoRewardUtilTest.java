package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.drasavia.plus.Host;
import jp.drasavia.plus.R;

public class VideoRewardUtilTest extends Reader {

	/** A locked episode that the server lets rent by a video: the popup's reward banner runs the video (VideoRewardUtil.showRental), the server takes the banner's token and rents it, the episode opens. */
	@Test
	public void aWatchedVideoRentsTheEpisode() throws Exception {
		DetailMainActivity reader = open(104, 4).get();
		assertTrue(reader.findViewById(R.id.read_view).isShown());
		assertTrue(reader.findViewById(R.id.detail_reward_banner_bg).isShown());
		assertFalse(reader.findViewById(R.id.detail_popup_button_purchase_layout).isShown());
		tap(reader.findViewById(R.id.detail_reward_banner_bg));
		waitFor(() -> reader.mContentListVO != null && reader.mContentListVO.getCount() == 4);
		assertFalse(reader.findViewById(R.id.read_view).isShown());
		assertTrue(Host.hit("&r=4&i=104&k=&c=Reward(ApplovinMAX)", 3000));
	}
}
