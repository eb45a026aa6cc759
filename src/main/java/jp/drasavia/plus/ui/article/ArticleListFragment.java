/*
 * Shows one title's episode list in a RecyclerView, laid out as a ticket header at position 0, an
 * optional prior-reading row, the episode cells, and a spacer footer. The host
 * ArticleListMainActivity delivers data through onComplete. That method loads read history, the
 * last-read state and downloads from the DAOs, feeds the inner adapter and the scroll listener,
 * applies the saved sort order and fills the activity's resume button. The adapter derives every
 * view type, list index and item id from the shared isDesc flag and from whether a prior row
 * exists. RecyclerScrollListener turns the last-read episode into an adapter position for
 * scrolling. onAttach must run before onCreateView and onComplete, because both use the cast
 * activity, and onComplete must run before the sort or prior toggles, which read the list data it
 * sets.
 */
package jp.drasavia.plus.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.wrapper.CellListArticleViewHolder;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.views.ArticleStatusBtnView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.DebugLog;

/**
 * 話一覧画面Fragment
 * <p>
 * mRecyclerView の並び
 * <ul>
 * <li>index 0 : チケットエリアのヘッダ (VIEW_TYPE_TICKET_HEADER)</li>
 * <li>先読みエリア (VIEW_TYPE_PRIOR_OPEN / VIEW_TYPE_PRIOR_CLOSE) : 昇順なら index 1、降順なら通常話の後ろ</li>
 * <li>通常の話 (VIEW_TYPE_NOMAL_CELL)</li>
 * <li>最後 : フッタ (VIEW_TYPE_FOOTER)</li>
 * </ul>
 */
public class ArticleListFragment extends BaseFragment implements ArticleListMainActivity.ArticleListMainCallbackListener {

	/**
	 * Single instances shared with the adapter: onCreateViewHolder wraps these exact objects, so
	 * they must exist before the adapter creates a header or prior holder.
	 */
	private ArticleListFragmentHeaderView mTicketAreaHeaderView;
	private ArticleListFragmentPriorView mPriorAreaView;
	private ArticleListFragmentPriorView.ArticleListFragmentPriorCloseCell mArticleListFragmentPriorCloseCell;

	private RecyclerView mRecyclerView;
	private ArticleListFragmentAdapter mAdapter;
	private ArticleListMainActivity mActivity;
	/**
	 * Public so the activity-driven methods below can reach the scroll state; it is created in
	 * onCreateView and removed from the RecyclerView in onDestroy.
	 */
	public RecyclerScrollListener mListener;

	/**
	 * Data from the last onComplete; stays null until then, so methods that dereference it assume
	 * onComplete has already run.
	 */
	ArticleListVO mArticleListVO;
	/**
	 * Read history, last-read state and download records for the current title, filled by
	 * getReadArticle; the adapter's inner class reads them directly when binding cells.
	 */
	List<ArticleState> mReadList;
	List<DownloadArticle> mDownloadList;
	ArticleState mArticleState;

	/**
	 * Builds the fragment with an empty argument bundle, so getArguments in onCreate returns an
	 * empty bundle rather than null.
	 */
	public static ArticleListFragment newInstance() {
		ArticleListFragment fragment = new ArticleListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The cast throws ClassCastException if the host is any other activity; registering here
		// is what routes onComplete calls to this fragment.
		mActivity = (ArticleListMainActivity) context;
		mActivity.addLisner(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_article_list, container, false);

		mAdapter = new ArticleListFragmentAdapter(mActivity);
		// Stable ids require the getItemId override below, which gives fixed ids to the header,
		// footer and prior rows, and a hash of the episode number to each cell.
		mAdapter.setHasStableIds(true);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

		final LinearLayoutManager llm = new LinearLayoutManager(mActivity);
		mRecyclerView.setLayoutManager(llm);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true); //コンテンツによるサイズ変更を固定、そんなしないので true
		mListener = new RecyclerScrollListener(mRecyclerView);
		mRecyclerView.addOnScrollListener(mListener);

		mRecyclerView.setAdapter(mAdapter);

		// チケットエリアViewの初期化
		mTicketAreaHeaderView = new ArticleListFragmentHeaderView(mActivity);
		// 先読みViewの初期化
		mPriorAreaView = new ArticleListFragmentPriorView(mActivity);
		// Created after setAdapter but inside onCreateView, so they are ready when
		// onCreateViewHolder hands them out as holder views.
		mArticleListFragmentPriorCloseCell = new ArticleListFragmentPriorView.ArticleListFragmentPriorCloseCell(mActivity);
		return view;
	}

	@Override
	public void onComplete(ArticleListVO articleListVO, ArticlePermissionListVO articlePermissionListVO) {
		// Entry point once the activity has loaded the list; every step below depends on this
		// field being set first.
		mArticleListVO = articleListVO;
		// 話一覧作成
		List<ArticleVO> nomalVOs = new ArrayList<>();
		List<ArticleVO> priorVOs = mArticleListVO.listArticle;
        // Must run before setContent and the listener setup so that mReadList, mArticleState and
        // mDownloadList are filled when cells bind and the dogear position is computed.
        getReadArticle();
		// setContent's third parameter is the normal list and its fourth the prior list. The full
		// listArticle therefore becomes the adapter's normal list, and the empty nomalVOs becomes
		// its prior list, which makes isExistsPrior false.
		mAdapter.setContent(mArticleListVO, articlePermissionListVO, priorVOs, nomalVOs);


		if (mTicketAreaHeaderView != null) {
			mTicketAreaHeaderView.setData(mArticleListVO,articlePermissionListVO);
		}

		if(TextUtils.isEmpty(mArticleListVO.imbltaga)){
		}


		// setData takes the prior list before the normal list, so here as well the empty list is
		// the prior list and listArticle is the normal list, matching the adapter.
		mListener.setData(mActivity,nomalVOs,priorVOs,mArticleState);
		mPriorAreaView.initData(nomalVOs,articlePermissionListVO, mReadList,mArticleState, mDownloadList);

		// Reads the saved order and sorts the adapter lists. It runs after setContent because
		// sortToggle sorts the adapter's own lists and flips isDesc.
		setSort(mArticleListVO);

		ArticleVO   articleVO = null;
		// 前回読んだ話、無ければ並び順に応じた話を取得してボタンに設定
		if(mArticleState!=null) {
			articleVO = mArticleListVO.getArticleVOForNo(mArticleState.getArticleNo());
		} else{
			if(mArticleListVO.isDesc){
				articleVO = mArticleListVO.getArticleVO(0);
			}else{
				articleVO = mArticleListVO.getArticleVO(mArticleListVO.getTotalCount());
			}
		}

		// The first argument tells the activity whether any episode has been read yet; the status
		// text comes from getStatusString for the chosen episode number.
		mActivity.setPrevButtonLayout(mArticleState==null, articleVO.title, getStatusString(mActivity,articleVO.no,articlePermissionListVO));


        // Challenge titles get no close-cell data, and an empty list is skipped so the close cell
        // is never given an empty episode list.
        if (!mArticleListVO.isChallenge) {
            if (!nomalVOs.isEmpty()) {
                mArticleListFragmentPriorCloseCell.setData(nomalVOs, articlePermissionListVO);
            }
        }

		// Uses isDesc after setSort so the pinned position matches the order the adapter now
		// shows.
		mListener.setDogearPos(mArticleListVO.isDesc);
		isForce = true;
	}

	boolean isForce;


	/**
	 * Queries the STORE or Toon service according to the activity's view type. Both onComplete and
	 * the adapter's setContent call this method, so one onComplete runs these queries twice.
	 */
	public void getReadArticle(){
		if(mActivity.mViewType == ArticleListMainActivity.ViewType.Store){
			mReadList = ArticleDAO.getInstance(mActivity).selectArticleList(ArticleDAO.Service.STORE, mArticleListVO.getTitleVO().titleID);
		}else{
			mReadList = ArticleDAO.getInstance(mActivity).selectArticleList(ArticleDAO.Service.Toon, mArticleListVO.getTitleVO().titleID);
		}

		if(mActivity.mViewType == ArticleListMainActivity.ViewType.Store){
			mArticleState = ArticleDAO.getInstance(mActivity).selectLastReadArticle(ArticleDAO.Service.STORE, mArticleListVO.getTitleVO().titleID);
		}else{
			mArticleState = ArticleDAO.getInstance(mActivity).selectLastReadArticle(ArticleDAO.Service.Toon, mArticleListVO.getTitleVO().titleID);
		}

		// Keyed only by title id, with no service split, unlike the two queries above.
		mDownloadList = DownloadDAO.getInstance().selectAndDeleteLimitedArticle(mArticleListVO.getTitleVO().titleID);

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	/**
	 * 昇順　降順表示切り替え
	 */
	 public void sortToggle() {
		// Store titles sort by orderno and other titles by episode number; both adapter methods
		// flip isDesc afterwards.
		if (mAdapter != null) {
			if(mActivity.isStore()) {
				mAdapter.sortStoreToggle();
			}else{
				mAdapter.sortToggle();
			}
		}
		// Refreshes the prior area after the lists have been reordered in place.
		if(mPriorAreaView!=null){
			mPriorAreaView.setData();
		}

		// リスナのリセット（📌とdogearPosを再設定するため）

		if (mListener != null) {
			// Resetting recomputes the dogear position for the new order and clears the listener's
			// visibility flags; it is skipped before onComplete, while mArticleListVO is still
			// null.
			if(mArticleListVO!=null){
				mListener.reset(mArticleListVO.isDesc);
			}
		}
	}

	/**
	 * 先読み展開のOpenClose切り替え
	 */
	public void priorToggle() {
		// Exceptions are printed and swallowed, for example a NullPointerException from the
		// adapter reading its list data before setContent has run.
		try {
			mAdapter.priorToggle();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the header view's own resources and drops the scroll listener, so no callbacks
		// reach a destroyed fragment.
		if (mTicketAreaHeaderView != null) {
			mTicketAreaHeaderView.destroy();
			mTicketAreaHeaderView = null;
		}
		if (mRecyclerView != null) {
			mRecyclerView.removeOnScrollListener(mListener);
			mRecyclerView = null;
		}
	}

	public void priorOpenClose(boolean open) {
		mAdapter.priorOpenClose(open);
	}

	/**
	 * 昇順　降順設定 🔥🔥🔥
	 * @param vo
	 */
	private void setSort(ArticleListVO vo){
		// The key is per title inside the "articlelist.dat" preferences, with false as the
		// default. The stored value is written to isDesc and then inverted by sortToggle below.
		vo.isDesc = PreferenceManager.instance.pref("articlelist.dat").getBoolean("articlelistsortorder_"+vo.getTitleVO().titleID, false);
		if(mTicketAreaHeaderView != null){
			mTicketAreaHeaderView.toggleSortImage();
		}
		// Performs the actual sort, and so flips isDesc: a saved false sorts ascending and leaves
		// isDesc true.
		sortToggle();
	}

	/**
	 * 前回読んだ話の位置までスクロール
	 */
	public void scrollToPrevArticle() {
		if (mListener != null) {
			mListener.scrollTo();
		}
	}

	/**
	 * 前回読んだ話の詳細画面を開く
	 */
	public void goPrevArticle() {

		// Requires mArticleState to be non-null, which holds only when a last-read record was
		// found.
		Intent it = new Intent(getActivity(), DetailMainActivity.class);
		it.putExtra("titleNo", mArticleListVO.getTitleVO().titleID);
		it.putExtra("articleNo", mArticleState.getArticleNo());
		// The stored percent is scaled by 10000, so a stored value of 2500 is sent as a position
		// of 0.25.
		it.putExtra("detailpsition", mArticleState.getPercent()/10000.0f);
		getActivity().startActivity(it);
	}

	/**
	 * チケット数のバウンスアニメーション 🔥🔥🔥🔥
	 * @param proofKeyCount
	 */
	public void ticketNumBounceAnimation(int proofKeyCount){
		if(mTicketAreaHeaderView != null){
			mTicketAreaHeaderView.ticketNumBounceAnimation(proofKeyCount);
		}
	}

	/**
	 * 話の購入・レンタル状態の表示文字列を取得
	 * @param context
	 * @param articleVO 話番号
	 * @param articlePermissionListVO
	 * @return
	 */
	public String getStatusString(Context context, int articleVO, ArticlePermissionListVO articlePermissionListVO) {
		// The articleVO parameter is an episode number, used as the key into both maps. Conditions
		// are checked in order and the first match wins: paid, then free "Y", then key used, then
		// "W", then "N", and otherwise the wait text.
		String s = "";

		// 先読み...
		ArticlePermissionListVO.ArticlePermissionVO articlePermissionVO = articlePermissionListVO.permissionMap.get(articleVO);
		ArticlePermissionListVO.ArticleProductVO articleProductVO = articlePermissionListVO.productMap.get(articleVO);
		if (articlePermissionVO != null && articlePermissionVO.isPay) {
			s = context.getString(R.string.articlelist_list_buy);
		} else if (articleProductVO != null && TextUtils.equals(articleProductVO.freeFlag, "Y")) {
			s = context.getString(R.string.articlelist_list_free);
		} else if (articlePermissionVO != null && articlePermissionVO.isKeyUsed) {
            // A rental end time in epoch milliseconds, formatted with mActivity rather than the
            // context argument.
            long authEndDt = articlePermissionVO.authEndDt;
			s = getAuthEndDtString(mActivity,authEndDt);
		} else if (articleProductVO != null && TextUtils.equals(articleProductVO.freeFlag, "W")) {
			s = context.getString(R.string.articlelist_list_wait);
		} else if (articleProductVO != null && TextUtils.equals(articleProductVO.freeFlag, "N")) {
			// The format string depends on the title's isIconComplete; the price argument is epc
			// during an event and price otherwise.
			s = context.getString(mArticleListVO.getTitleVO().isIconComplete ? R.string.articlelist_list_sell : R.string.articlelist_list_sell_first, articleProductVO.isEvent ? articleProductVO.epc : articleProductVO.price);
		} else {
            s = context.getString(R.string.articlelist_list_wait);
		}
		return s;
	}

    /**
     * Converts epoch milliseconds with the device's default Calendar time zone. The fields are
     * joined as month "." day " " hour ":" minute, each passed through DisplayUtil.pad.
     */
    public static String getAuthEndDtString(Context context, long epochTimeMillis) {
        int mMonth, mDay, mHour, mMin;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epochTimeMillis);
        // Calendar.MONTH is 0 for January, so adding 1 gives the 1-based month.
        mMonth = cal.get(Calendar.MONTH) + 1;
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMin = cal.get(Calendar.MINUTE);
        String month = DisplayUtil.pad(mMonth) + ".";
        String day = DisplayUtil.pad(mDay) + " ";
        String hour = DisplayUtil.pad(mHour) + ":";
        String min = DisplayUtil.pad(mMin);
        return context.getString(R.string.articlelist_list_ticket, month + day + hour + min);
    }
	
	/**
	 * freeTime is in seconds, and the result starts with the "left" prefix text.
	 */
	private String getTimerString( long freeTime ){
		DebugLog.d("＃＃＃＃＃＃", freeTime);
		StringBuilder text = new StringBuilder();
		text.append(getContext().getString(R.string.articlelist_list_left));
		String gaugetext = "";

		// minute is the remainder after removing whole hours: 3700 seconds gives hour 1 and minute
		// 1.
		long hour = TimeUnit.SECONDS.toHours(freeTime);
		long minute = TimeUnit.SECONDS.toMinutes(freeTime) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(freeTime));

		// With one hour or more, only the hour string is shown; with less, the minute string is
		// shown and followed by the free text.
		if( hour > 0 ){
			gaugetext = getContext().getString(R.string.articlelist_header_keyarea_gauge_hour,hour);
		} else {
			// Rounds a positive time under one minute up to one, so 59 seconds shows as 1 minute
			// rather than 0.
			if( freeTime > 0 && hour == 0 && minute == 0 ) {
				minute = 1;
			}
			gaugetext = getContext().getString(R.string.articlelist_header_keyarea_gauge_min,minute);
			gaugetext = gaugetext + getContext().getString(R.string.articlelist_list_free);
		}
		text.append(gaugetext);
		return text.toString();
	}


    /**
     * Maps adapter positions onto the header, prior row, episode cells and footer. An example with
     * 10 episodes and a prior row: ascending puts the prior row at 1, cells at 2–11 and the footer
     * at 12; descending puts cells at 1–10, the prior row at 11 and the footer at 12.
     */
    public class ArticleListFragmentAdapter extends RecyclerView.Adapter {

		/**
		 * Counts of the fixed rows around the episode cells, used in every position calculation.
		 */
		final static int HEADER_CNT = 1;
		final static int FOOTER_CNT = 1;
		//先読みがあった場合対応
		final static int PRIOR_EXISTS_CNT = 1;
		//先読みが無いものも対応
		final static int PRIOR_NOT_EXISTS_CNT = 0;

		/**
		 * View type ids returned by getItemViewType; only VIEW_TYPE_NOMAL_CELL receives data in
		 * onBindViewHolder.
		 */
		final static int VIEW_TYPE_TICKET_HEADER = 11;
		final static int VIEW_TYPE_PRIOR_OPEN = 12;
		final static int VIEW_TYPE_PRIOR_CLOSE = 13;
		final static int VIEW_TYPE_NOMAL_CELL = 14;
		final static int VIEW_TYPE_FOOTER = 15;

		LayoutInflater mInflater;
		ArticleListMainActivity mActivity;

		/**
		 * Replaced by setContent, so these lists become the caller's lists and sortToggle reorders
		 * them in place.
		 */
		List<ArticleVO> mNomalList;
		boolean isExistsPrior = false;
		List<ArticleVO> mPriorList;
		ArticleListVO mArticleListVO;
		ArticlePermissionListVO mArticlePermissionListVO;
		/**
		 * Selects whether the prior row uses the open or the closed view type.
		 */
		boolean isPriorOpen = false;

		public ArticleListFragmentAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mActivity = (ArticleListMainActivity) context;
			mNomalList = new ArrayList<>();
			mPriorList = new ArrayList<>();
		}

		public void setContent(ArticleListVO articleListVO, ArticlePermissionListVO articlePermissionListVO,List<ArticleVO> nomalList, List<ArticleVO> priorExistsList) {
			mArticleListVO = articleListVO;
			mArticlePermissionListVO = articlePermissionListVO;
			mNomalList = nomalList;
			mPriorList = priorExistsList;
			// A null or empty prior list means no prior row, which removes one position from every
			// count and offset.
			isExistsPrior = !(mPriorList == null || mPriorList.isEmpty());
			// This calls the outer fragment's method, reloading read, last-read and download data
			// before the full rebind.
			getReadArticle();
			notifyDataSetChanged();
		}

		/**
		 * Notifying only the prior row makes getItemViewType report the other open/close type, so
		 * that row gets a new holder. In descending order the list also scrolls to the row, which
		 * sits just before the footer.
		 */
		public void priorToggle() {
			isPriorOpen = !isPriorOpen;
			if (mArticleListVO.isDesc) { //降順
				this.notifyItemChanged(mNomalList.size() + 1);
				mRecyclerView.smoothScrollToPosition(mNomalList.size() + 1);
			} else {            //昇順
				this.notifyItemChanged(1);
			}
		}

		/**
		 * Same as priorToggle but sets the state explicitly and does not scroll; scrollTo uses it
		 * to open the row before scrolling to it.
		 */
		public void priorOpenClose(boolean open) {
			isPriorOpen = open;
			if (mArticleListVO.isDesc) { //降順
				this.notifyItemChanged(mNomalList.size() + 1);
			} else {            //昇順
				this.notifyItemChanged(1);
			}
		}


		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			// Header, prior and footer holders already carry fully built views, so only episode
			// cells need binding.
			switch (holder.getItemViewType()) {
				case VIEW_TYPE_NOMAL_CELL:
					CellListArticleViewHolder cell = (CellListArticleViewHolder) holder;

					//先読み関連の位置定義
					//降順
					int priorPos = (isExistsPrior ) ? PRIOR_EXISTS_CNT : PRIOR_NOT_EXISTS_CNT;
					//昇順
					int priorModePos =  (mArticleListVO.isDesc) ? PRIOR_NOT_EXISTS_CNT :  priorPos;

					// Position to index: in ascending order with a prior row, position 2 maps to
					// index 0; in descending order the prior row follows the cells, so position 1
					// maps to index 0.
					final ArticleVO contentItem = mNomalList.get(position - (HEADER_CNT + priorModePos));
					if (mActivity.isStore()) {

						cell.setThumbnail(contentItem.vThumbnail);
						cell.setThumbnailVisiblity(true);

						cell.setTitleTextViewSingleLine();
					} else {
						cell.setThumbnail(contentItem.pathThumbnail);
					}
					cell.setTitle(contentItem.title);
					cell.setDate(contentItem.modifyDate);
					// The good count shows for BestChallenge view types and for recommended lists;
					// the second argument passes whether the list is a non-challenge list.
					if (mActivity.mViewType == ArticleListMainActivity.ViewType.BestChallenge || mArticleListVO.isRecommendFlg) {
						cell.setGoodCount(contentItem.goodcount);
						cell.setGoodCountView(mActivity, !mArticleListVO.isChallenge);
					} else {
						cell.setGoodCountVisible(false);
					}

					////////////////////////////////////////
					// 先読み...
					////////////////////////////////////////
					if(mArticlePermissionListVO != null && mArticleListVO.isChallenge){
					}else if(mArticlePermissionListVO != null){
						// Status badges are skipped for challenge lists and when there is no
						// permission data. Otherwise the order follows getStatusString, but the
						// final fallback is the Rental type instead of the wait text.
						ArticlePermissionListVO.ArticlePermissionVO articlePermissionVO = null;
						ArticlePermissionListVO.ArticleProductVO articleProductVO = null;
						if(mArticlePermissionListVO != null){
							ArticlePermissionListVO articlePermissionListVO = mArticlePermissionListVO;
							if(articlePermissionListVO != null){
								articlePermissionVO = articlePermissionListVO.permissionMap.get(contentItem.no);
								articleProductVO = articlePermissionListVO.productMap.get(contentItem.no);
							}
						}
						if(mArticlePermissionListVO != null && articlePermissionVO != null && articlePermissionVO.isPay){
							cell.setArticleStatusBtnView(ArticleStatusBtnView.Type.Buy);
						} else if(articleProductVO != null && TextUtils.equals(articleProductVO.freeFlag, "Y")){
							cell.setArticleStatusBtnView(ArticleStatusBtnView.Type.Free);
						} else if(mArticlePermissionListVO != null && articlePermissionVO != null && articlePermissionVO.isKeyUsed){
                            long authEndDt;
                            authEndDt = articlePermissionVO.authEndDt;
                            cell.setArticleStatusBtnView(ArticleStatusBtnView.Type.Rental, ArticleListFragment.getAuthEndDtString(mActivity,authEndDt));
						} else if(articleProductVO != null && TextUtils.equals(articleProductVO.freeFlag, "W")) {
							cell.setArticleStatusBtnView(ArticleStatusBtnView.Type.RentalFree);
						} else if(articleProductVO != null && TextUtils.equals(articleProductVO.freeFlag, "N")) {
							cell.setArticleStatusBtnView(ArticleStatusBtnView.Type.Sell,mActivity.getString(R.string.articlelist_status_icon_sell, articleProductVO.isEvent ? articleProductVO.epc : articleProductVO.price));
						} else {
							cell.setArticleStatusBtnView(ArticleStatusBtnView.Type.Rental);
						}
					}

					// Read episodes are dimmed, and the dogear marks only the last-read episode.
					// Both are set explicitly either way because holders are recycled.
					if (containsReadList(contentItem.no)) {
						cell.setDim(true);
					} else {
						cell.setDim(false);
					}

					if (mArticleState != null && mArticleState.getArticleNo() == contentItem.no) {
						cell.setDogearVisiblity(true);
					}else{
						cell.setDogearVisiblity(false);
					}

					// Shows the download icon when this episode number appears in the title's
					// download records.
					cell.setThumbnailDownloadIcon(containsDownloadList(contentItem.no));

					if (mActivity.isStore()) {
						cell.getView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// When the fast-click check returns false, the tap is ignored.
								if (!DrasaviaUtil.enableClickFastCheck()) {
									return;
								}
                                // Looks up this episode's saved reading state so the store detail
                                // opens at its stored percent, or at 0 when there is none.
                                ArticleState articleState = ArticleDAO.getInstance(getContext()).selectArticle(ArticleDAO.Service.STORE, contentItem.titleNo, contentItem.no);
								// Episodes with sType "E" use the overload that also receives
								// false and the sType.
								switch (contentItem.sType) {
									case "E": {
										ActivityUtil.startActivityStoreDetailMain(mActivity, 20, contentItem.titleNo, contentItem.no, articleState != null ? articleState.getPercent() : 0.0f, false, contentItem.sType);
										break;
									}
									default: {
										ActivityUtil.startActivityStoreDetailMain(mActivity, 20, contentItem.titleNo, contentItem.no, articleState != null ? articleState.getPercent() : 0.0f);
										break;
									}
								}
							}
						});
					} else {
						cell.getView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!DrasaviaUtil.enableClickFastCheck()) {
									return;
								}
								// Non-store cells always open at position 0.0f, with no saved
								// state lookup.
								ActivityUtil.startActivityDetailMain(mActivity, 20, contentItem.titleNo, contentItem.no, 0.0f);
							}
						});
					}
					break;
			}
		}

		/**
		 * Positions are classified with the same rules as getItemViewType, so the id and the type
		 * of a position always refer to the same row.
		 */
		@Override
		public long getItemId(int position) {
			// ヘッダ・フッタ・先読みエリアには固定のIDを返す
			if (position == 0) {
				return 1947254969;

			}

			// Footer position is header plus cells plus the prior row, which is the last index
			// given by getItemCount.
			int contentCount = mNomalList.size();
			int priorModePos = this.isExistsPrior ? PRIOR_EXISTS_CNT : PRIOR_NOT_EXISTS_CNT;
			if (position == contentCount + HEADER_CNT + priorModePos) {
				//フッタ
				return -1345259537;
			} else {
				//先読みがあるなら追加っぽい？って感じはするが
				if (priorModePos != PRIOR_NOT_EXISTS_CNT) {
					//降順なら
					if (mArticleListVO.isDesc) {
						if (position == mNomalList.size() + 1) {
							return -1770749321;
						}
						//昇順なら
					} else {
						if (position == HEADER_CNT) {
							return -1770749321;
						}
					}
				}
				//対応するリストの位置へ
				int desctopIdZERO = 1;
				// Offset from position to list index: 1 in descending order, 2 in ascending order
				// with a prior row, otherwise 1. The episode number's string hash then stays the
				// same id whichever way the list is sorted.
				int modePos =  (mArticleListVO.isDesc) ? 1 :  (isExistsPrior ) ? desctopIdZERO + priorModePos : 1;
				return String.valueOf(mNomalList.get(position - modePos).no).hashCode();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

			// The header and both prior types wrap the fragment's single view instances instead of
			// inflating new ones.
			if (type == VIEW_TYPE_TICKET_HEADER) {
				return new HeaderViewHolder(mTicketAreaHeaderView);
			} else if (type == VIEW_TYPE_PRIOR_OPEN) {
				return new HeaderViewHolder(mPriorAreaView);
			} else if (type == VIEW_TYPE_PRIOR_CLOSE) {
				return new HeaderViewHolder(mArticleListFragmentPriorCloseCell);
			} else if (type == VIEW_TYPE_FOOTER) {
	      		// The footer is an empty 56dp view that leaves space below the last cell.
	      		View loadingView = new View(mActivity);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.dpToPx(mActivity, 56));
	      	  	loadingView.setLayoutParams(lp);
				return new HeaderViewHolder(loadingView);
			}
			// Store titles use the store cell layout; the same layout choice decides which
			// thumbnail field is bound in onBindViewHolder.
			if(mActivity.isStore()) {
				return new CellListArticleViewHolder(mActivity, mInflater.inflate(R.layout.cell_list_article_store, null));
			}else {
				return new CellListArticleViewHolder(mActivity, mInflater.inflate(R.layout.cell_list_article, null));
			}
		}


		/**
		 * Linear scan of the read records; a null list counts as nothing read.
		 */
		private boolean containsReadList(int no) {
			if (mReadList == null) {
				return false;
			}
			for (ArticleState articleState : mReadList) {
                if (no == articleState.getArticleNo()) {
					return true;
				}
			}
			return false;
		}

		private boolean containsDownloadList(int no) {
			if (mDownloadList == null) {
				return false;
			}
			for (DownloadArticle downloadArticle : mDownloadList) {
			    if (no == downloadArticle.getArticleNo()) {
			        return true;
                }
            }
            return false;
        }

        /**
         * Position 0 is the header and the last position is the footer. Between them, the prior
         * row sits at position 1 in ascending order or just before the footer in descending order,
         * and every other position is an episode cell.
         */
        @Override
        public int getItemViewType(int position) {
            //ヘッダ
            if (position == 0) {
				return VIEW_TYPE_TICKET_HEADER;
			}

            int contentCount = mNomalList.size();
			int priorModePos =  (isExistsPrior ) ? PRIOR_EXISTS_CNT : PRIOR_NOT_EXISTS_CNT;
			if (position == contentCount + HEADER_CNT + priorModePos ) {
				//フッタ
				return VIEW_TYPE_FOOTER;
			} else {
				//先読みがあるなら追加っぽい？って感じはするが
				if (priorModePos != PRIOR_NOT_EXISTS_CNT) {
					if (mArticleListVO.isDesc) { //降順 先読みエリアが位置でどこの位置にあるかと計算
						if (position == mNomalList.size() + 1) {
						    return  (isPriorOpen) ? VIEW_TYPE_PRIOR_OPEN : VIEW_TYPE_PRIOR_CLOSE;
						}
					} else { // 昇順
						// 先読みエリア
						if (position == HEADER_CNT) {
						    return   (isPriorOpen) ? VIEW_TYPE_PRIOR_OPEN : VIEW_TYPE_PRIOR_CLOSE;
						}
					}
				}
				return VIEW_TYPE_NOMAL_CELL;
			}
		}

		/**
		 * Example: 10 episodes with a prior row gives 1 + 10 + 1 + 1 = 13.
		 */
		@Override
		public int getItemCount() {
			int priorModePos =  (isExistsPrior ) ? PRIOR_EXISTS_CNT : PRIOR_NOT_EXISTS_CNT;
			return HEADER_CNT + mNomalList.size() + FOOTER_CNT + priorModePos;
		}


		/**
		 * Sorts the title's list and both adapter lists by episode number in the direction isDesc
		 * holds on entry, descending when true, and then inverts isDesc.
		 */
		public void sortToggle() {
			if (mArticleListVO.isDesc) {
				Collections.sort(mArticleListVO.listArticle, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
                        return o2.no - o1.no;
					}
				});
                Collections.sort(mNomalList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
                        return o2.no - o1.no;
					}
				});
                Collections.sort(mPriorList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
                        return o2.no - o1.no;
					}
				});
			} else {
				Collections.sort(mArticleListVO.listArticle, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
                        return o1.no - o2.no;
					}
				});
                Collections.sort(mNomalList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
                        return o1.no - o2.no;
					}
				});
                Collections.sort(mPriorList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
                        return o1.no - o2.no;
					}
				});
			}
			// After this flip, the next call sorts the opposite way; layout and ids read the
			// flipped value.
			mArticleListVO.isDesc = !mArticleListVO.isDesc;
			notifyDataSetChanged();
		}

		/**
		 * Same as sortToggle but orders by orderno. It then sets the version thumbnail flag on
		 * store lists before rebinding.
		 */
		public void sortStoreToggle() {
			if (mArticleListVO.isDesc) {
				Collections.sort(mArticleListVO.listArticle, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
						return o2.orderno - o1.orderno;
					}
				});
				Collections.sort(mNomalList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
						return o2.orderno - o1.orderno;
					}
				});
				Collections.sort(mPriorList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
						return o2.orderno - o1.orderno;
					}
				});
			} else {
				Collections.sort(mArticleListVO.listArticle, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
						return o1.orderno - o2.orderno;
					}
				});
				Collections.sort(mNomalList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
						return o1.orderno - o2.orderno;
					}
				});
				Collections.sort(mPriorList, new Comparator<ArticleVO>() {
					@Override
					public int compare(ArticleVO o1, ArticleVO o2) {
						return o1.orderno - o2.orderno;
					}
				});
			}
			mArticleListVO.isDesc = !mArticleListVO.isDesc;

			if(mActivity.isStore()) {
				mArticleListVO.setVersionThumbnailShowFlg();
			}

			notifyDataSetChanged();
		}
	}


	/**
	 * Tracks the adapter position of the last-read episode (the dogear) for scrollTo, and records
	 * whether that position has been seen on screen.
	 */
	public static class RecyclerScrollListener extends RecyclerView.OnScrollListener {
		private LinearLayoutManager mLinearLayoutManager;
		private RecyclerView mRecyclerView;

		ArticleListMainActivity mActivity;
		List<ArticleVO> mNomalList;
		List<ArticleVO> mPriorList;
		ArticleState mArticleState;

		/**
		 * -1 means not computed yet; showHide returns early until setDogearPos sets a real
		 * position.
		 */
		int dogearPos = -1;
		boolean isPriorPos = false;
		boolean isBottom = false;
		int firstVisibleItem, lastVisibleItem, visibleItemCount, totalItemCount;

		/**
		 * hided becomes true once the dogear row has been on screen, and showed once it has been
		 * off screen before that happened; reset clears both.
		 */
		boolean hided = false;
		boolean showed = false;

		// コンストラクタ
		public RecyclerScrollListener(RecyclerView recyclerView) {
			mRecyclerView = recyclerView;
			mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		}

		/**
		 * Note the parameter order: the prior list comes before the normal list.
		 */
		public void setData(ArticleListMainActivity activity, List<ArticleVO> priorList, List<ArticleVO> nomalList, ArticleState articleState) {
			this.mActivity = activity;
			this.mNomalList = nomalList;
			this.mPriorList = priorList;
			this.mArticleState = articleState;
		}

		/**
		 * Returns without changes if there is no list or no last-read state. A last-read episode
		 * in the prior list maps to the prior row and sets isPriorPos.
		 */
		public void setDogearPos(boolean isDesc) {
			int pos = 0;
			if (mNomalList == null || mArticleState == null) {
				return;
			}
			if (mPriorList != null && !mPriorList.isEmpty()) {
				for (ArticleVO articleVO : mPriorList) {
					if (mArticleState.getArticleNo() == articleVO.no) {
						//先読みある
						if (!isDesc) {
							dogearPos = 1;
						} else {
							dogearPos = mNomalList.size() + 1;
						}
						isPriorPos = true;
						return;
					}
				}
			}
			// pos becomes the episode's index, or the list size if it is not found.
			for (ArticleVO articleVO : mNomalList) {
				if (mArticleState.getArticleNo() == articleVO.no) {
					break;
				}
				pos++;
			}
			// Adds 1 for the header, plus 1 in ascending order when a prior row precedes the
			// cells. For example, index 3 in ascending order with no prior list gives position 4.
			int correct = 1;
			if (!isDesc) {
				if (mPriorList.size() > 0) correct++;
			}
			dogearPos = pos + correct;
			DebugLog.d("＃＃＃＃＃＃dogearPos", dogearPos);
		}

		// スクロール中に呼び出される
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			showHide();
		}

		public void reset(boolean isDesc) {
			isPriorPos = false;
			hided = false;
			showed = false;
			setDogearPos(isDesc);
			showHide();
		}

		public void scrollTo() {
			DebugLog.d("＃＃＃＃＃＃scrollTo", dogearPos);
			if (isPriorPos) {
				mActivity.priorOpenClose(true);
			}
			// If the target is the prior row, it is opened through the activity first so the
			// expanded view is what scrolls into place.
			mRecyclerView.smoothScrollToPosition(dogearPos);
		}

		/**
		 * Refreshes the visible range from the layout manager; isBottom is true once the first
		 * visible position plus the child count reaches the item count.
		 */
		public void showHide() {
			firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
			lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
			totalItemCount = mLinearLayoutManager.getItemCount();
			visibleItemCount = mRecyclerView.getChildCount();

			isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
			DebugLog.d("＠＠＠＠＠＠＠＠" + isBottom);

			if (dogearPos == -1) {
				//まだ読み込んでいないので
				return;
			}

			// A single child means the list is still loading, so visibility is not judged yet.
			if (visibleItemCount == 1) {
				//読み込み途中
				return;
			}

			// 📌が見える
			if (!hided) {
				// Once hided is true, neither flag changes again until reset.
				if (dogearPos >= firstVisibleItem && dogearPos <= lastVisibleItem) {
					hided = true;
				}
				// 📌が消えた
				if (!showed) {
					if (dogearPos < firstVisibleItem || dogearPos > lastVisibleItem) {
						showed = true;
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

		}

	}


	/**
	 * Plain holder for the prebuilt header, prior and footer views; onBindViewHolder does nothing
	 * for it.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public View mView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			mView = itemView;
		}
	}



}
