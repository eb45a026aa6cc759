/*
 * Shows one ranking list page for the category and data it was created with, loading titles from
 * the server in pages of mCount and appending them to a RecyclerView. onActivityCreated resets
 * isEnd and loads page 0; later pages are requested by RecyclerViewPagingScrollListener with a
 * page number, and a page shorter than mCount sets isEnd so no more requests are made. Tapping a
 * row dispatches its RankingTitleVO through EventManager under "storerankingclicklistener", where
 * MainStoreFragment opens the title.
 */
package jp.drasavia.plus.ui.main.fragment.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.listener.RecyclerViewPagingScrollListener;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainStoreListFragment extends BaseFragment {
    private static final String PARAM_CATEGORY = "param_category";
    private static final String PARAM_DATA = "param_data";

    private RecyclerView mListView = null;
    private MyAdapter mAdapter = null;
    private String mCategory = "";
    private String mData = "";
    /**
     * Page size sent to the server and also the threshold for detecting the last page.
     */
    private int mCount = 30;
    /**
     * Set once a page returns fewer than mCount titles; from then on loadData returns without
     * requesting.
     */
    private boolean isEnd = false;

    public static MainStoreListFragment newInstance(String category, String data) {
        MainStoreListFragment fragment = new MainStoreListFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CATEGORY, category);
        args.putString(PARAM_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments so the same category and data survive
        // recreation.
        if (savedInstanceState != null) {
            mCategory = savedInstanceState.getString(PARAM_CATEGORY);
            mData = savedInstanceState.getString(PARAM_DATA);
        } else {
            mCategory = getArguments().getString(PARAM_CATEGORY);
            mData = getArguments().getString(PARAM_DATA);
        }
        // A retained instance keeps mCategory and mData across configuration changes instead of
        // being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(PARAM_CATEGORY, mCategory);
        outState.putString(PARAM_DATA, mData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_ranking_list, container, false);
        mListView = view.findViewById(R.id.frag_store_ranking_list_listview);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(lm);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // The listener passes a page number, which loadData turns into a 1-based start offset.
        mListView.addOnScrollListener(new RecyclerViewPagingScrollListener(pageNumber -> loadData(pageNumber)));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is created with each view, so loading restarts from page 0 and the end
        // flag is cleared to allow it.
        isEnd = false;
        loadData(0);
    }

    public void loadData(int pageNumber) {
        if (isEnd) {
            return;
        }
        // 1-based offset: with mCount 30, page 0 starts at 1, page 1 at 31, page 2 at 61.
        int start = pageNumber * mCount + 1;
        ProgressManager.getIns().showProgress(getActivity());
        ApiUtil.getIns().getStoreRankingList(mCategory, mData, start, mCount, new Api.IResponseListener() {
            @Override
            public void onComplete(String response, Object param) {
                try {
                    // Hidden before parsing, so a parse failure does not leave the progress
                    // showing.
                    ProgressManager.getIns().hideProgress(getActivity());
                    JSONObject json = JSONUtil.getJSONObject(new JSONObject(response), "data");
                    // Expects {"data":{"ttl":[...]}}, one object per title.
                    JSONArray jsonArray = JSONUtil.getJSONArray(json, "ttl");
                    int length = jsonArray.length();

                    // A short page is the last one: 12 titles are still appended and then loading
                    // stops; 0 titles append nothing. A full page of exactly 30 lets the next
                    // request run, which may come back empty.
                    if(length < mCount) {
                        isEnd = true;
                        if(length == 0) return;
                    }

                    ArrayList<OfficialRankingListVO.RankingTitleVO> list = new ArrayList<OfficialRankingListVO.RankingTitleVO>();
                    for (int i = 0; i < length; i++) {
                        list.add(new OfficialRankingListVO.RankingTitleVO(jsonArray.getJSONObject(i), ""));
                    }

                    mAdapter.addList(list);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ConnectState connectState, String errorJson, String errorText, Object param) {
                ToastUtil.showJsonMessage(errorJson);
                ProgressManager.getIns().hideProgress(getActivity());
            }
        }, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * getItemViewType keeps the default, so every row is created as a CellHolder and bound the
     * same way.
     */
    private static class MyAdapter extends RecyclerView.Adapter {
        public static final int VIEW_TYPE_DEFAULT = 1;
        public static final int VIEW_TYPE_VOL = 2;
        private ArrayList<OfficialRankingListVO.RankingTitleVO> mList;

        public MyAdapter() {
            mList = new ArrayList<OfficialRankingListVO.RankingTitleVO>();
        }

        public void addList(ArrayList<OfficialRankingListVO.RankingTitleVO> list) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Returns null only when the list is gone; an index out of range throws from the list.
         */
        public Object getItem(int pos) {
            if (mList != null) {
                return mList.get(pos);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = CellHolder.newInstance(parent);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OfficialRankingListVO.RankingTitleVO data = (OfficialRankingListVO.RankingTitleVO) getItem(position);
            CellHolder ch = (CellHolder) holder;
            ch.onBindView(data, position);
        }

        @Override
        public int getItemCount() {
            if (mList != null) {
                return mList.size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Holds the views of one ranking row and rebinds them each time the row is reused.
     */
    private static class CellHolder extends RecyclerView.ViewHolder {
        ThumbnailImageView mThumbnail = null;
        TextView tvNumber = null;
        TextView tvTitle = null;
        TextView tvAuthor = null;
        TextView tvGenre = null;
        TextView tvCampaign = null;
        FrameLayout layoutRoot = null;

        public static CellHolder newInstance(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_store_ranking, parent, false);
            return new CellHolder(view);
        }

        public CellHolder(View view) {
            super(view);
            layoutRoot = view.findViewById(R.id.cell_list_store_ranking_layout_root);
            mThumbnail = view.findViewById(R.id.cell_list_store_ranking_thumbnail);
            tvNumber = view.findViewById(R.id.cell_list_store_ranking_tv_number);
            tvTitle = view.findViewById(R.id.cell_list_store_ranking_tv_title);
            tvAuthor = view.findViewById(R.id.cell_list_store_ranking_tv_author);
            tvGenre = view.findViewById(R.id.cell_list_store_ranking_tv_genre);
            tvCampaign = view.findViewById(R.id.cell_list_store_ranking_tv_campaign);
        }

        public void onBindView(OfficialRankingListVO.RankingTitleVO data, int position) {
            mThumbnail.setThumbnail(data.pathThumbnail, ImageView.ScaleType.FIT_XY);
            // The rank shown is the row position plus one, so row 0 shows "1"; it follows the
            // order in which titles were appended.
            tvNumber.setText((position + 1) + "");
            tvTitle.setText(data.title);
            tvAuthor.setText(data.artistName);
            tvGenre.setText(data.genreName);

            // The condition tests a literal empty string, so the else branch runs and titles
            // always get up to two lines with an ellipsis.
            if (!TextUtils.isEmpty("")) {
                tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                tvTitle.setMaxLines(1);
            } else {
                tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                tvTitle.setMaxLines(2);
            }

            // Cleared on every bind so a reused row never keeps earlier text.
            tvCampaign.setText("");

            // The listener is replaced on every bind so it captures this row's data, not that of
            // an earlier title in a recycled holder.
            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the check returns false the tap is dropped without dispatching.
                    if (DrasaviaUtil.enableClickFastCheck() == false) {
                        return;
                    }

                    // Delivered to listeners registered under this key, which open the article
                    // list for data.titleID.
                    EventManager.instance.dispatcher("storerankingclicklistener", data);
                }
            });
        }
    }
}
