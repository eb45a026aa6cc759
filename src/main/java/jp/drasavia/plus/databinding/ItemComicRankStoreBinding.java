/*
 * Declares the row binding for one ranking entry: the six views a row exposes and three bindable
 * variables, namely a position string, the ranking title data and a click listener. Each setter is
 * implemented by a subclass, which stores the value and schedules a rebind. The static inflate and
 * bind methods produce a binding for the item_comic_rank_store layout, using DataBindingUtil's
 * default component unless a component is given.
 */
package jp.drasavia.plus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment;

public abstract class ItemComicRankStoreBinding extends ViewDataBinding {
  /**
   * The position is a String, so the caller formats the rank before setting it; the row shows it
   * as text.
   */
  @Bindable
  protected String mPosition;

  /**
   * This supplies the thumbnail path, title, artist name and genre name shown in the row.
   */
  @Bindable
  protected OfficialRankingListVO.RankingTitleVO mData;

  /**
   * The subclass reads this at click time, so a listener set later still takes effect.
   */
  @Bindable
  protected RankingListFragment.ClickListener mListener;

  /**
   * The subclass passes the views in this order from its bindings array. The crown layout is the
   * one view found by id alone.
   */
  protected ItemComicRankStoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout itemComicRankLytCrown, ThumbnailImageView itemComicRankThumbnail,
      TextView itemComicRankTvAuthor, TextView itemComicRankTvGenre, TextView itemComicRankTvTitle,
      TextView itemComicRankTvVolumesellLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemComicRankLytCrown = itemComicRankLytCrown;
    this.itemComicRankThumbnail = itemComicRankThumbnail;
    this.itemComicRankTvAuthor = itemComicRankTvAuthor;
    this.itemComicRankTvGenre = itemComicRankTvGenre;
    this.itemComicRankTvTitle = itemComicRankTvTitle;
    this.itemComicRankTvVolumesellLabel = itemComicRankTvVolumesellLabel;
  }

  public abstract void setPosition(@Nullable String Position);

  @Nullable
  public String getPosition() {
    return mPosition;
  }

  public abstract void setData(@Nullable OfficialRankingListVO.RankingTitleVO Data);

  @Nullable
  public OfficialRankingListVO.RankingTitleVO getData() {
    return mData;
  }

  public abstract void setListener(@Nullable RankingListFragment.ClickListener Listener);

  @Nullable
  public RankingListFragment.ClickListener getListener() {
    return mListener;
  }

  @NonNull
  public static ItemComicRankStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This delegates with the default component; the deprecated overload below does the actual
    // inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemComicRankStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (ItemComicRankStoreBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_comic_rank_store, root, attachToRoot, component);
  }

  @NonNull
  public static ItemComicRankStoreBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemComicRankStoreBinding inflate(LayoutInflater inflater,
      Object component) {
    // With a null parent and attachToRoot false, the row view is returned unattached.
    return (ItemComicRankStoreBinding)ViewDataBinding.inflateInternal(
      inflater, R.layout.item_comic_rank_store,
    null, false, component);
  }

  @NonNull
  public static ItemComicRankStoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemComicRankStoreBinding bind(@NonNull View view,
      @Nullable Object component) {
   // The layout id makes bind build the binding class that belongs to this row layout.
   return (ItemComicRankStoreBinding) bind(
    component, view, R.layout.item_comic_rank_store);
  }

  /**
   * No data is bound into this view by the row binding; it is only exposed to callers.
   */
  @NonNull
  public final LinearLayout itemComicRankLytCrown;

  @NonNull
  public final ThumbnailImageView itemComicRankThumbnail;

  @NonNull
  public final TextView itemComicRankTvAuthor;

  @NonNull
  public final TextView itemComicRankTvGenre;

  @NonNull
  public final TextView itemComicRankTvTitle;

  @NonNull
  public final TextView itemComicRankTvVolumesellLabel;
}
