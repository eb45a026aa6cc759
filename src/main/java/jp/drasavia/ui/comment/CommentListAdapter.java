/*
 * Holds CommentVO entries for a comment list and binds each one to a row through a
 * CommentListItemWrapper. setCommentList appends a page of comments to the items already held
 * rather than replacing them. None of the methods that change items calls notifyDataSetChanged, so
 * callers must refresh the list themselves. Rows are inflated once, given the fragment as their
 * click listener, and refilled by fillComment, which shows the delete button only on the user's
 * own comments and the notice button only on other users' comments.
 */
package jp.drasavia.ui.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.data.CommentListVO;
import jp.drasavia.plus.data.CommentVO;
import jp.drasavia.plus.utils.Utility;

import tw.drasavia.R;

public class CommentListAdapter extends BaseAdapter
{
	private Context mContext;
	private ContentListFragment mFragment;
	private List<CommentVO> items;


	/**
	 * This constructor ignores the ListView and leaves the fragment null, so row wrappers get a
	 * null listener and their click handlers do nothing.
	 */
	public CommentListAdapter( Context context, ListView lv)
	{
		mContext = context;
		items  = new ArrayList<CommentVO>();
	}

    public CommentListAdapter(Context context, ContentListFragment fragment)
    {
        mContext = context;
        items  = new ArrayList<CommentVO>();
        this.mFragment = fragment;
    }

	public void setCommentList(CommentListVO commentlistVO){
		if( commentlistVO == null )
			return;

		// Copies getCurrentPageCount entries in order, from index 0 upward, onto the end of items.
		for( int i = 0; i < commentlistVO.getCurrentPageCount(); i++ )
			items.add( commentlistVO.getCommentVO( i ) );
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent)
	{
		if( v == null ){
			v = View.inflate( mContext.getApplicationContext(), R.layout.comment_cell, null );
			CommentListItemWrapper wrapper = new CommentListItemWrapper(v,mContext);
            wrapper.setNotice(mFragment);
			v.setTag(wrapper);
            v.setClickable( false );
		}

		// A failure while filling is printed and the row is returned with whatever it showed
		// before.
		try {
			fillComment(pos, v);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	public void fillComment(int pos, View view)
	{
		CommentListItemWrapper commentView = (CommentListItemWrapper)view.getTag();
		CommentVO commentItem = (CommentVO)getItem( pos );

		commentView.setUserId( commentItem.userNo );
		commentView.setCommentNo( commentItem.commentNo );
		commentView.setNickname( commentItem.nickname );
		commentView.setUserThumbnail( commentItem.pathThumbnail );

		String nowFormat =mContext.getResources().getString(R.string.modify_date_befor);
		String returnFormat = mContext.getResources().getString(R.string.modify_date_after);

		commentView.setMOdifyDate(Utility.getDateString(commentItem.modifyDate, nowFormat, returnFormat));
		commentView.setComment(commentItem.text);
		commentView.setGoodCount(commentItem.goodCount);
		commentView.setThumbnail(commentItem.pathThumbnail);
		// isSelf decides both buttons together: a comment the user wrote shows delete and hides
		// notice, and any other comment does the reverse.
		commentView.setShowDelete(commentItem.isSelf);
		commentView.setShowDivider(true);
		commentView.setNoticeVisible(!commentItem.isSelf);
	}


	@Override
	public int getCount()
	{
		return items.size();
	}


	@Override
	public Object getItem(int pos)
	{
		return items.get( pos );
	}

	@Override
	public long getItemId(int pos)
	{
		return 0;
	}

	public void clear(){
		if(items != null){
			items.clear();
		}

	}

	public void setSomeItems() {
		// Keeps only the first three items as a view backed by the old list; with fewer than three
		// items subList throws IndexOutOfBoundsException.
		items = items.subList(0, 3);
	}

	/**
	 * Removes only the first comment with a matching number; returning right after the removal
	 * stops the for-each loop before the changed list could throw ConcurrentModificationException.
	 */
	public boolean deleteItem(int commentNo){
		if(items != null){
			for(CommentVO item : items){
				if(item.commentNo == commentNo){
					items.remove(item);
					return true;
				}

			}
		}
		return false;
	}
}
