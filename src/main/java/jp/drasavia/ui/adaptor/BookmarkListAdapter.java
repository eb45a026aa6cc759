/*
 * Backs the bookmark list of the bookshelf through the IBookShelfAdapter interface. Rows come from
 * mConetentAllList, a flat list of ArticleVO entries, some of which are genre tab headers.
 * Check-box state is kept per position in isCheckedConfrim rather than in the views, so it
 * survives view reuse. Callers set the content, turn check boxes on with setCheckVisible, size an
 * array from getCheckedCount and pass it to a getChecked method to receive the ids. When the
 * context is an Activity, taps on a row's episode-list or new-episode text open other screens.
 */
package jp.drasavia.ui.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.core.BaseVO;
import jp.drasavia.data.ArticleVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.data.TitleVO;
import jp.drasavia.ui.adaptor.wrapper.BookmarkListItemWrapper;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;
import jp.drasavia.ui.main.bookshelf.BookShelfPageFragment;
import jp.drasavia.utils.ActivityUtil;
import jp.drasavia.utils.DrasaviaUtil;

import tw.drasavia.R;

public class BookmarkListAdapter extends BaseAdapter implements BookShelfPageFragment.IBookShelfAdapter{
	//  メインデータ
	private BookmarkListVO						mConetentList = null;
	private List<BaseVO>						mConetentAllList = null;
	private boolean	checkBoxVisible = false;
	private ArrayList<BookmarkListItemWrapper> mContentViewList = new ArrayList<BookmarkListItemWrapper>();
	/**
	 * The number of genre tab header entries, recounted from zero by both setContentList methods.
	 */
	private int tabCount = 0;
	Context mContext;
	
	public BookmarkListAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * One flag per row position. It is rebuilt all false whenever content is set, so checks never
	 * carry over to new content.
	 */
	private boolean[] isCheckedConfrim;	
	
	@Override
	public void setContentListAll(ArrayList<BaseVO> list) {
		mConetentAllList = list;
		
		// Every entry must be an ArticleVO, or the cast in the loop throws ClassCastException.
		isCheckedConfrim = new boolean[mConetentAllList.size()];
		tabCount = 0;
		for (int i = 0; i < mConetentAllList.size(); i++) {
			isCheckedConfrim[i] = false;
			ArticleVO contentItem = (ArticleVO)mConetentAllList.get(i);
			if(contentItem.isGenreTab) {
				tabCount++;
			}
		}
	}	
	@Override
	public void setContentList(BaseVO abaseVO) {
		mConetentList = (BookmarkListVO)abaseVO;
		// Replaces any flags array built by setContentListAll, this time sized from this VO's
		// total count.
		isCheckedConfrim = new boolean[mConetentList.getTotalCount()];
		tabCount = 0;
		for (int i = 0; i < mConetentList.getTotalCount(); i++) {
			isCheckedConfrim[i] = false;
			ArticleVO contentItem = (ArticleVO)mConetentList.getBookmarkVO(i);
			if(contentItem.isGenreTab) {
				tabCount++;
			}
		}		
	}	
	
	private void setChecked(int position, boolean iChecked) {
		isCheckedConfrim[position] = iChecked;
	}
	public View getChildGenericView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = null;
		layout = inflater.inflate(R.layout.bookshelf_bookmark_cell_layout, null);
		return layout;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) 
		{
			view = getChildGenericView();
			BookmarkListItemWrapper wrapper = new BookmarkListItemWrapper(view);
			// Captures the position the view was created for. While check boxes are visible,
			// fillContentAll replaces this listener on each fill so the flag goes to the row's
			// current position.
			wrapper.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setChecked(position, isChecked);
				}});
			
			view.setTag(wrapper);
			// Kept so setCheckVisible can show or hide the check box on rows that already exist.
			mContentViewList.add(wrapper);
		}
		try{
			fillContentAll(position, view);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		TextView episodeListContent = (TextView)view.findViewById(R.id.episode_list);
		TextView newContent = (TextView)view.findViewById(R.id.new_episode);
		
		// The tap listeners are attached only for an Activity context, because
		// startActivityForResult and the activity helpers need an Activity.
		if (mContext instanceof Activity) {
			final Activity mActivity = (Activity)mContext;
			if(episodeListContent != null) {
				episodeListContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DrasaviaUtil.enableClickFastCheck()) {
							//  タイトル詳細へ遷移する
							ArticleVO articleVo = (ArticleVO)mConetentAllList.get(position);
							if (null != articleVo) {
								// The third argument is true when cf is not "Y". Rows with cf "Y"
								// also use the best thumbnail in fillContentAll.
								ActivityUtil.startActivityArticleList(mActivity, articleVo.titleNo, !articleVo.cf.equals("Y"));
							}
						}											
					}});
			}				
			
			if(newContent != null) {
				newContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DrasaviaUtil.enableClickFastCheck()) {
							ArticleVO articleVo = (ArticleVO)getItem(position);
							Intent intent = new Intent(mActivity, DetailMainActivity.class);
							intent.putExtra("directShow", "directNew");
							intent.putExtra("titleNo", articleVo.titleNo);
							// Request code 20 identifies this result when it comes back to the
							// activity.
							mActivity.startActivityForResult(intent, 20);							
						}											
					}});
			}
		}
		return view;
	}
	@Override
	public void getCheckedTitleList(int[] checkedTitle) {		
		if(mConetentAllList != null && mConetentAllList.size() != 0) {
			int nCount = 0;
			for (int a = 0; a < mConetentAllList.size(); a++) {
				if(isCheckedConfrim[a]) {
					ArticleVO articleVo = (ArticleVO)mConetentAllList.get(a);
					checkedTitle[nCount] = articleVo.titleNo;
					nCount++;
				}				
			}
		}
	}
	@Override
	public void getCheckedArticleList(int[] checkedArticle) {
		if(mConetentAllList != null && mConetentAllList.size() != 0) {
			int nCount = 0;
			for (int a = 0; a < mConetentAllList.size(); a++) {
				if(isCheckedConfrim[a]) {
					ArticleVO articleVo = (ArticleVO)mConetentAllList.get(a);
					checkedArticle[nCount] = articleVo.no;
					nCount++;
				}
			}			
		}
	}
	public void fillContentAll(final int pos, View view){
		if(mConetentAllList != null && mConetentAllList.size() > 0) {
			BookmarkListItemWrapper contentView = (BookmarkListItemWrapper)view.getTag();
			ArticleVO contentItem = (ArticleVO)mConetentAllList.get(pos);
			// Header rows set only the genre text in tab mode. Normal rows also get the title, the
			// thumbnail and the article title.
			if(contentItem.isGenreTab) {
				contentView.setSearchTabMode(contentItem.genreTabText, true);
			}else {
				contentView.setSearchTabMode(contentItem.genreTabText, false);
				
				
				contentView.setTitle(contentItem.titleTitle);				
				
				// Each branch sets both visibilities, because a reused view may still show the
				// other thumbnail.
				if(contentItem.cf.equals("Y")) {
					contentView.getThumbnailBest().setVisibility(View.VISIBLE);
					contentView.getThumbnail().setVisibility(View.GONE);
					contentView.setThumbnailBest(contentItem.pathThumbnail);
				}else {
					contentView.getThumbnail().setVisibility(View.VISIBLE);
					contentView.getThumbnailBest().setVisibility(View.GONE);
					contentView.setThumbnail(contentItem.pathThumbnail);
				}									
				
				contentView.setArticleTitle(contentItem.title);
			}
			
			if(checkBoxVisible) {
				contentView.checkBoxVisible(View.VISIBLE);				
				contentView.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setChecked(pos, isChecked);							
					}});										
				// Runs after the new listener is attached. The change event it may fire writes the
				// same value back to pos, whereas the old listener would have written it into the
				// previous position's flag.
				contentView.setChecked(isCheckedConfrim[pos]);
			}else {
				contentView.checkBoxVisible(View.GONE);
			}			
		}			
	}
	/**
	 * Fills a row from the BookmarkListVO rather than mConetentAllList, with no header or
	 * best-thumbnail handling.
	 */
	public void fillContent(final int pos, View view){
		BookmarkListItemWrapper contentView = (BookmarkListItemWrapper)view.getTag();
		ArticleVO contentItem = mConetentList.getBookmarkVO(pos);
		
		contentView.setTitle(contentItem.titleTitle);
		contentView.setThumbnail(contentItem.pathThumbnail);
		contentView.setArticleTitle(contentItem.title);
		
		if(checkBoxVisible) {
			contentView.checkBoxVisible(View.VISIBLE);				
			contentView.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setChecked(pos, isChecked);							
				}});										
			contentView.setChecked(isCheckedConfrim[pos]);
		}else {
			contentView.checkBoxVisible(View.GONE);
		}			
	}
	@Override
	public int getCount() {
		// Returns 0 for both a null and an empty list.
		return mConetentAllList != null && mConetentAllList.size() != 0 ? mConetentAllList.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return mConetentAllList != null && mConetentAllList.size() > position ? mConetentAllList.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public void setCheckVisible(boolean iValue) {
		// Stores the flag for rows filled later and sets the visibility on existing wrappers at
		// once, without redrawing them.
		checkBoxVisible = iValue;
		if(mContentViewList != null && mContentViewList.size() > 0) {				
			for(BookmarkListItemWrapper wrapper : mContentViewList)
				wrapper.checkBoxVisible(iValue ? View.VISIBLE : View.GONE);
		}		
	}
	@Override
	public void setAllChecked(boolean ischeked) {
		// Changes only the flags. Check boxes on screen show the new state when their rows are
		// next filled through getView.
		if(mConetentAllList != null && mConetentAllList.size() != 0) {
			for (int a = 0; a < mConetentAllList.size(); a++)
				setChecked(a, ischeked);
		}				
	}
	@Override
	public int getCheckedCount() {
		// Counts over the whole flags array, whichever setContentList method sized it.
		int checkedCount = 0;
		
		if(isCheckedConfrim != null) {
			for (int a = 0; a < isCheckedConfrim.length; a++) {
				if(isCheckedConfrim != null && isCheckedConfrim[a])
					checkedCount++;
			}
		}		
		return checkedCount;
	}
	@Override
	public void getCheckedList(int[] checkedId) {
		if(mConetentAllList != null && mConetentAllList.size() != 0) {
			int nCount = 0;
			for (int a = 0; a < mConetentAllList.size(); a++) {
				if(isCheckedConfrim[a]) {
					// Unlike the other getChecked methods, this one casts to TitleVO and copies
					// titleID, so the entries must be TitleVO here.
					TitleVO titleVo = (TitleVO)mConetentAllList.get(a);
					checkedId[nCount] = titleVo.titleID;
					nCount++;
				}							
			}
		}
	}
	@Override
	public void clear() {
		// Leaves isCheckedConfrim and mConetentList unchanged. getCount returns 0 until content is
		// set again.
		mConetentAllList = null;
		if(mContentViewList != null)
			mContentViewList.clear();
	}
}
