/*
 * Shows the pickup page built from the shared home recommendation data in BaseVO. If that data is
 * already loaded, it is rendered at once. Otherwise the loading state is marked not ready, and
 * rendering waits for the "responserecommend" event registered in initView, after which
 * onEventListener builds the page.
 */
package jp.drasavia.ui.recommend;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.drasavia.manager.AppPrefs;
import jp.drasavia.manager.Refresher;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.data.HomeRecListVO;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

/**
 * ピックアップ ページ View
 */
public class RecommendPageActivity extends BaseActivity implements View.OnClickListener, AppPrefs.EventListener{

	public HomeRecListVO recommendData;
	
	private LinearLayout rootLayout;
	
	private void initView(){
		setActionBarTitleRes(R.string.pages_recommend);
		
		setContentView(R.layout.recommend_page_view);
		
		rootLayout = (LinearLayout)findViewById(R.id.rootLayout);
		
		AppPrefs.AnalyticsLogger.register("responserecommend",this,true);
	}
	
	private void populateRecommend() {
		// Rebuilding clears all child views first, so repeated events replace the sections rather
		// than append duplicates; each section gets a grid view indexed by its position.
		recommendData = BaseVO.mHomeRecListVO;
		
		int length = recommendData.getTotalCount();
		// clear existing view
		rootLayout.removeAllViews();
		
		// populate official recommend list
		for(int i=0;i<length;i++){
			HomeRecListVO.HomeRecVO section = recommendData.getHomeRecVO(i);
			RecommendPageGridView childView = new RecommendPageGridView(this, i);
			childView.bindSection(section);
			rootLayout.addView(childView);
		}
		
		// populate best challenge recommend list
		int length2 = recommendData.getBTotalCount();
		// At most one best-challenge section is added, taken from the first entry, and it is
		// indexed after the official sections, e.g. 3 official sections give it index 3.
		if(length2 > 0){
		    HomeRecListVO.HomeRecVO section = recommendData.getBHomeRecVO(0);
		    RecommendPageGridView childView = new RecommendPageGridView(this, length);
		    childView.bindBestChallenge(section);
		    rootLayout.addView(childView);
		}
	}
	
	public void loadRecommend(){
		if(BaseVO.mHomeRecListVO == null){
			
			Refresher.LoadingState.setReady(false);
			
		}else{
			populateRecommend();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		loadRecommend();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppPrefs.AnalyticsLogger.unregister(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onEventListener(String eventType, Object obj) {
		if(BaseVO.mHomeRecListVO != null){
			populateRecommend();
		}
	}
}
