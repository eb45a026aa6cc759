/*
 * Binds one ranking row: the constructor maps the layout's views into an eight-slot array, stores
 * them, clears their tags, builds the root click callback and invalidates everything. Each setter
 * stores its value, sets a bit in mDirtyFlags (0x1 position, 0x2 listener, 0x4 data; 0x8 means
 * everything) and requests a rebind. executeBindings takes and clears those bits under the
 * object's lock, then updates only the views whose inputs are marked. A click on the root view
 * comes back through _internalCallbackOnClick, which passes the current data to the current
 * listener.
 */
package jp.drasavia.plus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.drasavia.plus.R;
import jp.drasavia.plus.generated.callback.OnClickListener;

/**
 * Implements the callback listener so the OnClickListener built with this instance and id 1 can
 * forward clicks into _internalCallbackOnClick.
 */
public class ItemDrasaviaRankBindingImpl extends ItemDrasaviaRankBinding implements jp.drasavia.plus.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the crown layout is located by id; mapBindings puts it at index 7 of the bindings
        // array.
        sViewsWithIds.put(R.id.item_comic_rank_lyt_crown, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Shows the position string.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public ItemDrasaviaRankBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array, covering slots 0 through 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemDrasaviaRankBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (jp.drasavia.plus.ui.common.view.ThumbnailImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
        );
        // Clears the tags that mapBindings used to locate the bound views; the crown is not
        // cleared here.
        this.homeTitleItemCountHeartsText.setTag(null);
        this.itemComicRankThumbnail.setTag(null);
        this.itemComicRankTvAuthor.setTag(null);
        this.itemComicRankTvDesc.setTag(null);
        this.itemComicRankTvTitle.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        // Stores this binding on the root view so a later bind or lookup on that view returns this
        // instance.
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickListener(this, 1);
        // Runs after every field and the callback are assigned, so the first pass has everything
        // it writes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x8 is inside all three masks that
                // executeBindings tests (0xc, 0x8, 0x9), so every view is rewritten anyway.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts as all ones, so this stays true until the first executeBindings
            // clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 3, 2 and 1 route to position, listener and data; any other id leaves state untouched
        // and returns false.
        boolean variableSet = true;
        if (3 == variableId) {
            setPosition((String) variable);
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

    public void setPosition(@Nullable String Position) {
        this.mPosition = Position;
        synchronized(this) {
            // Bit 0x1 only meets mask 0x9, so just the position text is rewritten.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setData(@Nullable jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x4 falls inside mask 0xc, so all six data-driven view updates run again.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setListener(@Nullable jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment.ClickListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // No mask in executeBindings includes 0x2; the new listener is only picked up on the
            // next click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags in one locked step; bits a setter sets after this point are
        // kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String position = mPosition;
        jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment.ClickListener listener = mListener;
        java.lang.String dataTitle = null;
        java.lang.String dataTgc = null;
        java.lang.String dataDesc = null;
        int dataTgcCountInt = 0;
        java.lang.String dataArtistName = null;
        boolean dataTgcCountIntGreaterThan0 = false;
        java.lang.String dataPathThumbnailsq = null;
        int dataTgcCountIntGreaterThan0Int4 = 0;
        // When data is null the locals keep their defaults: all texts null and tgc 0, which hides
        // the heart count.
        jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO data = mData;

        // Example: tgc 5 gives greater-than-0 true and View.VISIBLE; tgc 0 or -2 gives
        // View.INVISIBLE.
        if ((dirtyFlags & 0xcL) != 0) {



                if (data != null) {
                    // read data.title
                    dataTitle = data.title;
                    // read data.desc
                    dataDesc = data.desc;
                    // read data.strTgc
                    dataTgc = data.strTgc;
                    // read data.tgc
                    dataTgcCountInt = data.tgc;
                    // read data.artistName
                    dataArtistName = data.artistName;
                    // read data.pathThumbnailsq
                    dataPathThumbnailsq = data.pathThumbnailsq;
                }


                // read data.tgc > 0
                dataTgcCountIntGreaterThan0 = (dataTgcCountInt) > (0);
            if((dirtyFlags & 0xcL) != 0) {
                if(dataTgcCountIntGreaterThan0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read data.tgc > 0 ? View.VISIBLE : View.INVISIBLE
                dataTgcCountIntGreaterThan0Int4 = ((dataTgcCountIntGreaterThan0) ? (View.VISIBLE) : (View.INVISIBLE));
        }
        // batch finished

        if ((dirtyFlags & 0xcL) != 0) {

            // The heart text is set from strTgc even when the view is about to become invisible.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.homeTitleItemCountHeartsText, dataTgc);
            this.homeTitleItemCountHeartsText.setVisibility(dataTgcCountIntGreaterThan0Int4);
            jp.drasavia.plus.utils.Bindings.setThumbnail(this.itemComicRankThumbnail, dataPathThumbnailsq);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemComicRankTvAuthor, dataArtistName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemComicRankTvDesc, dataDesc);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemComicRankTvTitle, dataTitle);
        }
        // Only a full invalidation reattaches the click listener; it is the same mCallback4
        // instance every time.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView0.setOnClickListener(mCallback4);
        }
        // Runs when the position changed (0x1) or on a full invalidation (0x8).
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, position);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment.ClickListener listener = mListener;
        // Reads the listener and data into locals once, so a setter on another thread cannot swap
        // them between the check and the call.
        boolean listenerOnClickAndroidDatabindingViewUtilViewsVisibleItemNull = false;
        jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO data = mData;

        // With no listener the click is dropped; a null data value is still passed through to
        // onClick.
        listenerOnClickAndroidDatabindingViewUtilViewsVisibleItemNull = (listener != null);
        if (listenerOnClickAndroidDatabindingViewUtilViewsVisibleItemNull) {


            // listener.onClick(data)
            listener.onClick(data);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
