/*
 * Binds reading history entries from a HistoryListVO to bookmark-style cells, with links from each
 * row to the title's episode list or straight to its newest episode. setContentList supplies the
 * only data; getCount takes its total and fillContent reads entries by position. Checkbox
 * visibility is tracked across cells, but the selection methods of the shelf interface do nothing
 * or return 0.
 */
package jp.drasavia.ui.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.core.BaseVO;
import jp.drasavia.data.ArticleVO;
import jp.drasavia.data.HistoryListVO;
import jp.drasavia.ui.adaptor.wrapper.BookmarkListItemWrapper;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;
import jp.drasavia.ui.main.bookshelf.BookShelfPageFragment;
import jp.drasavia.utils.ActivityUtil;

import tw.drasavia.R;

public class HistoryListAdapter extends BaseAdapter implements BookShelfPageFragment.IBookShelfAdapter {
	Context mContext;
	private HistoryListVO mConetentList = null;
	/** checkbox check */
	private boolean[] isCheckedConfrim;

	private ArrayList<BookmarkListItemWrapper> mContentsViewList = new ArrayList<BookmarkListItemWrapper>();
	private boolean checkBoxVisible = false;

	public HistoryListAdapter(Context content) {
		mContext = content;
	}

	public void setContentList(BaseVO list) {
		// The object is kept as given; a BaseVO of another type throws ClassCastException.
		mConetentList = (HistoryListVO)list;
	}
	
	/**
	 * getChildView 띄울 셀 레이아웃 설정
	 * 
	 * @return
	 */
	public View getChildGenericView() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cellLayout = inflater.inflate(R.layout.bookshelf_bookmark_cell_layout, null);
		return (View)cellLayout;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A wrapper is made only when a cell is inflated, so mContentsViewList holds one per
		// inflated cell; its checkbox visibility is set once here and later only by
		// setCheckVisible.
		if(view == null) {
			view = getChildGenericView();
			BookmarkListItemWrapper wrapper = new BookmarkListItemWrapper(view);
			view.setTag(wrapper);
			mContentsViewList.add(wrapper);
			wrapper.checkBoxVisible(checkBoxVisible ? View.VISIBLE : View.GONE);
		}
		// Errors while filling are printed and the cell is still returned.
		try {
			fillContent(position, view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView episodeListContent = (TextView)view.findViewById(R.id.episode_list);
		TextView newContent = (TextView)view.findViewById(R.id.new_episode);
		// Both links start activities, so they are attached only when the context is an Activity.
		if(mContext instanceof Activity) {
			final Activity mActivity = (Activity)mContext;
			if(episodeListContent != null) {
				episodeListContent.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The entry is looked up at click time by the position captured at bind
						// time; a null entry does nothing.
						ArticleVO articleVo = mConetentList.getBookmarkVO(position);
						if(articleVo != null) {
							// The last argument is true whenever cf is not "Y".
							ActivityUtil.startActivityArticleList(mActivity, articleVo.titleNo, !articleVo.cf.equals("Y"));
						}
					}
				});
			}
			if(newContent != null) {
				newContent.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ArticleVO articleVo = mConetentList.getBookmarkVO(position);
						// Opens the detail screen with "directShow" set to "directNew" and the
						// titleNo; the result comes back to the activity with request code 20.
						Intent intent = new Intent(mActivity, DetailMainActivity.class);
						intent.putExtra("directShow", "directNew");
						intent.putExtra("titleNo", articleVo.titleNo);
						mActivity.startActivityForResult(intent, 20);
					}
				});
			}
		}
		return view;
	}

	public void fillContent(int pos, View view) {
		BookmarkListItemWrapper contentView = (BookmarkListItemWrapper)view.getTag();
		ArticleVO contentItem = mConetentList.getBookmarkVO(pos);
		contentView.setTitle(contentItem.titleTitle);

		// Both thumbnail views are set each time since cells are recycled; cf "Y" selects the best
		// view, and both use pathThumbnail.
		if(contentItem.cf.equals("Y")) {
			contentView.getThumbnailBest().setVisibility(View.VISIBLE);
			contentView.getThumbnail().setVisibility(View.GONE);
			contentView.setThumbnailBest(contentItem.pathThumbnail);
		} else {
			contentView.getThumbnail().setVisibility(View.VISIBLE);
			contentView.getThumbnailBest().setVisibility(View.GONE);
			contentView.setThumbnail(contentItem.pathThumbnail);
		}
		contentView.setArticleTitle(contentItem.title);

	}

	@Override
	public void setCheckVisible(boolean visible) {
		// New cells read this flag in getView; cells already made are updated in the loop below.
		checkBoxVisible = visible;
		if(mContentsViewList != null) {
			if(mContentsViewList.size() > 0) {
				for(BookmarkListItemWrapper bookmark : mContentsViewList) {
					bookmark.checkBoxVisible(visible ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	@Override
	public void setAllChecked(boolean ischeked) {
	}

	@Override
	public int getCount() {
		return mConetentList!=null ? mConetentList.getTotalCount() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Always 0, since no selection is kept here.
	 */
	@Override
	public int getCheckedCount() {
		return 0;
	}

	@Override
	public void getCheckedList(int[] checkedId) {
	}

	@Override
	public void getCheckedTitleList(int[] checkedTitle) {
	}

	@Override
	public void getCheckedArticleList(int[] checkedArticle) {
	}

	@Override
	public void clear() {
		// Dropping the data makes getCount return 0 until setContentList is called again.
		mConetentList = null;
		if(mContentsViewList != null){
			mContentsViewList.clear();
		}
	}

	@Override
	public void setContentListAll(ArrayList<BaseVO> list) {
	}

}
