/*
 * Binds one ranking row. setPosition, setData and setListener each store their value, set one
 * dirty bit and request a rebind; executeBindings later uses those bits to choose which views to
 * rewrite. The data fills the thumbnail and three text fields, and the position fills a separate
 * text view. A click on the row root goes through mCallback2 into _internalCallbackOnClick, which
 * reads the listener and data at click time. There are no observed fields, so only the setters and
 * invalidateAll trigger a rebind.
 */
package jp.drasavia.plus.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.drasavia.plus.R;
import jp.drasavia.plus.generated.callback.OnClickListener;

public class ItemComicRankStoreBindingImpl extends ItemComicRankStoreBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The crown layout has no binding expression, so it is found by its id and placed in slot
        // 7, after the seven views that have expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_comic_rank_lyt_crown, 7);
    }
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView2;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ItemComicRankStoreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the array size: the root at 0, thumbnail 1, position text 2, title 3, volume label
        // 4, author 5, genre 6 and crown 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemComicRankStoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots, which is why onFieldChange has no cases and always returns false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[7]
            , (jp.drasavia.plus.ui.common.view.ThumbnailImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.itemComicRankThumbnail.setTag(null);
        this.itemComicRankTvAuthor.setTag(null);
        this.itemComicRankTvGenre.setTag(null);
        this.itemComicRankTvTitle.setTag(null);
        this.itemComicRankTvVolumesellLabel.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        mCallback2 = new jp.drasavia.plus.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces every pending bit with 0x8. 0x8 also satisfies masks 0xc and 0x9,
                // so the next pass rewrites every view and attaches the click listener.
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
        // Ids 3, 2 and 1 match the notifyPropertyChanged calls in setPosition, setListener and
        // setData. Any other id returns false.
        if (3 == variableId) {
            setPosition((java.lang.String) variable);
        }
        else if (2 == variableId) {
            setListener((jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment.ClickListener) variable);
        }
        else if (1 == variableId) {
            setData((jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPosition(@Nullable java.lang.String Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment.ClickListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // 0x2 is in none of the masks executeBindings tests (0xc, 0x8, 0x9), so a new listener
            // rewrites no view. The click callback picks it up on the next click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String position = mPosition;
        jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment.ClickListener listener = mListener;
        jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO data = mData;
        java.lang.String dataPathThumbnail = null;
        java.lang.String dataTitle = null;
        java.lang.String dataArtistName = null;
        java.lang.String dataGenreName = null;

        // 0xc is the data bit or the initial bit. With null data, all four strings stay null and
        // are passed to the setters below as null.
        if ((dirtyFlags & 0xcL) != 0) {



                if (data != null) {
                    // read Data.pathThumbnail
                    dataPathThumbnail = data.pathThumbnail;
                    // read Data.title
                    dataTitle = data.title;
                    // read Data.artistName
                    dataArtistName = data.artistName;
                    // read Data.genreName
                    dataGenreName = data.genreName;
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            jp.drasavia.plus.utils.Bindings.setThumbnail(this.itemComicRankThumbnail, dataPathThumbnail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemComicRankTvAuthor, dataArtistName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemComicRankTvGenre, dataGenreName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemComicRankTvTitle, dataTitle);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // This runs only under the initial bit, and nothing else in this binding changes the
            // label afterwards.
            this.itemComicRankTvVolumesellLabel.setVisibility(android.view.View.INVISIBLE);
            this.mboundView0.setOnClickListener(mCallback2);
        }
        // 0x9 is the position bit or the initial bit. For example, setData alone sets 0x4, and 0x4
        // & 0x9 is 0, so the position text is not rewritten.
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, position);
        }
    }

    /**
     * sourceId and the clicked view are not used, since the row has one click callback. With no
     * listener nothing happens; otherwise onClick receives the current data, which may be null.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // this.mListener
        jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment.ClickListener mListener = this.mListener;
        // Data
        jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO mData = this.mData;
        // this.mListener != null
        boolean mListenerJavaLangObjectNull = false;



        mListenerJavaLangObjectNull = (mListener) != (null);
        if (mListenerJavaLangObjectNull) {








            mListener.onClick(mData);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Position
        flag 1 (0x2L): Listener
        flag 2 (0x4L): Data
        flag 3 (0x8L): null
    flag mapping end*/
}
