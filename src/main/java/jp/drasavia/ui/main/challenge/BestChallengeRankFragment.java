/*
 * Shows a paged ranking list of challenge titles for one sort order, fetching 30 items per request
 * and appending each page to a list adapter. The first load starts from onCreateView or active(),
 * and only when Constant.currentPosition is 8. initDataNew has two roles: when newRankVO is null
 * it requests the page starting at mNewCurrentNo, and when listenerNew has stored a page there it
 * shows that page. The scroll listener clears newRankVO near the list end so that the next
 * initDataNew call requests another page. onListOver sets END to stop requests, and reload
 * restarts from the first item.
 */
package jp.drasavia.ui.main.challenge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.BestChallengeNewListVO;
import jp.drasavia.data.TitleVO;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.RequestManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.ProgressView;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.utils.ActivityUtil;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public class BestChallengeRankFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Page size sent with each request; mNewCurrentNo advances by it, so start numbers run 1, 31,
	 * 61 and so on.
	 */
	private static final int DOWNLOADCOUNT = 30;

	/**
	 * END is set by onListOver and blocks further requests in initDataNew; reload, or creating the
	 * adapter for the first page, sets it back to NORMAL.
	 */
	public enum NewDownloadState {
		NORMAL, END
	}

	public enum Order {
		/**
		 * Each constant carries the code sent as the order parameter of getChallengeCategoryList.
		 */
		TOTAL(2), UPDATE(1), NEWARRIVED(5), HEART(11), VIEW(8), COMMENT(9), NEW(6), POPULAR(12);

		public int code = 0;

		private Order(int c) {
			code = c;
		}

		public int getCode() {
			return code;
		}

		/**
		 * True for UPDATE, NEWARRIVED, HEART, VIEW and COMMENT; false for TOTAL, NEW and POPULAR.
		 */
		public boolean isDefaultLayout() {
			boolean ret;
			switch (this) {
			case UPDATE:
			case NEWARRIVED:
			case HEART:
			case VIEW:
			case COMMENT:
				ret = true;
				break;
			default:
				ret = false;
				break;
			}
			return ret;
		}
	}

	/**
	 * 端末のタイプ
	 * 
	 * @param headerMarginDp
	 *            ヘッダーのマージンの大きさをDpで指定する。
	 * @param footerMarginDp
	 *            フッダーのマージンの大きさをDpで指定する。
	 */
	enum DeviceType {
		/**
		 * Margins are in dp; this class reads only footerMarginDp, and the header spacer uses a
		 * fixed 48dp.
		 */
		Phone(50, 8), Seven(60, 10), Ten(60, 10);

		int headerMarginDp;
		int footerMarginDp;

		DeviceType(int headerMarginDp, int footerMarginDp) {
			this.headerMarginDp = headerMarginDp;
			this.footerMarginDp = footerMarginDp;
		}
	}

	public BestChallengeRankFragment() {
		super();

	}

	public BestChallengeRankFragment(Context conteext) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores the parent, which supplies the genre for each request, and the sort order, which
	 * supplies the request code.
	 */
	public BestChallengeRankFragment(BestChallengeMainFragment parent, Order order) {
		this.mParentFragment = parent;
		this.mOrder = order;
	}

	private BestChallengeRankAdapter mNewGridItemAdapter;
	private TextView mNoDataText;
	private ListView mNewGridView;
	private BestChallengeNewListVO newRankVO = null;
	private BestChallengeMainFragment mParentFragment;
	private Order mOrder;
	private DeviceType mDeviceType;
	/** ダウンロード開始番号 */
	private int mNewCurrentNo = 1;
	/** 次のダウンロードが可能かどうか */
	private boolean mIsNewDownload = false;
	/**
	 * Refreshed from the parent before each request, or set to 0 when there is no parent.
	 */
	public int mGenre;
	NewDownloadState newDownloadState = NewDownloadState.NORMAL;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		PreferenceManager pref = PreferenceManager.instance;
		// Chooses the device type from the stored "tablet" value; any value other than "tablet7"
		// or "tablet10", including a missing one, gives Phone. onAttach runs before onCreateView,
		// so mDeviceType is set before the footer reads it.
		String device = pref.pref("device.dat").getString("tablet");
		if ("tablet7".equals(device)) {
			this.mDeviceType = DeviceType.Seven;
		} else if ("tablet10".equals(device)) {
			this.mDeviceType = DeviceType.Ten;
		} else {
			this.mDeviceType = DeviceType.Phone;
		}
		DebugUtil.d("///////DeviceType=", this.mDeviceType);
	}

	/**
	 * The arguments bundle stays empty; parent and order reach the fragment only through the
	 * constructor.
	 */
	public static final BestChallengeRankFragment newInstance(Context context, BestChallengeMainFragment parent, Order order) {
		final BestChallengeRankFragment f = new BestChallengeRankFragment(parent, order);
		final Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.challenge_rank_page, container, false);
		mNoDataText = (TextView) root.findViewById(R.id.challenge_rank_page_no_data);
		mNewGridView = (ListView) root.findViewById(R.id.challenge_rank_new_grid_view);
		mNewGridView.setFocusable(false);
		// The image loader pauses on fling but not on slow scroll, and forwards every scroll event
		// to the paging listener.
		mNewGridView.setOnScrollListener(new PauseOnScrollListener(ListImageLoader.getInstance(), false, true,
				new BestChallengeNewListViewScrollListener()));
		mNewGridView.setScrollingCacheEnabled(false);
		mNewGridView.setOnItemClickListener(this);

		// new gridviewにヘッダー枠をつける。
		final LinearLayout newheaderview = new LinearLayout(getActivity());
		// The header spacer takes list position 0, which is why onItemClick subtracts 1.
		newheaderview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) DisplayUtil.convertDpToPixel(48.0f, getActivity()))); // 48dp
		mNewGridView.addHeaderView(newheaderview);

		// new gridviewにフッダー枠をつける。
		final LinearLayout newfooterview = new LinearLayout(getActivity());
		newfooterview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) DisplayUtil.convertDpToPixel(this.mDeviceType.footerMarginDp, getActivity())));
		mNewGridView.addFooterView(newfooterview);
		// On other positions the first load is left to active().
		if (Constant.currentPosition == 8) {
			initDataNew();
		}

		return root;
	}

	@Override
	public void active() {
		// Runs only while no page is held, so a repeated activation does not append the same page
		// again.
		if (newRankVO == null && Constant.currentPosition == 8) {
			initDataNew();
		}
		super.active();
	}

	private EventListener.EventGetBestChallengeListListener listenerNew = new EventListener.EventGetBestChallengeListListener() {
		@Override
		public void onComplete(BestChallengeNewListVO vo) {
			// The page is applied only if RequestManager accepts replacing the old value with the
			// new one; the progress indicator is hidden either way.
			if (RequestManager.instance.enableDispatcher(newRankVO, vo)) {
				newRankVO = vo;
				initDataNew();
				DebugUtil.d("/////mNewCurrentNo", mNewCurrentNo);
				// The empty-data text appears only when the first page reports a total count of 0.
				if (mNewCurrentNo == 1 && vo.getTotalCount() == 0) {
					visibleNoData(true);
				} else {
					visibleNoData(false);
				}

				// Advances the start number, for example from 1 to 31, and re-enables the scroll
				// listener's next request.
				mNewCurrentNo += DOWNLOADCOUNT;
				mIsNewDownload = true;
			}


			setProgress(false);
		}

		@Override
		public void onError(String msg) {
			super.onError(msg);
		}

		@Override
		public void onListOver() {
			super.onListOver();

			// If the list ends before any page has loaded, the empty-data text is shown.
			if (mNewCurrentNo == 1) {
				visibleNoData(true);
			} else {
				visibleNoData(false);
			}
			newDownloadState = NewDownloadState.END;
			setProgress(false);
		}

	};

	/**
	 * データ表示の初期
	 */
	private void initDataNew() {
		// When offline, nothing is shown or requested.
		if (DrasaviaState.isNetworkConnected() == true) {
			// A non-null newRankVO is a received page: the first one creates the adapter, and
			// later ones are appended through addTitleVO.
			if (newRankVO != null) {
				if (mNewGridItemAdapter == null) {
					mNewGridItemAdapter = new BestChallengeRankAdapter(getActivity(), newRankVO.getTitleList(),
							mDeviceType, mOrder);
					if (mNewGridView != null) {
						mNewGridView.setAdapter(mNewGridItemAdapter);
					}
					mNewGridItemAdapter.notifyDataSetChanged();
					newDownloadState = NewDownloadState.NORMAL;
				} else {
					mNewGridItemAdapter.addTitleVO(newRankVO.getTitleList());
					mNewGridItemAdapter.notifyDataSetChanged();
				}
			} else if (newDownloadState != NewDownloadState.END) {
				if (mParentFragment != null) {
					mGenre = mParentFragment.getGenre();
				} else {
					mGenre = 0;
				}
				setProgress(true);
				// チャレンジ　New データダウンロード
				try {
					NetworkUtil.getChallengeCategoryList(mGenre, mOrder.code, mNewCurrentNo, DOWNLOADCOUNT,
							listenerNew);
				} catch (NullPointerException ex) {
					setProgress(false);
				}
			}
		}
	}

	/**
	 * Resets paging to item 1. A new request is sent only if an adapter exists, and then
	 * mParentFragment must be non-null; otherwise the reset counters take effect at the next
	 * initDataNew call.
	 */
	public void reload() {
		DebugUtil.d("/////BestChallengeRankFragment reload", this.mOrder);
		mNewCurrentNo = 1;
		newDownloadState = NewDownloadState.NORMAL;
		if (mNewGridItemAdapter != null) {
			mNewGridItemAdapter.clearList();
			newRankVO = null;
			mGenre = mParentFragment.getGenre();

			setProgress(true);
			NetworkUtil.getChallengeCategoryList(mGenre, mOrder.code, mNewCurrentNo, DOWNLOADCOUNT, listenerNew);
		}
	}

	private void setProgress(boolean b) {
		if (b) {
			ProgressView.show(getActivity());
		} else {
			ProgressView.hide();
		}
	}

	/**
	 * リストビューのスクロール監視
	 * 
	 * @brief 末尾付近までスクロールされたら次のページをダウンロードする
	 * 
	 */
	public class BestChallengeNewListViewScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Ready読み込み
			if (mIsNewDownload == true && (firstVisibleItem + visibleItemCount > totalItemCount - 10)
					&& newRankVO != null) {
				newRankVO = null;
				mIsNewDownload = false;
				initDataNew();
			}

		}
	}

	public BestChallengeMainFragment getmParentFragment() {
		return mParentFragment;
	}

	public void setmParentFragment(BestChallengeMainFragment mParentFragment) {
		this.mParentFragment = mParentFragment;
	}

	public void visibleNoData(boolean b) {
		// GONE removes the text's space from the layout instead of only hiding it.
		int visibility = (b) ? View.VISIBLE : View.GONE;
		mNoDataText.setVisibility(visibility);
	}

	public Order getmOrder() {
		return mOrder;
	}

	public void setmOrder(Order mOrder) {
		this.mOrder = mOrder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		TitleVO vo = (TitleVO) mNewGridItemAdapter.getItem(position - 1 /* header */);
		ActivityUtil.startActivityArticleList(getActivity(), vo, false);

	}

}
