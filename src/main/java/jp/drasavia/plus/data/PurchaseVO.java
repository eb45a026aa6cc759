/*
 * Parses a purchase API response into rows of PurchaseItemsVO. The constructor stores the given
 * type in status, and only when "result" is 200 does it send buy-coin responses to parse (the
 * "products" array) and every other type to parseForHist (the "list" array with a server "total").
 * Both replace jsonobject with its "data" object and flag each row as even or odd by index.
 * products stays null when nothing is parsed.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.ui.billing.common.PurchaseConstants;
import jp.drasavia.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVO {
	public int status		= 0;
	public int histStatus	= 0;

	public List<PurchaseItemsVO> products;
	public int totalCount = 0;

	/**
	 * Shared shape for product rows and history rows; each key is read only if present, otherwise
	 * a default is used.
	 */
	public class PurchaseItemsVO {
		public int purchaseId = 0;
		public int price = 0;
		public String priceUnit;
		public String name;
		public String desc;
		public Long itemId;
		public String thumb;
		public boolean isEvent;
		public String evtDescription;
		public int evtPrice;
		public String evtPurchaseName;
		public int coinValue;
		public Long regdt;
		public boolean isEven;

		public int distItemId = 0;

		public String userNo;
		public int coin;
		public String histDesc;
		public int total;

		public int saleRate;
		public int salePrice;
		public String saleFlag;

		public int histPoint;

		public PurchaseItemsVO(JSONObject obj) {
			try {
				this.purchaseId = obj.has("purchaseId") ? obj.getInt("purchaseId") : 0;
				this.price = obj.has("price") ? obj.getInt("price") : 0;
				this.priceUnit = obj.has("priceUnit") ? obj.getString("priceUnit")  : "";
				this.name = obj.has("name") ? obj.getString("name") : "";
				this.desc = obj.has("desc") ? obj.getString("desc") : "";
				this.itemId = obj.has("ItemID") ? obj.getLong("ItemID") : null;
				this.thumb = obj.has("thumbnail") ? obj.getString("thumbnail") : "";
				this.isEvent = obj.has("isEvent") ?  (obj.getInt("isEvent") != 0) : false;
				// Event fields are read only for events; otherwise they keep Java defaults (null
				// or 0).
				if (this.isEvent) {
					this.evtDescription = obj.has("evtDescription") ? obj.getString("evtDescription") : "";
					this.evtPrice = obj.has("evtPrice") ? obj.getInt("evtPrice") : 0;
					this.evtPurchaseName = obj.has("evtPurchaseName") ? obj.getString("evtPurchaseName") : "";
				}
				this.coinValue = obj.has("coinValue") ? obj.getInt("coinValue") : 0;
				this.regdt = obj.has("regdt") ? obj.getLong("regdt") : 0L;

				this.userNo = obj.has("userNo") ? obj.getString("userNo") : null;
				this.coin = obj.has("coin") ? obj.getInt("coin") : 0;
				this.histDesc = obj.has("description") ? obj.getString("description") : "";
				this.total = obj.has("total") ? obj.getInt("total") : 0;

				// histPoint is whichever of price or coin is non-zero, e.g. price 0 and coin 30
				// give 30; if both or neither are non-zero it stays 0.
				if (this.price == 0 && this.coin != 0) {
					this.histPoint = this.coin;
				} else if (this.price != 0 && this.coin == 0) {
					this.histPoint = this.price;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	public PurchaseVO(){}
	public PurchaseVO(String json, int genericType){
		this.setJSON(json, genericType);
	}

	private void setJSON(String json, int genericType){
		try {
			this.jsonobject = new JSONObject(json);
			// status records the requested type even when the result is not 200 or parsing fails.
			status = genericType;

			if(this.jsonobject.has("result")){
				if (this.jsonobject.getInt("result") == 200) {
					if (genericType == PurchaseConstants.PURCHASE_BUY_COIN_TYPE) {
						parse();
					} else {
						parseForHist();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected JSONObject jsonobject = null;
	protected JSONArray jsonarray = null;
	/**
	 * Walks nested objects key by key, e.g. keys "a", "b" return the object at a.b; a missing key
	 * throws JSONException.
	 */
	public JSONObject loopJSONObject(JSONObject jsonObject, String... keys) throws JSONException {
		JSONObject result = jsonObject;
		for (String key : keys) {
			result = result.getJSONObject(key);
		}
		return result;
	}

	protected void parse(){
		DebugLog.v("PurchaseVO parsing");
		try {
			if (this.jsonobject.has("data")) {
				this.jsonobject = loopJSONObject(this.jsonobject, "data");
				this.jsonarray = this.jsonobject.getJSONArray("products");
				// totalCount is the product count; zero returns early with products still null.
				this.totalCount = this.jsonarray.length();
				if (this.totalCount == 0) {
					return;
				}
				this.products = new ArrayList<PurchaseItemsVO>();
				for (int i = 0; i < this.totalCount; i++) {
					PurchaseItemsVO vo = new PurchaseItemsVO(this.jsonarray.getJSONObject(i));
					// Index 0 counts as even, so rows alternate starting with true.
					vo.isEven = i%2 == 0;
					this.products.add(vo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	// コイン履歴用
	protected void parseForHist(){
		DebugLog.v("PurchaseVO parsing");
		try {
			if (this.jsonobject.has("data")) {
				this.jsonobject = this.jsonobject.getJSONObject("data");
				this.jsonarray = this.jsonobject.getJSONArray("list");
				// totalCount comes from the server's "total", which can differ from the list
				// length; the loop uses the list length, while a total of 0 skips every row even
				// if the list has some.
				this.totalCount = this.jsonobject.getInt("total");
				int length = this.jsonarray.length();
				if (this.totalCount == 0) {
					return;
				}
				this.products = new ArrayList<PurchaseItemsVO>();
				for (int i = 0; i < length; i++) {
					PurchaseItemsVO vo = new PurchaseItemsVO(this.jsonarray.getJSONObject(i));
					vo.isEven = i%2 == 0;
					this.products.add(vo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
