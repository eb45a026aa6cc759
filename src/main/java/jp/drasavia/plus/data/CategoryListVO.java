/*
 * Parses a category list response into three lists of CategoryVO. listvo holds everything in
 * display order with section header entries inserted, listvoSection1 holds the first three
 * entries, and listvoSection2 holds an "all" entry followed by the remaining entries.
 * getCategoryList, getCount and getItem pick one of those lists by Type, and getTotalCount sums
 * count over listvo. iconLoad asks the shared image loader to load each genreIcon in both section
 * lists, with listeners that do nothing on any event.
 */
package jp.drasavia.plus.data;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class CategoryListVO extends BaseVO implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Every parsed entry in response order, with a section-header CategoryVO inserted before the
	 * entry at index 0 and before the one at GENRE_LABEL_INDEX.
	 */
	public List<CategoryVO> listvo = new ArrayList<CategoryVO>();
	public List<CategoryVO> listvoSection1 = new ArrayList<CategoryVO>();
	public List<CategoryVO> listvoSection2 = new ArrayList<CategoryVO>();
	
	/**
	 * Values of CategoryVO.type: header entries keep the default 0, while the "all" entry and
	 * parsed entries set 1.
	 */
	public static final int TYPE_SECTION = 0;
    public static final int TYPE_ITEM = 1;
    public static final int VOLUME_LABEL_INDEX = 0;
    public static final int VOLUME_LABEL_INDEX_SIZE = 4;
    /**
     * Works out to 3: entries 0 to 2 go to section 1, entry 3 onward goes to section 2, and the
     * second header is inserted before entry 3.
     */
    public static final int GENRE_LABEL_INDEX = VOLUME_LABEL_INDEX_SIZE - 1;
    
	
	public enum Type{
        Default,
		Section1,
		Section2,
	}
	
	public CategoryListVO(){
		super();
	}
	
	public CategoryListVO(String json){
		super.setJSON(json);
	}
	
	@Override
	protected void parse(){
		DebugUtil.v("CategoryListVO parsing");
		if(jsonobject.has("data")){
			try {
				jsonarray = jsonobject.getJSONArray("data");
				for(int i=0; i<jsonarray.length(); i++){
					// Reassigns the inherited jsonobject to each array element, so after the loop
					// it no longer holds the full response.
					jsonobject = jsonarray.getJSONObject(i);
					// 先頭の前にセクション1の見出しと「全部」項目を追加
					if(i == 0){
						listvo.add(new CategoryVO(R.string.category_section1));
						// The no-argument CategoryVO is the "all" entry; it goes only to
						// listvoSection2, ahead of every parsed section-2 entry.
						listvoSection2.add(new CategoryVO());
					}else if(i == GENRE_LABEL_INDEX){
						listvo.add(new CategoryVO(R.string.category_section2));
					}
					CategoryVO vo = new CategoryVO(jsonobject);
					// For example, with 6 entries listvoSection1 gets indices 0 to 2, and
					// listvoSection2 gets the all entry followed by indices 3 to 5. listvo ends
					// with 8 items: two headers plus the six entries.
					if(i<GENRE_LABEL_INDEX){
						listvoSection1.add(vo);
					}else if(i>= GENRE_LABEL_INDEX){
						listvoSection2.add(vo);
					}
					listvo.add(vo);
				}
			} catch (Exception e) {
				// Any exception, not only a JSON error, stops parsing, and the lists keep what was
				// added before the failure.
				DebugUtil.v(e);
				e.printStackTrace();
			}
		}
	}
	
	public void iconLoad(){
	    // The listeners ignore every event, so the loaded bitmaps are not used by this method.
	    for(CategoryVO vo:listvoSection2){
	        DefaultImageLoader.getInstance().loadImage(vo.genreIcon, new ImageLoadingListener(){

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
	            
	        });
	    }
	    
	    for(CategoryVO vo:listvoSection1){
	        DefaultImageLoader.getInstance().loadImage(vo.genreIcon, new ImageLoadingListener(){

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
                
            });
        }
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made by the caller affect this object.
	 */
	public List<CategoryVO> getCategoryList(Type type){
		List<CategoryVO> listvo;
		switch(type){
		case Default:
			listvo = this.listvo;
			break;
		case Section1:
			listvo = this.listvoSection1;
			break;
		case Section2:
			listvo = this.listvoSection2;
			break;
			default:
				listvo = this.listvo;
				break;
		}
		return listvo;
	}
	
	public int getCount(Type type){
		int count;
		switch(type){
		case Default:
			count = this.listvo.size();
			break;
		case Section1:
			count = this.listvoSection1.size();
			break;
		case Section2:
			count = this.listvoSection2.size();
			break;
		default:
			count = this.listvo.size();
			break;
		}
		return count;
	}
	
	public CategoryVO getItem(Type type, int position){
		CategoryVO vo;
		switch(type){
		case Default:
			vo = this.listvo.get(position);
			break;
		case Section1:
			vo = this.listvoSection1.get(position);
			break;
		case Section2:
			vo = this.listvoSection2.get(position);
			break;
		default:
			vo = this.listvo.get(position);
			break;
		}
		return vo;
	}
	
	/**
	 * Sums count over listvo, e.g. counts 5, 3 and 2 give 10. Header entries add 0 because their
	 * count is never set, and the "all" entry is not in listvo.
	 */
	public int getTotalCount(){
		int iTemp = 0;
		Iterator<CategoryVO> iterator = this.listvo.iterator();
		while(iterator.hasNext()){
			CategoryVO categoryvo = iterator.next();
			iTemp = iTemp + categoryvo.count;
		}
		return iTemp;
	}
	
	/**
	 * One row of a list: a section header with only sectionStringId set and type 0, the "all"
	 * entry, or a parsed genre.
	 */
	public static class CategoryVO extends BaseVO implements Serializable{
		private static final long serialVersionUID = 1L;
		public int sectionStringId;
		public int type = 0;
		public int count;
		public int genreNo;
		public String genreName;
		public String genreIcon;
		
		/**
		 * The "all" entry: genre number 0, a fixed name and icon, type 1 and count 0.
		 */
		public CategoryVO(){
		    super();
		    this.genreNo = 0;
		    this.genreName = "全部";
		    this.type = 1;
		    this.genreIcon = "http://images.cartoon.example/app/genreicon/all.png";
		}
		
        public CategoryVO(int sectionStringId){
			super();
			this.sectionStringId = sectionStringId;
		}
		
		/**
		 * Reads count, genreNo, genreName and genreIcon in that order. A missing key throws at
		 * that field, leaving it and later fields at their defaults; type stays 0 because it is
		 * set last. The exception is only printed.
		 */
		public CategoryVO(JSONObject jsonobject){
			try {
				this.count = jsonobject.getInt("count");
				this.genreNo = jsonobject.getInt("genreNo");
				this.genreName = jsonobject.getString("genreName");
				this.genreIcon = jsonobject.getString("genreIcon");
				this.type = 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}
