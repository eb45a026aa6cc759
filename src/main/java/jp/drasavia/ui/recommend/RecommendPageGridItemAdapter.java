/*
 * Feeds a grid of recommendation cells from a list of HomeRecDetailVO entries, using two cell
 * layouts, a title cell and a regular cell, chosen per entry by isTitleCellView(). getView
 * inflates a layout only when no recycled view is offered, and attaches a
 * RecommendPageGridItemWrapper as that view's tag. fillContent then pushes the entry's text, image
 * and flag into that holder. setContentList swaps the backing list; the caller must then notify
 * the adapter for the grid to redraw.
 */
package jp.drasavia.ui.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.drasavia.plus.data.HomeRecListVO;
import jp.drasavia.manager.PreferenceManager;

import tw.drasavia.R;

public class RecommendPageGridItemAdapter extends BaseAdapter {

	private Context mContext;

	private List<HomeRecListVO.HomeRecDetailVO> mList;

	public RecommendPageGridItemAdapter(Context ctx, List<HomeRecListVO.HomeRecDetailVO> list) {
		super();
		this.mContext = ctx;
		this.mList = list;
	}
	//更新list
	public void setContentList(List<HomeRecListVO.HomeRecDetailVO> list){
		mList = list;
	}

	@Override
	public int getCount() {
		// Reads the device category from device.dat, but every branch yields the full list size,
		// e.g. 2 entries give 2 on a "tablet7" device too.
		int Count = mList.size();
		String deviceCategory = PreferenceManager.instance.pref("device.dat").getString(
		        "tablet");// 按照裝置
		if ("tablet7".equals(deviceCategory)) {
			if (mList.size() >= 3) {
				Count = mList.size();
			}
		} else {
			Count = mList.size();
		}
		return Count;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Title entries report type 1 and others 0, matching getViewTypeCount's 2, so the grid only
	 * hands back a recycled view built from the same layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return mList.get(position).isTitleCellView() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;

		if(convertView==null){
			HomeRecListVO.HomeRecDetailVO entity = mList.get(position);
			if(entity.isTitleCellView()){
				view = View.inflate(mContext, R.layout.main_recommend_page_grid_title_cell, null);
			} else {
				view = View.inflate(mContext, R.layout.main_recommend_page_grid_cell, null);
			}
			RecommendPageGridItemWrapper holder = new RecommendPageGridItemWrapper(view, mContext, entity.isTitleCellView());
			view.setTag( holder );
		}else{
			view = convertView;
		}
		 // Any exception while filling is printed, and the view is returned with whatever content
		 // it held before.
		 try{
			 fillContent( position, view );
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return view;
	}

	public void fillContent(int pos, View assignedView) {
		HomeRecListVO.HomeRecDetailVO entity = mList.get(pos);
		RecommendPageGridItemWrapper holder = (RecommendPageGridItemWrapper) assignedView.getTag();
		holder.setTitleTextView( entity.title );
		
		if( entity.isTitleCellView() ){
			holder.setDescTextView(entity.getTitleVO().artistName);
			holder.setTitleImage( entity.getTitleVO().pathThumbnailVl ); 
		} else {
			holder.setDescTextView( entity.shortDesc );
			holder.setTitleImage( entity.pathImage ); 
		}
		
		holder.setFlagImg( entity.icon );
	}
}
