/*
 * Supplies event-page cells to a list view from an array of EventPageVO given to setContentList.
 * Each getView call inflates a fresh cell and attaches a ContentsListItemWrapper as its tag.
 * fillContent then reads that tag back to copy the VO's memo fields, image path and new-icon flag
 * into the cell, and it always clears the reset and up icons. A null array yields zero rows.
 */
package jp.drasavia.ui.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.drasavia.data.EventPageListVO;
import jp.drasavia.ui.common.wrapper.ContentsListItemWrapper;

import tw.drasavia.R;

/**
 * 作品リストアダプター
 */
public class EventPageContentAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * コンテンツVOリスト
	 */
	private EventPageListVO.EventPageVO[] mConetentList = null;
	
	
	@SuppressLint("UseSparseArrays")
	public EventPageContentAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * コンテンツリストをセット
	 * @param list
	 */
	public void setContentList(EventPageListVO.EventPageVO[] list) {
		mConetentList = list;
	}
	
	public void clearList() {
	}
	
	@Override
	public int getCount() {
		return mConetentList != null ? mConetentList.length : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end of the array return null instead of throwing.
		if(mConetentList != null && mConetentList.length > position) return mConetentList[position];
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	// convertViewは再利用せず、毎回セルを生成する
	@Override
	public View getView(int position, View contentView, ViewGroup convertView) {
		contentView = View.inflate(mContext, R.layout.main_event_page_cell_layout, null);
		ContentsListItemWrapper wrapper = new ContentsListItemWrapper(contentView);
		contentView.setTag(wrapper);
		// Any exception while filling is printed, and the partly filled cell is still returned, so
		// one bad entry does not stop the list.
		try {
			fillContent(position,contentView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentView;
	}
	
	public void fillContent(int pos, View view){
		if(mConetentList != null && mConetentList.length > 0){
			ContentsListItemWrapper ci = (ContentsListItemWrapper) view.getTag();
			EventPageListVO.EventPageVO vo = mConetentList[pos];
			ci.setTitle(vo.memo01);
			ci.setSynopsis(vo.memo02);
			ci.setAuther(vo.memo03);
			ci.setThumbnail(vo.pathEventPageImage);
			ci.setIconReset(false);
			ci.setIconUp(false);
			ci.setIconNew(vo.visibleNewIcon);
		}
	}

}
