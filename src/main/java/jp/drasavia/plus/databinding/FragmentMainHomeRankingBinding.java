/*
 * Typed access to the ranking list layout's recycler view, refresh layout and bound view model.
 * Each inflate overload ends in ViewDataBinding.inflateInternal, and each bind overload ends in
 * the inherited static bind, always with R.layout.fragment_main_home_ranking. Both cast the
 * returned ViewDataBinding to this type. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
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
import jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel;

/**
 * Base binding for the fragment_main_home_ranking layout. It exposes the recycler view and
 * refresh layout and leaves storing the view model to the subclass.
 */
public abstract class FragmentMainHomeRankingBinding extends ViewDataBinding {
@Bindable
protected RankingListViewModel mViewmodel;
@NonNull
public final RecyclerView fragMainHomeListRecyclerview;
@NonNull
public final SwipeRefreshLayout fragMainHomeListRefresh;

/**
 * Both view fields are final, so they stay the same views for the binding's whole life.
 */
protected FragmentMainHomeRankingBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView fragMainHomeListRecyclerview, SwipeRefreshLayout fragMainHomeListRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragMainHomeListRecyclerview = fragMainHomeListRecyclerview;
    this.fragMainHomeListRefresh = fragMainHomeListRefresh;
}
@Nullable
public RankingListViewModel getViewmodel() {
    return mViewmodel;
}
public static FragmentMainHomeRankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params and the caller adds the returned
    // root view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
}
@Deprecated
public static FragmentMainHomeRankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (FragmentMainHomeRankingBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_main_home_ranking, root, attachToRoot, component);
}
public static FragmentMainHomeRankingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
}
@Deprecated
public static FragmentMainHomeRankingBinding inflate(LayoutInflater inflater, Object component) {
    // A null parent with attachToRoot false means the layout's root gets no parent layout params,
    // so the caller must add it with its own.
    return (FragmentMainHomeRankingBinding)ViewDataBinding.inflateInternal(
    inflater, R.layout.fragment_main_home_ranking,
    null, false, component);
}
/**
 * The view must be the root of a fragment_main_home_ranking layout, otherwise the cast of the
 * result fails.
 */
public static FragmentMainHomeRankingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
}
@Deprecated
public static FragmentMainHomeRankingBinding bind(@NonNull View view, @Nullable Object component) {
   // The inherited bind returns a plain ViewDataBinding, hence the cast.
   return (FragmentMainHomeRankingBinding) bind(
    component, view, R.layout.fragment_main_home_ranking);
}

/**
 * getViewmodel returns mViewmodel, so an implementation has to store the value there for the
 * getter to see it.
 */
public abstract void setViewmodel(@Nullable RankingListViewModel Viewmodel);
}
