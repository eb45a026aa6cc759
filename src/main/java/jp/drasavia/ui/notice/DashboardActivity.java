/*
 * Shows a paged notice list under a sort header, loads more pages as the user nears the end, and
 * opens a tapped notice in NoticeActivity. The scroll listener and DashboardHeader (through
 * setSortType) both call loadNotices, which uses isGetDataNow to keep one request in flight. The
 * success handler appends items to the adapter on the UI thread. A sort change clears the adapter
 * and counters, and a response that arrives for an older sort is dropped and requested again.
 */
package jp.drasavia.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.analytics.AccountApi;
import jp.drasavia.analytics.Logger;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.data.NoticeListData;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.setting.NoticeActivity;

import tw.drasavia.R;

/**
 * DashboardActivityクラス <br>
 * お知らせ画面
 * 
 */
public class DashboardActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * data
	 */
	private DashboardAdapter adapter;
	/**
	 * Holds only the most recent page; items build up in the adapter, not here.
	 */
	private NoticeListData notices;
	private DashboardHeader header;

	/**
	 * resource
	 */
	private ListView listView;

	/**
	 * member
	 */
	private int totalCount = 0;
	private int itemCount = 0;
	private boolean isGetDataNow = false;
	/**
	 * True while a load is pending and also after an empty page, which leaves it set so scrolling
	 * requests no further pages.
	 */
	private boolean isPropertyScroll = false;
	private int sortType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setActionBarTitle(R.string.pages_notice);
		setContentView(R.layout.dashboard_activity);

		// The header needs its parent before the sort dialog can open, because its click handler
		// checks for it.
		header = new DashboardHeader(this);
		header.setParent(this);

		listView = (ListView) findViewById(R.id.dashboard_list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {

					}

			@Override
			public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {

				// load the next page when close to the end of the list
				if (!isPropertyScroll) {
					// Example: first visible 10, 8 visible and 23 total gives 18 > 17, so a load
					// starts. With only the header in the list the test holds at once, and that is
					// how the first page is requested.
					if (firstVisibleItem + visibleItemCount > totalItemCount - 6) {
						// Set before loading so later scroll events don't start another request.
						// It is cleared when a page returns items, on error, or when offline.
						isPropertyScroll = true;
						loadNotices();
					}
				}
			}
		});
		// The header takes position 0, which onItemClick skips.
		listView.addHeaderView(header);
		listView.setOnItemClickListener(this);
		notices = new NoticeListData();
		adapter = new DashboardAdapter(this);
		listView.setAdapter(adapter);
	}

	private void loadNotices() {
		// At most one request is in flight at a time. When offline, nothing is requested,
		// isGetDataNow stays false and isPropertyScroll is cleared.
		if (!isGetDataNow) {
			if (AppConfig.isOnline()) {
				isGetDataNow = true;
				// Captured so the response can be compared with the sort that is current when it
				// arrives.
				final int requestSort = sortType;
				AccountApi.getNoticeList(sortType, totalCount,
						new ApiCallbacks.NoticeListCallback() {
							@Override
							public void onError(String err) {
								Logger.debug("getHelpPageList onError");
								isPropertyScroll = false;
								isGetDataNow = false;
								super.onError(err);
							}

							@Override
							public void onSuccess(NoticeListData data) {
								super.onSuccess(data);
								runOnUiThread(new Runnable() {

									public void run() {
										// setSortType's own loadNotices does nothing while this
										// request is in flight, so the stale result is dropped and
										// the request is sent again with the current sort.
										if (requestSort != sortType) {
											isGetDataNow = false;
											loadNotices();
											return;
										}
										notices = data;
										itemCount = notices.getItemCount();
										totalCount = notices.getTotalCount();
										for (int i = 0; i < notices.getItemCount(); i++) {
											adapter.addItem(notices.getItem(i));
										}
										adapter.notifyDataSetChanged();
										if (itemCount > 0) {
											isPropertyScroll = false;
										}
										isGetDataNow = false;
									}
								});

							}

						});
			} else {
				isPropertyScroll = false;
			}
		}
	}

	public void setSortType(int type) {
		if (this.sortType != type) {
			this.sortType = type;
			this.totalCount = 0;
			this.itemCount = 0;
			// Setting the adapter again returns the list to its top before the new sort's first
			// page loads.
			adapter.clearItems();
			listView.setAdapter(adapter);
			loadNotices();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position 0 is the header view
		if (adapter != null && adapter.getCount() > 0) {
			if (position > 0) {
				Intent intent = new Intent(this, NoticeActivity.class);
				intent.putExtra("WEB_TYPE", 2);
				// The header shifts positions by one, so the adapter index is position - 1.
				intent.putExtra("WEB_TITLE",((NoticeListData.NoticeItem) adapter.getItem(position - 1)).title);
				intent.putExtra("WEB_URL", ServerUrls.toFullUrl(((NoticeListData.NoticeItem) adapter.getItem(position - 1)).url));
				startActivity(intent);
			}
		}
	}

}
