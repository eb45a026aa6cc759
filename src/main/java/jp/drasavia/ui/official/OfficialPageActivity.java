/*
 * Shows a grid of official page entries fetched from the account API and opens the tapped entry.
 * onCreate builds the layout and then requests the data. The success callback creates the adapter
 * and attaches it to the grid. onItemClick reads entries back from that adapter by position and
 * navigates to a title page or an article.
 */
package jp.drasavia.ui.official;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.data.PageData;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.ButtonLogger;
import jp.drasavia.util.Navigator;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaGridView;

import tw.drasavia.R;

/**
 * 公式ページ View
 */
public class OfficialPageActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private DrasaviaGridView gridView;
	private OfficialPageAdapter adapter;

	private void initView(){
		setActionBarTitleRes(R.string.pages_public);
		
		setContentView(R.layout.official_page_view);
		
		gridView = (DrasaviaGridView)findViewById(R.id.official_grid_view_grid);
		
		gridView.setOnItemClickListener(this);
	}
	
	public void loadPage(){
		AccountApi.fetchOfficialPages(new ApiCallbacks.PageCallback() {
			
			@Override
			public void onSuccess(PageData pageData) {
				// The adapter is created only here, so the grid has nothing to tap until a fetch
				// succeeds; each success replaces the previous adapter.
				adapter = new OfficialPageAdapter(getApplicationContext(), pageData.getItems());
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String code) {
				
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		loadPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> category, View view, int which, long id) {

		ButtonLogger.log("appHome.recommend.button"+which);

		PageData.Item item = (PageData.Item)adapter.getItem(which);
		// Entries whose type is neither "title" nor "article", or whose linked object is null,
		// open nothing.
		if(item.type.equals("title")){
			if(item.getTitle() != null){
				Navigator.openPage(this, item.getTitle());
			}
		}else if(item.type.equals("article")){
			item.getArticle();
			if(item.getArticle() != null){
				Navigator.openArticle(this, item.getArticle().titleNo, item.getArticle().articleNo);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

}
