/*
 * Keeps a swipe-to-refresh list screen in step with a ranking view model. setViewmodel and the two
 * LiveData observers only set bits in mDirtyFlags and request a rebind. executeBindings later
 * reads and clears those bits, pushes the paged item list into the RecyclerView and turns the
 * refresh spinner on while the state is LOADING. A pull-to-refresh gesture goes through mCallback3
 * into _internalCallbackInvoke, which calls the view model's onRefresh. The constructor has to
 * call invalidateAll last, so that the first pass binds every view and installs the refresh
 * callback.
 */
package jp.drasavia.plus.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.drasavia.plus.generated.callback.Function0;

public class FragmentMainHomeRankingBindingImpl extends FragmentMainHomeRankingBinding implements Function0.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final RelativeLayout mboundView0;
    @Nullable
    private final kotlin.jvm.functions.Function0 mCallback3;

    public FragmentMainHomeRankingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers this layout's three views into an array: the root at index 0, the
        // refresh layout at 1 and the list at 2. The private constructor reads them back by those
        // indexes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentMainHomeRankingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves observable slots 0 and 1, which executeBindings fills with refreshState
        // and itemList through updateLiveDataRegistration.
        super(bindingComponent, root, 2
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
            );
        this.fragMainHomeListRecyclerview.setTag(null);
        this.fragMainHomeListRefresh.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The callback carries source id 1 and routes each refresh request back into
        // _internalCallbackInvoke on this binding.
        mCallback3 = new jp.drasavia.plus.generated.callback.Function0(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so pending bits, including the all-ones starting
                // value, are replaced by 0x8 alone. 0x8 matches every mask executeBindings tests
                // (0xd, 0xe and 0x8), so the next pass rewrites all views. It is also the only bit
                // that attaches the refresh listener.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the id setViewmodel passes to notifyPropertyChanged. Any other id returns false, so
        // the caller learns this binding has no such variable.
        if (4 == variableId) {
            setViewmodel((jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x4 lies in both 0xd and 0xe, so a new view model makes the next pass re-read
            // both LiveData fields and move the observers onto them.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot numbers match the first argument of updateLiveDataRegistration: 0 is
        // refreshState and 1 is itemList. An unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelRefreshState((androidx.lifecycle.LiveData<jp.drasavia.plus.utils.RefreshState>) object, fieldId);
            case 1 :
                return onChangeViewmodelItemList((androidx.lifecycle.LiveData<androidx.paging.PagedList<jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelRefreshState(androidx.lifecycle.LiveData<jp.drasavia.plus.utils.RefreshState> ViewmodelRefreshState, int fieldId) {
        // Only field id 0, a change of the whole value, marks the state dirty. Any other id
        // returns false and schedules nothing.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
            return true;
    }
    private boolean onChangeViewmodelItemList(androidx.lifecycle.LiveData<androidx.paging.PagedList<jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO>> ViewmodelItemList, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
            return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and zeroed under the lock, so a change that arrives during this
            // pass sets fresh bits for the next pass instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<jp.drasavia.plus.utils.RefreshState> viewmodelRefreshState = null;
        jp.drasavia.plus.utils.RefreshState viewmodelRefreshStateGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewmodelRefreshStateGetValue = false;
        androidx.paging.PagedList<jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO> androidxDatabindingViewDataBindingSafeUnboxViewmodelItemListGetValue = null;
        jp.drasavia.plus.utils.RefreshState androidxLifecycleLiveDataValueNullVoLOADING = null;
        androidx.lifecycle.LiveData<androidx.paging.PagedList<jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO>> viewmodelItemList = null;
        jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel viewmodel = mViewmodel;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd covers the state bit, the view-model bit and the initial bit. For example, when
            // refreshState emits, only 0x1 is set: 0x1 & 0xd is nonzero, so the spinner updates,
            // while 0x1 & 0xe is 0, so the list is left alone.
            if ((dirtyFlags & 0xdL) != 0) {

                    // The later comparison is by reference against the object getLOADING returns,
                    // not by equals. When the view model or its LiveData is missing, the compared
                    // value stays null.
                    androidxLifecycleLiveDataValueNullVoLOADING = jp.drasavia.plus.utils.RefreshState.getLOADING();

                    if (viewmodel != null) {
                        // read jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel.RefreshState
                        viewmodelRefreshState = viewmodel.getRefreshState();
                    }
                    // A null LiveData is registered too, which drops the observer held in slot 0
                    // on any earlier LiveData, so a replaced or cleared view model stops
                    // triggering this binding.
                    updateLiveDataRegistration(0, viewmodelRefreshState);


                    if (viewmodelRefreshState != null) {
                        // read jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel.RefreshState.getValue()
                        viewmodelRefreshStateGetValue = viewmodelRefreshState.getValue();
                    }
                    // refreshing only while the state is LOADING
                    androidxDatabindingViewDataBindingSafeUnboxViewmodelRefreshStateGetValue = (androidxLifecycleLiveDataValueNullVoLOADING) == (viewmodelRefreshStateGetValue);
            }
            if ((dirtyFlags & 0xeL) != 0) {



                    if (viewmodel != null) {
                        // read jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel.itemList
                        viewmodelItemList = viewmodel.getItemList();
                    }
                    // Same as slot 0, for the item list: registering replaces whatever slot 1
                    // observed before.
                    updateLiveDataRegistration(1, viewmodelItemList);


                    if (viewmodelItemList != null) {
                        // read jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel.itemList.getValue()
                        androidxDatabindingViewDataBindingSafeUnboxViewmodelItemListGetValue = viewmodelItemList.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // If the view model, its LiveData or the value is missing, null is passed here;
            // setPagingAdapterItems decides what an empty list means.
            jp.drasavia.plus.utils.Bindings.setPagingAdapterItems(this.fragMainHomeListRecyclerview, androidxDatabindingViewDataBindingSafeUnboxViewmodelItemListGetValue);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // This runs only under the initial bit, so the refresh listener is attached once per
            // invalidateAll rather than on each data change.
            jp.drasavia.plus.utils.Bindings.setOnRefresh(this.fragMainHomeListRefresh, (kotlin.jvm.functions.Function0)mCallback3);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // This uses the same mask as the block that computed the boolean, so the spinner is
            // only set from a freshly computed value.
            this.fragMainHomeListRefresh.setRefreshing(androidxDatabindingViewDataBindingSafeUnboxViewmodelRefreshStateGetValue);
        }
    }

    /**
     * sourceId is not checked because this binding has a single callback. With no view model
     * bound, the method returns false without calling anything.
     */
    @Override
    public final java.lang.Boolean _internalCallbackInvoke(int sourceId) {
        // localize variables for thread safety
        jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel viewmodel = mViewmodel;
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;
        // viewmodel.onRefresh()
        boolean viewmodelOnRefresh = false;



        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {




            viewmodelOnRefresh = viewmodel.onRefresh();
        }
        return viewmodelOnRefresh;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.refreshState
        flag 1 (0x2L): viewmodel.itemList
        flag 2 (0x4L): viewmodel
        flag 3 (0x8L): null
    flag mapping end*/
}
