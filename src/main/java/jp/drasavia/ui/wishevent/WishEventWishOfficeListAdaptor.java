/*
 * Shows WishVO entries in wish_event_wish_list_cell rows like WishEventWishListAdaptor, but a row
 * whose wish has an official child reply shows that reply too. setCommentList appends, clear
 * empties, setSomeItems keeps the first three and deleteItem removes by wish number, and none of
 * these notifies the ListView. getView builds one GodEventWishListtemWrapper per new view, with
 * the current sort value and the comment list fragment, and fillCommentOffice rewrites the row on
 * every draw.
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
import jp.drasavia.data.WishListVO.WishChildVO;
import jp.drasavia.data.WishListVO.WishVO;
import jp.drasavia.plus.utils.Utility;

import tw.drasavia.R;

public class WishEventWishOfficeListAdaptor extends BaseAdapter{
	
	private List<WishVO> items;
	private Context mContext;
	private int mSortInt;
	
	private WishEventWishOfficalCommentListFragment mWishEventWishOfficalCommentListFragment;

	/**
	 * This constructor leaves the fragment reference null, and getView passes that null to each
	 * wrapper's setNotice.
	 */
	public WishEventWishOfficeListAdaptor(Context context,ListView listView){
		mContext = context;
		items = new ArrayList<WishVO>();
	}
	
	public WishEventWishOfficeListAdaptor(Context context,WishEventWishOfficalCommentListFragment eventWishOfficalCommentListFragment){
		mContext = context;
		items = new ArrayList<WishVO>();
		mWishEventWishOfficalCommentListFragment = eventWishOfficalCommentListFragment;
	}
	
	/**
	 * Entries are appended rather than replaced, and the sort value affects only wrappers created
	 * after this call.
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
            // The sort value is fixed per view when its wrapper is created and is kept through
            // recycling.
            GodEventWishListtemWrapper wrapper = new GodEventWishListtemWrapper(convertView,mContext,mSortInt);
            wrapper.setNotice(mWishEventWishOfficalCommentListFragment);
            convertView.setTag(wrapper);
            convertView.setClickable(false);
        }

        try {
            fillCommentOffice(position, convertView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
    
    public void fillCommentOffice(int pos, View view)  {
    	GodEventWishListtemWrapper commentView = (GodEventWishListtemWrapper) view.getTag();

    	WishVO commentItem = (WishVO) getItem(pos);
    	commentView.setUserId(commentItem.userNo);
    	commentView.setWishNo(commentItem.wishno);

    	commentView.setNickname(commentItem.nickname);
    	commentView.setUserThumbnail(commentItem.uploadurl);
    	String befor = mContext.getResources().getString(R.string.modify_date_befor);
    	String after = mContext.getResources().getString(R.string.modify_date_after);
        commentView.setMOdifyDate(Utility.getDateString(commentItem.modifyDate, befor, after));
        commentView.setComment(commentItem.wishtext);
        commentView.setGoodCount(commentItem.goodCount);
        commentView.setThumbnail(commentItem.iconurl);
        // By default the user's own wishes show delete, and others' wishes show the notice
        // control.
        commentView.setShowDelete(commentItem.isSelf);
        commentView.setShowDivider(true);
        commentView.setEditLabel(true);
        commentView.setNoticeVisible(!commentItem.isSelf);

        // A wish with a child list shows the official section filled from its first child only.
        // The divider is shown only on the user's own wishes, the notice control is hidden and the
        // official border is drawn.
        if(commentItem.isChildList){
        	commentView.setShowOfficalLayout(true);
        	WishChildVO commentOfficeItem = commentItem.getWishChildVO(0);
        	commentView.setOfficalCommentText(commentOfficeItem.wishtext);
        	commentView.setOfficalUpLoadImage(commentOfficeItem.uploadurl);
        	commentView.setOfficalIcon(commentOfficeItem.iconurl);
        	commentView.setOfficalNameText(commentOfficeItem.nickname);
        	commentView.setShowDivider(commentItem.isSelf);
        	commentView.setNoticeVisible(false);
        	commentView.setOfficalBorder(true);
        }else{
        	// Rows without a child reply are drawn without the official border.
        	commentView.setOfficalBorder(false);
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
	
	public void clear(){
		if(items != null){
			items.clear();
		}
	}
	
	/**
	 * 上位3件を抜き取り
	 */
	public void setSomeItems(){
        // The list becomes a subList view holding at most the first three entries. For example, 5
        // entries leave 3.
        items = items.subList(0, Math.min(3, items.size()));
	}
	
	public boolean deleteItem(int wishno){
		boolean isDelete = false;
		if(items != null){
			// The loop stops right after the first match is removed, which avoids a
			// ConcurrentModificationException. The method returns whether any entry was removed.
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
