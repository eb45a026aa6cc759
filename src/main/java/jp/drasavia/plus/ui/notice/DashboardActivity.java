/*
 * Shows a paged notice list. Scrolling near the end calls initData, which requests one page from
 * ApiUtil for the current sorting option, starting after lastDocno. Each response is applied on
 * the UI thread: it appends rows to the adapter, advances lastDocno, and hands the category list
 * to DashboardHeader. Choosing a category in the header calls changeSortingOption, which clears
 * the list and restarts from the first page. mRequestSeq lets only the latest request's response
 * change state. isNetworking blocks overlapping requests, and mIsUpdating blocks repeated scroll
 * triggers.
 */
package jp.drasavia.plus.ui.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.NoticeListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DebugUtil;

public class DashboardActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Paging cursor sent with each request; 0 means start from the first page.
     */
    private int lastDocno = 0;
    private int totcnt = 0;
    private ListView mListView;
    private DashboardListAdapter mListAdapter;
    private boolean isNetworking = false;
    private NoticeListVO mNoticeListVo;
    private DashboardHeader mHeader;
    private boolean mIsUpdating = false;
    /**
     * Incremented once per request so responses from superseded requests can be recognised and
     * dropped.
     */
    private int mRequestSeq = 0;
    /**
     * Category key sent to the API; starts empty, and changeSortingOption ignores a value equal to
     * it.
     */
    private String mSortingOption = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setActionBarTitle(R.string.pages_notice);

        setContentView(R.layout.dashboard_activity);

        mHeader = (DashboardHeader) findViewById(R.id.select_category);
        mHeader.setParent(this);

        mListView = (ListView)findViewById(R.id.dashboard_list);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mIsUpdating) return;
                // Fires when the last visible row is within six of the end; for example, rows 10
                // to 14 visible out of 20 gives 15 > 14. With an empty list 0 > -6 also holds, and
                // onCreate never calls initData itself, so the first page depends on this
                // callback.
                if (firstVisibleItem + visibleItemCount > (totalItemCount - 6)) {
                    // Cleared after a page reports a positive total count, an error or an offline
                    // skip. After an empty page, scrolling requests nothing more.
                    mIsUpdating = true;
                    initData();
                }
            }
        });
        mListView.setOnItemClickListener(this);

        mNoticeListVo = new NoticeListVO();
        mListAdapter = new DashboardListAdapter(this);
        mListView.setAdapter(mListAdapter);
    }

    private void initData(){
        if(isNetworking) return;
        // Offline requests nothing but clears mIsUpdating, so the next scroll event tries again.
        if(!NetworkState.getIns().isNetworkConnected()) {
            mIsUpdating = false;
            return;
        }
        isNetworking = true;
        // Captured by both callbacks so a response can be compared with the newest request number.
        final int requestSeq = ++mRequestSeq;

        ApiUtil.getIns().getNoticePageList(mSortingOption, lastDocno, new Api.IResponseListener() {

            @Override
            public void onError(ConnectState state, String response, String errorMessage, Object extra) {
                DebugUtil.d("getHelpPageList onError");
                // A stale error leaves both flags alone, because they belong to the newer request
                // still in flight.
                if (requestSeq != mRequestSeq) return;
                isNetworking = false;
                mIsUpdating = false;
            }

            @Override
            public void onComplete(String response, Object extra) {
                // Parses the response before switching to the UI thread, where only the cheap list
                // updates happen.
                final NoticeListVO vo = new NoticeListVO(response);
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if (requestSeq != mRequestSeq) return;
                        mNoticeListVo = vo;
                        totcnt = mNoticeListVo.getTotalCount();
                        lastDocno = mNoticeListVo.getLastDocno();

                        // Uses the total count as the number of entries in this page, so each
                        // reported item is appended once.
                        for (int i = 0; i < mNoticeListVo.getTotalCount(); i ++) {
                            NoticeListVO.NoticeVO vo = mNoticeListVo.getNoticeVO(i);
                            mListAdapter.addContentList(vo);
                        }

                        mListAdapter.notifyDataSetChanged();

                        if (totcnt > 0) {
                            mIsUpdating = false;
                        }
                        // Refers to the response object captured above, not the loop variable. The
                        // header keeps only the first category list it receives.
                        mHeader.setItems(vo.categoryList);

                        isNetworking = false;
                    }
                });
            }
        });
    }

    public void changeSortingOption(String sortingOption) {
        // Choosing the current option again does nothing, so the list is not reloaded.
        if ( !mSortingOption.equals(sortingOption) ) {
            mSortingOption = sortingOption;
            lastDocno = 0;
            totcnt = 0;
            mListAdapter.clearList();
            // Resets the ListView with the same adapter so the cleared list is shown from the top.
            mListView.setAdapter(mListAdapter);
            // Clears the flag so the new request can start even if one is in flight; the sequence
            // check discards the older response.
            isNetworking = false;
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.NoticeList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Rejects clicks that DrasaviaUtil.enableClickFastCheck reports as too fast.
        if(!DrasaviaUtil.enableClickFastCheck()) return;
        if( mListAdapter == null || mListAdapter.getCount() <= 0 ) return;

        // Opens the tapped notice's web view URL with its title.
        NoticeListVO.NoticeVO item = (NoticeListVO.NoticeVO) mListAdapter.getItem(position);
        ActivityUtil.startActivityWebview( this, item.webviewURL, item.title );
    }
}
