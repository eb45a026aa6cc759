/*
 * Shows a contest feature as tabbed pages in a view pager, with an optional banner that links to a
 * related feature of the other kind, novel or toon. initViews reads the feature number and the
 * novel flag from the launching intent, wires the pager, its adapter and the tab strip, and looks
 * up the banner views. Each onStart calls refresh, which fetches the feature list. On the UI
 * thread it then stores the result in featureData and decides whether the banner shows an image, a
 * text button or nothing. onPostCreate selects the second page once the views exist.
 */
package jp.drasavia.ui.challenge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.analytics.AccountApi;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.DataCallback;
import jp.drasavia.data.FeatureListResponse;
import jp.drasavia.local.analytics.AnalyticsLogger;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.detailview.image.ImageLoaderProvider;
import jp.drasavia.ui.views.PagerSlidingTabStrip;

import tw.drasavia.R;

public class ContestFeatureListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Intent extra keys: initViews reads them with defaults of false and 0, and the banner click
     * writes them for the related feature.
     */
    public static String novelExtraKey = "is_novel";
    public static String featureNoKey = "feature_no_key";
    private PagerSlidingTabStrip tabs;
    private ContestPagerAdapter pagerAdapter;
    private DrasaviaViewPager pager;
    private RelativeLayout bannerArea;
    public ImageView bannerImage;
    public RelativeLayout bannerSubArea;
    public TextView bannerSubText;
    /**
     * Null until the first fetch succeeds; the banner methods read it, so they run only after
     * that.
     */
    public FeatureListResponse featureData;
    public int featureNo;
    public boolean isNovel;

    /**
     * Loads the banner from the feature's bannerUrl through the shared loader; only the overload
     * that receives a bitmap does any work.
     */
    private void loadBannerImage() {
        ImageLoaderProvider.getLoader().a(this.featureData.featureInfo.bannerUrl, new com.b.a.b.f.a_2() {
            @Override
            public void a(String imageUri, View view) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                // Sizes the banner to the full display width and keeps the image's aspect ratio: a
                // 540x200 bitmap on a display 1080 wide gives a rate of 2.0 and a 1080x400 frame.
                WindowManager wm = (WindowManager) getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                float dWidth = (float) display.getWidth();
                // A null bitmap leaves the banner's size and image untouched.
                if (loadedImage != null) {
                    float rate = dWidth / (float) loadedImage.getWidth();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            (int) dWidth, (int) ((float) loadedImage.getHeight() * rate));
                    bannerImage.setLayoutParams(params);
                    bannerImage.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void a(String imageUri, View view,
                    com.b.a.b.a.b failReason) {
            }

            @Override
            public void b(String imageUri, View view) {
            }
        });
    }

    /**
     * A banner click restarts this screen for the related feature with the novel flag flipped, so
     * a novel contest links to its toon counterpart and the other way round.
     */
    private void bindBannerClick(View bannerView) {
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        ContestFeatureListActivity.class);
                // If this activity is already in the task, CLEAR_TOP clears the activities above
                // that instance instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(featureNoKey, featureData.featureInfo.relatedFeatureNo);
                intent.putExtra(novelExtraKey, !isNovel);
                startActivity(intent);
            }
        });
    }

    /**
     * Failures go only to the base callback, and the banner keeps whatever state it had.
     */
    private void loadContest() {
        AccountApi.getFeatureList(this.featureNo, new DataCallback() {
            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
            }

            @Override
            public void onSuccess(final FeatureListResponse data) {
                // All view changes and the featureData assignment happen inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        featureData = data;
                        // A positive relatedFeatureNo means there is a related feature to link to;
                        // zero or less hides the whole banner area.
                        if (featureData.featureInfo.relatedFeatureNo > 0) {
                            bannerArea.setVisibility(View.VISIBLE);
                            // With no banner URL, a coloured text button takes the place of the
                            // image, labelled and coloured for the other kind: a novel page shows
                            // the toon label in the comic colour.
                            if (data.featureInfo.bannerUrl == null || "".equals(data.featureInfo.bannerUrl)) {
                                bannerSubText
                                        .setText(getString(isNovel ? R.string.contest_extra_button_toon
                                                : R.string.contest_extra_button_novel));
                                bannerSubText.setTextColor(getResources().getColor(isNovel ? R.color.comic : R.color.novel_common));
                                bannerSubArea.setVisibility(View.VISIBLE);
                                bindBannerClick(bannerSubArea);
                                bannerImage.setVisibility(View.GONE);
                            } else {
                                // With a URL, the image is loaded asynchronously and becomes the
                                // click target, and the text button is hidden.
                                loadBannerImage();
                                bannerImage.setVisibility(View.VISIBLE);
                                bindBannerClick(bannerImage);
                                bannerSubArea.setVisibility(View.GONE);
                            }
                        } else {
                            bannerArea.setVisibility(View.GONE);
                        }
                        // Logged after each successful response, whether or not a banner is shown.
                        AnalyticsLogger.logEvent("responsecontest");
                    }
                });
            }
        });
    }

    public void initViews() {
        // The adapter below is given this activity, so featureNo and isNovel are already set when
        // it is constructed.
        this.isNovel = getIntent().getBooleanExtra(novelExtraKey, false);
        this.featureNo = getIntent().getIntExtra(featureNoKey, 0);
        setContentView(R.layout.contest_feature_list_page);

        this.pager = (DrasaviaViewPager) findViewById(R.id.contest_pager);

        this.bannerArea = (RelativeLayout) findViewById(R.id.contest_banner_area);
        this.bannerImage = (ImageView) findViewById(R.id.contest_banner);
        this.bannerSubArea = (RelativeLayout) findViewById(R.id.contest_banner_sub);
        this.bannerSubText = (TextView) findViewById(R.id.contest_banner_sub_text);
        this.pagerAdapter = new ContestPagerAdapter(this, getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);

        // Except on low-spec devices, two pages on each side of the current one are kept alive, so
        // they are not rebuilt while swiping.
        if (!AppConfig.isLowSpecDevice) {
            this.pager.setOffscreenPageLimit(2);
        }

        this.tabs = (PagerSlidingTabStrip) findViewById(R.id.contest_sliding_tabs);
        this.tabs.setViewPager(this.pager);
        // The tab strip forwards page changes to this activity, which is also the pager's own
        // listener.
        this.tabs.setOnPageChangeListener(this);
        // Tab text defaults to the primary colour; novel contests override both the text and the
        // indicator with the novel colour.
        this.tabs.setTypeface(null, 0);
        this.tabs.setTextColor(getResources().getColor(R.color.primary));
        if (isNovel) {
            this.tabs.setTextColor(getResources().getColor(R.color.novel_common));
            this.tabs.setIndicatorColor(getResources().getColor(R.color.novel_common));
        }
    }

    public void refresh() {
        loadContest();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, including a return from another screen, so the banner reflects
        // the latest response.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Selects index 1 after creation, so the screen opens on the second tab instead of the
        // first.
        this.pager.setCurrentItem(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the pager in step with a page chosen from the tab strip.
        this.pager.setCurrentItem(position);
    }
}
