package jp.drasavia.plus.ui.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Episode list of one title (official, challenge or store): a header, and two pages, the episode
 * list (ArticleListFragment) and the title's info (ArticleListInfoFragment). The episode list and
 * the reading permissions are loaded here and handed to both pages through onComplete.
 */
public class ArticleListMainActivity extends BaseActivity implements ArticleListMainHeaderView.ArticleListMainHeaderViewCallBack {

	public enum ViewType { Official, BestChallenge, Store }

	/** Receives the loaded list and permissions; the pages register in onAttach. */
	public interface ArticleListMainCallbackListener {
		void onComplete(ArticleListVO articleListVO, ArticlePermissionListVO articlePermissionListVO);
	}

	public ViewType mViewType = ViewType.Official;
	public int mTitleNo = -1;
	public boolean isRentalTargetArticleExists = false;

	private final List<ArticleListMainCallbackListener> mListeners = new ArrayList<>();
	private ArticleListVO mArticleListVO;
	private ArticlePermissionListVO mPermissionListVO;
	private boolean mNoHistory = true;
	private int mDetailArticleNo = -1;

	private ArticleListMainHeaderView mHeaderView;
	private ViewPager mViewPager;
	private TextView mTabList;
	private TextView mTabInfo;
	private View mPrevLayout;
	private TextView mPrevTitle;
	private TextView mPrevStatus;
	private ArticleListFragment mListFragment;
	private ArticleListInfoFragment mInfoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntent(getIntent());
		Constant.indexTitle = mTitleNo;

		setContentView(R.layout.activity_article_list_main);
		includeToolBar(null);

		mHeaderView = (ArticleListMainHeaderView) findViewById(R.id.article_list_main_header);
		mHeaderView.initView(mViewType);
		mHeaderView.setCallbackListener(this);

		mPrevLayout = findViewById(R.id.article_list_main_prev_layout);
		mPrevTitle = (TextView) findViewById(R.id.article_list_main_prev_title);
		mPrevStatus = (TextView) findViewById(R.id.article_list_main_prev_status);
		mPrevLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPrevButton(v);
			}
		});

		mListFragment = ArticleListFragment.newInstance();
		mInfoFragment = ArticleListInfoFragment.newInstance();
		mViewPager = (ViewPager) findViewById(R.id.article_list_main_viewpager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? mListFragment : mInfoFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				if (position == 0) {
					mListFragment = (ArticleListFragment) fragment;
				} else {
					mInfoFragment = (ArticleListInfoFragment) fragment;
				}
				return fragment;
			}
		});
		mTabList = (TextView) findViewById(R.id.article_list_main_tab_list);
		mTabInfo = (TextView) findViewById(R.id.article_list_main_tab_info);
		mTabList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		mTabInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTabList.setSelected(position == 0);
				mTabInfo.setSelected(position == 1);
			}
		});
		mTabList.setSelected(true);

		loadArticleList();
	}

	/**
	 * The title comes from a TitleVO ("TITLE_INFO") or a "titleNo" extra, the screen type from
	 * "viewtype" (or "bestchallenge"). A store intent with an "articleNo" opens that episode once
	 * the list has loaded.
	 */
	private void readIntent(Intent intent) {
		TitleVO titleVO = (TitleVO) intent.getSerializableExtra("TITLE_INFO");
		mTitleNo = titleVO != null ? titleVO.titleID : intent.getIntExtra("titleNo", -1);
		String viewType = intent.getStringExtra("viewtype");
		if (viewType != null) {
			mViewType = ViewType.valueOf(viewType);
		} else if (intent.getBooleanExtra("bestchallenge", false) || (titleVO != null && titleVO.challengeFlg)) {
			mViewType = ViewType.BestChallenge;
		}
		if (intent.getBooleanExtra("isstoredetail", false)) {
			mDetailArticleNo = intent.getIntExtra("articleNo", -1);
		}
	}

	public boolean isStore() {
		return mViewType == ViewType.Store;
	}

	public boolean isChallenge() {
		return mViewType == ViewType.BestChallenge;
	}

	public void addLisner(ArticleListMainCallbackListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	private void loadArticleList() {
		Api.IResponseListener listener = new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object delivery) {
				String msg = DrasaviaUtil.getMessage(response);
				if (msg != null) {
					onError(ConnectState.BE_MESSAGE, msg, response, delivery);
					return;
				}
				mArticleListVO = new ArticleListVO(response);
				loadPermission();
				loadFavourite();
			}

			@Override
			public void onError(ConnectState errorType, String errMsg, String response, Object delivery) {
				ToastUtil.show(errMsg);
			}
		};
		if (isStore()) {
			ApiUtil.getIns().getStoreArticleList(mTitleNo, listener);
		} else {
			ApiUtil.getIns().getArticleList(mTitleNo, listener);
		}
	}

	private void loadPermission() {
		Api.IResponseListener listener = new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object delivery) {
				mPermissionListVO = new ArticlePermissionListVO(response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLoaded();
					}
				});
			}

			@Override
			public void onError(ConnectState errorType, String errMsg, String response, Object delivery) {
				ToastUtil.show(errMsg);
			}
		};
		if (isStore()) {
			ApiUtil.getIns().getStoreArticlePermission(mTitleNo, listener);
		} else {
			ApiUtil.getIns().getArticlePermission(mTitleNo, listener);
		}
	}

	/**
	 * The episode list is a GET without the account's token, so its "fav" can't name the account's
	 * favourite: the title's status (favorite), asked with the token, sets it.
	 */
	private void loadFavourite() {
		Api.IResponseListener listener = new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object delivery) {
				final boolean fav;
				try {
					fav = new JSONObject(response).getJSONObject("data").optInt("favorite") == 1;
				} catch (JSONException e) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mArticleListVO.isFavorite = fav;
						mHeaderView.setFavority(fav);
					}
				});
			}

			@Override
			public void onError(ConnectState errorType, String errMsg, String response, Object delivery) {
			}
		};
		if (isStore()) {
			ApiUtil.getIns().getStoreArticleStatus(mTitleNo, listener);
		} else {
			ApiUtil.getIns().getArticleStatus(mTitleNo, listener);
		}
	}

	private void onLoaded() {
		if (isFinishing()) return;
		isRentalTargetArticleExists = mPermissionListVO.isRentalExists;
		mHeaderView.setView(mViewType, mArticleListVO);
		mHeaderView.setFavority(Boolean.TRUE.equals(mArticleListVO.isFavorite));
		if (!isChallenge()) {
			mHeaderView.setFastPurchase();
		}
		for (ArticleListMainCallbackListener listener : new ArrayList<>(mListeners)) {
			listener.onComplete(mArticleListVO, mPermissionListVO);
		}
		if (mDetailArticleNo > 0) {
			startDetail(mDetailArticleNo);
			mDetailArticleNo = -1;
		}
	}

	/**
	 * Shows the bar that opens the last-read episode (noHistory: nothing read yet, the bar opens
	 * the first episode).
	 */
	public void setPrevButtonLayout(boolean noHistory, String title, String status) {
		mNoHistory = noHistory;
		mPrevLayout.setVisibility(View.VISIBLE);
		mPrevTitle.setText(noHistory ? getString(R.string.articlelist_first_article) : title);
		mPrevStatus.setText(status);
	}

	public void onClickPrevButton(View view) {
		if (mArticleListVO == null || mArticleListVO.listArticle == null || mArticleListVO.listArticle.isEmpty()) return;
		if (mNoHistory) {
			ArticleVO first = mArticleListVO.listArticle.get(0);
			for (ArticleVO vo : mArticleListVO.listArticle) {
				if (vo.no < first.no) first = vo;
			}
			startDetail(first.no);
		} else {
			mListFragment.goPrevArticle();
		}
	}

	private void startDetail(int articleNo) {
		Intent intent = new Intent(this, DetailMainActivity.class);
		intent.putExtra("titleNo", mTitleNo);
		intent.putExtra("articleNo", articleNo);
		if (isStore()) {
			intent.putExtra("isstoredetail", true);
		}
		startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
	}

	public void priorToggle() {
		mListFragment.priorToggle();
	}

	public void priorOpenClose(boolean open) {
		mListFragment.priorOpenClose(open);
	}

	public void sortToggle() {
		mListFragment.sortToggle();
	}

	@Override
	public void openPurchase() {
		Intent intent = new Intent(this, ArticleListPurchaseActivity.class);
		intent.putExtra("titleNo", mTitleNo);
		intent.putExtra("isStore", isStore());
		startActivityForResult(intent, 73);
	}

	/** Through the app's favourite helper: it asks a user without an account to log in. */
	@Override
	public void setFav() {
		if (mArticleListVO == null) return;
		final boolean fav = !Boolean.TRUE.equals(mArticleListVO.isFavorite);
		DrasaviaUtil.ReturnBooleanListener listener = new DrasaviaUtil.ReturnBooleanListener() {
			@Override
			public void returnValue(final boolean isFlag) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mArticleListVO.isFavorite = isFlag;
						mHeaderView.setFavority(isFlag);
					}
				});
			}
		};
		if (isStore()) {
			DrasaviaUtil.setStoreStateFavorite(fav, this, mTitleNo, listener);
		} else {
			DrasaviaUtil.setStateFavorite(fav, this, 21, mTitleNo, listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reading or buying changes the read marks and the permissions: load both again.
		if (requestCode == RequestResultCode.DETAIL_VIEW || (requestCode == 73 && resultCode == RESULT_OK)) {
			loadArticleList();
		}
	}

	@Override
	protected void onDestroy() {
		mListeners.clear();
		super.onDestroy();
	}
}
