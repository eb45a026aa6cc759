/*
 * Shows the notice-center list, fetching pages by a next-key cursor and appending them to one
 * shared entry list as the user scrolls near the bottom. onCreate builds the views, requests the
 * first page, then attaches the scroll listener. flgLoading is set after each non-empty page and
 * cleared when the next load starts, so at most one scroll-triggered load is pending. Tapping an
 * entry marks it read, then either opens the bookshelf or fetches the comment. Depending on the
 * comment's group it may first check the group, then opens CommentReplyActivity.
 */
package jp.drasavia.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.data.CommentInfo;
import jp.drasavia.data.NoticeEntry;
import jp.drasavia.data.NoticePage;
import jp.drasavia.plus.ui.bookshelf.activity.BookshelfMainActivity;
import jp.drasavia.ui.comment.CommentReplyActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.setting.NoticeAdapter;

import tw.drasavia.R;

public class NoticeHomePageActivity extends BaseActivity {


	/**
	 * resource
	 */
	private RelativeLayout progressLayout;
	private LinearLayout emptyLayout;
	private ListView listView;
	private NoticeAdapter adapter;

	/**
	 * data
	 */
	private NoticePage noticeList;
	private int page = 1;
	private boolean flgLoading = false;
	private int lastNoticeNo = -1;
	private int lastCommentNo = -1;
	private int lastTitleNo = -1;
	/**
	 * Empty for the first request; replaced by each non-empty page's getNextKey.
	 */
	private String nextKey = "";
	/**
	 * Static, so shared by every instance. Set on item click.
	 */
	private static int selectedCommentNo;
	private static int selectedGroupNo;
	private View headerView = null;
	private boolean flgLoadList = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.comment));
		setContentView(R.layout.notice_home_page_list);
		// loadNotices shows progressLayout at once and its callback uses adapter and noticeList,
		// so the views must be set up first.
		initViews();
		loadNextPage();
		setupScrollListener();
	}

	private void loadNextPage(){
		loadNotices();
	}


	private void initViews() {
		setActionBarTitle(R.string.notice_center);
		listView = (ListView)findViewById(R.id.notice_listview);
		emptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
		progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
		adapter = new NoticeAdapter(this);
		listView.setAdapter(adapter);
		page = 1;
		flgLoading = false;
		noticeList = new NoticePage();
	}

	private void setupScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {}

			@Override
			public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
				if(flgLoading) {
					// flgLoading is false until the first page arrives and stays false after an
					// error or an empty page. It is cleared right after the request here, so one
					// trigger gives one request.
					if(firstVisibleItem + visibleItemCount > totalItemCount -6) {
						loadNextPage();
						flgLoading = false;
					}
				}
			}
		});
	}

	private void loadNotices() {

		// progress show
		progressLayout.setVisibility(View.VISIBLE);
		
		AccountApi.getNoticeCenterList(nextKey,new ApiCallbacks.NoticePageCallback() {
			public void onError(String err) {

				progressLayout.setVisibility(View.GONE);
			
				DialogBuilder.create(getCurrentActivity()).setFlags(true,true,false)
						.setMessage(err)
						.setOkButton(R.string.ok).show();
			}

			public void onSuccess(NoticePage noticePage) {

				// A null or empty page ends paging because flgLoading stays false. The empty view
				// is shown only if nothing was loaded before.
				if((noticePage.entries == null)|| (noticePage.entries.size() == 0)){
					if(noticeList.entries.size() == 0){
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}

					progressLayout.setVisibility(View.GONE);					
					return;
				}


				// The first page's entries list becomes noticeList.entries itself. Later pages are
				// appended to it and the adapter is given noticeList, so the adapter and the click
				// handler index the same list.
				if(adapter.getCount() == 0) {
					adapter.setNoticePage(noticePage);
					noticeList.entries = noticePage.entries;
					adapter.notifyDataSetChanged();
				}else{
					noticeList.entries.addAll(noticePage.entries);
					adapter.setNoticePage(noticeList);
					adapter.notifyDataSetChanged();
				}
				nextKey = noticePage.getNextKey();
				
				// Set again on every non-empty page. position indexes noticeList.entries directly,
				// since this list has no header view.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							final int position, long id) {

						TrackingLogger.track("tw.home.noticecenter.listitem.btn", "", "", "");
						adapter.markRead(v, position);
						// Entries of type "FU" skip the comment fetch and go straight to the
						// bookshelf.
						if("FU".equals(noticeList.entries.get(position).type)){
							TrackingLogger.track("tw.BookshelfNotice","","","");
							Navigator.startActivity(NoticeHomePageActivity.this, BookshelfMainActivity.class);
						}else{
							// Captured as final so the nested callbacks use the tapped entry even
							// if noticeList grows in the meantime.
							final NoticeEntry entry = noticeList.entries.get(position);
							selectedCommentNo = entry.commentNo;
							selectedGroupNo = entry.groupNo;

							AccountApi.getComment(selectedCommentNo, new ApiCallbacks.NoticeDetailCallback(){
								@Override
								public void onAlert(String err) {
									// Shows the message with an OK button that does nothing
									// further; no screen opens.
									DialogBuilder.create(getCurrentActivity())
											.setFlags(true,true,false)
											.setMessage(err)
											.setPositiveButton(R.string.ok,new View.OnClickListener() {

												@Override
												public void onClick(View v) {

												}
											})
											.show();
								}
								@Override
								public void onError(String err) {
									DialogBuilder.create(getCurrentActivity()).setFlags(true,true,false)
											.setMessage(err)
											.setOkButton(R.string.ok).show();
								}
								@Override
								public void onSuccess(CommentInfo result) {
									// Comments with groupNo 0 open the reply screen at once; the
									// others first go through checkCommentGroup.
									if(entry.groupNo == 0){
										Intent intent = new Intent();
										intent.setClass(getApplicationContext(), CommentReplyActivity.class);
										// The same three extras, commentNo, articleNo and titleNo,
										// are set in all three places that open
										// CommentReplyActivity.
										intent.putExtra("commentNo", entry.commentNo);
										intent.putExtra("articleNo", noticeList.entries.get(position).articleNo);
										intent.putExtra("titleNo", noticeList.entries.get(position).titleNo);
										startActivity(intent);
									} else {
										AccountApi.checkCommentGroup(entry.groupNo,new ApiCallbacks.ApiCallback() {
											@Override
											public void onSuccess() {
												Intent intent = new Intent();
												intent.setClass(getApplicationContext(), CommentReplyActivity.class);
												intent.putExtra("commentNo", entry.commentNo);
												intent.putExtra("articleNo", noticeList.entries.get(position).articleNo);
												intent.putExtra("titleNo", noticeList.entries.get(position).titleNo);
												startActivity(intent);
											}

											@Override
											public void onError(int errCode,String errMsg) {
												DialogBuilder.create(getCurrentActivity()).setFlags(true,true,false)
														.setMessage(errMsg)
														.setPositiveButton(R.string.ok,new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																Intent intent = new Intent();
																intent.setClass(getApplicationContext(), CommentReplyActivity.class);
																intent.putExtra("commentNo", entry.commentNo);
																intent.putExtra("articleNo", noticeList.entries.get(position).articleNo);
																intent.putExtra("titleNo", noticeList.entries.get(position).titleNo);
																startActivity(intent);
															}
														})
														.show();
											}

											@Override
											public void onError(String err) {
												DialogBuilder.create(getCurrentActivity()).setFlags(true,true,false)
													.setMessage(err)
													.setOkButton(R.string.ok).show();
											}
										});
									}
								}
							});
						}
					}
				});
				page++;
				// Set only after a non-empty page, which re-arms the scroll listener for the next
				// key.
				flgLoading = true;
				
				// progress hide
				progressLayout.setVisibility(View.GONE);

			}
		});

	}
}
