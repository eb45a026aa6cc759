/*
 * Builds a clickable banner from an "items" JSON object and an image domain prefix. The status
 * picks the click target: 1 reads a title id, 2 a title and article number, and 3, 4 and 6 a URL,
 * while any other status leaves the targets unset. The getters expose these through BannerVOAware.
 */
package jp.drasavia.plus.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerVO implements BannerVOAware, Serializable {

	public String imageUrl;
	public String webUrl;
	public String title;
	public String sno;
	public int status;
	public int titleNo;
	public int articleNo;
	public int pos;
	public String padImageUrl;
	public int width;
	public int height;

	public BannerVO(JSONObject jsonItems, String td){
		try{
			// isNull also covers absent keys, so each field is set only when its key has a value;
			// a thrown JSONException still skips the remaining keys.
			if(!jsonItems.isNull("imgUrl")) this.imageUrl = td + jsonItems.getString("imgUrl");
			if(!jsonItems.isNull("title")) this.title = jsonItems.getString("title");
			if(!jsonItems.isNull("sno")) this.sno = jsonItems.getString("sno");
			if(!jsonItems.isNull("status")) this.status = jsonItems.getInt("status");
			if (!jsonItems.isNull("pos")) this.pos = jsonItems.optInt("pos");
			if (!jsonItems.isNull("w")) this.width = jsonItems.getInt("w");
			if (!jsonItems.isNull("h")) this.height = jsonItems.getInt("h");

			// Status must already be read here, since setBannerVOByStatus switches on it. A
			// missing or null "detail" leaves titleNo, articleNo and webUrl at their defaults.
			if(!jsonItems.isNull("detail")){
				JSONObject detail = jsonItems.getJSONObject("detail");
				setBannerVOByStatus(detail);
			}

		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	private void setBannerVOByStatus(JSONObject jsonDetail) {
		try {
			switch(this.status){
				case 1:
					this.titleNo = jsonDetail.getInt("tid");
					break;
				case 2:
					this.titleNo = jsonDetail.getInt("tid");
					this.articleNo = jsonDetail.getInt("no");
					break;
				case 3:
					this.webUrl = jsonDetail.getString("url");
					break;
				case 4:
					this.webUrl = jsonDetail.getString("url");
					break;
				case 6:
					this.webUrl = jsonDetail.getString("url");
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getTitle(){
		return this.title;
	}

	@Override
	public int getStatus(){
		return this.status;
	}

	@Override
	public int getTitleNo(){
		return this.titleNo;
	}

	@Override
	public int getArticleNo(){
		return this.articleNo;
	}

	@Override
	public String getWebUrl(){
		return this.webUrl;
	}
}
