/*
 * Shows one tab of search results. The list is driven by EventManager events, not by direct calls.
 * The position argument picks which list of a SearchTitleListVO the tab shows: 0 shows
 * officialTitleList and 1 shows bcTitleList. A search event shows that list whole, a refine event
 * filters it by the event's message, and a clear event empties it. After each of these, the tab
 * reports its shown count to the ToonSearchActivity host through setTotalCnt.
 */
package jp.drasavia.plus.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.SearchTitleListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;

public class ToonSearchResultFragment extends BaseFragment implements EventManager.IEventListener{
    /**
     * Tab index read from the arguments in onCreateView. Only 0 and 1 act on search and refine
     * events; any other value leaves the list as it is.
     */
    private int mPosition;
    
    /**
     * Puts the position into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ToonSearchResultFragment newInstance(Context context, int position){
        ToonSearchResultFragment result=new ToonSearchResultFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("position", position);
        result.setArguments(bundle);
        return result;
    }
    
    @Override
    public void onSaveInstanceState(Bundle arg0) {
        super.onSaveInstanceState(arg0);
    }
    
    protected RecyclerView mRecyclerView;
    protected ResultAdapter mRecycleAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.main_page_recycle_fragment, container, false);
        // The arguments must be present, so instances are expected to come from newInstance.
        mPosition = getArguments().getInt("position");
        
        mRecyclerView = (RecyclerView) v.findViewById(R.id.main_page_list_fragment_recycleview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.main_date_swipelayout);
        // The shared layout has a pull-to-refresh wrapper, which this tab turns off.
        mSwipeRefreshLayout.setEnabled(false);
        // The third argument is true only for the position 1 tab.
        mRecycleAdapter = new ResultAdapter(getActivity(), false, (mPosition == 1), "tw.search.slcTitle");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mRecycleAdapter);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false still lets the RecyclerView handle the touch for scrolling; the
                // dispatch only notifies listeners.
                EventManager.instance.dispatcher("responsesearchkeybord");
                return false;
            }
        });
        // These three registrations are undone by removeEventListener in onDestroy.
        EventManager.instance.addEventListener("responsesearch", this, false);
        EventManager.instance.addEventListener("responsesearchrefine", this, false);
        EventManager.instance.addEventListener("responsesearchclear", this, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps mPosition across configuration changes, and its onDestroy runs
        // only when the fragment is finally destroyed.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onEventListener(String event, Object eventData) {
        // Events can arrive after the fragment has left its activity; the host casts below need a
        // live activity.
        if (isDetached() || getActivity() == null) {
            return;
        }

        // For search and refine events, eventData must be a SearchTitleListVO, and the host must
        // be a ToonSearchActivity.
        switch(event){
            case "responsesearch":
                if(mPosition == 0){
                    ((ToonSearchActivity) getActivity()).setTotalCnt(mPosition, ((SearchTitleListVO) eventData).officialTitleList.size());
                    mRecycleAdapter.setContesntList(((SearchTitleListVO) eventData).officialTitleList);
                }else if(mPosition == 1) {
                    ((ToonSearchActivity) getActivity()).setTotalCnt(mPosition, ((SearchTitleListVO) eventData).bcTitleList.size());
                    mRecycleAdapter.setContesntList(((SearchTitleListVO) eventData).bcTitleList);
                }
                break;
            case "responsesearchrefine":
                // Refine filters the full list carried by the event, not the list shown now, so
                // each new keyword starts over from every title.
                SearchTitleListVO temp = (SearchTitleListVO) eventData;
                if(mPosition == 0){
                    List<TitleVO> vo = refine(temp.officialTitleList, temp.message);
                    ((ToonSearchActivity) getActivity()).setTotalCnt(mPosition, vo.size());
                    mRecycleAdapter.setContesntList(vo);
                }else if(mPosition == 1) {
                    List<TitleVO> vo = refine(temp.bcTitleList, temp.message);
                    ((ToonSearchActivity) getActivity()).setTotalCnt(mPosition, vo.size());
                    mRecycleAdapter.setContesntList(vo);
                }
                break;
            case "responsesearchclear":
                mRecycleAdapter.clearList();
                ((ToonSearchActivity) getActivity()).setTotalCnt(mPosition, 0);
                break;
        }
    }

    /**
     * Keeps list order and returns a new list, so the event's list is left unchanged. Matching is
     * done by TitleVO.search. For example, if two of five titles match, the result has two entries
     * and the tab reports a count of 2. An empty input gives an empty result.
     */
    private List<TitleVO> refine(List<TitleVO> list, String keyword){
        List<TitleVO> vo = new ArrayList<>();
        for(TitleVO temp : list){
            if(temp.search(keyword))
                vo.add(temp);
        }
        return vo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.instance.removeEventListener(this);
    }
}
