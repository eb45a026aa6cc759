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

import jp.drasavia.data.RecommendData;
import jp.drasavia.util.ButtonLogger;
import jp.drasavia.util.Navigator;
import jp.drasavia.ui.common.view.DrasaviaGridView;

import tw.drasavia.R;

/**
 * ピックアップ ページ セクション View
 */
public class RecommendPageGridView extends LinearLayout implements AdapterView.OnItemClickListener{
	
	private RecommendGridAdapter adapter;
	private DrasaviaGridView gridView;
	private TextView titleView;
	private RelativeLayout bestChallengeLayout;
	private TextView bestChallengeTitle;
	
	private Context context;
	private Activity activity;

	private int index;
	
	/**
	 * The context must be an Activity; the cast throws ClassCastException otherwise, and
	 * navigation uses that activity.
	 */
	public RecommendPageGridView(Context mContext, int index) {
		super(mContext);
		context = mContext;
		activity = (Activity) mContext;
		this.index = index;
		initView();
	}

	public RecommendPageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.activity = (Activity) context;
		initView();
	}
	
	public void initView(){
		// Inflating with this as the root attaches the layout to this LinearLayout, so the lookups
		// below search the inflated children.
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
	
	public void bindSection(RecommendData.Section section){
		titleView.setText(section.title);
		
		adapter = new RecommendGridAdapter(context, section.getItems());
		
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Binding works the same as for bindSection; only the caller decides which section is passed.
	 */
	public void bindBestChallenge(RecommendData.Section section){
		titleView.setText(section.title);
		
		adapter = new RecommendGridAdapter(context, section.getItems());
		
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> category, View view, int which, long id) {
		
		// Same key scheme as the official page: "appHome.recommend.button" plus the position, e.g.
		// "appHome.recommend.button0" for the first cell.
		ButtonLogger.log("appHome.recommend.button"+which);
		
		RecommendData.Item item = (RecommendData.Item)adapter.getItem(which);
		if(item.type.equals("title")){
			
			if(item.getTitle() != null) {
				// The third argument is the negation of isOpen, so it is true for a title that is
				// not open.
				Navigator.openTitle(activity, item.getTitle(), !item.getTitle().isOpen);
			}
		}else if(item.type.equals("article")){
			item.getArticle();
			if(item.getArticle() != null) {
				Navigator.openArticle(activity, item.getArticle().titleNo, item.getArticle().articleNo);
			}
		}
		
		
	}
}
