/*
 * Fills episode rows from an ArticleListVO and reuses row views through a wrapper kept in each
 * view's tag. setContentList must be called before rows are drawn. refreshReadData reloads the
 * read keys from ItemDAO and redraws the list, and setReadItem records one new key both in storage
 * and in memory. Each wrapper that getView creates is also kept in listWrapper, with the position
 * it last showed held in wrapperPosition. This lets comeBackArticleList recheck the download mark
 * on existing rows directly, without going through getView.
 */
package jp.drasavia.ui.adaptor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.database.dao.ItemDAO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.ui.adaptor.wrapper.AtricleListItemWrapper;

import tw.drasavia.R;

/**
 * Episode list for one title. A row is dimmed when the key "drasaviaId-articleNo" is in
 * mReadItemList, and marked when DownloadDAO reports the article as downloaded.
 */
public class ArticleListAdapter extends BaseAdapter{
	private ArticleListVO				mConetentList		= null;
	/**
	 * Keyed by "drasaviaId-articleNo"; only whether a key is present matters. Keys added by
	 * setReadItem map to the id that ItemDAO.insertItem returns.
	 */
	private HashMap<String, Long>		mReadItemList		= null;
	private int							mDrasaviaId			= 0;
	private boolean						isGoodOn			= false;
	private int							goodArticleNo		= -1;
	
	List<DownloadArticle> mDownloadArticleList;
	
	private ArrayList<AtricleListItemWrapper> listWrapper;
	/**
	 * An identity map, so each wrapper instance has its own entry whatever equals it defines. Each
	 * fillContent overwrites the entry, so a reused row maps to the position it shows now.
	 */
	private IdentityHashMap<AtricleListItemWrapper, Integer> wrapperPosition = new IdentityHashMap<AtricleListItemWrapper, Integer>();
	
	public ArticleListAdapter() {
		mReadItemList = new HashMap<String, Long>();
		listWrapper = new ArrayList<AtricleListItemWrapper>();
	}

	public void setContentList(ArticleListVO list, int comido) {
		mConetentList = list;
		mDrasaviaId = comido;
	}
	
	public void setContentList(ArticleListVO list, int comido, List<DownloadArticle> downloadArticleList) {
		mConetentList = list;
		mDrasaviaId = comido;
		mDownloadArticleList = downloadArticleList;
	}
	
	public void refreshReadData(){
		//  読んだデータの再リロード
		mReadItemList.clear();
		// The map is cleared first so that keys no longer stored do not leave rows dimmed.
		ItemDAO.getItemList(DrasaviaApplication.instance, mReadItemList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		if(view == null){
			view = View.inflate(DrasaviaApplication.instance, R.layout.article_cell_layout, null);
			
			AtricleListItemWrapper wrapper = new AtricleListItemWrapper(view); 
			view.setTag(wrapper);
			// Only newly inflated views are recorded, so listWrapper has one entry per row view,
			// not one per position.
			listWrapper.add(wrapper);
		}
		// A failure while filling is printed and the view is still returned, possibly showing its
		// previous row's content.
		try{
			fillContent(pos, view);
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}
	
	public void fillContent(int pos, View view){
		AtricleListItemWrapper contentView = (AtricleListItemWrapper)view.getTag();
		// Recorded before any data is read, so the position is stored even if filling fails later.
		wrapperPosition.put(contentView, pos);
		ArticleVO contentItem = mConetentList.getArticleVO(pos);
			
		contentView.setTitle(contentItem.title);
		contentView.setGoodCntText(contentItem.goodcount);
		contentView.setDate(contentItem.modifyDate);
		contentView.setThumbnail(contentItem.pathThumbnail);
		// The key must match the one passed to setReadItem; for example, drasaviaId 12 and article
		// no 5 give "12-5".
		if(mReadItemList != null && mReadItemList.get(mDrasaviaId+"-"+ contentItem.no) != null){
			contentView.setDim(true);
		}else{
			contentView.setDim(false);
		}
		
		DownloadDAO.getInstance(DrasaviaApplication.instance);
		if(DownloadDAO.isArticleExists(DrasaviaApplication.instance, mDrasaviaId, contentItem.no)) {
			contentView.setDownLoaded(true);
        }else {
        	contentView.setDownLoaded(false);
        }
	}
	
	public void comeBackArticleList() {
		for(int i = 0; i < listWrapper.size();i++) {
			// Every wrapper has an entry here because getView calls fillContent right after adding
			// it. The stored position is looked up in the current content list.
			int p = wrapperPosition.get(listWrapper.get(i));
			if(DownloadDAO.isArticleExists(DrasaviaApplication.instance, mDrasaviaId, mConetentList.getArticleVO(p).no)) {
				listWrapper.get(i).setDownLoaded(true);
	        }else {
	        	listWrapper.get(i).setDownLoaded(false);
	        }
		}
	}

	@Override
	public int getCount() {
		// Uses the VO's total count, so getArticleVO must return an article for every index below
		// it.
		return mConetentList != null ? mConetentList.getTotalCount() : 0;
	}
	@Override
	public Object getItem(int pos) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public boolean setReadItem(String articleKey) {
		boolean result = false;
		// Returns true only the first time a key is seen. A key already present is neither
		// inserted into the database again nor replaced.
		if(mReadItemList != null && mReadItemList.get(articleKey) == null){
			long no = ItemDAO.insertItem(DrasaviaApplication.instance.getApplicationContext(), articleKey);
			mReadItemList.put(articleKey, no);
			result = true;
		}
		return result;
	}

	/**
	 * Clears only the in-memory keys. The stored items come back on the next refreshReadData.
	 */
	public void clearList(){
		mReadItemList.clear();
	}
}
