/*
 * Shows a best-challenge feature as a header with the feature's thumbnail, title and synopsis
 * above a list of its items. onCreate picks a DeviceType from the stored tablet setting, builds
 * the list with its header and footer in initViews, then fetches the feature whose number came in
 * the launching intent. The fetched response fills both the header and a new FeatureListAdapter.
 * The loadable flag stops a second fetch from starting while one is pending.
 */
package jp.drasavia.ui.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.drasavia.analytics.AccountApi;
import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.DataCallback;
import jp.drasavia.data.ChallengeFeatureInfo;
import jp.drasavia.data.FeatureListResponse;
import jp.drasavia.local.storage.DeviceStorage;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.ui.detailview.image.ImageLoaderProvider;

import tw.drasavia.R;

public class BestChallengeFeatureListActivity extends BaseActivity {
    /**
     * Intent extra key for the feature number; onCreate reads it with a default of -1 when it is
     * absent.
     */
    public static String featureNoKey = "feature_no_key";

    /**
     * Per-device layout sizes chosen in onCreate. rows is used here as the footer height in dp,
     * and the constant itself is handed to FeatureListAdapter.
     */
    enum DeviceType {
        Phone(8, 8),
        Seven(8, 10),
        Ten(8, 10);

        int columns;
        int rows;

        DeviceType(int _columns, int _rows) {
            this.columns = _columns;
            this.rows = _rows;
        }

    }

    /**
     * Set in onCreate before initViews runs, because initViews dereferences it for the footer
     * height.
     */
    private DeviceType deviceType;
    private ListView featureList;
    private FeatureListAdapter adapter;
    private BestChallengeFeatureHeaderView header;
    /**
     * Guards against overlapping fetches: it is cleared when a fetch starts and set again on
     * success or on failure.
     */
    private boolean loadable = true;

    public class BestChallengeFeatureHeaderView extends LinearLayout {

        private ThumbnailImageView thumbnailView;
        private TextView titleView;
        private TextView synopsisView;

        public BestChallengeFeatureHeaderView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = inflater.inflate(R.layout.challenge_feature_list_page_header, this);

            this.thumbnailView = (ThumbnailImageView) headerView.findViewById(R.id.thumbnail_image_view);
            this.titleView = (TextView) headerView.findViewById(R.id.title_text_view);
            this.synopsisView = (TextView) headerView.findViewById(R.id.synopsis_text_view);
        }

        /**
         * mainFeature is dereferenced directly, so it must not be null.
         */
        public void bind(ChallengeFeatureInfo mainFeature) {
            this.thumbnailView.setThumbnail(mainFeature.thumbnail);
            this.titleView.setText(mainFeature.title);
            this.synopsisView.setText(mainFeature.synopsis);
        }

    }

    public void initViews() {
        setPageName(R.string.pages_bestchallenge_featurelist);
        setContentView(R.layout.challenge_feature_list_page);

        this.featureList = (ListView) findViewById(R.id.challenge_feature_detail_grid);
        // Attaches a scroll listener that is given the shared image loader.
        this.featureList.setOnScrollListener(new com.b.a.b.f.c(ImageLoaderProvider.getLoader(), false, true));
        this.featureList.setScrollingCacheEnabled(false);

        this.header = new BestChallengeFeatureHeaderView(getApplicationContext());
        // The header is added before any adapter is set, as ListView requires on older platform
        // versions.
        this.featureList.addHeaderView(this.header);

        LinearLayout footerView = new LinearLayout(getApplicationContext());
        // Blank footer spacer whose height is deviceType.rows dp converted to pixels, for example
        // 8 dp on phones and 10 dp on both tablet sizes.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) DisplayUtil.dpToPx(
                (float) this.deviceType.rows, getApplicationContext())));
        this.featureList.addFooterView(footerView);

        // Below API 11 the list gets a transparent selector, so rows show no highlight.
        if (AppConfig.sdkVersion < 11) {
            this.featureList.setSelector(R.color.transparent);
        }

    }

    /**
     * Only one fetch runs at a time; a call made while loadable is false is dropped, not queued.
     */
    private void loadFeatureList(final int featureNo) {
        if (this.loadable) {
            this.loadable = false;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AccountApi.getFeatureList(featureNo, new DataCallback() {
                        @Override
                        public void onFailure(String errorMessage) {
                            // Re-arms loading so a later call can retry; the header and the list
                            // keep what they showed before.
                            loadable = true;
                            super.onFailure(errorMessage);
                        }

                        @Override
                        public void onSuccess(FeatureListResponse response) {
                            header.bind(response.featureInfo);
                            // A fresh adapter replaces any earlier one instead of updating it.
                            adapter = new FeatureListAdapter(getApplicationContext(), response.items,
                                    deviceType);
                            featureList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            loadable = true;
                        }
                    });

                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "tablet7" and "tablet10" select the tablet sizes; any other stored value, including
        // null, falls back to Phone.
        String tabletType = DeviceStorage.open("device.dat").getString("tablet");
        if ("tablet7".equals(tabletType)) {
            this.deviceType = DeviceType.Seven;
        } else if ("tablet10".equals(tabletType)) {
            this.deviceType = DeviceType.Ten;
        } else {
            this.deviceType = DeviceType.Phone;
        }

        getSupportActionBar().setTitle(getString(R.string.challenge_tab_feature));
        Intent intent = getIntent();
        // -1 when the launching intent carries no feature number; it is passed to the API
        // unchanged.
        int featureNo = intent.getIntExtra(featureNoKey, -1);
        initViews();
        loadFeatureList(featureNo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here and is not passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
