package com.veldetix.sdk.reward;

import java.util.List;

/** Told of the items of rewards that the server has confirmed, once each. */
public interface AFRewardItemListener {
	void onRewardItems(List<AFRewardItem> items);
}
