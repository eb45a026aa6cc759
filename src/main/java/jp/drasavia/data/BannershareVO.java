/*
 * Builds one banner from a JSON object holding items and a td domain. The type argument chooses
 * what the banner links to: shareimg links nowhere, while adimg reads items.detail and, by status,
 * makes a TitleVO (1), an ArticleVO (2) or a URL (any other value).
 */
package jp.drasavia.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BannershareVO {

	private String imgUrl;
	private String bannerImgDomain;
	public String sno;
	private int h;
	private int w;
	private TitleVO titleVO = null;
	private ArticleVO articleVO = null;
	private String detailUrl;
	private boolean isBanner = false;
	private int status;

	public BannershareVO(JSONObject jObj,String type){
		try {
			//items有無チェック
			if(jObj.has("items") && !jObj.isNull("items")){
				JSONObject items = jObj.getJSONObject("items");
				if(items.has("imgUrl")){
					// The domain is read from the outer td only when items has imgUrl; otherwise
					// it stays null, and any detail objects are built with a null domain.
					bannerImgDomain = jObj.getString("td");
					// The literal text null counts as no image, so isBanner stays false and imgUrl
					// stays null.
					if(items.getString("imgUrl") != null && !items.getString("imgUrl").equals("") && !items.getString("imgUrl").equals("null")){
						imgUrl = bannerImgDomain + items.getString("imgUrl");
						isBanner = true;
					}else{
						isBanner = false;
					}
				}
				// A JSONException here or later stops parsing and leaves the remaining fields at
				// their defaults, such as status 0.
				sno = items.getString("sno");
				status = items.getInt("status");
				h = items.getInt("h");
				w = items.getInt("w");

				if (type.equals("shareimg")){
					detailUrl = null;
				}else if(type.equals("adimg")){
					if(items.has("detail") && !items.isNull("detail")){
						JSONObject detail = items.getJSONObject("detail");
						if(status == 1){
							titleVO = new TitleVO(detail,bannerImgDomain);
						}else if(status == 2){
							articleVO = new ArticleVO(detail,bannerImgDomain);
						}else if(status == 3){
							//URLの場合
							detailUrl = detail.getString("url");
						}else{
							detailUrl = detail.getString("url");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getBannerImgDomain(){
		return bannerImgDomain;
	}
	public String getDetailUrl(){
		return detailUrl;
	}
	public int getHeight(){
		return h;
	}
	public String getImgUrl(){
		return imgUrl;
	}
	public int getStatus(){
		return status;
	}
	public int getWidth(){
		return w;
	}
	public boolean isBanner(){
		return isBanner;
	}
	public TitleVO getTitleVO(){
		return titleVO;
	}
	public ArticleVO getArticleVO(){
		return articleVO;
	}
}
