/*
 * Parses a shop response into summary fields and a list of ShopItemVO entries. The constructor
 * hands the raw string to super.parse, and parseResponse is the override that reads jsonObject's
 * "data", then "shopitems", then its "its" array. loaded turns true only after every item has been
 * read without a JSONException. Each item can be passed between components as a Parcelable.
 */
package jp.drasavia.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import jp.drasavia.core.BaseVO;

public class ShopItemListVO extends BaseVO {
	public static class ShopItemVO implements Parcelable {
		public String intro;
		public String nameStatus;
		public String firstStatus;
		public String secondStatus;
		public String subtitle;
		public String userStatus;
		public String thumbnailMedium;
		public String thumbnailVl;
		public String cfFlag;
		public String thumbnailLarge = "";
		public String itemUrl = "";
		public String titleId;

		public String badge = "";
		public String price = "";
		public String coinLabel = "";

		public ShopItemVO() {
		}

		/**
		 * Private, so items are rebuilt from a Parcel only through CREATOR; fields are read in the
		 * order writeToParcel writes them.
		 */
		private ShopItemVO(Parcel source) {
			intro = source.readString();
			nameStatus = source.readString();
			firstStatus = source.readString();
			secondStatus = source.readString();
			subtitle = source.readString();
			userStatus = source.readString();
			thumbnailMedium = source.readString();
			thumbnailVl = source.readString();
			cfFlag = source.readString();
			thumbnailLarge = source.readString();
			itemUrl = source.readString();
			titleId = source.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(intro);
			dest.writeString(nameStatus);
			dest.writeString(firstStatus);
			dest.writeString(secondStatus);
			dest.writeString(subtitle);
			dest.writeString(userStatus);
			dest.writeString(thumbnailMedium);
			dest.writeString(thumbnailVl);
			dest.writeString(cfFlag);
			dest.writeString(thumbnailLarge);
			dest.writeString(itemUrl);
			dest.writeString(titleId);
		}

		public static final Parcelable.Creator<ShopItemVO> CREATOR = new Parcelable.Creator<ShopItemVO>() {

			@Override
			public ShopItemVO createFromParcel(Parcel source) {
				return new ShopItemVO(source);
			}

			@Override
			public ShopItemVO[] newArray(int size) {
				return new ShopItemVO[size];
			}
		};
	}

	/**
	 * Null until parseResponse reaches the "its" array.
	 */
	public ArrayList<ShopItemVO> items;
	public String shopUrl;
	public String totalDate;
	public String lastBuyDate;
	public int totalCount;
	public String completeFlag;

	/**
	 * The %s receives the item's titleId; an empty titleId leaves that path segment empty.
	 */
	private static String itemUrlFormat = "http://shop.example/item/%s?shoplogin=true";

	/**
	 * Stays false when "data" is missing or any JSON read throws.
	 */
	public boolean loaded;

	protected JSONObject data = null;
	protected JSONObject shopItems = null;

	public ShopItemListVO(String _data) {
		super.parse(_data);
	}

	@Override
	protected void parseResponse() {
		super.parseResponse();
		// Without "data", nothing beyond the superclass's parsing happens.
		if (jsonObject.has("data") == true) {
			try {
				data = jsonObject.getJSONObject("data");
				shopUrl = getString(data, "shopurl", "");
				shopItems = data.getJSONObject("shopitems");
				totalCount = getInt(shopItems, "tot");
				totalDate = getString(shopItems, "td", "");
				lastBuyDate = getString(shopItems, "lbd", "");
				completeFlag = getString(shopItems, "cf", "");

				// jsonArray is an inherited field, reassigned here to the item array.
				jsonArray = shopItems.getJSONArray("its");

				// A fresh list each time, so parsing again replaces the items instead of appending
				// to them.
				items = new ArrayList<ShopItemVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ShopItemVO info = new ShopItemVO();
					JSONObject infoJson = jsonArray.getJSONObject(i);
					String intro = getString(infoJson, "itl", "");
					// Line breaks are converted, e.g. "A<br>B" becomes "A\nB"; a missing or empty
					// intro gives "".
					if ("".equals(intro) == false) {
						info.intro = intro.replace("<br>", "\n");
					} else {
						info.intro = "";
					}
					// Status and subtitle fields fall back to "N" when the key is absent, while
					// thumbnails and titleId fall back to "".
					info.nameStatus = getString(infoJson, "ns", "N");
					info.firstStatus = getString(infoJson, "fs", "N");
					info.secondStatus = getString(infoJson, "ss", "N");
					info.subtitle = getString(infoJson, "stit", "N");
					info.userStatus = getString(infoJson, "us", "N");
					info.thumbnailMedium = getString(infoJson, "thm_m", "");
					info.thumbnailVl = getString(infoJson, "thm_vl", "");
					info.cfFlag = getString(infoJson, "cf", "N");
					// The large thumbnail is a copy of thumbnailVl, not read from a key of its
					// own.
					info.thumbnailLarge = info.thumbnailVl;
					info.titleId = getString(infoJson, "tid", "");
					// Built after titleId is set, since the format uses it.
					info.itemUrl = String.format(itemUrlFormat, info.titleId);
					items.add(info);
				}
				// Reached only after the whole loop; an exception in any item leaves items partly
				// filled and loaded false.
				loaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
