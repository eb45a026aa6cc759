/*
 * Shows one title's episode list under a header view and a banner background, loads favorite state
 * and episodes through AccountApi, and opens DetailMainActivity for a chosen episode. onCreate
 * builds the views, resolves titleNo from the intent and then starts loading; the success callback
 * fills the adapter, banner and header, while onScroll fades the toolbar in as the header leaves.
 * Detail screens use request code 20, whose result updates the favorite flag and drives a review
 * prompt. onDestroy nulls the adapter, which the load callback checks before touching views.
 */
package jp.drasavia.ui.article;

import jp.drasavia.plus.utils.DrasaviaUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.data.ArticleList;
import jp.drasavia.data.TitleInfo;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.ImageRecycler;
import jp.drasavia.util.Navigator;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.storage.preference.DeviceStorage;
import jp.drasavia.storage.preference.Preferences;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.ui.adapter.ArticleListAdapter;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.detailview.loader.ImageLoader;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.download.activity.ArticleListDownLoadSelectActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class ArticleListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	private int titleNo = -1;
	/**
	 * headerOffset is in dp: it is cut from the banner's top and subtracted from baseHeight when
	 * sizing the background.
	 */
	private static int headerOffset = 20;
	/**
	 * baseWidth and baseHeight, in dp, give the banner proportions that resizeBackground scales to
	 * the display width.
	 */
	private static int baseWidth = 360;
	private static int baseHeight = 226;
	public int thumbnailHeight;
	public Bitmap thumbnail;
	public TitleInfo titleInfo;
	public ImageView fabButton;

	private ArticleListHeaderView headerView;

	private ListView listView;
	private ArticleListAdapter adapter;
	private RelativeLayout backgroundLayout;
	private ImageView backgroundImage;
	private TextView headerTitle;
	private TextView headerAuthor;

	/**
	 * Starts as an empty ArticleList from initViews and is replaced by the loaded list;
	 * startDetailActivity reads its favorite flag.
	 */
	public ArticleList articles;
	public ArticleState lastReadArticle;
	private RelativeLayout progressLayout;

	public Toolbar toolbar;
	public TextView toolbarTitle;

    /**
     * Downloaded episodes for this title, read in loadArticles and handed to the adapter with the
     * loaded list.
     */
    List<DownloadArticle> downloadedArticles;

	/**
	 * Request code 20 ties this launch to the favorite and review handling in onActivityResult;
	 * the current favorite flag is sent so the detail screen starts in the same state.
	 */
	private void startDetailActivity(int articleNo, String eventUrl) {
		Intent intent = new Intent(this, DetailMainActivity.class);
		intent.putExtra("titleNo", titleNo);
		intent.putExtra("articleNo", articleNo);
		intent.putExtra("pathThumbnail", eventUrl);
		intent.putExtra("articleFav", articles.favorite);
		startActivityForResult(intent, 20);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// An OK result for request 2 reloads the list only when AppConfig.reloadOnResult is
			// set.
			if (requestCode == 2) {
				if (AppConfig.reloadOnResult) {
					loadArticles(titleNo);
				}
			} else if (requestCode == 20 && data != null) {
				// The detail screen returns its favorite flag, which is copied into the list and
				// the header.
				articles.favorite = data.getExtras().getBoolean("articleFav");
				headerView.setFavority(articles.favorite);
			}
		}

		// Runs for any result of request 20, including a cancelled one.
		if (requestCode == 20) {
			// ask once for a store review after enough episodes were viewed
			Preferences preferences = DeviceStorage.get("review.dat");
			if (!preferences.getBoolean("initComplete", false)) {
				if (preferences.getInteger("countView") > 2) {
					// initComplete is saved before the dialog opens, so a dismissed prompt, a
					// blocked popup or an Amazon-brand device all end the check for good;
					// countView must be 3 or more to get here.
					preferences.put("initComplete", true).apply();
					if (!AppConfig.reviewPopupBlocked && !Build.BRAND.equals("Amazon")) {
						DialogBuilder.create(this).setMessage(R.string.popup_review_page).setPositiveButton(R.string.ok, new View.OnClickListener() {
                            public void onClick(View view) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The toast appears only when an activity is on top and
                                        // the store could not be opened from it.
                                        if ((!BaseActivity.hasActivities()) || (Navigator.canOpenMarket(BaseActivity.getTopActivity()))) {
                                            return;
                                        }
                                        ToastUtil.show("Could not open Android market, please install the market app.");
                                    }
                                });
                            }
                        }).setNegativeButton(new View.OnClickListener() {
                            public void onClick(View view) {
                            }
                        }).show();
					}
				}
			}
		}
	}

	/**
	 * The floating button opens the first episode; passing true to setFabVisible hides the button.
	 * Any exception is printed and ignored.
	 */
	public void onClick(View view) {
        try {
            openFirstArticle();
            setFabVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initViews runs first because loadArticles uses the adapter, progress layout and
		// background image it creates; readTitleInfo must precede loadArticles to set titleNo.
		initViews();
		readTitleInfo();
		loadArticles(titleNo);
		// The resolved title number is also stored globally in AppConfig.titleNo.
		AppConfig.titleNo = titleNo;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageRecycler.recycle(backgroundImage);
		if (listView != null) {
			// Detaching the adapter and scroll listener, then nulling adapter, makes a pending
			// load callback's null check return instead of updating a destroyed screen.
			listView.setAdapter(null);
			listView.setOnScrollListener(null);
		}

		adapter = null;
		headerView = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
		}

		if (thumbnail != null) {
			// Recycling may throw; any exception is swallowed so teardown continues.
			try {
				thumbnail.recycle();
				thumbnail = null;
			} catch (Exception e) {
			}
		}
		finish();
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (!DisplayUtil.canClick()) {
			return;
		}
		// Rows start after the header views; with the single header added in initViews, position 3
		// maps to article index 2, and a tap on the header is ignored.
		int count = listView.getHeaderViewsCount();
		if (position >= count) {
			startDetailActivity(articles.getArticle(position - count).articleNo, articles.getArticle(position - count).thumbnailPath);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_OK);
				finish();
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on each resume so the floating button and the header's continue button follow
		// the last-read episode stored in ArticleDAO; setFabVisible gets true when one exists,
		// which hides the button.
		lastReadArticle = ArticleDAO.getInstance(getApplicationContext()).selectLastReadArticle(ArticleDAO.Service.Toon, titleNo);
		setFabVisible(lastReadArticle != null ? true : false);
		headerView.updateContinueButton();

		adapter.reload();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// fade the toolbar in while the header scrolls out of view
		int alpha = 255;
		// Once the header row (item 0) is off screen the toolbar is fully opaque.
		if (firstVisibleItem >= 1) {
            setToolbarAlpha(255);
		} else {
			View firstChild = view.getChildAt(0);
			int childHeight;
			if (firstChild == null) {
				childHeight = 0;
			} else {
				childHeight = firstChild.getHeight();
			}
			if (childHeight > 0) {
				// Alpha grows with how far the header has scrolled, reaching 255 when only the 48
				// dp toolbar height remains; e.g. a 600 px header, 48 dp as 144 px and top -228
				// give 228*255/456 = 127. Past that point alpha stays 255, and a missing or
				// zero-height header gives 0.
				if (Math.abs(firstChild.getTop()) < childHeight - (int) DisplayUtil2.dpToPx(48.0F, getApplicationContext())) {
					alpha = Math.abs(firstChild.getTop() * 255 / (childHeight - (int) DisplayUtil2.dpToPx(48.0F, getApplicationContext())));
				}
			} else {
				alpha = 0;
			}
			setToolbarAlpha(alpha);
			// The same fraction fades the toolbar title and lifts the background layout by alpha
			// pixels, so at 127 it moves up 127 px.
			float f = alpha / 255.0F;
			if (!AppConfig.legacyToolbar) {
				toolbarTitle.setAlpha(f);
				backgroundLayout.setTranslationY(-alpha);
			}
		}
	}

	public void onScrollStateChanged(AbsListView absListView, int param) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ArticleDAO.getInstance(this).selectLastReadArticle(ArticleDAO.Service.Toon, titleNo) != null) ;
	}

	private void readTitleInfo() {
		Bundle bundle = getIntent().getExtras();
        // A serialized TitleInfo extra takes precedence; otherwise the int extra "titleNo" is
        // used, defaulting to -1.
        titleInfo = (TitleInfo) bundle.getSerializable("TITLE_INFO");
        if (titleInfo != null) {
            titleNo = titleInfo.titleNo;
        } else {
            titleNo = bundle.getInt("titleNo", -1);
        }
	}

	private void initViews() {
		setContentView(R.layout.article_activity);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_ab_back_white));
        // The toolbar starts transparent and is faded in by onScroll.
        setToolbarAlpha(0);
		if (!AppConfig.legacyToolbar) {
			toolbarTitle.setAlpha(0.0f);
		}
		backgroundLayout = (RelativeLayout) findViewById(R.id.article_list_background_image_layout);
		backgroundLayout.setVisibility(View.GONE);
		backgroundImage = (ImageView) findViewById(R.id.article_list_background_image);
		// Returning false leaves touches on the background image unhandled, so they pass on.
		backgroundImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});
		headerTitle = (TextView) findViewById(R.id.article_list_header_title);
		headerAuthor = (TextView) findViewById(R.id.article_list_header_auther);

		listView = (ListView) findViewById(R.id.article_list_view);
		listView.setCacheColorHint(0);
		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);

		if (AppConfig.sdkVersion < 11) {
			listView.setSelector(R.color.transparent);
		}

		headerView = new ArticleListHeaderView(this);
		// Added as a non-selectable header, which is why onItemClick subtracts the header count.
		listView.addHeaderView(headerView, null, false);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// The empty list and adapter are installed before loading so later clear and setData calls
		// and the callback's null checks have objects to act on.
		articles = new ArticleList();
		adapter = new ArticleListAdapter(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		fabButton = (ImageView) findViewById(R.id.fabbutton);
		fabButton.setOnClickListener(this);
	}

	private void resizeBackground() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Scales the banner's dp proportions to the screen width: if dpToPx turns 360 into 1080
		// and 206 into 618, a 1080 px wide display gives a height of 1080/1080*618 = 618.
		thumbnailHeight = (int) (display.getWidth() / DisplayUtil2.dpToPx(baseWidth, getApplicationContext()) * DisplayUtil2.dpToPx(baseHeight - headerOffset, getApplicationContext()));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(display.getWidth(), thumbnailHeight);
		backgroundLayout.setLayoutParams(params);
	}

	public void loadArticles(int titleNo) {

		// Downloaded episodes are read before the request so setData can receive them with the
		// list.
		downloadedArticles = DownloadDAO.getInstance(getApplicationContext())
                .selectAndDeleteLimitedArticle(this.titleNo);

		// Shows the spinner, empties the list and puts a placeholder banner in place while both
		// requests run.
		progressLayout.setVisibility(View.VISIBLE);
		adapter.clear();
		backgroundImage.setImageDrawable(DrasaviaApplication.instance.getResources().getDrawable(R.drawable.noimg_thum));
		backgroundLayout.setVisibility(View.VISIBLE);
		// Two independent requests: favorite info only updates the header, and its errors are
		// ignored.
		AccountApi.loadFavoriteInfo(titleNo, new ApiCallbacks.FavoriteCallback() {
			@Override
			public void onError(String error) {

			}

			@Override
			public void onSuccess(String response) {
				if (response != null && !"".equals(response)) {
					try {
						// Expects a "data" object: favorite "1" marks the title favorited, and
						// favTooltip "0" loads a tooltip from favoriteAndroidImg with evtNo, which
						// is 0 when absent. A missing key throws JSONException and leaves the
						// remaining fields unapplied.
						JSONObject object = new JSONObject(response).getJSONObject("data");
						String favString = object.getString("favorite");
						headerView.setFavority(favString.equals("1"));
						String favTooltip = object.getString("favTooltip");
						int eventNo = object.optInt("evtNo");
						if (TextUtils.equals(favTooltip, "0")) {
							String imgUrl = object.getString("favoriteAndroidImg");
							headerView.loadTooltip(eventNo, imgUrl);
						}
					} catch (NullPointerException | JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		AccountApi.loadArticles(titleNo, new ApiCallbacks.TitleInfoCallback() {
			@Override
			public void onError(String error) {
                // The error path hides the spinner and reattaches the adapter, leaving the list as
                // cleared.
                if (progressLayout == null || listView == null) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                listView.setAdapter(adapter);
			}

			@Override
			public void onSuccess(final ArticleList list) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        // The adapter is nulled in onDestroy, so a response arriving after
                        // teardown is dropped.
                        if (articles == null || adapter == null || listView == null || progressLayout == null) {
                            return;
                        }

						articles = list;
						// An empty response returns before any view is updated.
						if (articles.isEmpty()) {
							return;
						}
						titleInfo = list.getTitleInfo();
						ImageLoader.getInstance().loadImage(titleInfo.bannerUrl, new com.b.a.b.f.a_2() {
							public void a(String imageUri, View view) {
							}

							public void b(String imageUri, View view) {
							}

							public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
							}

							public void a(String imageUri, View view, Bitmap loadedImage) {
								// cut the top offset off the banner
								int i = (int) DisplayUtil2.dpToPx(headerOffset, getApplicationContext());
								try {
									// With the offset at 60 px, a 720x400 banner becomes a 720x340
									// crop.
									thumbnail = Bitmap.createBitmap(loadedImage, 0, i, loadedImage.getWidth(), loadedImage.getHeight() - i, null, false);
									backgroundImage.setImageBitmap(thumbnail);
									// The crop's dominant color becomes the toolbar background,
									// still at alpha 0 until scrolling raises it.
									setToolbarColor(DisplayUtil2.getDominantColor(thumbnail), titleInfo.title);
								} catch (OutOfMemoryError error) {
								}
								// The source bitmap is recycled whether or not cropping succeeded,
								// since only the crop is kept; an OutOfMemoryError from cropping
								// leaves the placeholder image.
								if ((loadedImage != null) && (!loadedImage.isRecycled())) {
									loadedImage.recycle();
								}
							}
						});
						resizeBackground();

						// setData receives the downloads read at the start of loadArticles.
						adapter.setData(articles, titleNo, downloadedArticles);
						listView.setAdapter(adapter);

						headerView.setInfo(articles);
						headerTitle.setText(list.getTitleInfo().title);
						headerAuthor.setText(list.getTitleInfo().author);
						setLoading(false);
						getSupportActionBar().show();
						backgroundLayout.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
						refreshAdapter();
					}
				});
			}
		});
	}

	protected void setToolbarColor(int color, String str) {
		whiteDrawable = new ColorDrawable(color);
        // A new drawable starts invisible; setToolbarAlpha later changes the alpha of this same
        // drawable.
        whiteDrawable.mutate().setAlpha(0);
		getSupportActionBar().setBackgroundDrawable(whiteDrawable);
		if (!AppConfig.legacyToolbar) {
			toolbarTitle.setText(str);
		}
	}

	public void setFabVisible(final boolean hide) {
		// The Handler is bound to the calling thread's looper, so the visibility change runs
		// there; true gives GONE and false VISIBLE.
		final Handler handler = new Handler();
		(new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						int j = View.VISIBLE;
						ImageView imageView = fabButton;
						if (hide) {
							j = View.GONE;
						}
						imageView.setVisibility(j);
					}
				});
			}
		})).start();
	}

	protected void setToolbarAlpha(int i){
		whiteDrawable.mutate().setAlpha(i);
		getSupportActionBar().setBackgroundDrawable(whiteDrawable);
	}

	public void openDownloadSelect() {
		Intent intent = new Intent(this, ArticleListDownLoadSelectActivity.class);
		intent.putExtra("titleNo", titleNo);
		startActivity(intent);
	}

	public void openFirstArticle() {
		// Does nothing until articles are loaded.
		if (articles == null || articles.size() <= 0) {
			return;
		}
		int firstArticleNo = 0;
		int firstIndex;
		// The first episode is index 0 in an ascending list and the last index otherwise; with 10
		// descending articles it is index 9.
		if (articles.isAscending) {
			firstIndex = 0;
		} else {
			firstIndex = articles.size() - 1;
		}
		firstArticleNo = articles.getArticle(firstIndex).articleNo;
		TrackingLogger.logEvent("tw.EPList.FirstArticleBT", "", titleNo + "", "");
		startDetailActivity(firstArticleNo, articles.getArticle(firstIndex).thumbnailPath);
	}

	public void refreshAdapter() {
		adapter.notifyDataChanged();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onShare() {
		super.onShare();
		// Share data that is not there throws NullPointerException, which is ignored so sharing
		// does nothing.
		try {
			DisplayUtil.share(this, articles.shareCode, titleNo, articles.shareImage, "",
					articles.getShareUrl(), articles.getShareText(), DrasaviaUtil.ShareType.TITLE, TrackingLogger.SCREEN_NAME);
		} catch (NullPointerException e) {
		}
	}
}
