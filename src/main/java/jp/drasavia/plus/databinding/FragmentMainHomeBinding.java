/*
 * Declares the typed handle over the fragment_main_home layout. The tab strip and pager references
 * are fixed at construction, and the view model sits in a bindable field. The static inflate and
 * bind methods hand the work to the data binding library and cast its result to this type. Storing
 * the model and scheduling a rebind is left to the subclass's setViewmodel.
 */
package jp.drasavia.plus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.main.fragment.home.MainHomeViewModel;

/**
 * Base binding for the fragment_main_home layout: the menu tab strip and the pager of menu pages.
 */
public abstract class FragmentMainHomeBinding extends ViewDataBinding {
@Bindable
protected MainHomeViewModel mViewmodel;
@NonNull
public final TabLayout fragMainHomeTab;
@NonNull
public final ViewPager fragMainHomeViewpager;

/**
 * _localFieldCount tells the base class how many observable fields the subclass will register. The
 * two views come from the subclass's mapped bindings.
 */
protected FragmentMainHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, TabLayout fragMainHomeTab, ViewPager fragMainHomeViewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragMainHomeTab = fragMainHomeTab;
    this.fragMainHomeViewpager = fragMainHomeViewpager;
}
@Nullable
public MainHomeViewModel getViewmodel() {
    return mViewmodel;
}
public static FragmentMainHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
}
@Deprecated
public static FragmentMainHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only when the library maps this layout id to a binding of this type.
    return (FragmentMainHomeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_main_home, root, attachToRoot, component);
}
public static FragmentMainHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
}
@Deprecated
public static FragmentMainHomeBinding bind(@NonNull View view, @Nullable Object component) {
   // The view must be the root of a fragment_main_home layout, otherwise the cast of the result
   // fails.
   return (FragmentMainHomeBinding) bind(
    component, view, R.layout.fragment_main_home);
}

public abstract void setViewmodel(@Nullable MainHomeViewModel Viewmodel);
}
