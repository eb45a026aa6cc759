/*
 * Shows one ranked list of challenge titles for a sort order, fetched page by page from the server
 * and drawn by the nested RecyclerAdapter with an optional banner on top. The order arrives in the
 * arguments from newInstance and is read in onCreateView, which also starts the first request.
 * Each response is kept in newRankVO and appended through initDataNew. Scrolling near the end
 * clears newRankVO and calls initDataNew again, which requests the next 30 items starting at
 * mNewCurrentNo. reload empties the list and starts over from the first item with the host's
 * current genre, which is also stored in mGenre for the pager adapter to compare.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;

import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.data.BestChallengeNewListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.BannerImageView;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;
import jp.drasavia.plus.ui.views.EndlessScrollListener;
import jp.drasavia.plus.utils.NClickUtil;

public class BestChallengeRankFragment extends BaseFragment{

    private static final int DOWNLOADCOUNT = 30;
    /**
     * Genre of the most recent request, copied from the host just before each request; it is 0
     * until then.
     */
    public int mGenre;
    
    /**
     * Each code is the sort value passed to getChallengeCategoryList.
     */
    public enum Order{
        TOTAL(10),// 総合
        UPDATE(1), // 更新順
        NEWARRIVED(5),// 新着順
        HEART(11),// ハート順
        VIEW(8),// 閲覧数順
        COMMENT(9),// コメント順
        NEW(6), POPULAR(12),
        POPULARMALE(15),//人気順（男性向け用）
        POPULARFEMALE(16);//人気順（女性向け用）
        
        public int code;
        Order(int code){
            this.code = code;
        }
        
        public int getCode(){
            return this.code;
        }

        /**
         * True for the orders whose cells show new, complete or plain badges instead of rank
         * numbers; see onBindViewHolder.
         */
        public boolean isDefaultLayout(){
            switch(this){
                case NEWARRIVED:
                case UPDATE:
                case VIEW:
                case COMMENT:
                case HEART:
                    return true;
            }
            return false;
        }
    }


    /** The device kinds that the older rank adapters (jp.drasavia.ui.main.challenge) lay their cells out for. */
    public enum DeviceType { Phone, Seven, Ten }

    /**
     * The order travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static final BestChallengeRankFragment newInstance(Context context, Order order){
        BestChallengeRankFragment f = new BestChallengeRankFragment();
        Bundle b = new Bundle();
        b.putSerializable("order", order);
        f.setArguments(b);
        return f;
    }

    private Order mOrder;
    private RecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mNoDataText;

    /**
     * Last accepted response. Non-null means that page has been added and the next one may be
     * requested; null means nothing is loaded yet or a request is pending.
     */
    private BestChallengeNewListVO newRankVO = null;
    /**
     * 1-based start index of the next page to request: 1, then 31, 61 and so on after each
     * accepted response.
     */
    private int mNewCurrentNo = 1;
    private boolean mIsNewDownload = false;
    
    public enum NewDownloadState {
        NORMAL,
        END
    };
    
    /**
     * Set to END after the server answers NOT_FOUND. initDataNew then sends no more requests until
     * reload or another appended response sets it back to NORMAL.
     */
    NewDownloadState newDownloadState = NewDownloadState.NORMAL;
    
    private Api.IResponseListener listenerNew = new Api.IResponseListener(){
        
        @Override
        public void onComplete(String json,Object data) {
            
            try{
                BestChallengeNewListVO vo = new BestChallengeNewListVO(json);
                // The response is appended and the paging advanced only when the dispatcher check
                // accepts it; progress is hidden either way.
                if(RequestManager.instance.enableDispatcher(newRankVO, vo)){
                    newRankVO = vo;
                    
                    initDataNew();
                    
                    // The no-data text shows only when the very first page reports a total of
                    // zero.
                    if(mNewCurrentNo == 1 && vo.getTotalCount()==0){
                        visibleNoData(true);    
                    }else{
                        visibleNoData(false);
                    }
                    
                    mNewCurrentNo += DOWNLOADCOUNT;
                    mIsNewDownload = true;
                }
                setProgress(false);
            }catch (Exception e) {
                setProgress(false);
            }
            
        }

        @Override
        public void onError(ConnectState state,String message,String url,Object data) {

            // Running past the end of the list also arrives as NOT_FOUND, so it is shown as
            // no-data only on the first page.
            if(state == ConnectState.NOT_FOUND) {
                if(mNewCurrentNo == 1){
                    visibleNoData(true);
                }else{
                    visibleNoData(false);
                }
                newDownloadState = NewDownloadState.END;
                setProgress(false);
            } else {
                setProgress(false);
            }
            
        }};
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mOrder = (Order)getArguments().getSerializable("order");

        final View v = inflater.inflate(R.layout.challenge_rank_page, container, false);
        mNoDataText  = (TextView)v.findViewById(R.id.challenge_rank_page_no_data);
        
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycleview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager)mRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // While newRankVO is null, a request is in flight or nothing has loaded, so
                // further scroll events are ignored rather than sending duplicate requests.
                if(newRankVO == null){
                    return;
                }
                newRankVO = null;
                initDataNew();
            }
        });
        
        mAdapter = new RecyclerAdapter(getActivity(), mOrder);
        mRecyclerView.setAdapter(mAdapter);

        initDataNew();
        
        return v;
    }

    @Override
    public void active(){
        // Fetches only when nothing is loaded and the shared Constant.currentPosition equals 4.
        if(newRankVO == null && Constant.currentPosition == 4){
            initDataNew();
        }
        super.active();
    }
    
    private void initDataNew() {
        
        // Without a connection, nothing is appended or requested and no progress is shown.
        if (!NetworkState.getIns().isNetworkConnected()) {
            return;
        }
        
        // With a response in hand, this appends it. Without one, it sends the request whose answer
        // calls back into here through listenerNew.
        if(newRankVO != null){
            mAdapter.addTitleVO(newRankVO.getTitleList());
            mAdapter.setBannerVO(newRankVO.mBannerVO);
            mAdapter.notifyDataSetChanged();
            newDownloadState = NewDownloadState.NORMAL;
        } else if(newDownloadState != NewDownloadState.END){
            mGenre = getHostGenre();
            setProgress(true);
            try {
                ApiUtil.getIns().getChallengeCategoryList(mGenre, mOrder.getCode(), mNewCurrentNo,  DOWNLOADCOUNT, listenerNew);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    // The genre of the BestChallenge tab (MainBestChallengeFragment) or of BestChallengeActivity.
    private int getHostGenre() {
        // Inside MainBestChallengeFragment the parent's genre is used; otherwise the activity is
        // taken to be a BestChallengeActivity.
        return getParentFragment() instanceof MainBestChallengeFragment ? ((MainBestChallengeFragment)getParentFragment()).getGenre() : ((BestChallengeActivity)getActivity()).getGenre();
    }

    public void reload() {
        mNewCurrentNo = 1;
        newDownloadState = NewDownloadState.NORMAL;
        
        // Before the view exists there is no adapter, so only the paging state is reset and
        // onCreateView makes the first request. This path skips the network check done in
        // initDataNew.
        if(mAdapter != null){
            mAdapter.clearList();
            newRankVO = null;
            
            mGenre = getHostGenre();
            setProgress(true);
            ApiUtil.getIns().getChallengeCategoryList(mGenre, mOrder.getCode(),mNewCurrentNo,  DOWNLOADCOUNT, listenerNew);
        }
    };
    
    
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public BannerImageView mBannerView;
        private String nclickArea;
        
        public HeaderViewHolder(View view){
            super(view);
            mBannerView = (BannerImageView)view;
        }
        
        /**
         * Resets the banner view, then gives it the banner data together with a click-tracking URL
         * built from the banner's sno.
         */
        public void setData(BannerVO data){
            mBannerView.init();
            String nclick = NClickUtil.createNclickURL(nclickArea, "", "", data.sno+"", "");
            mBannerView.setBanner(data.status, data.imageUrl, data.title, nclick, data.titleNo, data.articleNo, data.webUrl);
        }
    }
    
    /**
     * Lays out an optional banner at position 0 followed by title cells. cntHeader is 1 once a
     * banner is set and shifts cell positions, so with a banner, adapter position 5 is list index
     * 4 and shows rank 5.
     */
    static class RecyclerAdapter extends RecyclerView.Adapter{
        
        private Context mContext = null;
        private List<TitleVO> mContentList = null;
        private LayoutInflater mInflater = null;
        private Order mOrder = null;
        private BannerVO mBannerVO = null;
        private final static int VIEWTYPE_CELL = 0;
        private final static int VIEWTYPE_BANNER = VIEWTYPE_CELL + 1;
        private final static int POSITION_BANNER = 0;
        private int cntHeader = 0;
        
        
        public RecyclerAdapter(Context context, Order order){
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
            this.mOrder = order;
            
            mContentList = new LinkedList<TitleVO>();
            cntHeader = 0;
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            
            if (type == VIEWTYPE_BANNER) {
                return new HeaderViewHolder(new BannerImageView(mContext));
            }else{
                return new CellListTitleViewHolder(mContext, mInflater.inflate(R.layout.cell_list_title, parent, false), false, false);
            }
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder.getItemViewType() == VIEWTYPE_BANNER) {
                HeaderViewHolder vh = (HeaderViewHolder) holder;
                vh.setData(mBannerVO);
            } else {
                final int resultPosition = position - cntHeader;
                final CellListTitleViewHolder vh = (CellListTitleViewHolder)holder;
                
                try {
                    // An empty list leaves the recycled cell as it was.
                    if(mContentList == null || mContentList.size() <= 0) return ;
                    
                    vh.setRankVisible(false);
                    final TitleVO data = mContentList.get((resultPosition));
                    vh.setTitle(data.title);
                    vh.setDate(data.lastUpdate);
                    vh.setSynopsis(data.subTitle);
                    vh.setThumbnail(data.pathThumbnail);
                    vh.setAuther(data.artistName);
                    vh.setGoodCount(data.goodcount);
                    vh.setGenreTextVisiblity(false);
                    vh.setIconUp(data.isIconUp);
                    vh.setOnClick(mContext, data, "");
                    
                    // Ranking orders show a rank badge for ranks 1 to 999 and the plain cell from
                    // 1000 on. List orders pick New, then Complete, then plain.
                    if(mOrder.isDefaultLayout()){
                        if(data.isIconNew){
                            vh.setTitleRank(mContext,CellListTitleViewHolder.CellType.New, (resultPosition+1));  
                        }else if(data.isIconComplete){
                            vh.setTitleRank(mContext,CellListTitleViewHolder.CellType.Complete, (resultPosition+1));    
                        }else{
                            vh.setTitleRank(mContext,CellListTitleViewHolder.CellType.Default, (resultPosition+1));
                        }
                    }else{
                        if(resultPosition+1 < 1000){
                            vh.setTitleRank(mContext,CellListTitleViewHolder.CellType.Rank, (resultPosition+1));
                        }else{
                            vh.setTitleRank(mContext,CellListTitleViewHolder.CellType.Default, (resultPosition+1));
                        }
                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        public void setBannerVO(BannerVO data){
            // A null banner is ignored, so a banner once set keeps its header slot through
            // clearList and later pages.
            if(data != null){
                mBannerVO = data;
                cntHeader = 1;
            }
        }
		
		@Override
    	public int getItemViewType(int position) {
		    if (mBannerVO != null && position == POSITION_BANNER) {
		        return VIEWTYPE_BANNER;
		    }
		    return VIEWTYPE_CELL;
		}
        
        @Override
        public int getItemCount() {
            if(mContentList != null){
                return mContentList.size() + cntHeader;
            }
            return 0;
        }
        
        /**
         * After this, getItemCount returns 0.
         */
        public void clear(){
            this.mContext = null;
            this.mContentList.clear();
            this.mContentList = null;    
        }
        
        
        /**
         * Drops only the titles; the banner and cntHeader remain.
         */
        public void clearList(){
            if(mContentList != null){
                mContentList.clear();
            }
            
            notifyDataSetChanged();
        }
        
        /**
         * Appends without notifying; initDataNew calls notifyDataSetChanged afterwards.
         */
        public void addTitleVO(List<TitleVO> data){
            mContentList.addAll(data);
        }
    }
    
    /**
     * The progress indicator belongs to the shared ProgressManager, not to this fragment.
     */
    private void setProgress(boolean isShow){
        if(isShow){
            ProgressManager.getIns().showProgress(getActivity());
        }else{
            ProgressManager.getIns().hideProgress();
        }
    }
    
    public void visibleNoData(boolean visible){
        mNoDataText.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }
    
    public Order getmOrder() {
        return mOrder;
    }
    
    public void setmOrder(Order order) {
        this.mOrder = order;
    }
}
