/*
 * Shows a paged list of comment replies belonging to the user whose id comes in the launching
 * intent, fetched through AccountApi.fetchReplies with a server cursor. onCreate reads the extras,
 * builds the views, sends the first request and then attaches a scroll listener that asks for the
 * next page as the end of the list comes near. Each page with items is added to replyData, which
 * both the adapter and the row click handler read. Tapping a row opens CommentReplyActivity, and
 * when that screen returns, the list is cleared and reloaded from the first cursor.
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
import jp.drasavia.core.ApiCallbacks.ReplyListCallback;
import jp.drasavia.data.ReplyListData;
import jp.drasavia.ui.comment.CommentReplyActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class PersonalInfoReplyActivity extends BaseActivity implements View.OnClickListener {
    private ReplyAdapter replyAdapter;
    private ListView listView;
    private RelativeLayout progressLayout;
    private RelativeLayout recommendButtonLayout;
    private int page = 1;
    private boolean loading = false;
    private int titleNo = -1;
    private int userId = -1;
    private int savedNo = -1;
    private String nextCursor = "";
    private ReplyListData replyData;
    private String nickname = "";
    private String gender = "";
    private String thumbnail = "";
    private LinearLayout emptyLayout;
    private boolean firstLoad = true;

    public void setTitleNo(int no) {
        titleNo = no;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.comment));
        // Extras are read before initViews because the title built there uses nickname. A missing
        // user id stays -1 and is passed to the request unchanged.
        userId = getIntent().getIntExtra("personal_info_userid", -1);
        nickname = getIntent().getStringExtra("usernickname");
        gender = getIntent().getStringExtra("userGender");
        thumbnail = getIntent().getStringExtra("userThumbnail");
        setContentView(R.layout.setting_person_info_detail_reply_list);
        // initViews must run before loadMore, since the request uses progressLayout and replyData,
        // which are created there.
        initViews();
        loadMore();
        // The listener is attached after the first request has set loading to true, so scroll
        // callbacks during the first layout return early instead of sending a second request while
        // the first is pending.
        bindScrollListener();
    }

    private void initViews() {
        setTitleText(nickname +"的留言回應");
        listView = (ListView)findViewById(R.id.detail_listview);
        progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        emptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
        recommendButtonLayout = (RelativeLayout)findViewById(R.id.recommend_btn_layout);
        recommendButtonLayout.setOnClickListener(this);
        if(AppConfig.useTransparentSelector) listView.setSelector(R.color.transparent);
        replyAdapter = new ReplyAdapter(this);
        listView.setAdapter(replyAdapter);
        page = 1;
        loading = false;
        // replyData starts empty. Its items list is the running total of all pages, and indexes
        // into it match adapter positions.
        replyData = new ReplyListData();
    }

    private void bindScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // loading is true while a request is pending and stays true once paging has
                // stopped, so both cases block new requests.
                if(loading) return;
                // Fires once fewer than six rows remain below the visible ones. With 30 rows,
                // first visible 20 and 5 visible, 25 > 24 requests the next page; with first
                // visible 18 the sum is 23 and nothing happens.
                if(firstVisibleItem + visibleItemCount > totalItemCount - 6) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        requestReplies();
    }

    /**
     * Empties both the accumulated list and the adapter, then rewinds the cursor to the empty
     * string so the next request starts from the first page. Because the adapter count is then
     * zero, the success handler takes its first-page branch.
     */
    private void reload() {
        replyData.items.clear();
        replyAdapter.clear();
        replyAdapter.notifyDataSetChanged();
        nextCursor = "";
        loadMore();
    }

    private void requestReplies() {
        // Set before the call so the scroll listener issues no more requests until this one
        // succeeds with items.
        loading = true;
        progressLayout.setVisibility(View.VISIBLE);
        // nextCursor is empty for the first page; after that it holds the value the server
        // returned with the previous page.
        AccountApi.fetchReplies(userId, nextCursor, new ReplyListCallback() {
            @Override
            public void onSuccess(ReplyListData data) {
                if(data.items != null && data.items.size() != 0) {
                    // An empty adapter means this is the first page, either at start or after
                    // reload. replyData.items then becomes the response list itself, so later
                    // pages are appended into that same list.
                    if(replyAdapter.getCount() == 0) {
                        replyAdapter.setData(data);
                        replyData.items = data.items;
                        replyAdapter.notifyDataSetChanged();
                    } else {
                        // Later pages are appended, and the whole accumulated list is handed back
                        // to the adapter.
                        replyData.items.addAll(data.items);
                        replyAdapter.setData(replyData);
                        replyAdapter.notifyDataSetChanged();
                    }
                    nextCursor = data.getNextCursor();
                    if(data.items.size() != 0) {
                        setTitleNo(data.items.get(0).userNo);
                    }
                    // The click listener is replaced on every page with items. It reads replyData
                    // at click time, so a row position maps into the full accumulated list.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            int commentID = replyData.items.get(position).commentNo;
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), CommentReplyActivity.class);
                            intent.putExtra("commentNo", commentID);
                            intent.putExtra("articleNo", replyData.items.get(position).articleNo);
                            intent.putExtra("titleNo", replyData.items.get(position).titleNo);
                            // Request code 39 is matched in onActivityResult, which reloads the
                            // list whatever result the reply screen returns.
                            startActivityForResult(intent, 39);
                        }
                    });
                    progressLayout.setVisibility(View.GONE);
                    page += 1;
                    // loading is cleared only here, so paging goes on only after a page that
                    // carried items.
                    loading = false;
                } else {
                    // No items in this response: the empty view shows only when nothing has been
                    // loaded at all; otherwise it is hidden but keeps its space. loading stays
                    // true, so scrolling sends no further requests.
                    if(replyData.items.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                    progressLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(String message) {
                // loading keeps its value here as well, so scrolling does not retry after a
                // failure. The message goes to a dialog on the current activity.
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
                // The back key is only logged; returning the superclass result lets the default
                // back handling proceed.
                AppPrefs.AnalyticsLogger.logEvent("profileinforefresh");
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the action bar home button included, is logged under the same event
        // name before the default handling runs.
        AppPrefs.AnalyticsLogger.logEvent("profileinforefresh");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the reply screen opened from a row uses code 39. The result code and the returned
        // intent are ignored.
        if(requestCode == 39) {
            reload();
        }
    }

    @Override
    public void onClick(View v) {
        // The recommend banner is the only view registered with this listener, in initViews.
        switch(v.getId()) {
            case R.id.recommend_btn_layout:
                DisplayUtil.openUrl(this, ServerUrls.getRecommendUrl());
                break;
        }
    }
}
