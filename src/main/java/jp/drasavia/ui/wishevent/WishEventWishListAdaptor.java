/*
 * Shows a flat list of WishVO entries in wish_event_wish_list_cell rows, each bound through a
 * GodEventWishListtemWrapper kept as the view's tag. setCommentList appends entries, clear empties
 * the list, setSomeItems trims it to the first three, and deleteItem removes one entry by wish
 * number. None of these calls notifyDataSetChanged, so the caller must. fillComment writes every
 * field on each draw and always hides the official-reply section.
 */
package jp.drasavia.ui.wishevent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.data.WishListVO;
import jp.drasavia.data.WishListVO.WishVO;
import jp.drasavia.plus.utils.Utility;

import tw.drasavia.R;

public class WishEventWishListAdaptor extends BaseAdapter{
	
	private List<WishVO> items;
	private Context mContext;
	private int mSortInt;
	
	private WishEventWishOfficalCommentListFragment mWishEventWishOfficalCommentListFragment;

	/**
	 * This constructor leaves the fragment reference null, and getView passes that null to each
	 * wrapper's setNotice.
	 */
	public WishEventWishListAdaptor(Context context,ListView listView){
		mContext = context;
		items = new ArrayList<WishVO>();
	}
	
	public WishEventWishListAdaptor(Context context,WishEventWishOfficalCommentListFragment eventWishOfficalCommentListFragment){
		mContext = context;
		items = new ArrayList<WishVO>();
		mWishEventWishOfficalCommentListFragment = eventWishOfficalCommentListFragment;
	}
	
	/**
	 * Entries are appended, so call clear first to replace the list. The sort value changes only
	 * when listVO is non-null and applies only to wrappers created afterwards.
	 */
	public void setCommentList(WishListVO listVO, int sort){
		if(listVO != null){
			mSortInt = sort;
			for(int i = 0; i<listVO.getListWishSize();i++){
				items.add(listVO.getWishVO(i));
			}
		}
	}
	
    public View getChildGenericView() {
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.wish_event_wish_list_cell, null);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = getChildGenericView();
            // A recycled view keeps the sort value that was current when its wrapper was created.
            GodEventWishListtemWrapper wrapper = new GodEventWishListtemWrapper(convertView,mContext,mSortInt);
            wrapper.setNotice(mWishEventWishOfficalCommentListFragment);
            convertView.setTag(wrapper);
            convertView.setClickable(false);
        }

        try {
            fillComment(position, convertView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
    
    public void fillComment(int pos, View view)  {
    	GodEventWishListtemWrapper commentView = (GodEventWishListtemWrapper) view.getTag();

    	WishVO commentItem = (WishVO) getItem(pos);
    	commentView.setUserId(commentItem.userNo);
    	commentView.setWishNo(commentItem.wishno);

    	commentView.setNickname(commentItem.nickname);
    	commentView.setUserThumbnail(commentItem.uploadurl);
    	// The before and after strings frame the relative date that Utility.getDateString builds
    	// from modifyDate.
    	String befor = mContext.getResources().getString(R.string.modify_date_befor);
    	String after = mContext.getResources().getString(R.string.modify_date_after);
        commentView.setMOdifyDate(Utility.getDateString(commentItem.modifyDate, befor, after));
        commentView.setComment(commentItem.wishtext);
        commentView.setGoodCount(commentItem.goodCount);
        commentView.setThumbnail(commentItem.iconurl);
        // The user's own wishes show the delete control, and other users' wishes show the notice
        // control instead.
        commentView.setShowDelete(commentItem.isSelf);
        commentView.setShowDivider(true);
        commentView.setOfficalBorder(false);
        commentView.setEditLabel(true);
        commentView.setNoticeVisible(!commentItem.isSelf);
        commentView.setShowOfficalLayout(false);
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
	
	public void clear(){
		if(items != null){
			items.clear();
		}
	}
	
	/**
	 * 上位3件を抜き取り
	 */
	public void setSomeItems(){
        // subList returns a view over the previous list, not a new list. For example, 5 entries
        // become the first 3, and 2 entries stay 2.
        items = items.subList(0, Math.min(3, items.size()));
	}
	
	public boolean deleteItem(int wishno){
		boolean isDelete = false;
		if(items != null){
			// The loop breaks right after remove, which avoids a ConcurrentModificationException.
			// Only the first entry with a matching wishno is removed.
			for(WishVO wishVo : items){
				if(wishVo.wishno == wishno){
					items.remove(wishVo);
					isDelete = true;
					break;
				}
			}
		}
		return isDelete;
	}
}
