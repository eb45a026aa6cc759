/*
 * Shows the episode list for one title: the launching intent supplies the title number, and
 * initViews builds a ListView with two header rows and a floating button. loadArticleList then
 * starts two AccountApi requests, one for the favorite flag and one for the episode list and title
 * details. Whichever request answers last, the favorite flag ends up on the current articleList,
 * because the list callback re-applies the saved loadedFavorite. Row taps and the button open
 * DetailMainActivity with request code 20, and that result feeds the favorite flag and a one-time
 * review prompt. onResume reads the last-read episode to decide whether the button shows.
 */
package jp.drasavia.ui.challenge.article;

import jp.drasavia.plus.utils.DrasaviaUtil;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.b.a.b.f.c;

import jp.drasavia.storage.DeviceStorage;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.AppState;
import jp.drasavia.data.ArticleList;
import jp.drasavia.data.TitleInfo;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Navigator;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.detailview.manager.DetailImageManager;
import jp.drasavia.plus.ui.detail.DetailMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class BestChallengeArticleListActivity extends BaseActivity implements View.OnClickListener,
    AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private RelativeLayout articleLayout;
	public ImageView fabButton;
	private RelativeLayout progressLayout;
	private ListView listView;

	public ArticleState lastReadArticle;

	private BestChallengeArticleListHeaderView headerView;
	private BestChallengeArticleHeaderBar headerBar;

	private BestChallengeArticleListAdapter adapter;

	public ArticleList articleList;

	int titleNo = -1;
	/**
	 * Null until the favorite request succeeds, so the list callback can tell whether there is a
	 * value to copy onto the new list.
	 */
	private Boolean loadedFavorite = null;
	public TitleInfo titleInfo;
	public boolean isToon = false;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before initViews because initViews reads isToon and the later load reads titleNo;
		// the theme is set before super.onCreate so that it applies to the window.
		loadIntentExtras();

		setTheme(R.style.ActionBar_App);
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(R.drawable.transparent_bg);
		actionBar.setHomeAsUpIndicator(getResources().getDrawable(
		    R.drawable.ic_ab_back_white));
		actionBar.setTitle("");
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
		    | ActionBar.DISPLAY_HOME_AS_UP
		    | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setElevation(0);
		initViews();
		loadArticleList(titleNo);

		AppState.currentTitleNo = titleNo;
		openArticleIfRequested();
	}

	private void setActionBarTitle(CharSequence title) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
	}

	private void loadIntentExtras() {
		Bundle extra = getIntent().getExtras();
		// Any value other than "Y", including a missing extra, counts as a comic; the intent must
		// carry an extras bundle.
		isToon = !"Y".equals(extra.getString("IS_NOVEL"));
		titleInfo = (TitleInfo) extra.getSerializable("TITLE_INFO");

		// A serialized TitleInfo wins over the plain "titleNo" extra; with neither, titleNo stays
		// -1.
		if (titleInfo != null) {
			titleNo = titleInfo.titleNo;
		} else {
			titleNo = getIntent().getIntExtra("titleNo", -1);
		}
	}

	private void initViews() {
		setContentView(R.layout.challenge_article_activity);

		fabButton = (ImageView) findViewById(R.id.fabbutton);
		fabButton.setOnClickListener(this);

		articleLayout = (RelativeLayout) findViewById(R.id.article_layout);
		fabButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_first_story));
		articleLayout.setBackgroundColor(getResources().getColor(R.color.white));

		listView = (ListView) findViewById(R.id.article_list_view);
		listView.setCacheColorHint(0);
		if (AppConfig.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			listView.setSelector(R.color.transparent);
		}

		// Two header rows are added here, so list positions 0 and 1 are headers and onItemClick
		// subtracts getHeaderViewsCount.
		headerView = new BestChallengeArticleListHeaderView(this);
		headerView.setGoodCountStyle(this, isToon);
		listView.addHeaderView(headerView);

		headerBar = new BestChallengeArticleHeaderBar(getApplicationContext());
		headerBar.setParent(this);
		listView.addHeaderView(headerBar);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new c(DetailImageManager.getImageLoader(), false, true, this));

		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		progressLayout.setOnClickListener(this);

		// Starts as an empty list, so openFirstArticle returns early and taps do nothing until the
		// title request replaces it.
		articleList = new ArticleList();
		adapter = new BestChallengeArticleListAdapter(this);
		listView.setAdapter(adapter);
	}

	private void openArticleIfRequested() {
		// The detail is opened through a post to the main looper, so it runs only after the
		// current main-thread work, including the rest of onCreate, has finished.
		final int articleNo = getIntent().getIntExtra("articleNo", -1);

		if (articleNo != -1) {
			Handler h = new Handler(getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					if (articleNo != -1) {
						Navigator.openDetail(getApplicationContext(),
						    titleNo, articleNo);
					}
				}
			});
		}
	}

	public void openFirstArticle() {
		if (articleList == null || articleList.size() <= 0) {
			return;
		}

		// The list order decides the index. When isDescending is true it takes index 0; otherwise
		// it takes the last index, so a 5-item list opens index 4.
		if (articleList.isDescending) {
			int articleNo = articleList.getArticle(0).articleNo;
			TrackingLogger.logEvent("tw.EPList.FirstArticleBT", "", titleNo + "", "");
			startDetailActivity(articleNo, articleList.getArticle(0).thumbnailPath);
		} else {
			int articleNo = articleList.getArticle(articleList.size() - 1).articleNo;
			TrackingLogger.logEvent("tw.EPList.FirstArticleBT", "", titleNo + "", "");
			startDetailActivity(articleNo, articleList.getArticle(articleList.size() - 1).thumbnailPath);
		}
	}

	private void startDetailActivity(int articleNo, String pathThumbnail) {
		Intent intent = new Intent(this, DetailMainActivity.class);
		intent.putExtra("titleNo", titleNo);
		intent.putExtra("articleNo", articleNo);
		intent.putExtra("pathThumbnail", pathThumbnail);
		intent.putExtra("articleFav", articleList.favorite);
		intent.putExtra("rankIgnore", getIntent().getBooleanExtra("rankIgnore", false));
		// Request code 20 is the one onActivityResult checks, both for the favorite flag and for
		// the review prompt.
		startActivityForResult(intent, 20);
	}

	public void loadArticleList(int titleNo) {

		progressLayout.setVisibility(View.VISIBLE);
		AccountApi.getFavorite(titleNo, new ApiCallbacks.FavoriteCallback() {
			@Override
			public void onSuccess(String json) {
				if (json != null && !"".equals(json)) {
					try {
						String fav = new JSONObject(json).getJSONObject("data")
						    .getString("favorite");
						// Only the exact string "1" counts as favorite. The value is saved in
						// loadedFavorite as well as written onto the current list, in case the
						// list request replaces articleList later.
						loadedFavorite = fav.equals("1");
						articleList.favorite = loadedFavorite;
						// A malformed body or a missing "data"/"favorite" key is only printed, so
						// the flag keeps its earlier value.
						headerBar.setFavority(fav.equals("1") ? true : false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(String errorMessage) {

			}
		});
		AccountApi.getTitleInfo(titleNo, new ApiCallbacks.TitleInfoCallback() {
			@Override
			public void onSuccess(final ArticleList newList) {
				// Views are changed only on the UI thread. The null checks skip the update when
				// the fields are not set.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (articleList != null && adapter != null && listView != null && progressLayout != null) {
							// Replacing the list drops the favorite set on the old one, so the
							// saved loadedFavorite is copied back.
							articleList = newList;
							if (loadedFavorite != null) {
								articleList.favorite = loadedFavorite;
							}
							// On an error list, the adapter, header and title are left as they
							// were, but the spinner is still hidden and the adapter state is still
							// refreshed.
							if (!articleList.isError()) {
								adapter.setData(articleList, BestChallengeArticleListActivity.this.titleNo, true);
								headerBar.updateContinueButton();
								listView.setAdapter(adapter);
								adapter.notifyDataChanged();
								titleInfo = newList.getTitleInfo();
								headerView.bindTitleInfo(titleInfo);

								setActionBarTitle(titleInfo.title);
							}
							progressLayout.setVisibility(View.GONE);
							adapter.refreshState();
						}
					}
				});
			}

			@Override
			public void onFailure(String error) {
				if (progressLayout != null && listView != null) {
					progressLayout.setVisibility(View.GONE);
					listView.setAdapter(adapter);
				}
			}
		});
	}

	public void setFabHidden(boolean hidden) {
		final boolean go = hidden;
		// The Handler is bound to the calling thread's looper; the background thread only posts
		// the visibility change back to it.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						fabButton.setVisibility(go ? View.GONE : View.VISIBLE);
					}
				});
			}
		}).start();
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void refreshAdapter() {
		adapter.refreshState();
	}

	@Override
	protected void trackPageView() {
		super.trackPageView();
		// Uses titleInfo and articleList, so it depends on the title data that loadArticleList
		// fills in.
		DisplayUtil.shareTitle(this, titleInfo.thumbnailUrl, titleInfo.titleNo,
		    titleInfo.title, "", articleList.getFavoriteFlag(),
		    articleList.getCount(),
		    DrasaviaUtil.ShareType.BTITLE, TrackingLogger.currentPage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				break;

			// A result from the detail screen carries its "articleFav" extra back, and the header
			// bar is updated to match.
			case 20:
				if (intent != null) {
					articleList.favorite = intent.getExtras().getBoolean(
					    "articleFav");
					headerBar.setFavority(articleList.favorite);
				}
			}
		}

		// Runs for every return from the detail screen, whatever the result code.
		if (requestCode == 20) {
			DeviceStorage.Store store = DeviceStorage.instance.openStore("review.dat");
			// The prompt shows at most once per store: initComplete is committed before the
			// dialog, and the prompt needs countView above 2. On Amazon-branded devices, or when
			// reviewPopupBlocked is set, the flag is still recorded but no dialog appears.
			if (!store.getBoolean("initComplete", false)
			    && store.getCount("countView") > 2) {
				store.putBoolean("initComplete", Boolean.valueOf(true)).commit();
				if (!AppConfig.reviewPopupBlocked && !Build.BRAND.equals("Amazon")) {
					DialogBuilder.create((Context) this)
					    .setMessage(R.string.popup_review_page)
					    .setPositiveButton(R.string.ok, new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
							    runOnUiThread(new Runnable() {
								    @Override
								    public void run() {
									    if (BaseActivity.isAlive()) {
										    if (!Navigator.canOpenMarket(BaseActivity.getCurrentContext())) {
											    ToastUtil.show("Could not open Android market, please install the market app.");
										    }
									    }
								    }
							    });
						    }
					    }).show();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// With no network, neither the button nor a row tap does anything. Any exception from
		// opening the first article is printed, and the button is then not hidden.
		if (DisplayUtil.isNetworkReady()) {
			try {
				openFirstArticle();
				setFabHidden(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		if (DisplayUtil.isNetworkReady()) {
			// With the two header rows, a tap at position 5 opens articleList index 3; taps on the
			// headers, positions 0 and 1, are ignored.
			int adjustedPosition = listView.getHeaderViewsCount();
			if (position >= adjustedPosition) {
				int articleNo = articleList.getArticle(position - adjustedPosition).articleNo;
				startDetailActivity(articleNo, articleList.getArticle(position - adjustedPosition).thumbnailPath);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looks up the last-read episode for this title in the comic or novel store that matches
		// isToon.
		lastReadArticle = ArticleDAO.getInstance(getApplicationContext()).selectLastReadArticle((
		      isToon ? ArticleDAO.Service.Toon :
		          ArticleDAO.Service.Novel),
		    titleNo);
		// Sets the button state at once; setFabHidden then posts the same state again through a
		// handler.
		fabButton.setVisibility(lastReadArticle == null ? View.VISIBLE : View.GONE);
		setFabHidden(lastReadArticle != null);
		headerBar.updateContinueButton();
		adapter.notifyDataChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ArticleDAO.getInstance(getApplicationContext()).selectLastReadArticle((
		      isToon ? ArticleDAO.Service.Toon :
		          ArticleDAO.Service.Novel),
		    titleNo) != null) {
		}
	}
}
