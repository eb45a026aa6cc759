/*
 * Parses a shop item reply into ShopItemVO objects and also keeps the shop URL and list-level
 * values such as the total count. Each item's fields are read with fallback defaults, its text has
 * "<br>" turned into line breaks, and its item URL is built from a fixed template and the item's
 * tid. isItems is set only after every item has been parsed. ShopItemVO is Parcelable, so items
 * can be passed through an Android Parcel, but only part of their fields go with them.
 */
package jp.drasavia.plus.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ショップアイテムリスト VO
 *
 */
public class ShopItemListVO extends BaseVO {

	public ArrayList<ShopItemVO> mShopItemList;

	public String shopurl;
	/**
	 * Total count as sent in "tot"; getItemsCount returns this value, not the size of
	 * mShopItemList.
	 */
	public int tot;
	public String td;
	public String lbd;
	public String cf;
	public String[] bi;
	/**
	 * Format template whose single %s is replaced by an item's tid.
	 */
	private static String DRASAVIA_SHOP_DOMAIN = "http://shop.example/item/%s?shoplogin=true";

	/** JSONObject */
	protected JSONObject jsonDataObject = null;
	protected JSONObject jsonShopitemsObject = null;
	/**
	 * True only after a parse that got through every item.
	 */
	public boolean isItems = false;


	public ShopItemListVO(String jsonStr, boolean test){
		isItems = false;
	}

	public ShopItemListVO(String jsonStr){
		super.setJSON(jsonStr);
	}

	public int getItemsCount(){
		return tot;
	}

	@Override
	protected void parse(){
		// The base parse runs first; this method then reads the "data" object through its own
		// fields.
		super.parse();
		if(jsonobject.has("data")){
			try {
				// ショップアイテム
				jsonDataObject = jsonobject.getJSONObject("data");

				shopurl = getString(jsonDataObject,"shopurl","");
				// "shopitems" and its "its" array are required. If either is missing,
				// JSONException ends parsing with isItems still false.
				jsonShopitemsObject = jsonDataObject.getJSONObject("shopitems");

				tot = getInt(jsonShopitemsObject, "tot");
				td = getString(jsonShopitemsObject, "td", "");
				lbd = getString(jsonShopitemsObject, "lbd", "");
				cf = getString(jsonShopitemsObject, "cf", "");

				jsonarray = jsonShopitemsObject.getJSONArray("its");
				mShopItemList  = new ArrayList<ShopItemVO>();
				for(int i = 0; i < jsonarray.length(); i++){
					ShopItemVO mShopItemVO = new ShopItemVO();
					// This local hides the inherited jsonobject field inside the loop, so the
					// reads below are on the current item.
					JSONObject jsonobject  = jsonarray.getJSONObject(i);

					String itl = getString(jsonobject, "itl", "");
					if(!"".equals(itl)){
						// Turns HTML breaks into newlines: "A<br>B" becomes "A\nB".
						itl = itl.replace("<br>", "\n");
						mShopItemVO.itl = itl;
					}else{
						mShopItemVO.itl = "";
					}

					// 販売フラグ
					mShopItemVO.ns  = getString(jsonobject, "ns", "N");
					// 利用制限フラグ
					mShopItemVO.fs  = getString(jsonobject, "fs", "N");
					// 禁止フラグ
					mShopItemVO.ss  = getString(jsonobject, "ss", "N");
					// 用紙サイズ(PAPER_A4), (PAPER_A5), (PAPER_B5)
					mShopItemVO.stit  = getString(jsonobject, "stit", "N");
					// DirectPrint利用可能
					mShopItemVO.us  = getString(jsonobject, "us", "N");
					// サムネイル名
					mShopItemVO.thm_m  = getString(jsonobject, "thm_m", "");
					mShopItemVO.thm_vl  = getString(jsonobject, "thm_vl", "");
					// カテゴリー
					mShopItemVO.cf  = getString(jsonobject, "cf", "N");
					// vl画像
					mShopItemVO.pathThumbnailVl = mShopItemVO.thm_vl;
					// 商品ID
					mShopItemVO.tid = getString(jsonobject, "tid", "");
					// 商品URL
					mShopItemVO.itemUrl = String.format(DRASAVIA_SHOP_DOMAIN, mShopItemVO.tid);
					mShopItemList.add(mShopItemVO);
				}

				isItems = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The index must be valid in mShopItemList; List.get throws otherwise.
	 */
	public ShopItemVO getShopItemInfo(int index){
		return mShopItemList.get(index);
	}

	/**
	 * Data for one shop item. Only twelve of its fields are carried through a Parcel; the rest
	 * come back null or 0, except the path fields that start as "".
	 */
	public static class ShopItemVO implements Parcelable {
		public String itl;	// ショップアイテム説明文
		public String oc;	// オーダ可能数量
		public String[]  rg;	// REGISTREDマスク
		public String pid;	// 作品ID
		public String  syp;	// セール価格
		public int   rk1; 	// ランキング1
		public int   rk2; 	// ランキング2
		public int   rk3; 	// ランキング3
		public int   rk4; 	// ランキング4
		public int   rk;	// ランキング

		public int   gc;	// 無料商品作成可否スイッチ
		public int   tgc; 	// タイトに紐づくタグ
		public int   mdt;
		public String    lad; 	// 登録日付
		public String[]  ds; 	// 禁止サイト

		public String ns; 	// 販売フラグ
		public String fs; 	// 利用制限フラグ
		public String ss; 	// 禁止フラグ
		public String stit; 	// 用紙サイズ
		public String us; 	// DirectPrint利用可能
		public String thm_m; 	// サムネイル名
		public String thm_vl; 	// サムネイル名
		public String cf; 	// カテゴリー
		public int rs; 	// REGISTREDマスク
		public String st;	// シリアルナンバー
		public String thm;	// プレビュー画像名
		public String pu;	// URL
		public String[]  tg; // タグ
		public String ef;	// 利用期限
		public String cs;  // 商品コメント

		public String   pathThumbnail = "";
		public String   pathThumbnailm = "";
		public String   pathThumbnailVl = "";
		public String   pathThumbnailL = "";
		public String   itemUrl = "";
		public String tid;


		public ShopItemVO(){}

		/** Parcel化 */
		private ShopItemVO(Parcel in){

			// Reads must follow the same order as writeToParcel, or values land in the wrong
			// fields.
			this.itl	= in.readString();
			this.ns	= in.readString();
			this.fs	= in.readString();
			this.ss	= in.readString();
			this.stit	= in.readString();
			this.us	= in.readString();
			this.thm_m	= in.readString();
			this.thm_vl	= in.readString();
			this.cf	= in.readString();
			this.pathThumbnailVl	= in.readString();
			this.itemUrl	= in.readString();
			this.tid	= in.readString();

		}


		/**
		 * Android uses this creator to rebuild items and arrays of items from a Parcel.
		 */
		public static final Parcelable.Creator<ShopItemVO> CREATOR = new Parcelable.Creator<ShopItemVO>() {

			public ShopItemVO createFromParcel(Parcel in) {
				return new ShopItemVO(in);
			}

			public ShopItemVO[] newArray(int size) {
				return new ShopItemVO[size];
			}
		};


		@Override
		public void writeToParcel(Parcel out, int flags){
			out.writeString(this.itl);
			out.writeString(this.ns);
			out.writeString(this.fs);
			out.writeString(this.ss);
			out.writeString(this.stit);
			out.writeString(this.us);
			out.writeString(this.thm_m);
			out.writeString(this.thm_vl);
			out.writeString(this.cf);
			out.writeString(this.pathThumbnailVl);
			out.writeString(this.itemUrl);
			out.writeString(this.tid);

		}

		@Override
		public int describeContents() {
			// 0 means the parcel holds no file descriptors.
			return 0;
		}

	}

}
