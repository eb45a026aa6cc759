/*
 * Declares the views and the view-model slot of the recommend-list layout, plus the static ways to
 * get a binding for it. The inflate overloads build the layout from scratch and the bind overloads
 * wrap a view that already exists. All of them use DataBindingUtil's default component unless a
 * component is passed in. A subclass supplies setViewmodel, which stores the model and schedules a
 * rebind.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel;

public abstract class FragmentMainHomeRecommendBinding extends ViewDataBinding {
/**
 * This is read by the subclass when it binds and when a refresh gesture arrives, not only when it
 * is set.
 */
@Bindable
protected RecommendListViewModel mViewmodel;
@NonNull
public final RecyclerView fragMainHomeListRecyclerview;
@NonNull
public final SwipeRefreshLayout fragMainHomeListRefresh;

/**
 * Both views arrive already located; the subclass takes them from its mapped bindings array by
 * index.
 */
protected FragmentMainHomeRecommendBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView fragMainHomeListRecyclerview, SwipeRefreshLayout fragMainHomeListRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragMainHomeListRecyclerview = fragMainHomeListRecyclerview;
    this.fragMainHomeListRefresh = fragMainHomeListRefresh;
}
@Nullable
public RecommendListViewModel getViewmodel() {
    return mViewmodel;
}
public static FragmentMainHomeRecommendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // As with LayoutInflater, attachToRoot true adds the new view to root, and false uses root
    // only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
}
@Deprecated
public static FragmentMainHomeRecommendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (FragmentMainHomeRecommendBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_main_home_recommend, root, attachToRoot, component);
}
public static FragmentMainHomeRecommendBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
}
@Deprecated
public static FragmentMainHomeRecommendBinding inflate(LayoutInflater inflater, Object component) {
    // Passing a null parent and false means the inflated view is neither attached nor given parent
    // layout parameters.
    return (FragmentMainHomeRecommendBinding)ViewDataBinding.inflateInternal(
    inflater, R.layout.fragment_main_home_recommend,
    null, false, component);
}
public static FragmentMainHomeRecommendBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
}
@Deprecated
public static FragmentMainHomeRecommendBinding bind(@NonNull View view, @Nullable Object component) {
   // The layout id tells bind which binding class to build for the given view; the cast relies on
   // that id.
   return (FragmentMainHomeRecommendBinding) bind(
    component, view, R.layout.fragment_main_home_recommend);
}

public abstract void setViewmodel(@Nullable RecommendListViewModel Viewmodel);
}
