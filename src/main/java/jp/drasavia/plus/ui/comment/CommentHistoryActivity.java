/*
 * Lists comment history page by page, either the user's own (no comment_history_userid extra) or
 * another user's, which also gets a profile header. Each response is merged into
 * commentHistoryInfoListVO, whose list the adapter shares. The commentNo of the last entry with
 * ownerService "C" becomes mComicCNo, the cursor for the next request. Scrolling near the end
 * fetches more while mCurrentPage has not passed the server's page total. A
 * "responsereloadcomment" event or a successful delete resets the cursors and the adapter and
 * fetches again from the start.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.data.CommentHistoryInfoListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;

public class CommentHistoryActivity extends BaseActivity implements ICommentClickListener, EventManager.IEventListener {
	private CommentHistoryAdapter mAdapter;
	private ListView mListView;
	private int mCurrentPage = 1;
	private int mComicCNo = 0;
	private int mNovelCNo = 0;
	/**
	 * False while a scroll-triggered page request is pending. Each successful response sets it
	 * back to true.
	 */
	private boolean mIsDownload = false;
	/**
	 * The page total from the first entry of the latest response. It stays -1 until then, so no
	 * scroll fetch passes the page check before the first page arrives.
	 */
	private int mTotalPage = -1;
	private long userId = -1;
	private View header = null;

	private String titleName;
	private String articleName;
	private int articleId;
	private int titleId;
	private boolean isOfficial = true;
	private String ownerService;

	private CommentHistoryInfoListVO commentHistoryInfoListVO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// -1 selects the signed-in user's own history. Any other value selects that user's history
		// and adds the header.
		userId = getIntent().getLongExtra("comment_history_userid", -1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_history_list);
		initView();
		initData();
		// Paired with the removal in onDestroy. The event triggers reLoadData.
		EventManager.instance.addEventListener("responsereloadcomment", this);
	}

	private void initView() {

		setActionBarTitle(R.string.comment_history);
		mListView = (ListView) findViewById(R.id.comment_history_listview);
		if(userId != -1){
			header = this.getLayoutInflater().inflate(R.layout.comment_history_list_header, null);
			// The header is not selectable and takes list position 0, which the click handler for
			// another user's history offsets.
			mListView.addHeaderView(header, null, false);
		}
		mAdapter = new CommentHistoryAdapter(this,userId);
		mListView.setAdapter(mAdapter);
		mCurrentPage = 1;
		mIsDownload = false;
		commentHistoryInfoListVO = new CommentHistoryInfoListVO();
		setScrollEvent();
	}

	private void setScrollEvent(){
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 末尾付近までスクロールしたら次のページを読み込む
				if(mIsDownload && (firstVisibleItem + visibleItemCount) > totalItemCount - 6 ){
					// The check near the end trips when, for example, there are 20 rows, the first
					// visible row is 12 and 3 rows are visible: 15 > 14. With mTotalPage 3, loads
					// finish with mCurrentPage at 2, 3 and 4, so the third page is the last one
					// fetched.
					if(mCurrentPage <= mTotalPage){
						initData();
						// Cleared straight away so further scroll callbacks do not request the
						// same page again before the response arrives.
						mIsDownload = false;
					}
				}
			}
		});
	}
	private void initData() {
		long userId = getIntent().getLongExtra("comment_history_userid", -1);
		if(userId == -1){
			getMyCommentList();
		}else{
			getOtherCommentList(userId);
		}
	}

	private void getOtherCommentList(final long userId){
		ApiUtil.getIns().getUserCommentHistory(mComicCNo, mNovelCNo,userId, new Api.IResponseListener() {
			@Override
			public void onComplete(String raw, Object data) {
				CommentHistoryInfoListVO vo = new CommentHistoryInfoListVO(raw,userId);

				// An empty adapter marks a first page or a reload, and the shared list becomes
				// this response's list. Later pages are appended to it, and the whole object is
				// handed back to the adapter.
				if(mAdapter.getCount() == 0){
					mAdapter.setData(vo);
					commentHistoryInfoListVO.commentHistoryList = vo.commentHistoryList;
					mAdapter.notifyDataSetChanged();
				}else{
					commentHistoryInfoListVO.commentHistoryList.addAll(vo.commentHistoryList);
					mAdapter.setData(commentHistoryInfoListVO);
					mAdapter.notifyDataSetChanged();
				}

				if(commentHistoryInfoListVO.commentHistoryList != null){
					// The next cursor is the commentNo of the last "C" entry among everything
					// loaded so far. If no such entry exists, mComicCNo keeps its previous value.
					List<Integer> commentNos = new ArrayList<Integer>();
					for(int i = 0; i < commentHistoryInfoListVO.commentHistoryList.size(); i++){
						if("C".equals(commentHistoryInfoListVO.commentHistoryList.get(i).ownerService)){
							commentNos.add(commentHistoryInfoListVO.commentHistoryList.get(i).commentNo);
						}
					}
					if(commentNos.size() > 0)
						mComicCNo = commentNos.get(commentNos.size()-1);
				}

				if(userId != -1){
					CommentHistoryActivity.this.createHeader();
				}

				if(vo.commentHistoryList.size() != 0)
					setMTotalPage(vo.commentHistoryList.get(0).totalPageCnt);
				// Replaced on each response. It reads the shared list at click time, so it sees
				// every page loaded so far.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(!DrasaviaUtil.enableClickFastCheck())return;
						// ヘッダー分の位置を補正する
						if(position != 0){
							position = position - 1;
						}
						// For example, list position 2 reads history entry 1.
						CommentHistoryInfoListVO.CommentHistoryInfo commentHistoryInfo = commentHistoryInfoListVO.commentHistoryList.get(position);
						// Kept in fields because the popup's button listeners read them when
						// tapped, after this handler has returned.
						titleName = commentHistoryInfo.comicTitle;
						articleName = commentHistoryInfo.storyTitle;
						articleId = commentHistoryInfo.articleId;
						titleId = commentHistoryInfo.titleNo;
						isOfficial = commentHistoryInfo.isOfficial;
						ownerService = commentHistoryInfo.ownerService;
						// Entries flagged isAppignoreflg only show the web-limited notice and open
						// nothing.
						if(commentHistoryInfo.isAppignoreflg){
							PopupDialog.create(CommentHistoryActivity.this).setContentText(R.string.web_limited_title_popup)
							.setEnableCancel(true, true, false).setButton(R.string.web_limited_title_popup_button).show();
							return;
						}
						PopupDialog.create(CommentHistoryActivity.this,0)
						.setTitle(getResources().getString(R.string.popup_comment_article_detail_name, titleName))
						.setContent(articleName)
						.setButton(getResources().getString(R.string.popup_comment_move_article_list),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DrasaviaUtil.enableClickFastCheck();
										ActivityUtil.startActivityArticleList(CommentHistoryActivity.this, titleId,isOfficial);
									}
								}, getResources().getString(R.string.popup_comment_move_detail), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DrasaviaUtil.enableClickFastCheck();
										ActivityUtil.startActivityDetailMain(CommentHistoryActivity.this, titleId, articleId);
									}
								}
								).show();
					}
				});
				// Counts completed pages for the scroll check. The request itself is positioned by
				// mComicCNo, not by this number.
				mCurrentPage ++;
				mIsDownload = true;

			}

			@Override
			public void onError(ConnectState state, String error, String msg, Object data) {
				// The error text is shown as received. mIsDownload is not set back to true here.
				PopupDialog.create(getTopActivity()).setEnableCancel(true, true, false).setContent(error).setButton(R.string.ok).show();
			}
		});
	}
	private void getMyCommentList(){
		ApiUtil.getIns().getMyCommentHistory(mComicCNo, mNovelCNo, new Api.IResponseListener() {
			@Override
			public void onComplete(String raw, Object data) {
				CommentHistoryInfoListVO vo = new CommentHistoryInfoListVO(raw);

				// An empty page tells the user there is no history, and tapping OK finishes the
				// activity. The merging below still runs.
				if(vo.commentHistoryList == null || vo.commentHistoryList.size() == 0){

					PopupDialog.create(getTopActivity()).setEnableCancel(true, true, false).setContent(DrasaviaApplication.getIns().getString(R.string.comment_not_exist_history_text)).setButton(R.string.ok,
						new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							finish();

						}
					}).show();
				}

				if(mAdapter.getCount() == 0){
					mAdapter.setData(vo);
					commentHistoryInfoListVO.commentHistoryList = vo.commentHistoryList;
					mAdapter.notifyDataSetChanged();
				}else{
					commentHistoryInfoListVO.commentHistoryList.addAll(vo.commentHistoryList);
					mAdapter.setData(commentHistoryInfoListVO);
					mAdapter.notifyDataSetChanged();
				}

				if(commentHistoryInfoListVO.commentHistoryList != null){
					List<Integer> commentNos = new ArrayList<Integer>();
					for(int i = 0; i < commentHistoryInfoListVO.commentHistoryList.size(); i++){
						if("C".equals(commentHistoryInfoListVO.commentHistoryList.get(i).ownerService)){
							commentNos.add(commentHistoryInfoListVO.commentHistoryList.get(i).commentNo);
						}
					}
					if(commentNos.size() > 0)
						mComicCNo = commentNos.get(commentNos.size()-1);
				}

				if(vo.commentHistoryList.size() != 0)
					setMTotalPage(vo.commentHistoryList.get(0).totalPageCnt);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(!DrasaviaUtil.enableClickFastCheck())return;
						// There is no header in this list, so the position indexes the shared list
						// directly.
						CommentHistoryInfoListVO.CommentHistoryInfo commentHistoryInfo = commentHistoryInfoListVO.commentHistoryList.get(position);
						if(commentHistoryInfo.isAppignoreflg){
							PopupDialog.create(CommentHistoryActivity.this).setContentText(R.string.web_limited_title_popup)
							.setEnableCancel(true, true, false).setButton(R.string.web_limited_title_popup_button).show();
							return;
						}
						int mTitleNo = commentHistoryInfo.titleNo;
						int mArticleNo = commentHistoryInfo.articleId;
						Intent intent = new Intent();
						// Only "C" entries open DetailMainActivity, with titleNo and articleNo
						// extras. A tap on any other entry does nothing.
						if("C".equals(commentHistoryInfo.ownerService)){
							intent.setClass(getApplicationContext(),DetailMainActivity.class);
						}else{
							return;
						}
						intent.putExtra("titleNo", mTitleNo);
						intent.putExtra("articleNo", mArticleNo);
						startActivity(intent);
					}
				});
				mCurrentPage ++;
				mIsDownload = true;
			}

			@Override
			public void onError(ConnectState state, String error, String msg, Object data) {
				PopupDialog.create(getTopActivity()).setEnableCancel(true, true, false).setContent(error).setButton(R.string.ok).show();
			}
		});
	}
	@Override
	public void onEventListener(String message, Object data) {
		if(TextUtils.equals(message, "responsereloadcomment")){
			reLoadData();
		}
	}
	public void reLoadData() {
		// Zeroing the cursors restarts from the first page. Once resetData leaves the adapter with
		// no rows, the next response replaces the shared list instead of appending to it.
		mComicCNo = 0;
		mNovelCNo = 0;
		mCurrentPage = 1;
		mAdapter.resetData();
		initData();
		mAdapter.notifyDataSetChanged();
	}
	public void setMTotalPage(int mTotalPage) {
		this.mTotalPage = mTotalPage;
	}

	private void createHeader(){
		// The nickname is followed by the comment_hist_header string. The thumbnail is loaded only
		// when its extra is not the empty string.
		String usernickname = CommentHistoryActivity.this.getIntent().getStringExtra("usernickname");
		String thumburl = CommentHistoryActivity.this.getIntent().getStringExtra("userThumbnail");

		TextView nickname = (TextView)header.findViewById(R.id.comment_history_profile_nickname);

		nickname.setText(usernickname + getResString(R.string.comment_hist_header));
		ImageView thumb = (ImageView)header.findViewById(R.id.comment_history_profile_image);
		if(!"".equals(thumburl))
			DefaultImageLoader.getInstance().displayImage(thumburl, thumb);
	}

	protected void deleteComment(int commentNo) {
		// The result comes back through RemoveCommentListener, which keeps the comment number.
		ApiUtil.getIns().removeComment(commentNo, new RemoveCommentListener(commentNo));
	}

	private class RemoveCommentListener implements Api.IResponseListener {

		int commentNo;
		public RemoveCommentListener(int commentNo) {
			super();
			this.commentNo = commentNo;
		}

		@Override
		public void onComplete(String raw, Object data) {
			// Posted with runOnUiThread so the toast, the reload and the adapter changes run on
			// the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(R.string.toast_comment_deleted);
					reLoadData();
				}
			});
		}
		@Override
		public void onError(ConnectState state, String error, String msg, Object data) {
			final String message = error;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PopupDialog.create(CommentHistoryActivity.this).setEnableCancel(true, true, false).setContent(message).setButton(R.string.ok).show();
				}
			});
		}
	}
	/**
	 * Of the ICommentClickListener callbacks, only onDeleteClick does anything here; the rest are
	 * empty.
	 */
	@Override
	public void onGoodClick(int commentNo,final TextView tvGoodCount,int mGoodCount) {}
	@Override
	public void onBadClick(int commentNo) {}
	@Override
	public void onDeleteClick(final int commentNo) {
		// Asks for confirmation first. OK deletes the comment and then closes the popup through
		// PopupDialog.close.
		PopupDialog.create(CommentHistoryActivity.this).setTitle(getString(R.string.old_version_alert_title))
		.setContent(getString(R.string.delete_comment_tips))
		.setButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteComment(commentNo);
				PopupDialog.close();
			}
		}).show();
	}
	@Override
	public void onBadInvisibleClick(int commentNo) {}
	@Override
	public void onViewUserComment(long userId,String nickName,String thumbnail) {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the event manager no longer calls back into this destroyed activity.
		EventManager.instance.removeEventListener(this);
	}
}
