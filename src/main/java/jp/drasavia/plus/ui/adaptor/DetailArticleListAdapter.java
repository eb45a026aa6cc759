/*
 * Shows the articles of one title as rows of thumbnail, title and modify date, and highlights the
 * article being viewed. setContentList must be called first. It loads the stored article states
 * for the title into a map keyed by article number, applies the saved sort order and finds the
 * index of the current article. getView inflates or recycles a row, and fillContent picks the
 * row's title colour from the current article number and that map. getmCurrentPos exposes the
 * index that setContentList found.
 */
package jp.drasavia.plus.ui.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.StringUtil;

public class DetailArticleListAdapter extends BaseAdapter {
	private Context mContext;
	private ArticleListVO mConetentList;
	/**
	 * Maps article number to stored state; when the DAO returns null this keeps its previous
	 * value, which is null at first.
	 */
	private Map<Integer, ArticleState> mArticleStateMap;
	/**
	 * Index of mArticleNo in the sorted list; if the number is not found it keeps its previous
	 * value, 0 at first.
	 */
	private int mCurrentPos = 0;
	private int mDrasaviaId = 0;
	private int mArticleNo = 0;

	public DetailArticleListAdapter(Context context) {
		this.mContext = context;
	}

	public void setContentList(ArticleListVO list, int drasaviaId, int no) {

		mConetentList = list;
		mDrasaviaId = drasaviaId;
		mArticleNo = no;

		List<ArticleState> result = ArticleDAO.getInstance(mContext).selectArticleList(ArticleDAO.Service.Toon, drasaviaId);

		if (result != null) {
			mArticleStateMap = new HashMap<Integer, ArticleState>();
			for (ArticleState st : result) {
				mArticleStateMap.put(Integer.valueOf(st.getArticleNo()), st);
			}
		}
		
		// The saved order for this drasaviaId (default false) is applied before the search below.
		// mCurrentPos therefore indexes the sorted order.
		mConetentList.isDesc = PreferenceManager.instance.pref("articlelist.dat").getBoolean("articlelistsortorder_" + mDrasaviaId, false);
		mConetentList.sortToggleCommic();

		// The linear search stops at the first match, so sorted numbers {9, 7, 5} with no = 7 give
		// mCurrentPos 1.
		int len = mConetentList.getTotalCount();
		for (int i = 0; i < len; i++) {
			int articleNo = mConetentList.getArticleVO(i).no;
			if (articleNo == mArticleNo) {
				mCurrentPos = i;
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// Zero until setContentList has supplied a list.
		return mConetentList != null ? mConetentList.getTotalCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mConetentList.getArticleVO(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			v = View.inflate(mContext, R.layout.detail_articlelist_cell_layout, null);
			// The holder is created only for a newly inflated view; recycled views already carry
			// theirs in the tag.
			DetailAtricleListItemWrapper holder = new DetailAtricleListItemWrapper(v);
			v.setTag(holder);
		}

		try {
			this.fillContent(position, v);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	public void fillContent(int position, View v) {

		ArticleVO item = mConetentList.getArticleVO(position);
		DetailAtricleListItemWrapper holder = (DetailAtricleListItemWrapper) v.getTag();
		holder.setData(item.pathThumbnail, item.title, StringUtil.getDate(item.modifyDate));
		int colorWhite = DrasaviaApplication.getIns().getResources().getColor(R.color.white);
		// The current article is orange, any other article with a stored state is gray, and the
		// rest are white. The current-article test comes first, so with mArticleNo 5, article 5 is
		// orange even if it has a stored state.
		int color = colorWhite;
		if (item.no == mArticleNo) {
			color = DrasaviaApplication.getIns().getResources().getColor(R.color.color_orange);
		} else {
			if (mArticleStateMap != null && mArticleStateMap.containsKey(Integer.valueOf(item.no))) {
				color = DrasaviaApplication.getIns().getResources().getColor(R.color.g_50);
			}
		}
		holder.setColor(color);
	}

	public int getmCurrentPos() {
		return mCurrentPos;
	}

	class DetailAtricleListItemWrapper {

		private ImageView mThumbnail;
		private TextView mTitleView;
		private TextView mDateView;

		public DetailAtricleListItemWrapper(View parent) {
			this.mThumbnail = (ImageView) parent.findViewById(R.id.detail_article_image);
			this.mTitleView = (TextView) parent.findViewById(R.id.detail_article_title);
			this.mDateView = (TextView) parent.findViewById(R.id.detail_article_date);
		}

		public void setData(String path, String title, String date) {
			// Thumbnail loading is handed to the shared image loader together with the target
			// view.
			DefaultImageLoader.getInstance().displayImage(path, this.mThumbnail);
			this.mTitleView.setText(title);
			this.mDateView.setText(date);
		}
		
		public void setColor(int color) {
			this.mTitleView.setTextColor(color);
		}

	}
}
