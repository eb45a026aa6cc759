/*
 * Lets the user pick episodes of one title to save for offline reading. On creation it reads the
 * saved downloads from DownloadDAO, then fetches the article list and, only after that succeeds,
 * the purchase data, and hands all three to the inner adapter, which builds one row per article
 * and decides which rows can be checked. Each check change recomputes saved-plus-selected against
 * a cap of 30 and refreshes the counter text and the all-check box. The download button checks
 * storage and network, then startDownload either warns or opens the downloading screen. Results
 * from the downloading or download-list screens reload the saved lists and reset the selection.
 */
package jp.drasavia.plus.ui.download.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.list.DrasaviaListView;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.plus.ui.download.wrapper.AtricleListDownLoadItemWrapper;
import jp.drasavia.plus.ui.download.wrapper.AtricleListDownLoadItemWrapper.DownloadListItem;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.plus.utils.FileUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;

public class ArticleListDownLoadSelectActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_DOWNLOADING = 0;
    public static final int REQUEST_CODE_DOWNLOAD_LIST = 1;

    /**
     * Compared with the saved downloads across all titles plus the rows checked here, both in
     * startDownload and in the red/grey counter of setDownloadCapaText.
     */
    private final int enableDownloadMaxCount = 30;    // 最大DL数
    /**
     * Passed to FileUtil.checkLocalFreeSize; when that check fails, the download button only shows
     * the no-storage popup.
     */
    private final int enableDownloadFreeLocalSize = 150;    // 最小限ストレージ空き容量

    private ArticleListDownLoadAdapter mArticleListDownLoadAdapter;
    private DrasaviaListView listView;

    private CheckBox mAllButtonView;
    private TextView mDownButtonView;
    private TextView mDownLoadCapaTextView;
    private TextView mDownLoadCapaMaxTextView;

    private ArticleListVO listVO;
    private int mTitleNo;
    private int mViewType;

    private List<DownloadArticle> mDownloadArticleListAll;  // 全作品のダウンロードリスト
    private List<DownloadArticle> mDownloadArticleList; // この作品のダウンロードリスト

	/**
	 * Stays null until getPriorAuth succeeds; onActivityResult rebuilds the list only when both
	 * this and listVO are present.
	 */
	ArticlePermissionListVO mArticlePermissionListVO = null;
	private boolean isDesc = false;

    public ArticleListDownLoadSelectActivity(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.download_page);
        setContentView(R.layout.article_download_select_activity);

        // -1 when the extra is missing; the same value is sent to both list requests and logging.
        mTitleNo = getIntent().getIntExtra("titleNo", -1);
        mViewType = getIntent().getIntExtra("viewtype", 0);
        // When true, the article list is re-sorted in descending order before it reaches the
        // adapter.
        isDesc = getIntent().getBooleanExtra("isDesc", false);

        mArticleListDownLoadAdapter = new ArticleListDownLoadAdapter(this);
        listView = (DrasaviaListView)findViewById(R.id.article_download_select_list_view);
        listView.setCacheColorHint(0);
        listView.setSelector(R.color.transparent);
        listView.setAdapter(mArticleListDownLoadAdapter);
        // With these flags, image loading is paused only while the list flings, not during a
        // normal scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(DefaultImageLoader.getInstance(), false, true));

        mAllButtonView = (CheckBox)findViewById(R.id.all_check_box);
        mAllButtonView.setOnClickListener(this);

        mDownButtonView = (TextView)findViewById(R.id.download_start_text);
        mDownButtonView.setOnClickListener(this);

        mDownLoadCapaTextView = (TextView)findViewById(R.id.download_capacity_text);
        mDownLoadCapaMaxTextView = (TextView)findViewById(R.id.download_capacity_max_text);

        mDownLoadCapaMaxTextView.setText("/" + enableDownloadMaxCount);

        // The download help page is opened only while the "downloadinfo" flag in "setting.dat" is
        // false.
        boolean readInfo = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").getBoolean("downloadinfo", false);
        if(readInfo == false){
        	try{
        		DialogActivity.startActivity(this, WebViewDialogFragment.newInstance(GlobalInfoPath.downloadHelp(), false), false, true);
        	}
        	catch (Exception e){
        		e.printStackTrace();
        	}
        	// Saved after the try block, so the help is not offered again even if opening the
        	// dialog threw.
        	PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").setBoolean("downloadinfo", true).save();
        }

        EffectUtil.addButtonClickEffect(ArticleListDownLoadSelectActivity.this, mAllButtonView);

        initData();
    }

	@Override
	protected void onResume() {
		super.onResume();

		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.Download.setTid(String.valueOf(mTitleNo)));
	}

	/** 通信初期化 */
    private void initData(){
        mDownloadArticleListAll = DownloadDAO.getInstance().deleteLimitedAllArticle();   // ダウンロードリストの取得
        mDownloadArticleList = DownloadDAO.getInstance().selectAndDeleteLimitedArticle(mTitleNo);   // ダウンロードリストの取得

        // Before the list arrives, the counter shows only the saved downloads across all titles,
        // with nothing selected.
        setDownloadCapaText(0);

        ApiUtil.getIns().getArticleList(mTitleNo, new Api.IResponseListener() {
            @Override
            public void onComplete(String response, Object request) {
                // A null response leaves the list empty and makes no permission request.
                if(response == null) return;
                try {
                    ArticleListDownLoadSelectActivity.this.listVO = new ArticleListVO(response);

                    if (!ArticleListDownLoadSelectActivity.this.listVO.isServerError()) {
                        // The permission request is chained here because its callback needs listVO
                        // to build the rows; an error in the list response stops the chain.
                        ArticleListDownLoadSelectActivity.this.getArticlePermissionList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

			@Override
			public void onError(ConnectState state, String reasonText, String message, Object request) {
				ToastUtil.show(reasonText);
			}
        });
    }

    /**
     * 購入した情報を取得
     */
    public void getArticlePermissionList() {
        ApiUtil.getIns().getPriorAuth(mTitleNo, false, new Api.IResponseListener() {
            @Override
            public void onComplete(String response, Object request) {
                try {
                    mArticlePermissionListVO = new ArticlePermissionListVO(response);

					if(isDesc){
                        // Sorts by orderno from high to low, e.g. episodes with orderno 1, 2, 3
                        // are shown as 3, 2, 1.
                        Collections.sort(listVO.listArticle, (vo1, vo2) -> vo2.orderno - vo1.orderno);
						listVO.isDesc = isDesc;
					}

					// All three inputs are ready only at this point, so the adapter is first
					// filled here.
					mArticleListDownLoadAdapter.setContentList(listVO, mDownloadArticleList, mArticlePermissionListVO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ConnectState state, String reasonText, String message, Object request) {
                ToastUtil.show(reasonText);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The download-list screen may have removed saved episodes, so both lists are reloaded and
        // the rows rebuilt with nothing checked.
        if(requestCode == REQUEST_CODE_DOWNLOAD_LIST) {
            mDownloadArticleListAll = DownloadDAO.getInstance().deleteLimitedAllArticle();   // ダウンロードリストの取得
            mDownloadArticleList = DownloadDAO.getInstance().selectAndDeleteLimitedArticle(mTitleNo);   // ダウンロードリストの取得

            if(listVO != null && mArticlePermissionListVO != null) {
                mArticleListDownLoadAdapter.setContentList(listVO, mDownloadArticleList, mArticlePermissionListVO);
            }
            mAllButtonView.setChecked(false);

            setDownloadCapaText(0);
        } else if(requestCode == REQUEST_CODE_DOWNLOADING) {
            // RESULT_OK from the downloading screen closes this screen; any other result refreshes
            // it so finished episodes show as saved.
            if(resultCode == RESULT_OK) {
                finish();
            }
            else {
                mDownloadArticleListAll = DownloadDAO.getInstance().deleteLimitedAllArticle();   // ダウンロードリストの取得
                // Skipped while the article list has not loaded, since setContentList reads
                // listVO.
                if(listVO != null) {
                    mDownloadArticleList = DownloadDAO.getInstance().selectAndDeleteLimitedArticle(mTitleNo);   // ダウンロードリストの取得

                    mArticleListDownLoadAdapter.setContentList(listVO, mDownloadArticleList, mArticlePermissionListVO);
                    mAllButtonView.setChecked(false);

                    setDownloadCapaText(0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        DrasaviaUtil.enableClickFastCheck(1000L);
        if (v == mAllButtonView) {
            // The box has already toggled its own state by the time the click arrives, so its new
            // value is applied to every row.
            mArticleListDownLoadAdapter.setAllChecked(mAllButtonView.isChecked());
        } else if (v == mDownButtonView) {
            String content = "";
            String ok = "";
            // Checked in order: free storage, then any connection, then Wi-Fi; only the first two
            // end in a popup that just closes.
            if (!FileUtil.checkLocalFreeSize(enableDownloadFreeLocalSize)) {
                content = getResources().getString(R.string.download_list_popup_no_storage_text);
                ok = getResources().getString(R.string.download_list_popup_confirm_text);
            } else {
                if (!NetworkState.getIns().isNetworkConnected()) {
                    content = getResources().getString(R.string.download_list_popup_no_connect_text);
                    ok = getResources().getString(R.string.download_list_popup_confirm_text);
                } else {
                    if(!NetworkState.getIns().isWifiConnected()){
                        // On a non-Wi-Fi connection the popup's button still starts the download,
                        // so mobile data is allowed after confirmation.
                        content = getResources().getString(R.string.download_list_popup_no_wifi_text);
                        ok = getResources().getString(R.string.download_list_popup_confirm_text);
                        PopupDialog.create(ArticleListDownLoadSelectActivity.this)
                            .setButton(ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownload();
                                }
                            })
                            .setContent(content).show();
                        return;
                    }
                    // With Wi-Fi, downloading starts without a popup.
                    startDownload();
                    return;
                }
            }

            PopupDialog.create(ArticleListDownLoadSelectActivity.this)
                .setButton(ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupDialog.close();
                    }
                }).setContent(content).setEnableCancel(true, true, false).show();
        }
    }

    private void startDownload() {
        // Example: 25 saved plus 8 checked gives 33, over 30; since some are saved, the user is
        // offered the download list to delete some.
        if(mDownloadArticleListAll.size() + mArticleListDownLoadAdapter.getCheckCount() > enableDownloadMaxCount) {
            if(mDownloadArticleListAll.size() > 0) {
                PopupDialog.create(ArticleListDownLoadSelectActivity.this)
                    .setButton(getResources().getString(R.string.download_btn_list_go), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ArticleListDownLoadListActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_DOWNLOAD_LIST);
                        }
                    }).setContent(getResources().getString(R.string.download_list_popup_over_max_go_delete)).show();
            } else{
                // With nothing saved, the selection alone is over 30, so deleting cannot help and
                // only a warning is shown.
                PopupDialog.create(ArticleListDownLoadSelectActivity.this)
                    .setButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupDialog.close();
                        }
                    })
                    .setContent(getResources().getString(R.string.download_list_popup_over_max_count_text))
                    .setEnableCancel(true, true, false).show();
            }
        } else if(mArticleListDownLoadAdapter.getCheckCount() == 0) {
            // Reached when the total fits but no row is checked.
            PopupDialog.create(ArticleListDownLoadSelectActivity.this)
                .setButton(getResources().getString(R.string.download_list_popup_confirm_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupDialog.close();
                    }
                })
                .setContent(getResources().getString(R.string.download_no_select))
                .setEnableCancel(true, true, false)
                .show();
        } else {
            Intent intent = new Intent(getApplicationContext(), ArticleListDowndingActivity.class);
            intent.putExtra("titleNo", mTitleNo);
            // Passes only the article numbers that are checked, downloadable and not yet saved, as
            // built by getCheckArticleList.
            intent.putExtra("articleNoArray", mArticleListDownLoadAdapter.getCheckArticleList());
            startActivityForResult(intent, REQUEST_CODE_DOWNLOADING);
        }
    }

    private void setDownloadCapaText(int checkCount) {
        // Example: 28 saved plus 3 checked shows " 31" in red; exactly 30 stays grey.
        int count = mDownloadArticleListAll.size() + checkCount;
        mDownLoadCapaTextView.setText(" " + count);

        if (count > enableDownloadMaxCount) {
            mDownLoadCapaTextView.setTextColor(Color.parseColor("#FF0000"));
        } else {
            mDownLoadCapaTextView.setTextColor(Color.parseColor("#4C4C4C"));
        }
    }

	/**
	 * 共有ポップアップ表示
	 */
	@Override
	protected void openSharePopup() {
		super.openSharePopup();
	}

	/*
	 *	---------------------------------------------
	 * 		ダウンロード選択リスト用のAdapter
	 *  ---------------------------------------------
	 */
    class ArticleListDownLoadAdapter extends DrasaviaListView.DrasaviaListAdapter{
        private int mTitleNo;
        private List<DownloadArticle> mDownloadArticleList;
        /**
         * Keys are "titleNo-articleNo"; a present key greys out that row in getView.
         */
        private HashMap<String, Long> mReadItemList = null;
		private ArrayList<AtricleListDownLoadItemWrapper> listWrapper = new ArrayList<AtricleListDownLoadItemWrapper>();

		public ArticleListDownLoadAdapter(Context context) {
            super(context);
            mReadItemList = new HashMap<String, Long>();
            NewItemDAO dao = NewItemDAO.getIns(getContext());
            // Filled once when the adapter is built; later reads by the user are not reflected
            // until the screen is recreated.
            dao.getItemList(mReadItemList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DownloadListItem item = (DownloadListItem)getItem(position);
            View view = convertView;

            if(view == null){
                view = View.inflate(getContext(), R.layout.article_download_select_list_cell_layout, null);
                final AtricleListDownLoadItemWrapper wrapper = new AtricleListDownLoadItemWrapper(view);
                view.setTag(wrapper);
				// Every inflated row's wrapper is kept so setAllChecked can update the checkboxes
				// on screen directly.
				listWrapper.add(wrapper);

			}

            try{
                final AtricleListDownLoadItemWrapper wrapper = (AtricleListDownLoadItemWrapper)view.getTag();

                // Rows are recycled, so the old row's listeners are removed first; otherwise
                // setChecked below would fire the previous item's listener and change that item's
                // isCheck.
                wrapper.mLeftCheckBox.setOnCheckedChangeListener(null);
                wrapper.mItemLayout.setOnClickListener(null);

                // Type 0 is an article row; any other type is drawn as a section header.
                if(item.type==0) {
                    ArticleVO articleVO = item.vo;
                    // A saved episode is shown as type 4 with the time since its download, and
                    // this check wins over the download permission.
                    DownloadArticle downloadArticle = DownloadDAO.getArticleExists(articleVO.no, mDownloadArticleList);
                    if(downloadArticle != null) {
                        item.isDownloadComplete = true;
                        wrapper.setViewType(4);
                        wrapper.setDeleteTime(Utils.toDiffTime(getContext(), downloadArticle.getDownloadDt()));

                    } else if(!item.enableDownload) {
                        wrapper.setViewType(3);
                        wrapper.setDeleteTime("");
                    } else {
                        wrapper.setViewType(2);
                        wrapper.setChecked(item.isCheck);
                        wrapper.setDeleteTime("");

                        // Only selectable rows get listeners, so saved and locked rows can't be
                        // checked from the screen.
                        wrapper.mLeftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                item.isCheck = isChecked;
                                changeCheckCount();
                            }
                        });

                        wrapper.mItemLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // A tap anywhere on the row toggles the checkbox, which then runs
                                // the listener above.
                                wrapper.mLeftCheckBox.setChecked(!wrapper.mLeftCheckBox.isChecked());
                            }
                        });
                    }

                    wrapper.setThumbnail(articleVO.pathThumbnail);
                    wrapper.setTitle(articleVO.title);
                    // Dims the row when the read map holds this title and article, e.g. key "12-5"
                    // for title 12, article 5.
                    wrapper.setDim((mReadItemList != null && null != mReadItemList.get(mTitleNo + "-" + articleVO.no)));


                } else {
                    wrapper.setViewType(0);
                    wrapper.setSection(item.section);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return view;
        }

        public void setContentList(ArticleListVO listVO, List<DownloadArticle> downloadArticleList, ArticlePermissionListVO productListVO) {
            this.clear();
            // The adapter keeps its own title number from the response; it builds the read-map
            // keys above.
            mTitleNo = listVO.getTitleVO().titleID;
            mDownloadArticleList = downloadArticleList;

            // セクション名には作品タイトルを使う
            String currentSection = listVO.getTitleVO().title;
            // 話数データリストを作成
            int position = 0;
            // Every article is placed under one section named after the title, with list positions
            // 0, 1, 2 and so on in list order.
            for(int i=0 ; i<listVO.getTotalCount(); i++){
                DownloadListItem item = new DownloadListItem(0, currentSection, listVO.getArticleVO(i));
                item.sectionPosition = 0;
                item.listPosition = position++;

                if(DownloadDAO.getArticleExists(item.vo.no, mDownloadArticleList) != null) {
                    item.isDownloadComplete = true;
                }

                ArticlePermissionListVO.ArticlePermissionVO permissionVO = null;
                ArticlePermissionListVO.ArticleProductVO productVO = null;

                productVO = productListVO.productMap.get(listVO.getArticleVO(i).no);
                permissionVO = productListVO.permissionMap.get(listVO.getArticleVO(i).no);
                if(listVO.getArticleVO(i).enableDownload) {
                    boolean hasPermission = false;
                    if(permissionVO != null) {
                        hasPermission = permissionVO.isHavePermission;
                    }
                    // Downloadable needs the article's own flag plus either a permission or the
                    // product's free flag "Y", e.g. no permission entry and freeFlag "Y" gives
                    // true, freeFlag "N" gives false.
                    if(hasPermission || TextUtils.equals(productVO.freeFlag, "Y")) {
                        item.enableDownload = true;
                    } else {
                        item.enableDownload = false;
                    }
                } else {
                    item.enableDownload = false;
                }

                this.add(item);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Counts rows that are checked, downloadable and not saved, then updates the all-check box
         * and the counter, so each call also changes the screen.
         */
        private int changeCheckCount() {
            int checkCount = 0;
            boolean isAllChecked = true;
            for(int i=0; i<this.getCount(); i++) {
                DownloadListItem downloadListItem = (DownloadListItem)this.getItem(i);
                if(downloadListItem.isCheck && downloadListItem.enableDownload && !downloadListItem.isDownloadComplete) {
                    checkCount++;
                } else {
                    // Only an unchecked row that could be checked clears the all-checked state;
                    // with no such rows, even an empty list, the all-check box ends up checked.
                    if(!downloadListItem.isCheck && downloadListItem.enableDownload && !downloadListItem.isDownloadComplete) {
                        isAllChecked = false;
                    }
                }
            }
            mAllButtonView.setChecked(isAllChecked);
            setDownloadCapaText(checkCount);

            return checkCount;
        }

        public int setAllChecked(boolean bChecked) {
            int checkCount = 0;

            for(int i=0; i<this.getCount(); i++) {
                DownloadListItem downloadListItem = (DownloadListItem)this.getItem(i);
                downloadListItem.isCheck = bChecked;
			}

			// Setting these checkboxes fires the listeners of selectable rows, each of which runs
			// changeCheckCount again.
			for (int i = 0; i<listWrapper.size(); i++){
				AtricleListDownLoadItemWrapper checkWrapper = listWrapper.get(i);
				checkWrapper.mLeftCheckBox.setChecked(bChecked);
			}

            checkCount = changeCheckCount();
            return checkCount;
        }

        public int[] getCheckArticleList() {
            // The size comes from the same test used in the loop below, so each matching row gets
            // one slot.
            int[] articleList = new int[getCheckCount()];

            int count = 0;
            for(int i=0; i<this.getCount(); i++) {
                DownloadListItem downloadListItem = (DownloadListItem)this.getItem(i);
                if(downloadListItem.isCheck && downloadListItem.enableDownload && !downloadListItem.isDownloadComplete) {
                    articleList[count] = downloadListItem.vo.no;
                    count++;
                }
            }

            return articleList;
        }

        public int getCheckCount() {
            // Delegates to changeCheckCount, so every call also refreshes the all-check box and
            // the counter text.
            return changeCheckCount();
        }
    }
}
