/*
 * Shows one title's episodes as a checklist so several can be bought with coins at once, with
 * totals kept live. The list is filled in two steps: the article list is fetched from the store or
 * the normal endpoint and parsed, then the auth info is fetched, and only then does the adapter
 * build its rows. Each checkbox change goes through changeCheckState, which recomputes the coin
 * total, the count, the purchase button and the all-check box. The purchase button opens a popup
 * through DialogActivity with request code 73 or 74, and onActivityResult handles code 73.
 */
package jp.drasavia.plus.ui.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.list.DrasaviaListView;
import jp.drasavia.plus.ui.common.view.BannerImageView;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.CustomCheckBox;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;

/***********************************
 * 보유포인트
 ***********************************/
public class ArticleListPurchaseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Bundle key for the adapter positions of checked rows. They are saved in onSaveInstanceState
	 * and re-applied in setContentList once the rows are rebuilt.
	 */
	private static final String KEY_CHECKED_LIST	= "key_checked_list";
	/**
	 * Bundle key for the sort direction, so a recreated activity sorts the same way and the saved
	 * positions point at the same rows.
	 */
	private static final String KEY_IS_DESC			= "key_is_desc";

	private DrasaviaListView		listView;				// reclist
	private PurchaseAdapter 	purchaseAdapter;		// 아답타
	private int					mTitleNo;				// 타이틀
	private CustomCheckBox		mButtonAllCheck;		// 모두선택	
	private TextView 			mTextUsePoint;			// 사용포인트
	private TextView 			mTextSelectCount;		// 선택수 
	private TextView 			mButtonPurchase;			// 구매하기
	private TextView 			mTextHasPoint;			// 보유하고 있는 코인
	private ImageView			mButtonSort;			// 정렬

	private FrameLayout			mLayoutBtnPurchase		= null;		// 구매하기버튼
	/**
	 * Set only from the saved bundle. It holds positions in sorted adapter order, not episode
	 * numbers.
	 */
	private ArrayList<Integer>	mCheckedList			= null;		// 선택했던 리스트

	/**
	 * Read only from the intent, not from the saved bundle, so after recreation it stays -1 and no
	 * row is scrolled to.
	 */
	private int 				mArticleNo 				= -1;		// 선택한화
	private	boolean				isDesc					= false;	// 내림차순(true:최신순, false:이전순)
	private ArticleListVO 		articleListVO;						// vo
	/**
	 * When false, initData and getArticlePermissionList return at once, so no rows are loaded.
	 * Only the colors switch to the novel palette.
	 */
	private boolean 			isComic					= true;		// 만화인지여부
	private boolean				isStore					= false;	// 점포화
	private BannerImageView		mBannerImageView;		// 배너

	/***********************************
	 * onCreate
	 ***********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restoring after recreation: the title, sort order, kind, store flag and checked
		// positions come back from the bundle.
		if(savedInstanceState != null) {
			mTitleNo			= savedInstanceState.getInt("titleNo");
			isDesc				= savedInstanceState.getBoolean(KEY_IS_DESC);
			isComic 			= savedInstanceState.getBoolean("is_form_comic_list");
			mCheckedList 		= savedInstanceState.getIntegerArrayList(KEY_CHECKED_LIST);
			isStore				= savedInstanceState.getBoolean("isStore");
		} else {
			mTitleNo			= getIntent().getIntExtra("titleNo", -1);
			mArticleNo			= getIntent().getIntExtra("articleNo", -1);
			isComic 			= getIntent().getBooleanExtra("is_form_comic_list", true);
			if(isComic) {
				// The sort order is kept per title in "articlelist.dat" and is only read for
				// comics. For title 123 the key is "articlelistsortorder_123", and it is false
				// (oldest first) when absent. Nothing in this class writes it.
				PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "articlelist.dat");
				isDesc = pref.getBoolean("articlelistsortorder_" + mTitleNo, false);
			}	
			isStore 			= getIntent().getBooleanExtra("isStore", false);
		}
		
		// Publishes the current title number through a static field shared with other code.
		Constant.indexTitle = mTitleNo;
		int bacColor    = isComic ? ContextCompat.getColor(this, R.color.white) : ContextCompat.getColor(this, R.color.novel_common);
		int statusColor = isComic ? ContextCompat.getColor(this, R.color.primaryDark) : ContextCompat.getColor(this, R.color.novel_common);
		
		setActionBarColor(bacColor , getString(R.string.purchase_page));
		DrasaviaUtil.setStatusBarDarklyColor(this, statusColor);		
		
		// 레이아웃 설정
		setContentView(R.layout.article_purchase_activity);

		listView = (DrasaviaListView)findViewById(R.id.purchase_listview);// 리스트뷰
		listView.setCacheColorHint(0);									// 투명하게
		listView.setSelector(R.color.transparent);
		mButtonAllCheck 	= (CustomCheckBox)findViewById(R.id.purchase_checkbox);
		mButtonSort 		= (ImageView)findViewById(R.id.purchase_sort_button);
		mButtonSort.setImageResource(isDesc ? R.drawable.articlelist_sort_new : R.drawable.articlelist_sort_old);
		mButtonSort.setOnClickListener(this);
		mButtonPurchase		= (TextView)findViewById(R.id.purchase_button);
		mLayoutBtnPurchase	= (FrameLayout)findViewById(R.id.purchase_button_layout);
		// The click listener sits on the surrounding layout rather than the TextView, and onClick
		// compares against mLayoutBtnPurchase.
		mLayoutBtnPurchase.setOnClickListener(this);
		mTextUsePoint 		= (TextView)findViewById(R.id.purchase_use_point);
		mTextSelectCount 	= (TextView)findViewById(R.id.purchase_select_count);
		mTextHasPoint 		= (TextView)findViewById(R.id.purchase_has_point);
		mBannerImageView = (BannerImageView)findViewById(R.id.purchase_banner);
		mTextUsePoint.setTextColor(ContextCompat.getColor(getApplicationContext(),  isComic ? R.color.drasavia : R.color.novel_common));
		mButtonPurchase.setBackgroundResource(isComic ? R.drawable.btn_red : R.drawable.btn_blue);

		// 리스트뷰 스크롤 할때 이미지 로딩 최적화
		purchaseAdapter 	= new PurchaseAdapter(this);		// adapter
		listView.setAdapter(purchaseAdapter);
	    // With Universal Image Loader arguments pauseOnScroll=false and pauseOnFling=true,
	    // thumbnails keep loading during a slow scroll and pause only while the list flings.
	    PauseOnScrollListener listener = new PauseOnScrollListener(DefaultImageLoader.getInstance(), false, true);
	    listView.setOnScrollListener(listener);
	    
	    // 모두선택 버튼
	    mButtonAllCheck.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CustomCheckBox icb, boolean isChecked) {
				if(purchaseAdapter != null) {
					// Toggling all-check rewrites every purchasable item and every created row
					// view, then refreshes the totals.
					purchaseAdapter.setAllChecked(isChecked);
				}
			}
		});
		
	    // initData calls changeCheckState first, which reads the adapter, so the adapter must
	    // already exist at this point.
	    initData();
	}

	/***********************************
	 * onResume
	 ***********************************/
	protected void onResume() {
		super.onResume();
		// Refreshes the coin balance on every resume and ignores errors. The "has point" label
		// only shows the new value the next time changeCheckState runs.
		ApiUtil.getIns().getPurchasedCoinInfo(new Api.IResponseListener() {
			
			@Override
			public void onError(ConnectState state, String code, String message, Object oriParam) {
			}
			
			@Override
			public void onComplete(String str, Object oriParam) {
				GlobalInfoUser.setCoinCnt(str);
			}
		});		
	}

	/***********************************
	 * onActivityResult
	 ***********************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 73 is the purchase popup started in onClick. Code 74, the not-enough-coins popup,
		// has no branch, so its result changes nothing here.
		case 73:  // 결과값을 받아오고
			if(resultCode == 1000) {
				// A finished purchase tells listeners through the "purchasecontentcomplete" event
				// and closes this screen with RESULT_OK.
				EventManager.instance.dispatcher("purchasecontentcomplete");
				setResult(Activity.RESULT_OK);
			    finish();	
			} else if(resultCode == 1001) {
				// Result 1001 reloads the list. setContentList then discards all current checks
				// and re-checks only the positions held in mCheckedList.
				initData();			
			}
			break;
		}
	}
	
	/***********************************
	 * initData() 데이터셋팅
	 ***********************************/
	private void initData() {
		// Runs before any network call, so the labels show the current, possibly empty, selection
		// right away.
		changeCheckState();
		// 만화화 리스트와 책화 리스트...
		if(!isComic) return;
		
		// 만화화 리스트
		if(isStore) {	 // 점포호
			// Store episodes and normal episodes use different endpoints, but both handle the
			// response the same way.
			ApiUtil.getIns().getStoreArticleList(mTitleNo, new Api.IResponseListener() {
				@Override
				public void onError(ConnectState state, String message, String response, Object oriParam) {
					ToastUtil.show(message);
				}

				@Override
				public void onComplete(String drasaviaString, Object oriParam) {
					// A successful response can still carry a server message. It is sent to
					// onError so it is shown as a toast, and the list is not built.
					String msg = DrasaviaUtil.getMessage(drasaviaString);
					if(msg != null) {
						onError(ConnectState.BE_MESSAGE, msg, drasaviaString, null);
						return;
					}
					setData(drasaviaString);
				}
			});
		} else {  // 일반화인 경우...
			ApiUtil.getIns().getArticleList(mTitleNo, new Api.IResponseListener() {
				@Override
				public void onError(ConnectState state, String message, String response, Object oriParam) {
					ToastUtil.show(message);
				}

				@Override
				public void onComplete(String drasaviaString, Object oriParam) {
					String msg = DrasaviaUtil.getMessage(drasaviaString);
					if(msg != null) {
						onError(ConnectState.BE_MESSAGE, msg, drasaviaString, null);
						return;
					}
					setData(drasaviaString);
				}
			});
		}
	}

	/***********************************
	 * setData() - 리스트 관련 셋팅
	 ***********************************/
	private void setData(final String str) {
		// Parsing and all view updates are posted to the UI thread. If the callback is already on
		// it, runOnUiThread runs the block at once.
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					articleListVO = new ArticleListVO(str);
					if(articleListVO.isServerError() == false) {
						// Rows are built only after the auth response arrives. The auth callback's
						// onError is empty, so without that response the list stays as it was.
						getArticlePermissionList();
					}
					if(mBannerImageView != null && articleListVO != null) {
						// The banner is reset even when this response has no purchase banner, so a
						// stale banner does not remain. Clicks are tagged
						// "tw.PurchaseBulk.banner".
						mBannerImageView.init();
						if(articleListVO.bannerPurchase != null) {
							mBannerImageView.setBanner(articleListVO.bannerPurchase.status, articleListVO.bannerPurchase.imageUrl, articleListVO.bannerPurchase.title, articleListVO.bannerPurchase.sno, articleListVO.bannerPurchase.webUrl, "tw.PurchaseBulk.banner",mTitleNo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/***********************************
	 * getArticlePermissionList() 리스트 권한 가져오기
	 ***********************************/
	private void getArticlePermissionList() {
		if(!isComic) return;
		ApiUtil.getIns().getPriorAuth(mTitleNo, isStore, new Api.IResponseListener() {
			@Override
			public void onError(ConnectState state, String code, String message, Object oriParam) {
			}

			@Override
			public void onComplete(String str, Object oriParam) {
				setArticlePermissionList(str);
			}
		});
	}

	/***********************************
	 * setArticlePermissionList() - 리스트 권한설정
	 ***********************************/
	private void setArticlePermissionList(final String str) {
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					// setAuthInfo is applied to the same VO before setContentList builds the rows
					// from it.
					articleListVO.setAuthInfo(str);
					purchaseAdapter.setContentList();
					// The search runs after setContentList has sorted the rows, so the index is a
					// position in display order. With no break, the last row whose vo.no matches
					// is the one selected.
					if (mArticleNo > 0) {
						int count 					= purchaseAdapter.getCount();
						for (int index = 0; index < count; index++) {
							PurchaseItemList item 	= (PurchaseItemList) purchaseAdapter.getItem(index);
							if(item.vo.no == mArticleNo){
								listView.setSelection(index);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/***********************************
	 * onSaveInstanceState 화면회전메소드 설정
	 ***********************************/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null) {
			// getCheckedList returns null when nothing is checked, so mCheckedList comes back as
			// null after recreation.
			if(purchaseAdapter != null)
				outState.putIntegerArrayList(KEY_CHECKED_LIST, purchaseAdapter.getCheckedList());
			outState.putInt("titleNo", mTitleNo);
			outState.putBoolean("is_form_comic_list", isComic);
			outState.putBoolean(KEY_IS_DESC, isDesc);
			outState.putBoolean("isStore", isStore);
		}
	}

	/***********************************
	 * onDestroy
	 ***********************************/
	@Override
	protected void onDestroy() {
		// Drops the banner's child views and the references held by the activity when it is
		// destroyed.
		if(mBannerImageView != null) {
			mBannerImageView.removeAllViews();
			mBannerImageView = null;
		}
		if(mCheckedList != null) {
			mCheckedList.clear();
			mCheckedList = null;
		}
		super.onDestroy();
	}

	/***********************************
	 * onClick
	 ***********************************/
	@Override
	public void onClick(View v) {
		// When the fast-click check with 1000L returns false, the click is dropped, which stops
		// the purchase popup from opening twice.
		if(DrasaviaUtil.enableClickFastCheck(1000L) == false) {
			return;
		}
		// Any exception from the popup setup is swallowed, and the click then simply does nothing.
		try{
			/** 모두선택 */
			if(v == mButtonAllCheck) {
				//nothing
			} else if(v == mButtonSort) {  /** 정렬버튼 */
				/** 정렬수변경 */
				isDesc = !isDesc;
				/** 정렬하기 */
				sortOranize();
				ToastUtil.show(isDesc ? R.string.articlelist_challenge_sort_desc_toast : R.string.articlelist_challenge_sort_asc_toast);
				/** NClick */
				NClickUtil.nclick("tw.PurchaseBulk.orderBT", "", "" + mTitleNo , "");
			} else if(v == mLayoutBtnPurchase) {
				// Compares the balance with the sum of the checked prices. For example, a balance
				// of 100 with three checked episodes at 50 each gives 150 > 100, so the "point"
				// popup (code 74) opens instead of the purchase popup (code 73).
				if(GlobalInfoUser.totalCoinCnt < purchaseAdapter.getCheckPoint()) {
					/** 구매창에서 포인트 부족하다 title:"point" */
					ArticleListPurchasePopupFragment fragment = ArticleListPurchasePopupFragment.newInstance("point", GlobalInfoUser.totalCoinCnt, purchaseAdapter.getCheckPoint(), purchaseAdapter.getCheckCount(), articleListVO.titleNo, "", "", "",isComic,isStore);
					fragment.setCallbackListener(new ArticleListPurchasePopupFragment.CallbackListener() {
						@Override
						public void onPurchase() {
							/** NClick */
							NClickUtil.nclick("tw.PurchaseBulk.toPurchase", "", "" + mTitleNo , "");
						}
						@Override
						public void onCancle() {
							/** NClick */
							NClickUtil.nclick("tw.PurchaseBulk.toPurchaseCancel", "", "" + mTitleNo , "");
						}
						
					});
					DialogActivity.startActivity(this , fragment, false, false, 74);
				} else {
					/** 구매창 title:"content" */ 
					ArticleListPurchasePopupFragment fragment = ArticleListPurchasePopupFragment.newInstance("content", GlobalInfoUser.totalCoinCnt, purchaseAdapter.getCheckPoint(), purchaseAdapter.getCheckCount(), articleListVO.titleVO.titleID, articleListVO.title, articleListVO.titleVO.pathThumbnailSq, purchaseAdapter.getPurchaseParam(),isComic,isStore);
					fragment.setCallbackListener(new ArticleListPurchasePopupFragment.CallbackListener() {
						@Override
						public void onPurchase() {
							/** NClick */
							NClickUtil.nclick("tw.PurchaseBulk.purchaseBulk", "", "" + mTitleNo , "");
						}
						@Override
						public void onCancle() {
							/** NClick */
							NClickUtil.nclick("tw.PurchaseBulk.purchaseBulkCancel", "", "" + mTitleNo , "");
						}
					});
					DialogActivity.startActivity(this , fragment, false, false, 73);
				}
			}
		}catch(Exception e){		
		}		
	}
	
	/***********************************
	 * 정렬 
	 ***********************************/
	private void sortOranize() {
		if(mButtonSort != null) {
			mButtonSort.setImageResource(isDesc ? R.drawable.articlelist_sort_new : R.drawable.articlelist_sort_old);
		}
		
		/** 정렬하기  */
		if(purchaseAdapter != null) {
			// Falls back to 0 before any VO is parsed. In that case prior episodes sort by number
			// alone.
			final int maxOrderId = articleListVO != null ? articleListVO.maxOrderId : 0;
			purchaseAdapter.sort(new Comparator<DrasaviaListView.DrasaviaListItem>() {
				@Override
				public int compare(DrasaviaListView.DrasaviaListItem lhs, DrasaviaListView.DrasaviaListItem rhs) {
					PurchaseItemList left  = (PurchaseItemList) lhs;
					PurchaseItemList right = (PurchaseItemList) rhs;
					// Prior episodes are shifted by maxOrderId so they come after every normal
					// episode in ascending order. For example, with maxOrderId 100, normal no 5
					// gives 5 and prior no 3 gives 103. Ascending order shows 5 then 103, and
					// descending order shows 103 first.
					int rightNo = right.vo.no + (right.vo.isPrior == false ? 0 : maxOrderId);
					int leftNo  = left.vo.no  + (left.vo.isPrior == false ? 0 : maxOrderId);
					return isDesc ? rightNo - leftNo : leftNo - rightNo;
				}
			});
		}
	}

	/***********************************
	 * 버튼상태  선택된 체크박스에 따라서 구매포인트가 변한다
	 ***********************************/
	private void changeCheckState() {
		// 보유하고 있는 포인트
		String userPoint = getString(R.string.purchase_user_point, String.format("%1$,3d", GlobalInfoUser.totalCoinCnt));
		mTextHasPoint.setText(userPoint);
		// 사용할 포인트(선택한 화의 총합)
		String usePoint = String.format("%1$,3d", purchaseAdapter.getCheckPoint());
		mTextUsePoint.setText(usePoint + "coin");
		// 모두선택화(체크한 화수)
		int selectCount = purchaseAdapter.getCheckCount();
		String selectCountTxt = getString(R.string.purchase_count, String.format("%1$,3d", selectCount));
		mTextSelectCount.setText(selectCountTxt);
		// 버튼상태(구매하기)
		int paddingValue = DisplayUtil.dpToPx(20, this);
		// With nothing checked the button uses the disabled look, and the outer layout below
		// becomes unclickable.
		if(selectCount == 0) {
			mButtonPurchase.setPadding(paddingValue, 0, paddingValue, 0);
			mButtonPurchase.setBackgroundResource(R.drawable.btn_disable);
		} else {
			mButtonPurchase.setPadding(paddingValue, 0, paddingValue, 0);
			mButtonPurchase.setBackgroundResource(isComic ? R.drawable.btn_red : R.drawable.btn_blue);
		}
		// 버튼가능
		mLayoutBtnPurchase.setEnabled(selectCount > 0);
		mLayoutBtnPurchase.setClickable(selectCount > 0);
		// 모두선택화 버튼 
		if(mButtonAllCheck != null && purchaseAdapter != null && purchaseAdapter.mCntCheckable > 0 && selectCount > 0 ) {
			mButtonAllCheck.setCheckedNotNotify(selectCount == purchaseAdapter.mCntCheckable);
		}
	}

 	/***********************************
	 * 공유버튼용 작성 텍스트
	 ***********************************/
	protected void openSharePopup() {
		// Only defers to the base class.
		super.openSharePopup();
	}

	/** 랩퍼 클래스 */
	class PurchaseWrapper {
		public LinearLayout mItemLayout;
		public CustomCheckBox mLeftCheckBox;				// 선택 
		private TextView	mLeftCannot;					// 선택못
		private ThumbnailImageView mThumbnail;  			// 썸네일
		private TextView	mTextTitle;						// 타이틀
		private TextView	mTextState;						// 비고
		private TextView	mTextRental;					// 대여작품

		public int index = 0;

		public PurchaseWrapper(View view) {
			
			mItemLayout 	= (LinearLayout) view.findViewById(R.id.article_purchase_cell_layout);
			mLeftCheckBox 	= (CustomCheckBox)view.findViewById(R.id.article_purchase_cell_checkbox);
			mLeftCannot 	= (TextView)view.findViewById(R.id.article_purchase_cell_cannot);
			mThumbnail 		= (ThumbnailImageView)view.findViewById(R.id.article_purchase_cell_image);
			// Novel rows have no thumbnail, and setView skips loading one.
			mThumbnail.setVisibility(isComic ? View.VISIBLE : View.GONE);
			mTextTitle 		= (TextView)view.findViewById(R.id.article_purchase_cell_title);
			mTextState 		= (TextView)view.findViewById(R.id.article_purchase_cell_state);
			mTextRental 	= (TextView)view.findViewById(R.id.article_purchase_cell_rental);
			mTextRental.setTextColor(ContextCompat.getColor(getApplicationContext(), isComic ? R.color.drasavia : R.color.novel_common));
		}

		/**
		 * enablePurchase chooses between the checkbox and the "cannot select" label. The read flag
		 * changes the background and dims the title color.
		 */
		public void setView(String pathThumbnail, String title, String contentTxt, boolean isRental, boolean enablePurchase , boolean isReadItem) {
			/**썸네일(화면이미지).. */
			if(isComic) {
				mThumbnail.setThumbnail(pathThumbnail);
			}
			/** 화수 */
			mTextTitle.setText(title);
			/** 상태 */
			mTextState.setText(contentTxt);
			/**체크박스 */
			mLeftCheckBox.setVisibility(enablePurchase ? View.VISIBLE : View.INVISIBLE);
			mLeftCheckBox.setEnabled(enablePurchase);
			mLeftCheckBox.setClickable(enablePurchase);
			
			/**선택할수 없다  일때 */
			mLeftCannot.setVisibility(enablePurchase ? View.GONE : View.VISIBLE);
			
			/** 대여작품 */
			mTextRental.setVisibility(isRental ? View.VISIBLE : View.GONE);
			
			/** 선택된 차일드의 열람유무 */
			mItemLayout.setBackgroundResource(isReadItem == true ? R.drawable.list_selector_readed : R.drawable.list_selector);
			/** 글자색 */
			mTextTitle.setTextColor(isReadItem == true ? Color.parseColor("#808080") : Color.parseColor("#4C4C4C"));
		}
		
		public void setChecked(boolean checked ) {
			mLeftCheckBox.setChecked(checked);
		}
	}
	
	/***********************************
	 * 리스트 생성
	 ***********************************/
	class PurchaseItemList extends DrasaviaListView.DrasaviaListItem {
		public ArticleVO vo;					// article[화]
		public String title 		= "";		// 타이틀
		public String article 		= "";		// 무슨화인지
		public boolean isCheck 		= false;	// 체크했는지 유무
		public boolean isRental 	= false;	// 대여인지 여부
		public boolean enablePurchase	= true;	// 구매가능여부
		public int price 			= 0;		// 가격
		public String contentState 	= "";		// 화상태
		public long productNo;					// 상품번호

		// 초기화시켜준다..
		public PurchaseItemList(int section, String title) {
			super(section, title);
		}
		// vo를 매개변수로 사용하기
		public PurchaseItemList(int section, String title, ArticleVO vo) {
			super(section, title);

			this.vo 		= vo;
			isRental 		= vo.isRental;
			// An episode that is free, already bought or without a price (rented only) can never
			// be checked. The event price replaces the normal price only while eventFlg is set.
			enablePurchase	= vo.freeFlg == true || vo.isPurchase == true || vo.price <= 0 ? false : true;
			price			= vo.eventFlg ? vo.eventPrice : vo.price;
			productNo		= vo.productNo;

			// A purchasable rental row shows, for example, "30coin | ". A row with price <= 0 that
			// is neither free nor bought keeps an empty label and its rental flag.
			if (enablePurchase == true) {
				/** 가격표시 */
				contentState = price + "coin";
				if (isRental == true) {
					/** 대여가능 */
					contentState += " | ";
				}
			} else {
				/**가격이 존재하지 않을때 */
				if (vo.freeFlg == true) {
					/** 무료 */
					contentState = getString(R.string.articlelist_list_free);
					// Free and already bought rows never show the rental label.
					isRental = false;
				} else if (vo.isPurchase == true) {
					/** 구매완료  */
					contentState = getString(R.string.articlelist_list_buy);
					isRental = false;
				}
			}
		}
	}

	/***********************************
	 * 어댑터 생성하기
	 ***********************************/
	class PurchaseAdapter extends DrasaviaListView.DrasaviaListAdapter {
		/**
		 * Keys have the form "titleNo-articleNo", for example "123-7". They are loaded once from
		 * NewItemDAO, and getView only checks whether a key is present.
		 */
		private HashMap<String, Long> mReadItemList	= null;   // 읽은화 임시저장소
		/**
		 * Grows with every newly inflated row and is never cleared, so it holds every wrapper
		 * created so far.
		 */
		private ArrayList<PurchaseWrapper> listWrapper = new ArrayList<PurchaseWrapper>();

		// 체크 가능한 수
		public int mCntCheckable	= 0;

		public PurchaseAdapter(Context context) {
			super(context);
			mReadItemList 			= new HashMap<String, Long>();
			NewItemDAO.getIns(getContext()).getItemList(mReadItemList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PurchaseItemList item = (PurchaseItemList) getItem(position);

			if(convertView == null) {
				convertView = View.inflate(getContext(), R.layout.article_purchase_cell, null);
				PurchaseWrapper wrapper = new PurchaseWrapper(convertView);
				convertView.setTag(wrapper);
				listWrapper.add(wrapper);
			}

			try{
				final PurchaseWrapper wrapper = (PurchaseWrapper)convertView.getTag();
				/** 선택 클릭 이벤트 해제 */
				wrapper.mLeftCheckBox.setOnCheckedChangeListener(null);
				wrapper.mItemLayout.setOnClickListener(null);

				final ArticleVO vo 	= item.vo;
				// For rows that cannot be bought, the checkbox state is left untouched because
				// setView hides it.
				if(item.enablePurchase) {
					wrapper.setChecked(item.isCheck);
					wrapper.mLeftCheckBox.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
						public void onCheckedChanged(CustomCheckBox buttonView, boolean isCheck) {
							item.isCheck = isCheck;
							changeCheckState();
						}
					});
					wrapper.mItemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping anywhere on the row toggles the box, which fires the
							// listener above and updates the item and the totals.
							wrapper.mLeftCheckBox.setChecked(!wrapper.mLeftCheckBox.isChecked());
						}
					});
				}

				// A row counts as read when the DAO snapshot holds the key for this title and
				// episode.
				wrapper.setView(vo.pathThumbnail, vo.title, item.contentState, item.isRental,  item.enablePurchase, mReadItemList != null && mReadItemList.get(mTitleNo + "-" + vo.no) != null);
			}catch(Exception e){ e.printStackTrace(); }
			return convertView;
		}


		/***********************************
		 * setContentList 내용만 설정하기
		 ***********************************/
		public void setContentList() {
			if(articleListVO == null) {
				return;
			}
			// Discards all current rows and checks. The title number is then taken from the parsed
			// VO, overriding the one from the intent.
			clear();
			mTitleNo = articleListVO.getTitleVO().titleID;
			
			mCntCheckable = 0;
			String title = articleListVO.getTitleVO().title;
			int count = articleListVO.getTotalCount();
			for(int index = 0; index < count; index++) {
				PurchaseItemList item = new PurchaseItemList(0, title, articleListVO.getArticleVO(index));
				item.sectionPosition = 0;
				item.listPosition = index;
				// Counts only rows that can be checked, so free and bought rows do not block the
				// all-check state.
				mCntCheckable += item.enablePurchase ? 1 : 0;
				add(item);
			}

			/** 소팅셋팅 */
			sortOranize();

			/** 체크한 아이템 하이라이트 표시선택 */
			if(mCheckedList != null) {
				setCheckedList(mCheckedList);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Updates the data of purchasable items first, then every created row view. Setting a
		 * bound row's box fires its listener with the same value. Rows that cannot be bought get
		 * the call too, but their box is hidden. Exceptions are swallowed.
		 */
		public void setAllChecked(boolean checked) {
			try {
				int cnt = getCount();
				for(int index=0; index<cnt; index++) {
					PurchaseItemList item = (PurchaseItemList)getItem(index);
					if(item.enablePurchase) {
						((PurchaseItemList)getItem(index)).isCheck = checked;
					}
				}
				cnt = listWrapper.size();
				for(int index=0; index<cnt; index++) {
					PurchaseWrapper wrapper = listWrapper.get(index);
					wrapper.mLeftCheckBox.setChecked(checked);
				}
				changeCheckState();
			} catch (Exception e) {
			}
		}

		/**
		 * Marks the items at the given positions without checking enablePurchase. The totals are
		 * refreshed only when at least one position was given.
		 */
		public void setCheckedList(ArrayList<Integer> indexList) {
			if(indexList == null) {
				return;
			}

			for(Integer index : indexList) {
				((PurchaseItemList)getItem(index)).isCheck = true;
			}

			if(indexList.size() > 0) {
				changeCheckState();
			}
		}

		/**
		 * Returns null, not an empty list, when nothing is checked.
		 */
		public ArrayList<Integer> getCheckedList() {
			ArrayList<Integer> result = null;
			int count = getCount();
			for(int index = 0; index < count; index++) {
				if(((PurchaseItemList)getItem(index)).isCheck) {
					if(result == null) {
						result = new ArrayList<Integer>();
					}
					result.add(index);
				}
			}
			return result;
		}

		/***********************************
		 * 체크수 얻어오기
		 ***********************************/
		public int getCheckCount() {
			int count = 0;
			int size = getCount();
			for(int index = 0; index < size; index++) {
				if(((PurchaseItemList)getItem(index)).isCheck) {
					count++;
				}
			}
			return count;
		}
		/***********************************
		 * 체크 금액 얻어오기
		 ***********************************/
		public int getCheckPoint() {
			int point = 0;
			int count = getCount();
			for(int index = 0; index < count; index++) {
				PurchaseItemList item = (PurchaseItemList)getItem(index);
				if(item.isCheck) {
					point += item.price;
				}
			}
			return point;
		}

		/***********************************
		 * 구매에 필요한 파라미터 얻어오기
		 ***********************************/
		public String getPurchaseParam() {
			ArrayList<PurchaseItemList> itemArray = new ArrayList<PurchaseItemList>();
			
			int size = getCount();
			for(int index = 0; index < size; index++) {
				PurchaseItemList item = (PurchaseItemList)getItem(index);
				if(item.isCheck) {
					itemArray.add(item);
				}
			}
			
			// order를 탄다
			Collections.sort(itemArray, new Comparator<PurchaseItemList>() {
				@Override
				public int compare(PurchaseItemList lhs, PurchaseItemList rhs) {
					return lhs.vo.no - rhs.vo.no;
				}});
			String result = "";
			
			for(PurchaseItemList item : itemArray) {
				if(!result.isEmpty()) {
					result += "_";
				}
				result += item.vo.no + "," + item.productNo + "," + item.price;
			}
			
			return result;
		}
	}
	
}
