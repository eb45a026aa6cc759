/*
 * Connects the home layout to MainHomeViewModel through dirty flags. Setting the view model, or a
 * change in its menu-list LiveData, sets a bit and a rebind is requested. executeBindings then
 * reads and clears the bits under the lock, re-registers the LiveData observer and pushes the
 * current list to Bindings.setPagers. The constructor maps the views, clears their tags and calls
 * invalidateAll, so the first pass always runs.
 */
package jp.drasavia.plus.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.drasavia.plus.R;

/**
 * Binds the home layout: the pager gets the view model's menu list (app:pagers), which its
 * adapter turns into pages.
 */
public class FragmentMainHomeBindingImpl extends FragmentMainHomeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The tab strip has an id but no expression, so it is mapped by id into slot 2.
        sViewsWithIds.put(R.id.frag_main_home_tab, 2);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public FragmentMainHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root RelativeLayout, 1 the ViewPager (tag binding_1) and 2 the TabLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentMainHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: slot 0 is the menu-list LiveData.
        super(bindingComponent, root, 1
            , (com.google.android.material.tabs.TabLayout) bindings[2]
            , (androidx.viewpager.widget.ViewPager) bindings[1]
            );
        // The tags used to find the views are cleared once the views are mapped.
        this.fragMainHomeViewpager.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so only bit 2 is set. That bit still falls inside
                // the 0x7 mask in executeBindings, so a full pass runs.
                mDirtyFlags = 0x4L;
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
        // 4 is the id this binding uses for the viewmodel variable, the same id setViewmodel
        // passes to notifyPropertyChanged. Any other id returns false, so the caller knows the
        // variable was not set here.
        if (4 == variableId) {
            setViewmodel((jp.drasavia.plus.ui.main.fragment.home.MainHomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable jp.drasavia.plus.ui.main.fragment.home.MainHomeViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 1 marks the view model itself as changed, so the next pass fetches its menu list
            // again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelMenuList((androidx.lifecycle.LiveData<java.util.List<jp.drasavia.plus.data.MenuVo>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelMenuList(androidx.lifecycle.LiveData<java.util.List<jp.drasavia.plus.data.MenuVo>> ViewmodelMenuList, int fieldId) {
        // Only fieldId 0, the LiveData value as a whole, counts. Returning true tells the base
        // class that a rebind is needed.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
            return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed together under the lock. A change that arrives while
            // bindings run therefore sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.util.List<jp.drasavia.plus.data.MenuVo>> viewmodelMenuList = null;
        java.util.List<jp.drasavia.plus.data.MenuVo> viewmodelMenuListGetValue = null;
        jp.drasavia.plus.ui.main.fragment.home.MainHomeViewModel viewmodel = mViewmodel;

        // 0x7 = menu list (0x1) | view model (0x2) | full invalidation (0x4).
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewmodel != null) {
                    // read viewmodel.menuList
                    viewmodelMenuList = viewmodel.getMenuList();
                }
                // This runs even when the LiveData is null. That drops the observer on a previous
                // view model's list, so only the current list can set flag 0.
                updateLiveDataRegistration(0, viewmodelMenuList);

                if (viewmodelMenuList != null) {
                    // read viewmodel.menuList.getValue()
                    viewmodelMenuListGetValue = viewmodelMenuList.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // When there is no view model, or no list value yet, setPagers is passed null.
            jp.drasavia.plus.utils.Bindings.setPagers(this.fragMainHomeViewpager, (java.util.List) viewmodelMenuListGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.menuList
        flag 1 (0x2L): viewmodel
        flag 2 (0x4L): null
    flag mapping end*/
}
