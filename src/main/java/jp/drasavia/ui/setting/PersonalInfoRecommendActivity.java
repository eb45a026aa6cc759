/*
 * Lists the works a user recommended, paging through them with a server cursor as the list
 * scrolls, and opens an article detail screen when an item is tapped. onCreate reads the user's id
 * and names from the intent, builds the views, and requests the first page. It then attaches the
 * scroll listener that asks for the next page. canLoadMore gates the requests: the scroll handler
 * clears it after each request, and a non-empty page sets it again. Leaving by the back key or
 * through any menu item dispatches the profileinforefresh event.
 */
package jp.drasavia.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jp.drasavia.manager.AppPrefs.AnalyticsLogger;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.data.RecommendList;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;

import tw.drasavia.R;

public class PersonalInfoRecommendActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private RecommendList recommendList;
	private PersonalInfoRecommendAdapter adapter;
	private LinearLayout emptyLayout;
	private RelativeLayout progressLayout;
	private RelativeLayout recommendButtonLayout;
	private int page = 1;
	private boolean canLoadMore = false;

	private int titleNo = -1;
	private int userId = -1;
	private int savedNo = -1;
	private String nextCursor = "";
	private boolean firstLoad = true;
	private String nickname = "";
	private String gender = "";
	private String thumbnail = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.comment));
		userId = getIntent().getIntExtra("personal_info_userid", -1);
		nickname = getIntent().getStringExtra("usernickname");
		gender = getIntent().getStringExtra("userGender");
		thumbnail = getIntent().getStringExtra("userThumbnail");
		setContentView(R.layout.setting_person_info_detail_recommend_list);
		initViews();
		loadMore();
		bindScrollListener();
	}

	private void initViews() {
		// The title is the nickname followed by a fixed suffix. If the usernickname extra is
		// missing, the text "null" appears before the suffix.
		setActionBarTitle(nickname+"的推薦作品");
		this.listView = (ListView) (findViewById(R.id.detail_listview));
		this.emptyLayout = (LinearLayout) (findViewById(R.id.empty_layout));
		this.progressLayout = (RelativeLayout) (findViewById(R.id.progress_layout));
		this.recommendButtonLayout = (RelativeLayout)(findViewById(R.id.recommend_btn_layout));
		this.recommendButtonLayout.setOnClickListener(this);
		if (AppConfig.useTransparentSelector) {
			this.listView.setSelector(R.color.transparent);
		}

		this.adapter = new PersonalInfoRecommendAdapter(this);
		this.listView.setAdapter(this.adapter);
		this.page = 1;
		this.canLoadMore = false;
		this.recommendList = new RecommendList();
	}

	private void bindScrollListener() {
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible position comes within six rows of the end. For
				// example, with 20 rows, first visible 12 and 3 visible, 15 > 14 starts a load.
				// canLoadMore then stays false until a non-empty page arrives.
				if (canLoadMore && (firstVisibleItem + visibleItemCount) > (totalItemCount - 6)) {
					loadMore();
					canLoadMore = false;
				}
			}
		});
	}

	private void loadMore() {
		requestRecommends();
	}

	private void requestRecommends() {
		this.progressLayout.setVisibility(View.VISIBLE);
		AccountApi.requestRecommendList(this.userId, this.nextCursor, new ApiCallbacks.RecommendListCallback() {

			@Override
			public void onRecommendListLoaded(RecommendList result) {
				// A null or empty page ends paging, because canLoadMore is not set again. The
				// empty view shows only if nothing has been loaded before.
				if (result.items == null || result.items.size() == 0) {
					if (recommendList.items.size() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.INVISIBLE);
					}
					progressLayout.setVisibility(View.GONE);
				} else {
					// The first page's item list becomes recommendList.items itself. Later pages
					// are appended to that same list object, and the whole list is handed to the
					// adapter.
					if (adapter.getCount() == 0) {
						adapter.setData(result);
						recommendList.items = result.items;
						adapter.notifyDataSetChanged();
					} else {
						recommendList.items.addAll(result.items);
						adapter.setData(recommendList);
						adapter.notifyDataSetChanged();
					}

					// The cursor returned with this page is sent with the next request. It starts
					// as an empty string for the first page.
					nextCursor = result.getNextCursor();
					if (result.items.size() != 0) {
						setTitleNo(result.items.get(0).recommendTitleNo);
					}

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
							// Positions index recommendList.items directly, since this list has no
							// header view.
							RecommendList.RecommendItem item = recommendList.items.get(position);
							int titleNo = item.titleNo;
							int articleNo = item.articleNo;
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), DetailMainActivity.class);
							intent.putExtra("titleNo", titleNo);
							intent.putExtra("articleNo", articleNo);
							startActivity(intent);
						}
					});
					page++;
					canLoadMore = true;
					progressLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String result) {
				progressLayout.setVisibility(View.GONE);
				// The error text from the callback is shown in a dialog on whichever activity is
				// currently on top.
				DialogBuilder.create(BaseActivity.getTopActivity()).setOptions(true, true, false).setMessage(result).setPositiveButton(R.string.ok).show();
			}

		});
	}

	public void setTitleNo(int titleNo) {
		this.titleNo = titleNo;
	}

	@Override
	public void onClick(View v){
		if(v.getId()==R.id.recommend_btn_layout){
			DisplayUtil.openUrl(this, ServerUrls.getRecommendUrl());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, not only home, dispatches profileinforefresh. That event makes the
		// favourites screen reload its header profile when it is listening.
		AnalyticsLogger.dispatchEvent("profileinforefresh");
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key sends the same event before the default handling runs.
			AnalyticsLogger.dispatchEvent("profileinforefresh");
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
