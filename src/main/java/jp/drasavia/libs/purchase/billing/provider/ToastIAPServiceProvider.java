package jp.drasavia.libs.purchase.billing.provider;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.libs.purchase.billing.MainEventListener;
import jp.drasavia.libs.purchase.billing.configuration.IapConfiguration;
import jp.drasavia.plus.exception.IapErrorCodeEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store purchase flow (the billing SDK is not available here): every purchase
 * is answered as not paid, with UNSUPPORTED_MARKET, to the listener of the purchase screen.
 * Reading the consume API's answer is the app's own code and works as on a device.
 */
public class ToastIAPServiceProvider {
	public static final ToastIAPServiceProvider INSTANCE = new ToastIAPServiceProvider();

	public void launchPurchaseFlow(Activity activity, String consumeApiUrl, String productId, String accessToken, String cheader) {
		MainEventListener listener = IapConfiguration.INSTANCE.getPurchasesUpdatedListener();
		if (listener != null) {
			listener.onInAppPurchaseMessage(IapErrorCodeEnum.UNSUPPORTED_MARKET.getErrorCode());
		}
	}

	/**
	 * Reads the coin counts from the consume API's answer: purchase, free and point (0 when
	 * absent). A result other than 200, or a parse error, gives an empty map.
	 */
	public Map<String, Integer> setConsumeResult(String result) {
		Map<String, Integer> ret = new HashMap<String, Integer>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 200) {
				JSONObject coin = jsonObj.getJSONObject("data").getJSONObject("coin");
				ret.put("purchase", coin.getInt("purchase"));
				ret.put("free", coin.getInt("free"));
				ret.put("point", coin.optInt("point", 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
