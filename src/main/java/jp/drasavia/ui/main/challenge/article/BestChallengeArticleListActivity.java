/*
 * Screen listing the episodes of one title. onCreate builds the list with two header views, reads
 * the title id from the intent and requests the article list. On success it fills the adapter,
 * favourite state, headers and action-bar title. On failure it shows a dialog whose dismissal
 * closes the screen. A row tap or the header bar's first-episode button opens DetailMainActivity
 * with title, article, thumbnail and favourite state. On returning from the detail screen, a
 * one-time review prompt may appear, and onResume reloads read marks so rows the user has opened
 * are dimmed.
 */
package jp.drasavia.ui.main.challenge.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public class BestChallengeArticleListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
	View.OnClickListener, AbsListView.OnScrollListener {


	public static final int REQUEST_CODE_LIBRARY = 0;
	private BestChallengeArticleListAdapter mArticleListAdapter;
	private BestChallengeArticleHeaderBar mHeaderBar;
	private BestChallengeArticleListHeaderView mHeaderView;
	private ListView mArticleListView;
	public ArticleListVO mArticleListVO;
	public TitleVO mTitleVO;
	private RelativeLayout mLoadingProgress;
	/**
	 * Set from the intent; -1 means the intent held neither a title object nor a titleNo.
	 */
	private int mDrasaviaId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Must run before initData, which needs mDrasaviaId. It stays -1 if the intent carries
		// neither a title object nor titleNo.
		getDataFromIntent();
		initData(mDrasaviaId);
		// The header bar's favorite calls read this value until the list has loaded.
		Constant.indexTitle = mDrasaviaId;
	}

	/**
	 * 刷新閱讀記錄
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mArticleListAdapter.refreshReadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 從Intent取得要讀取的作品 id
	 */
	private void getDataFromIntent() {
		// The intent must carry extras, since getExtras() is dereferenced directly; a title
		// object, when present, wins over a plain titleNo.
		mTitleVO = getIntent().getExtras().getParcelable("TITLE_INFO");
		if (mTitleVO != null) {
			mDrasaviaId = mTitleVO.titleID;
		} else {
			mDrasaviaId = getIntent().getIntExtra("titleNo", -1);
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		setContentView(R.layout.article_activity_b);
		
		mArticleListView = (ListView) findViewById(R.id.article_list_view);
		mArticleListView.setCacheColorHint(0);
		// The transparent selector is applied only on platform versions before Honeycomb.
		if(DrasaviaState.sdkVersion < Build.VERSION_CODES.HONEYCOMB){
			mArticleListView.setSelector(R.color.transparent);
		}
		// Headers are added in this order, title header first and then the bar, and both count in
		// getHeaderViewsCount used by onItemClick.
		mHeaderView = new BestChallengeArticleListHeaderView(this);
		mArticleListView.addHeaderView(mHeaderView);
		// The bar is built with the application context, so setParent is what lets it reach this
		// activity's data and login method.
		mHeaderBar = new BestChallengeArticleHeaderBar(this.getApplicationContext());
		mHeaderBar.setParent(this);
		mArticleListView.addHeaderView(mHeaderBar);
		mArticleListView.setOnItemClickListener(this);
		
		// Image loading pauses during a fling but not during a normal scroll, and scroll events
		// are passed on to this activity.
		mArticleListView.setOnScrollListener(new PauseOnScrollListener(ListImageLoader.getInstance(), false, true, this));
		

		mLoadingProgress = (RelativeLayout) findViewById(R.id.progress_layout);
		mLoadingProgress.setOnClickListener(this);

		// Gives mArticleListVO a value before the request returns, because the header bar writes
		// isFavorite into it.
		mArticleListVO = new ArticleListVO();
		mArticleListAdapter = new BestChallengeArticleListAdapter(this);
		mArticleListView.setAdapter(mArticleListAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * 刷新列表
	 */
	public void initData(final int titleId) {
		mLoadingProgress.setVisibility(View.VISIBLE);
		// clearList only empties the read-mark map; the previous article data stays until a
		// successful response replaces it.
		mArticleListAdapter.clearList();
		NetworkUtil.getArticleList(titleId, new EventListener.EventGetArticleListener() {
			@Override
			public void onError(final String msg) {
				// Callbacks may arrive off the UI thread, so all view work is posted with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DebugUtil.v("NetworkUtil.getArticleList Error!!! ", msg);
						if (mLoadingProgress != null && mArticleListView != null) {
							mLoadingProgress.setVisibility(View.GONE);
							mArticleListView.setAdapter(mArticleListAdapter);
						}
						// A message from the callback replaces the default busy-error text.
						String dialogMessage = getResources().getString(R.string.popup_response_busy_error);
						if (msg != null) {
							dialogMessage = msg;
						}
						
						// Any exception while building or showing the dialog is dropped, so the
						// error path ends without closing the screen.
						try {
							PopupDialog.create(BestChallengeArticleListActivity.this)
									.setEnableCancel(true, true, false)
									.setContent(dialogMessage)
									.setButton01(R.string.ok)
									.setDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface d) {
										finish();
									}
								}).show();

						} catch (Exception e) {
						}

					}
				});
			}
			@Override
			public void onComplete(final ArticleListVO vo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mArticleListVO == null || mArticleListAdapter == null || mArticleListView == null || mLoadingProgress == null) {
							return;
						}
						// The response is stored even when it reports a server error; in that case
						// the list and headers are left unchanged and only the spinner is hidden.
						mArticleListVO = vo;
						if (!mArticleListVO.isServerError()) {
							mArticleListAdapter.clearList();
							mArticleListAdapter.setContentList(mArticleListVO, mDrasaviaId);
							mHeaderBar.setFavority(mArticleListVO.isFavorite);
							mArticleListView.setAdapter(mArticleListAdapter);
							// Read marks are reloaded after the new content is set, and this also
							// calls notifyDataSetChanged so dimming matches the new rows.
							mArticleListAdapter.refreshReadData();
							mTitleVO = vo.getTitleVO();
							mHeaderView.setTitleObject(mTitleVO);
							// From here the header bar uses the loaded title's id for favourite
							// requests instead of Constant.indexTitle.
							mHeaderBar.setTitleObject(mTitleVO);
							mHeaderView.chkTitleLong();		
							setTitleOnActionBar(mTitleVO.title);
						}
						mLoadingProgress.setVisibility(View.GONE);
					}
				});
			}
		});

	}
	
	
	
	public void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("ACTIVATE_MODE", 1);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 20:
			if (resultCode == RESULT_OK && data != null) {
				// A result for request code 20 that carries articleFav overwrites the favourite
				// state and redraws the bar icon.
				mArticleListVO.isFavorite = data.getExtras().getBoolean("articleFav");
				mHeaderBar.setFavority(mArticleListVO.isFavorite);
			}
			break;
		}

		if (requestCode == RequestResultCode.DETAIL_VIEW) {
			final PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("review.dat");
			// Shows the review prompt once: with countView 3 and initComplete false it shows and
			// saves initComplete true, so later returns skip it; with countView 2 nothing happens.
			if (!pref.getBoolean("initComplete", false) && pref.getInt("countView") > 2) {
				pref.setBoolean("initComplete", true).save();
				// Skipped on Amazon builds and on devices whose brand is Amazon.
				if (!DrasaviaState.isAmazon && !Build.BRAND.equals("Amazon")) {
					PopupDialog.create(this).setContentText(R.string.popup_review_page).setButton01(R.string.ok, new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (hasActivity()) {
										// A toast explains the failure when no market app could be
										// opened.
										if (!ActivityUtil.startActivityMarket(BaseActivity.getTopActivity())) {
											ToastUtil.show("Could not open Android market, please install the market app.");
										}
									}
								}
							});
						}
					}).setButtonCancle(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
						}
					}).show();
				}
			}

		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		int headerCount = mArticleListView.getHeaderViewsCount();
		if (position >= headerCount) {
			// Header rows are subtracted first; with the two headers, a tap at list position 2
			// opens article index 0, and taps on the headers open nothing.
			int index = position - headerCount;
			int article = mArticleListVO.getArticleVO(index).no;
			String pathThumbnail = mArticleListVO.getArticleVO(index).pathThumbnail;
			onStartComicViewerActivity(article, pathThumbnail);
		}
	}

	public void onClickStartFirstComic() {
		if (mArticleListVO != null && mArticleListVO.getTotalCount() > 0) {
			// The last entry of the list is the one opened as the first episode; nothing opens
			// while the list is empty.
			int article = mArticleListVO.getArticleVO(mArticleListVO.getTotalCount() - 1).no;
			String pathThumbnail = mArticleListVO.getArticleVO(mArticleListVO.getTotalCount() - 1).pathThumbnail;
			onStartComicViewerActivity(article, pathThumbnail);
		}
	}

	private void onStartComicViewerActivity(final int article, final String pathThumbnail) {
		Intent intent = new Intent(this, DetailMainActivity.class);
		intent.putExtra("titleNo", mDrasaviaId);
		intent.putExtra("articleNo", article);
		intent.putExtra("pathThumbnail", pathThumbnail);
		intent.putExtra("articleFav", mArticleListVO.isFavorite);
		// rankIgnore is passed through from this screen's own intent, defaulting to false.
		intent.putExtra("rankIgnore", getIntent().getBooleanExtra("rankIgnore", false));
		startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
	}

	@Override
	public void onClick(final View v) {

	}

	public TitleVO getmTitleVO() {
		return mTitleVO;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void openSharePopup() {
		super.openSharePopup();
		// Needs mTitleVO to be set, from the intent or from a successful load, because its fields
		// are read directly.
		DrasaviaUtil.showShareDialogFragment(this, mTitleVO.pathThumbnailm, mTitleVO.titleID, mTitleVO.title, "", mArticleListVO.getShareUrl(), mArticleListVO.getShareWord(),
				DrasaviaUtil.ShareType.BTITLE, NClickUtil.SHARE_TAG_PREFIX_ARTICLE);
	}

	private void setTitleOnActionBar(CharSequence title) {
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void finish() {
		super.finish();
	}

}
