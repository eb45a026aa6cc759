/*
 * Shows a paged list of the shares posted by the user whose id comes in the launching intent,
 * loaded through AccountApi.fetchShares with a server cursor. onCreate reads the extras, builds
 * the views, sends the first request and then attaches a scroll listener for later pages. Each
 * page with items is appended to shareData, which feeds the adapter and the row click handler. The
 * loading flag works as a permit: a page with items sets it, and the scroll listener clears it
 * when it asks for the next page. Tapping a row opens DetailMainActivity for that share's title
 * and article.
 */
package jp.drasavia.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.manager.AppPrefs;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.core.ApiCallbacks.ShareListCallback;
import jp.drasavia.data.ShareListData;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;

import tw.drasavia.R;

public class PersonalInfoShareActivity extends BaseActivity implements View.OnClickListener {
    private ShareAdapter shareAdapter;
    private ListView listView;
    private RelativeLayout progressLayout;
    private RelativeLayout recommendButtonLayout;
    private int page = 1;
    private boolean loading = false;
    private int selectedNo = -1;
    private int userId = -1;
    private int savedNo = -1;
    private String nextCursor = "";
    private ShareListData shareData;
    private String nickname = "";
    private String gender = "";
    private String thumbnail = "";
    private LinearLayout emptyLayout;
    private boolean firstLoad = true;

    public void setSelectedNo(int no) {
        selectedNo = no;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.comment));
        // Extras are read before initViews, which puts nickname into the title.
        userId = getIntent().getIntExtra("personal_info_userid", -1);
        nickname = getIntent().getStringExtra("usernickname");
        gender = getIntent().getStringExtra("userGender");
        thumbnail = getIntent().getStringExtra("userThumbnail");
        setContentView(R.layout.setting_person_info_detail_share_list);
        initViews();
        // The first request is sent before the scroll listener exists. loading is still false
        // then, so scroll callbacks ignore the list until this page arrives.
        loadMore();
        bindScrollListener();
    }

    private void initViews() {
        setTitleText(nickname +"的個人分享");
        listView = (ListView)findViewById(R.id.detail_listview);
        emptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        recommendButtonLayout = (RelativeLayout)findViewById(R.id.recommend_btn_layout);
        recommendButtonLayout.setOnClickListener(this);
        if(AppConfig.useTransparentSelector) listView.setSelector(R.color.transparent);
        shareAdapter = new ShareAdapter(this);
        listView.setAdapter(shareAdapter);
        page = 1;
        loading = false;
        // shareData holds every page received so far, and adapter positions index into its items.
        shareData = new ShareListData();
    }

    private void bindScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // here the flag is set once a page has arrived and allows the next request
                if(!loading) return;
                // Fires once fewer than six rows lie below the visible ones. With 30 rows, first
                // visible 20 and 5 visible, 25 > 24 asks for the next page; with first visible 18
                // the sum is 23 and nothing happens.
                if(firstVisibleItem + visibleItemCount > totalItemCount - 6) {
                    loadMore();
                    // Clearing the flag right after the request blocks further triggers while it
                    // is pending. Only a page with items sets it again, so an empty page or an
                    // error ends paging.
                    loading = false;
                }
            }
        });
    }

    private void loadMore() {
        requestShares();
    }

    /**
     * Requests the page at nextCursor, which is empty for the first page. Unlike the reply list,
     * this method leaves loading unchanged.
     */
    private void requestShares() {
        progressLayout.setVisibility(View.VISIBLE);
        AccountApi.fetchShares(userId, nextCursor, new ShareListCallback() {
            @Override
            public void onSuccess(ShareListData data) {
                if(data.items != null && data.items.size() != 0) {
                    // Every page, the first included, is appended to the same list, and the whole
                    // list is then handed back to the adapter.
                    shareData.items.addAll(data.items);
                    shareAdapter.setData(shareData);
                    shareAdapter.notifyDataSetChanged();
                    // The cursor returned with this page is sent with the next request.
                    nextCursor = data.getNextCursor();
                    if(data.items.size() != 0) {
                        setSelectedNo(data.items.get(0).userNo);
                    }
                    // Replaced on each page with items. It reads shareData when a row is clicked,
                    // so a row from any page resolves to its own entry.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            int titleNo = shareData.items.get(position).titleNo;
                            int articleNo = shareData.items.get(position).articleNo;
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), DetailMainActivity.class);
                            intent.putExtra("titleNo", titleNo);
                            intent.putExtra("articleNo", articleNo);
                            // Started without a request code, so returning from the detail screen
                            // leaves the list as it is.
                            startActivity(intent);
                        }
                    });
                    page += 1;
                    // Re-arms the scroll listener so it can request the next page.
                    loading = true;
                    progressLayout.setVisibility(View.GONE);
                } else {
                    // A response without items shows the empty view only when nothing has ever
                    // loaded; otherwise the view is hidden but keeps its layout space.
                    if(shareData.items.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                    progressLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(String message) {
                // Only the progress view is hidden. loading keeps its value, and a message dialog
                // is shown on the current activity.
                progressLayout.setVisibility(View.GONE);
                DialogBuilder.with(BaseActivity.getCurrentActivity())
                    .setOptions(true, true, false)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok)
                    .show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is only logged; the superclass result lets the default back
                // handling proceed.
                AppPrefs.AnalyticsLogger.logEvent("profileinforefresh");
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home button included, is logged under the same event name.
        AppPrefs.AnalyticsLogger.logEvent("profileinforefresh");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the recommend banner registers this listener. It uses the share recommendation URL,
        // not the reply one.
        switch(v.getId()) {
            case R.id.recommend_btn_layout:
                DisplayUtil.openUrl(this, ServerUrls.getShareRecommendUrl());
                break;
        }
    }
}
