/*
 * Shows a list of help pages. initView builds the list view, adapter and progress bar; initData
 * then requests the help page list through ApiUtil. The result is parsed into a HelpListVO and
 * handed to the adapter on the UI thread. The adapter turns each entry of type 0 into a section
 * header and each other entry into a clickable item that holds a title and a web view URL. Tapping
 * an item opens that URL in a web view activity without authentication.
 */
package jp.drasavia.plus.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.HelpListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.list.DrasaviaListView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DebugUtil;

public class HelpActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /** リストプログレス */
    private ProgressBar mProgress;
    /** リスト */
    private DrasaviaListView mListView;
    /** リストアダプター */
    private HelpListAdapter mListAdapter;
    /** ヘルプリストデータ */
    private HelpListVO mHelpList;


    /**
    * オーバーライドメソッド
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData. initData shows mProgress, and its response callback
        // uses mListAdapter, and initView sets both.
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.HelpList);
    }


    /**
    * ビュー生成
    */
    private void initView(){
        setActionBarTitle(R.string.pages_help);
        setContentView(R.layout.setting_help);
        mListView = (DrasaviaListView)findViewById(R.id.section_list);
        mListView.setOnItemClickListener(this);
        mProgress = (ProgressBar)findViewById(R.id.progress_bar);
        mListAdapter = new HelpListAdapter(getApplicationContext());
        mListView.setAdapter(mListAdapter);
        // An empty placeholder until onComplete replaces it with the parsed response.
        mHelpList = new HelpListVO();
    }

    /**
    * データ生成
    */
    private void initData(){
        mProgress.setVisibility(View.VISIBLE);

        // The progress bar stays visible until one of the two callbacks hides it. An error leaves
        // the adapter empty.
        ApiUtil.getIns().getHelpPageList(new Api.IResponseListener() {
            @Override
            public void onError(ConnectState state, String url, String result, Object bindData) {
                // On error the progress bar is hidden on the UI thread and the list stays empty.
                DebugUtil.d("getHelpPageList onError");
                runOnUiThread(new Runnable() {
                    public void run() {
                        mProgress.setVisibility(View.INVISIBLE);
                    }
                });
            }
            @Override
            public void onComplete(final String result, Object bindData) {
                // The result string is parsed on the callback's own thread. Only the field
                // assignment and the view updates are posted to the UI thread.
                final HelpListVO vo = new HelpListVO(result);
                runOnUiThread(new Runnable() {
                    public void run() {
                        mHelpList = vo;
                        mProgress.setVisibility(View.INVISIBLE);
                        // setContentList calls clear first, so a repeated load replaces the
                        // entries instead of appending to them.
                        mListAdapter.setContentList(mHelpList);
                    }
                });
            }
        });
    }

    /**
    * リスト：クリックイベント
    * 　＞＞ sectionタイプはクリックしても反応無し
    */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // Ignores taps while the adapter is null or still empty, so a tap before data arrives does
        // nothing.
        if(mListAdapter != null && mListAdapter.getCount() > 0) {
            HelpItem item = (HelpItem) mListAdapter.getItem(position);
            int type = item.type;
            // Section headers do nothing when tapped. Only common-type items carry a URL and a
            // title to open.
            if( type == mListAdapter.ITEM_COMMON_TYPE ) {
                //type item だったら詳細へ遷移
                ActivityUtil.startActivityWebviewNoAuth(this.getApplicationContext(), item.webviewURL, item.title);
            }
        }
    }


    /**
    * Listアダプター
    *
    */
    class HelpListAdapter extends DrasaviaListView.DrasaviaListAdapter{
        public HelpListAdapter(Context context) { super(context); }
        //Section & Item View設定
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            HelpItem item = (HelpItem)getItem(pos);
            // A new row gets its layout from the item type and is tagged "section" or "item". A
            // recycled row keeps its old tag, so from here on the tag, not the current item's
            // type, decides which text view is filled.
            if(view == null ) {
                if(item.type == ITEM_SECTION_TYPE) {
                    view = View.inflate(getContext(), R.layout.setting_help_section_item, null);
                    view.setTag("section");
                }else {
                    view = View.inflate(getContext(), R.layout.notice_item_layout, null);
                    view.setTag("item");
                }
            }
            if( view.getTag().equals("section") ) {
                ((TextView)view.findViewById(R.id.header_title)).setText(item.section);
            }else if(view.getTag().equals("item")){
                ((TextView)view.findViewById(R.id.item_title)).setText(item.section);
            }
            return view;
        }
        //リストSet
        public void setContentList(HelpListVO vo) {
            clear();
            // prepareSections gets the title count before any header is registered through
            // onSectionAdded in the loop below.
            prepareSections(vo.getTitleCount());

            //item と sectionの順番制御
            int startSectionPosition = 0;
            int listPosition = 0;
            for(int i=0; i<vo.getTotalCount(); i++){
                HelpListVO.HelpVO helpVO = vo.getHelpVO(i);
                // An entry of type 0 starts a new section. Example: for types 0,1,1,0,1,
                // sectionPosition runs 0,0,0,1,1 and listPosition runs 0 to 4. The i != 0 check
                // keeps the first header at section 0, and each later header moves it up by one.
                if(helpVO.type == 0){
                    //タイトル生成
                    if(i != 0){
                        ++startSectionPosition;
                    }
                    // A header takes the category as its text and an empty URL.
                    HelpItem item = new HelpItem(ITEM_SECTION_TYPE, helpVO.category, "");
                    item.sectionPosition = startSectionPosition;
                    item.listPosition = listPosition++;

                    onSectionAdded(item, startSectionPosition);
                    add(item);
                }else{
                    //アイテム生成
                    HelpItem item = new HelpItem(ITEM_COMMON_TYPE, helpVO.title, helpVO.webviewURL);
                    // An item shares the section number of the most recent header, or 0 if no
                    // header has come yet.
                    item.sectionPosition = startSectionPosition;
                    item.listPosition = listPosition++;
                    add(item);
                }
            }
            // Redraws once, after every entry has been added.
            notifyDataSetChanged();
        }
    }
    /**
    * Listアイテム
    *
    */
    class HelpItem extends DrasaviaListView.DrasaviaListItem{
        /**リンクURL*/
        public String webviewURL = "";
        public String title = "";

        /**
         * s is passed to the base item as its text and is also kept as title, which onItemClick
         * passes as the web view title.
         */
        public HelpItem(int i, String s, String webviewURL) {
            super(i, s);
            this.webviewURL = webviewURL;
            this.title = s;
        }
    }
}
