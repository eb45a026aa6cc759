/*
 * Renders one pickup section as a title over a grid of items and turns a tap on an item into
 * navigation. The owning page creates the view and binds a section to it, which builds a new item
 * adapter. onItemClick later reads the tapped entry back from that adapter.
 */
package jp.drasavia.ui.recommend;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.data.HomeRecListVO;
import jp.drasavia.util.ButtonLogger;
import jp.drasavia.util.Navigator;
import jp.drasavia.ui.common.view.DrasaviaGridView;

import tw.drasavia.R;

/**
 * ピックアップ ページ セクション View
 */
public class RecommendPageGridView extends LinearLayout implements AdapterView.OnItemClickListener{
	
	private RecommendPageGridItemAdapter adapter;
	private DrasaviaGridView gridView;
	private TextView titleView;
	private RelativeLayout bestChallengeLayout;
	private TextView bestChallengeTitle;
	
	private Context context;
	private Activity activity;

	private int index;
	
	public RecommendPageGridView(Context mContext, int index) {
		super(mContext);
		context = mContext;
		// The context must be an Activity, since it is cast here and later used to open titles and
		// articles; any other context throws ClassCastException.
		activity = (Activity) mContext;
		this.index = index;
		initView();
	}

	/**
	 * Used when the view is inflated from XML; index then stays 0.
	 */
	public RecommendPageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.activity = (Activity) context;
		initView();
	}
	
	public void initView(){
		// The layout is inflated into this view itself, so its children become children of this
		// LinearLayout.
		View view = 
			((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.main_recommend_page_grid_view, this);
		
		
		titleView = (TextView) view.findViewById(R.id.recommend_grid_view_title);
		
		bestChallengeLayout = (RelativeLayout) view.findViewById(R.id.recommend_grid_view_title_layout_bestchallenge);
		bestChallengeTitle = (TextView) view.findViewById(R.id.recommend_grid_view_title_bestchallenge);
		
		
		gridView = (DrasaviaGridView) view.findViewById(R.id.recommend_grid_view_grid);
		
		gridView.setOnItemClickListener(this);
		gridView.setExpanded(true);
		gridView.setFocusable(false);
	}
	
	public void bindSection(HomeRecListVO.HomeRecVO section){
		titleView.setText(section.title);
		
		adapter = new RecommendPageGridItemAdapter(context, section.getListHomeRecDetailVO());
		
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void bindBestChallenge(HomeRecListVO.HomeRecVO section){
		titleView.setText(section.title);
		
		adapter = new RecommendPageGridItemAdapter(context, section.getListHomeRecDetailVO());
		
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> category, View view, int which, long id) {
		
		ButtonLogger.log("appHome.recommend.button"+which);
		
		HomeRecListVO.HomeRecDetailVO item = (HomeRecListVO.HomeRecDetailVO)adapter.getItem(which);
		// Types other than "title" and "article", or entries whose linked object is null, open
		// nothing. The log key carries the tapped position, e.g. "appHome.recommend.button3" for
		// the fourth item.
		if(item.type.equals("title")){
			
			if(item.getTitleVO() != null) {
				Navigator.openTitle(activity, item.getTitleVO().titleID, item.getTitleVO().title);
			}
		}else if(item.type.equals("article")){
			item.getArticleVO();
			if(item.getArticleVO() != null) {
				Navigator.openArticle(activity, item.getArticleVO().titleNo, item.getArticleVO().no);
			}
		}
		
		
	}
}
