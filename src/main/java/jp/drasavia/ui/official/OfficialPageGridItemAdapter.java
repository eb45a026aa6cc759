/*
 * Supplies grid cells for a list of official items. Each cell view is inflated once and given a
 * RecommendPageGridItemWrapper as its tag, and fillContent refills it through that wrapper on
 * every getView call. The list must be set through the two-argument constructor or setContentList
 * before the grid asks for a count, because getCount reads mList without a null check. Items whose
 * type is "title" are bound from their title object, and all others from their article object.
 */
package jp.drasavia.ui.official;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.drasavia.data.OfficialInfoListVO;
import jp.drasavia.ui.recommend.RecommendPageGridItemWrapper;

import tw.drasavia.R;

public class OfficialPageGridItemAdapter extends BaseAdapter 
{
	private Context mContext;
	private List<OfficialInfoListVO.OfficialItemVO> mList;
	
	public OfficialPageGridItemAdapter(Context context, List<OfficialInfoListVO.OfficialItemVO> list){
		mContext = context;
		mList = list;
	}
	/**
	 * Leaves mList null, so setContentList has to be called before the adapter is attached to a
	 * grid.
	 */
	public OfficialPageGridItemAdapter(Context context){
		mContext = context;
	}
	
	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the grid shows the new
	 * list only when it next redraws or is notified.
	 */
	public void setContentList(List<OfficialInfoListVO.OfficialItemVO> list)
	{
		mList=list;
	}
        /** 一覧アイテム数を取得 */
        @Override
	public int getCount()
	{
		return mList.size();
	}

        /** 指定したポジションの一覧アイテムを取得 */
        @Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

        /** 一覧アイテムのIDを取得: 未実装 */
        @Override
	public long getItemId(int position)
	{
		return 0;
	}

        /** 指定したポジションのViewを取得 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{			
		View v = convertView;
		if (convertView == null) {
			v = View.inflate(mContext, R.layout.main_recommend_page_grid_title_cell, null);
                        // The wrapper is stored as the view's tag so fillContent can reach the
                        // cell's subviews again when this view is recycled.
                        RecommendPageGridItemWrapper wrapper = new RecommendPageGridItemWrapper(v, mContext, true);
                        v.setTag(wrapper);
		}
		
		// Exceptions from binding are printed and swallowed, so the view is still returned,
		// hidden so that a recycled row's old content is not shown.
		v.setVisibility(View.VISIBLE);
		try{
			fillContent(position, v);
		}catch(Exception e){
			e.printStackTrace();
			v.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}
        
        public void fillContent(int position, View v){
            OfficialInfoListVO.OfficialItemVO vo = mList.get(position);
            RecommendPageGridItemWrapper wrapper = (RecommendPageGridItemWrapper)v.getTag();
            // Any type other than "title", including an unknown one, takes the article branch. A
            // null type throws here, and getView catches that.
            if (vo.type.equals("title")) {
                wrapper.setTitleTextView(vo.getTitleVO().title);
                wrapper.setDescTextView(vo.getTitleVO().artistName);
                wrapper.setTitleImage(vo.getTitleVO().pathThumbnailVl);
                wrapper.setFlagImg(vo.icon);
            }
            else{
                wrapper.setTitleTextView(vo.getArticleVO().titleTitle);
                wrapper.setDescTextView(vo.getArticleVO().title);
                wrapper.setTitleImage(vo.getArticleVO().pathThumbnailVl);
                wrapper.setFlagImg(vo.icon);
            }
        }
}
