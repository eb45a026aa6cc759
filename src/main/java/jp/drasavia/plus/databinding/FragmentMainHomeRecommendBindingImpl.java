/*
 * Keeps the recommend-list screen's swipe-to-refresh list matched to its view model. Setting the
 * model, or either of its two LiveData values changing, only sets a bit in mDirtyFlags and
 * requests a rebind. executeBindings then clears the bits and updates just the views whose masks
 * match: the paged TitleVO list, the refresh spinner and, once, the refresh callback. Pulling to
 * refresh reaches the model's onRefresh through mCallback1 and _internalCallbackInvoke.
 * invalidateAll has to be the constructor's last step so the first pass covers every view.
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

public class FragmentMainHomeRecommendBindingImpl extends FragmentMainHomeRecommendBinding implements Function0.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final RelativeLayout mboundView0;
    @Nullable
    private final kotlin.jvm.functions.Function0 mCallback1;

    public FragmentMainHomeRecommendBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of views mapped: the root at 0, the refresh layout at 1 and the list at
        // 2, matching the indexes read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentMainHomeRecommendBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots: 0 holds refreshState and 1 holds itemList.
        super(bindingComponent, root, 2
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
            );
        this.fragMainHomeListRecyclerview.setTag(null);
        this.fragMainHomeListRefresh.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Source id 1 identifies this callback when it calls back into _internalCallbackInvoke.
        mCallback1 = new jp.drasavia.plus.generated.callback.Function0(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The plain assignment discards any earlier bits, including the all-ones start
                // value. 0x8 satisfies masks 0xd, 0xe and 0x8 alike, so the next pass rebinds
                // everything and attaches the refresh listener.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 matches the id sent by notifyPropertyChanged in setViewmodel. Other ids leave the
        // binding untouched and return false.
        if (4 == variableId) {
            setViewmodel((jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x4 is in both the spinner mask 0xd and the list mask 0xe, so a new model refreshes
            // both views and re-points both observers.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 and 1 are the ones passed to updateLiveDataRegistration in executeBindings. Any
        // other slot yields false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelRefreshState((androidx.lifecycle.LiveData<jp.drasavia.plus.utils.RefreshState>) object, fieldId);
            case 1 :
                return onChangeViewmodelItemList((androidx.lifecycle.LiveData<androidx.paging.PagedList<jp.drasavia.plus.data.TitleVO>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelRefreshState(androidx.lifecycle.LiveData<jp.drasavia.plus.utils.RefreshState> ViewmodelRefreshState, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
            return true;
    }
    private boolean onChangeViewmodelItemList(androidx.lifecycle.LiveData<androidx.paging.PagedList<jp.drasavia.plus.data.TitleVO>> ViewmodelItemList, int fieldId) {
        // A field id other than 0 is not a whole-value change of this LiveData, so it is ignored
        // and no rebind is queued.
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
            // Taking and clearing the bits in one locked step keeps a change made mid-pass from
            // being lost; it sets bits for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<jp.drasavia.plus.utils.RefreshState> viewmodelRefreshState = null;
        jp.drasavia.plus.utils.RefreshState viewmodelRefreshStateGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewmodelRefreshStateGetValue = false;
        androidx.paging.PagedList<jp.drasavia.plus.data.TitleVO> androidxDatabindingViewDataBindingSafeUnboxViewmodelItemListGetValue = null;
        jp.drasavia.plus.utils.RefreshState androidxLifecycleLiveDataValueNullVoLOADING = null;
        androidx.lifecycle.LiveData<androidx.paging.PagedList<jp.drasavia.plus.data.TitleVO>> viewmodelItemList = null;
        jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel viewmodel = mViewmodel;

        if ((dirtyFlags & 0xfL) != 0) {


            // For example, after setViewmodel the bits are 0x4: 0x4 & 0xd and 0x4 & 0xe are both
            // nonzero, so both blocks run. A list emission alone (0x2) skips this block.
            if ((dirtyFlags & 0xdL) != 0) {

                    // The state is compared to this object with ==, so only that exact instance
                    // counts as loading. A missing model or LiveData leaves the compared value
                    // null.
                    androidxLifecycleLiveDataValueNullVoLOADING = jp.drasavia.plus.utils.RefreshState.getLOADING();

                    if (viewmodel != null) {
                        // read jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel.RefreshState
                        viewmodelRefreshState = viewmodel.getRefreshState();
                    }
                    // Registering null for slot 0 stops observation of any LiveData previously
                    // held there.
                    updateLiveDataRegistration(0, viewmodelRefreshState);


                    if (viewmodelRefreshState != null) {
                        // read jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel.RefreshState.getValue()
                        viewmodelRefreshStateGetValue = viewmodelRefreshState.getValue();
                    }
                    // refreshing only while the state is LOADING
                    androidxDatabindingViewDataBindingSafeUnboxViewmodelRefreshStateGetValue = (androidxLifecycleLiveDataValueNullVoLOADING) == (viewmodelRefreshStateGetValue);
            }
            if ((dirtyFlags & 0xeL) != 0) {



                    if (viewmodel != null) {
                        // read jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel.itemList
                        viewmodelItemList = viewmodel.getItemList();
                    }
                    // Slot 1 now observes the current model's item list, or nothing if there is no
                    // model or list.
                    updateLiveDataRegistration(1, viewmodelItemList);


                    if (viewmodelItemList != null) {
                        // read jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel.itemList.getValue()
                        androidxDatabindingViewDataBindingSafeUnboxViewmodelItemListGetValue = viewmodelItemList.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // A null list is passed on as is when the model, its LiveData or its value is absent.
            jp.drasavia.plus.utils.Bindings.setPagingAdapterItems(this.fragMainHomeListRecyclerview, androidxDatabindingViewDataBindingSafeUnboxViewmodelItemListGetValue);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Only the initial bit attaches the listener, so data changes never re-register it.
            jp.drasavia.plus.utils.Bindings.setOnRefresh(this.fragMainHomeListRefresh, (kotlin.jvm.functions.Function0)mCallback1);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // This shares mask 0xd with the computing block, so the boolean applied here is always
            // freshly computed.
            this.fragMainHomeListRefresh.setRefreshing(androidxDatabindingViewDataBindingSafeUnboxViewmodelRefreshStateGetValue);
        }
    }

    /**
     * sourceId is ignored because only one callback exists. The model's onRefresh result is
     * returned, or false when no model is set.
     */
    @Override
    public final java.lang.Boolean _internalCallbackInvoke(int sourceId) {
        // localize variables for thread safety
        jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel viewmodel = mViewmodel;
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
