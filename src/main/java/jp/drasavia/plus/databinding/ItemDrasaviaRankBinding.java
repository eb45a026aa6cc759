/*
 * Declares the typed binding for the item_drasavia_rank row layout: six view references, three
 * bindable variables (a position string, one ranking title and a click listener) and static
 * factories that inflate or bind that layout. The inflate overloads pass the layout id to
 * inflateInternal, and the bind overloads pass it to the superclass bind; the two-argument forms
 * fill in DataBindingUtil's default component. The setters are abstract, so the subclass decides
 * how a new value reaches the views, while the getters simply return the protected fields that
 * those setters write.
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

/**
 * Base binding for R.layout.item_drasavia_rank. The view fields are non-null and final, and each
 * points to a view of the inflated layout. The three bindable variables are kept here; the
 * subclass's setters write them and schedule a rebind.
 */
public abstract class ItemDrasaviaRankBinding extends ViewDataBinding {
    /**
     * Displays the heart count; the subclass fills it from the data's strTgc and hides it when tgc
     * is not positive.
     */
    @NonNull
    public final TextView homeTitleItemCountHeartsText;
    /**
     * Has no binding expression of its own; the subclass locates it by id and never changes it.
     */
    @NonNull
    public final LinearLayout itemComicRankLytCrown;
    @NonNull
    public final ThumbnailImageView itemComicRankThumbnail;
    @NonNull
    public final TextView itemComicRankTvAuthor;
    @NonNull
    public final TextView itemComicRankTvDesc;
    @NonNull
    public final TextView itemComicRankTvTitle;
    /**
     * Text for the rank label, which is a view not exposed as a field of this type.
     */
    @Bindable
    protected String mPosition;
    /**
     * Supplies the title, author, description, thumbnail path and heart count, and is also the
     * argument handed to the listener on a click.
     */
    @Bindable
    protected OfficialRankingListVO.RankingTitleVO mData;
    /**
     * Read when a click happens rather than during binding, so replacing it changes no view.
     */
    @Bindable
    protected RankingListFragment.ClickListener mListener;

    /**
     * The view arguments must arrive in this exact order, because each one is stored in its
     * matching field; the subclass passes 0 for _localFieldCount.
     */
    protected ItemDrasaviaRankBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView homeTitleItemCountHeartsText, LinearLayout itemComicRankLytCrown, ThumbnailImageView itemComicRankThumbnail
        , TextView itemComicRankTvAuthor, TextView itemComicRankTvDesc, TextView itemComicRankTvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.homeTitleItemCountHeartsText = homeTitleItemCountHeartsText;
        this.itemComicRankLytCrown = itemComicRankLytCrown;
        this.itemComicRankThumbnail = itemComicRankThumbnail;
        this.itemComicRankTvAuthor = itemComicRankTvAuthor;
        this.itemComicRankTvDesc = itemComicRankTvDesc;
        this.itemComicRankTvTitle = itemComicRankTvTitle;
    }

    /**
     * Implementations store the value, mark it dirty and request a rebind; the getter below
     * returns whatever was last stored, including null.
     */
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

    /**
     * Uses the default binding component; with attachToRoot false, root only supplies layout
     * parameters.
     */
    @NonNull
    public static ItemDrasaviaRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemDrasaviaRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only if this layout id maps to a subclass of this type.
        return (ItemDrasaviaRankBinding) inflateInternal(inflater, R.layout.item_drasavia_rank, root, attachToRoot, component);
    }

    @NonNull
    public static ItemDrasaviaRankBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemDrasaviaRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy itself.
        return (ItemDrasaviaRankBinding) inflateInternal(inflater, R.layout.item_drasavia_rank, null, false, component);
    }

    @NonNull
    public static ItemDrasaviaRankBinding bind(@NonNull View view) {
        // The view must be the root of item_drasavia_rank, or the cast to this type fails.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemDrasaviaRankBinding bind(@NonNull View view, @Nullable Object component) {
        // Resolves to ViewDataBinding's static bind with the layout id, which the cast then
        // narrows to this type.
        return (ItemDrasaviaRankBinding) bind(component, view, R.layout.item_drasavia_rank);
    }
}
