/*
 * Adapts a growing list of CommentVO items for a ListView, where each row is a comment_cell view
 * driven by a CommentListItemWrapper kept as the view's tag. Pages from CommentListVO are appended
 * through setCommentList. The list can then be cut to its first rows, emptied, or have one comment
 * removed by number. The ContentListFragment passed in becomes each row's click listener, and
 * login state together with the comment's isSelf flag decides which row buttons appear.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.CommentListVO;
import jp.drasavia.plus.data.CommentVO;
import jp.drasavia.plus.utils.Utility;

public class CommentListAdapter extends BaseAdapter {

	private Context mContext;
	private ContentListFragment mFragment;
	/**
	 * Rows are appended here and never replaced by setCommentList, so repeated calls add page
	 * after page.
	 */
	private List<CommentVO> items;

	/**
	 * With this constructor mFragment stays null, so wrappers get a null listener and their click
	 * handlers do nothing.
	 */
	public CommentListAdapter(Context context, ListView listview) {
		mContext = context;
		items = new ArrayList<>();
	}

	public CommentListAdapter(Context context, ContentListFragment fragment) {
		mContext = context;
		items = new ArrayList<>();
		mFragment = fragment;
	}

	/**
	 * Copies getCurrentPageCount entries, for example 20, onto the end of items. It does not
	 * notify the list, so the caller must call notifyDataSetChanged for them to appear. A null vo
	 * adds nothing.
	 */
	public void setCommentList(CommentListVO vo) {
		if(vo == null) return;
		for(int i = 0; i < vo.getCurrentPageCount(); i++){
			items.add(vo.getCommentVO(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = View.inflate(mContext.getApplicationContext(), R.layout.comment_cell, null);
			CommentListItemWrapper wrapper = new CommentListItemWrapper(v,mContext);
			wrapper.setNotice(mFragment);
			v.setTag(wrapper);
			// Non-clickable so that taps go to the wrapper's own child listeners.
			v.setClickable(false);
		}
		try {
			fillComment(position, v);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	public void fillComment(int position, View view) {
		final CommentListItemWrapper holder = (CommentListItemWrapper) view.getTag();
		CommentVO item = (CommentVO) getItem(position);

		holder.setPosition(position);
		holder.setUserId(item.userNo);
		holder.setCommentNo(item.commentNo);
		holder.setNickname(item.nickname);
		holder.setUserThumbnail(item.pathThumbnail);

		String before = mContext.getResources().getString(R.string.modify_date_befor);
		String after = mContext.getResources().getString(R.string.modify_date_after);
		// These two resource strings go to Utility.getDateString along with the comment's
		// modifyDate to build the date label.
		holder.setMOdifyDate(Utility.getDateString(item.modifyDate, before, after));
		holder.setComment(item.text);
		holder.setGoodCount(item.goodCount);
		holder.setThumbnail(item.pathThumbnail);
		// setShowDelete, setShowDivider and setNoticeVisible all set the notice button, so the
		// last call wins: it is visible only when the user is logged in and the comment is not
		// their own. For example, a logged-in user's own comment shows delete but no notice
		// button.
		holder.setShowDelete(item.isSelf);

		if(DrasaviaState.isLogin && !item.isSelf){
			holder.setShowDivider(true);
			holder.setNoticeVisible(true);
		}else{
			holder.setShowDivider(false);
			holder.setNoticeVisible(false);
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	public void clear() {
		if(items != null){
			items.clear();
		}
	}

	public void setSomeItems(){
		// Keeps at most the first three rows: ten items become three, while two items stay two.
		items = items.subList(0, Math.min(3, items.size()));
	}

	/**
	 * Removes the first comment whose commentNo matches and returns true. Returning right after
	 * the removal means iteration never continues over the changed list. Returns false when
	 * nothing matches. It does not notify the list.
	 */
	public boolean deleteItem(int commentNo){
		if(items != null){
			for(CommentVO vo : items){
				if(vo.commentNo == commentNo){
					items.remove(vo);
					return true;
				}
			}
		}
		return false;
	}
}
