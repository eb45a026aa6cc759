/*
 * Replays an impression that was queued earlier, using its stored query string, delay offset and
 * user id. start() runs the packet synchronously, records reward campaigns from the returned ads
 * the same way the live impression handler does, and copies the packet's done flag into isDone.
 * Unlike the other requests here, start() neither marks errors nor calls finish().
 */
package com.veldetix.sdk.request;

import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFQueuedImpressionPacket;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.view.AFActivityManager;

public class AFQueuedImpressionRequest extends AFRequest {
    
    
    /*
	 * Instance variables 
	 */
    private AFQueuedImpressionPacket queuedPacket = null;
    private String query;
    private int delayOffset;
    private String userId;
    private boolean isDone;
    
    public AFQueuedImpressionRequest(String query, int delayOffset, String userId) {
    	this.query = query;
    	this.delayOffset = delayOffset;
    	this.userId = userId;
    }

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.QUEUE_IMPRESSION;
	}

	public boolean isDone() {
		return isDone;
	}

	
	/*
	 * Inherited methods
	 * @see com.veldetix.sdk.request.AFRequest#start()
	 */
	@Override
	public void start() {
		super.start();
		
	    queuedPacket = new AFQueuedImpressionPacket(query, delayOffset, userId);
	    queuedPacket.setTimeout(getTimeout());
		// Returns only when the packet completes, so its impressions can be read right below.
		AFHttpPacketProcessor.getInstance().processPacket(queuedPacket);
		
		
		// add rewards campaigns
		 for (AdInfo ai : queuedPacket.getImpressions()) {
			if (ai != null) {
				if (ai.isRewardCampaign()) {
					Context context = AFActivityManager.getInstance().getApplicationContext();
					AFRewardManager.RewardImpression ri = AFRewardManager.addRewardImpressionAdInfo(context, ai);
					String userId = AFUserProfile.getInstance().getUserId();
					// A missing profile user id becomes "null" so the comparison below has a
					// non-null argument.
					if (userId == null) {
						userId = "null";
					}
					if (ai.reward.logicType == AdInfo.REWARD_LOGIC_TYPE.LOGIC_NO_CHECK
						&& ai.getUserId().compareTo(userId) == 0) {
						AFRewardManager.checkRewardImpression(context, ri);
					}
				}
			}
		}
		// isDone stays false until start() has run.
		isDone = queuedPacket.isDone();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
