package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the inbox: data{noReceiveCount, rewardKey, banner{td, items}, messages[...]}.
 * Only the first page carries the banner.
 */
public class InBoxMessagesListVO extends BaseVO {
	public BannerVO banner = null;
	public int noReceiveCount = 0;
	public String rewardKey = null;
	public List<InBoxMessagesVO> messages = new ArrayList<InBoxMessagesVO>();
	private boolean isFirstPage;

	public InBoxMessagesListVO(String json, boolean isFirstPage){
		this.isFirstPage = isFirstPage;
		super.setJSON(json);
	}

	@Override
	protected void parse() {
		DebugUtil.v("InBoxMessagesListVO parsing");
		try {
			jsonobject = jsonobject.getJSONObject("data");
			noReceiveCount = getInt(jsonobject, "noReceiveCount");
			rewardKey = getString(jsonobject, "rewardKey", null);
			if(isFirstPage && jsonobject.has("banner") && !jsonobject.isNull("banner")){
				JSONObject b = jsonobject.getJSONObject("banner");
				banner = new BannerVO(b.getJSONObject("items"), getString(b, "td"));
			}
			JSONArray list = jsonobject.getJSONArray("messages");
			for(int i = 0; i < list.length(); i++){
				messages.add(new InBoxMessagesVO(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static class InBoxMessagesVO {
		public int messageId;
		public String messageText;
		public String messageThumbnail;
		/** Link the message opens: an app scheme or an http URL; empty for none. */
		public String schema;
		/** "Y": the reward can still be received, "N": already received. */
		public String incentiveStatus;
		public int hasIncentive;
		public boolean isRewardType;
		public String buttonText;
		/** Time (ms) until which the reward can be received. */
		public long expireDate;

		public InBoxMessagesVO(JSONObject json){
			messageId = json.optInt("messageId");
			messageText = json.optString("messageText");
			messageThumbnail = json.optString("messageThumbnail");
			schema = json.optString("schema");
			incentiveStatus = json.optString("incentiveStatus");
			hasIncentive = json.optInt("hasIncentive");
			isRewardType = json.optBoolean("isRewardType");
			buttonText = json.optString("buttonText");
			expireDate = json.optLong("expireDate");
		}
	}
}
