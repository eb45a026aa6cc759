/*
 * Backs an article list that highlights one chosen article and dims articles already read.
 * setContentList loads the read keys from ItemDAO, stores the list and searches for the index of
 * the given article number, which getmCurrentPos then returns. setContentArticleNo changes only
 * which row is highlighted, and the change shows when rows are next filled. Read state uses the
 * same "drasaviaId-no" key as ArticleListAdapter.
 */
package jp.drasavia.ui.adaptor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.data.ArticleListVO;
import jp.drasavia.data.ArticleVO;
import jp.drasavia.database.dao.ItemDAO;
import jp.drasavia.ui.adaptor.wrapper.DetailAtricleListItemWrapper;

import tw.drasavia.R;

public class DetailArticleListAdapter extends BaseAdapter
{

	private int                      mArticleNo;
	private Activity                 mActivity;
	private ArticleListVO            mConetentList;
	private int                      mCurrentPos = 0;
	private int                      mDrasaviaId;
	private HashMap<String, Long>    mReadItemList;

	private List<DetailAtricleListItemWrapper> viewerList;

	public DetailArticleListAdapter(final Activity activity)
	{
		this.mActivity = activity;
		viewerList = new ArrayList<DetailAtricleListItemWrapper>();
		mReadItemList = new HashMap<String, Long>();
	}

	public void setContentList(final ArticleListVO list, final int drasaviaId,
			final int articleNo)
	{
		this.mConetentList = list;
		this.mDrasaviaId = drasaviaId;
		this.mArticleNo = articleNo;

		// The map is not cleared before loading, so keys from earlier calls stay in it.
		ItemDAO.getItemList(this.mActivity.getApplicationContext(), mReadItemList);
		for (int i = 0; i < list.getTotalCount(); i++)
		{
			try
			{
				// A null entry throws NullPointerException, which is caught so the search goes on.
				// If nothing matches, mCurrentPos keeps its previous value, which is 0 on first
				// use.
				if (list.getArticleVO(i).no == articleNo)
				{
					this.mCurrentPos = i;
					break;
				}
			}
			catch (NullPointerException e)
			{
				continue;
			}
		}
	}

	public void setContentArticleNo(final int articleNo)
	{
		this.mArticleNo = articleNo;

	}

	@Override
	public int getCount()
	{
		return this.mConetentList != null ? this.mConetentList.getTotalCount() : 0;
	}

	@Override
	public Object getItem(final int pos)
	{
		return this.mConetentList.getArticleVO(pos);
	}

	@Override
	public long getItemId(final int pos)
	{
		// The position itself serves as the row id.
		return pos;
	}

	@Override
	public View getView(final int pos, View view, final ViewGroup parent)
	{
		if (view == null)
		{
			view = View.inflate(this.mActivity.getApplicationContext(), R.layout.detail_articlelist_cell_layout, null);
			DetailAtricleListItemWrapper wrapper = new DetailAtricleListItemWrapper(view);
			view.setTag(wrapper);

			viewerList.add(wrapper);
		}
		try
		{
			fillContent(pos, view);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		return view;
	}

	public void fillContent(final int pos, final View view)
	{

		final ArticleVO contentItem = this.mConetentList.getArticleVO(pos);

		DetailAtricleListItemWrapper wrapper =
			(DetailAtricleListItemWrapper) view.getTag();
		wrapper.setTitle(contentItem.title);
		wrapper.setThumbnail(contentItem.pathThumbnail);

		wrapper.setTextDefaultColor();
		// The matching row gets the large grid line and the current text color. All other rows
		// clear the line, so a reused view does not keep the highlight.
		if (contentItem.no == this.mArticleNo)
		{
			wrapper.setGridLineBig();
			wrapper.setTextCurrentColor();
		}
		else
		{
			wrapper.setGridLineClear();
			wrapper.setTextDefaultColor();
		}

		// Uses the same "drasaviaId-no" key that ArticleListAdapter uses for read state.
		if (mReadItemList != null && mReadItemList.get(this.mDrasaviaId + "-" + contentItem.no) != null)
		{
			wrapper.setDim(true);
		}
		else
		{
			wrapper.setDim(false);
		}
	}
	
	public int getmCurrentPos(){
		return this.mCurrentPos;
	}


}
