/*
 * Binds each article of an ArticleListVO to an article_cell_layout row through an
 * AtricleListItemWrapper kept as the row view's tag. setContentList supplies the list and the key
 * prefix. refreshReadData reloads read keys from ItemDAO into a map and redraws, and fillContent
 * dims any row whose key is in that map. setReadItem adds a key to both the database and the map.
 * setGoodOn arms a one-time increment of one article's like count on its next draw.
 */
package jp.drasavia.ui.wishevent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.database.dao.ItemDAO;
import jp.drasavia.ui.adaptor.wrapper.AtricleListItemWrapper;

import tw.drasavia.R;

/**
 * Rows for an ArticleListVO. Read rows are dimmed using keys of the form "<drasaviaId>-<articleNo>",
 * for example "12-5".
 */
public class WishEventResultListAdaptor extends BaseAdapter{
	
	/**
	 * This stays null until setContentList is called, and getCount returns 0 until then.
	 */
	private ArticleListVO mConetentList = null;
	
	/**
	 * Maps each read key to the database row id; only the presence of a key is checked when
	 * dimming.
	 */
	private HashMap<String, Long> mReadItemList = null;
	
	
	private int mDrasaviaId = 0;
	
    private ArrayList<AtricleListItemWrapper> listWrapper;
    
    /**
     * いいね数を一度だけ加算するかどうかのフラグ
     */
    private boolean isGoodOn = false;
    
    /**
     * いいね数を加算する記事番号
     */
    private int goodArticleNo = -1;
	
	public WishEventResultListAdaptor()	{
		super();
		mReadItemList = new HashMap<String, Long>();
		listWrapper = new ArrayList<AtricleListItemWrapper>();
	}
    
    /**
     * This method does not call notifyDataSetChanged, so the caller must rebind; the fragment does
     * this with setAdapter.
     */
    public void setContentList(ArticleListVO list, int drasaviaId)    {
    	mConetentList = list;
    	mDrasaviaId = drasaviaId;
    }
    
    public void refreshReadData(){
    	// The map is cleared before it is refilled, so keys that are no longer in the database
    	// stop dimming rows.
    	mReadItemList.clear();

    	ItemDAO.getItemList(DrasaviaApplication.instance, mReadItemList);
    	notifyDataSetChanged();
    }

    public int getCount()   {
        return mConetentList != null ? mConetentList.getTotalCount() : 0;
    }

    public Object getItem(int position) {
        // getItem always returns null, so callers read articles straight from the ArticleListVO,
        // as the fragment's onItemClick does.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = View.inflate(DrasaviaApplication.instance, R.layout.article_cell_layout, null);
            AtricleListItemWrapper wrapper = new AtricleListItemWrapper(convertView);
            convertView.setTag(wrapper);
            this.listWrapper.add(wrapper);
        }

        // Any exception while filling a row is printed, and the row is returned with whatever it
        // already showed.
        try {
            fillContent(position, convertView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void fillContent(int pos, View view) {
        AtricleListItemWrapper contentView = (AtricleListItemWrapper) view.getTag();
        ArticleVO contentItem = mConetentList.getArticleVO(pos);
        contentView.setTitle(contentItem.title);
        // For example, after setGoodOn(true, 42) the first draw of article 42 raises goodcount by
        // one inside the ArticleVO itself and disarms the flag. Later redraws show the raised
        // value without adding again.
        if(this.isGoodOn && (contentItem.no == this.goodArticleNo)){
            ++contentItem.goodcount ;
            this.clerGoodOn();
        }
        contentView.setGoodCntText(contentItem.goodcount);
        contentView.setDate(contentItem.modifyDate);
        contentView.setThumbnail(contentItem.pathThumbnail);
        contentView.setDownLoaded(false);
        
        // For example, with drasaviaId 12 and article 5 the key is "12-5".
        if((mReadItemList != null) && (mReadItemList.get(mDrasaviaId + "-" + contentItem.no) != null)){
            contentView.setDim(true);
        } else {
            contentView.setDim(false);
        }
    }
    
    /**
     * id must use the same "<drasaviaId>-<articleNo>" form to dim a row. It is inserted into the
     * database only when absent, and true is returned only on that first insert.
     */
    public boolean setReadItem(String id) {
    	boolean isInsert = false;
    	if((mReadItemList != null) && (mReadItemList.get(id) == null)){
    		long rowId = ItemDAO.insertItem(DrasaviaApplication.instance.getApplicationContext(), id);
    		// The map keeps the row id that insertItem returns, so the key is not inserted again.
    		mReadItemList.put(id, rowId);
    		isInsert = true;
    	}
    	return isInsert;
    }
    
    public void clearList(){
    	// This clears only the read marks, not the article list, and does not redraw.
    	mReadItemList.clear();
    }
    
    /**
     * いいね数の加算を設定する
     * @param isGood trueの時、次の表示でいいね数を加算
     * @param articleNo いいね数を加算する記事番号
     */
    public void setGoodOn(boolean isGood, int articleNo){
    	this.isGoodOn = isGood;
    	this.goodArticleNo = articleNo;
    }
    
    /**
     * いいね数の加算をオフにする。
     */
    public void clerGoodOn(){
        setGoodOn(false, -1);
    }
}
