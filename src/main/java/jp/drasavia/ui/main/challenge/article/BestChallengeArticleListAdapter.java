/*
 * Adapter for episode rows, reading them from the ArticleListVO set through setContentList. Read
 * marks are loaded from ItemDAO into a map keyed as title id, a dash and article number. Each row
 * whose key is present is drawn dimmed. refreshReadData reloads that map and redraws, and
 * setReadItem records a newly read key in both the database and the map.
 */
package jp.drasavia.ui.main.challenge.article;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;

import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.database.dao.ItemDAO;

import tw.drasavia.R;

/**
 * @title comico連載作品のリスト アダプタ
 */
public class BestChallengeArticleListAdapter extends BaseAdapter  {
	/**
	 * Null until setContentList is called; getCount reports 0 in the meantime, so no rows are
	 * drawn.
	 */
	private ArticleListVO mConetentList = null;
	/**
	 * Keys look like "12-5" for title 12, article 5; the value is what ItemDAO.insertItem returned
	 * or getItemList loaded.
	 */
	private HashMap<String,Long> mReadItemList = null;
	private Activity mActivity = null;
	private int mDrasaviaId = 0;
	private boolean isGoodOn = false;
	private int goodArticleNo = -1;


	public BestChallengeArticleListAdapter(final Activity activity) {
		mActivity = activity;
		mReadItemList = new HashMap<String, Long>();
	}

	public void setContentList(final ArticleListVO list, final int drasaviaId) {
		mConetentList = list;
		this.mDrasaviaId = drasaviaId;
	}

	public void refreshReadData() {
		mReadItemList.clear();
		ItemDAO.getItemList(mActivity.getApplicationContext(), mReadItemList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			// A new row gets its wrapper stored as the tag; reused rows keep theirs, so
			// fillContent can always read the tag.
			convertView = View.inflate(mActivity.getApplicationContext(), R.layout.challenge_article_cell_layout, null);
			BestChallengeAtricleListItemWrapper wrapper = new BestChallengeAtricleListItemWrapper(convertView);
			convertView.setTag(wrapper);
		}
		try {
			// An exception while filling is printed and the row is still returned, keeping
			// whatever content it had before.
			fillContent(position, convertView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}




	public void fillContent(final int pos, final View view) {
		BestChallengeAtricleListItemWrapper contentView = (BestChallengeAtricleListItemWrapper) view.getTag();
		ArticleVO contentItem = mConetentList.getArticleVO(pos);

		contentView.setTitle(contentItem.title);
		contentView.setGoodCntText(contentItem.goodcount);
		contentView.setDate(contentItem.modifyDate);
		contentView.setThumbnail(contentItem.pathThumbnail);
		// With mDrasaviaId 12 and article number 5 the lookup key is "12-5"; a hit dims the row.
		if (mReadItemList != null && mReadItemList.get(mDrasaviaId+"-"+contentItem.no) != null) {
			contentView.setDim(true);
		} else {
			contentView.setDim(false);
		}
	}

	@Override
	public int getCount() {
		return mConetentList != null ? mConetentList.getTotalCount() : 0;
	}
	@Override
	public Object getItem(final int position) {
		return null;
	}
	@Override
	public long getItemId(final int position) {
		return 0;
	}

	/**
	 * Returns true only for a key not yet in the map, inserting it into the database and the map;
	 * a duplicate key returns false and writes nothing.
	 */
	public boolean setReadItem(final String key) {
		boolean result = false;
		if (mReadItemList != null) {
			if(mReadItemList.get(key) == null) {
				long no = ItemDAO.insertItem(mActivity.getApplicationContext(), key);
				mReadItemList.put(key, no);
				result = true;
			}
		}
		return result;
	}

	public void clearList() {
		// Only the read marks are cleared; the content list is left as is.
		mReadItemList.clear();
	}
	

}
