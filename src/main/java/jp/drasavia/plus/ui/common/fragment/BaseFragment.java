/*
 * Base fragment that collects Rx subscriptions and disposes them when its view is destroyed, keeps
 * an active flag, and in debug mode registers each instance with CheckManager on creation and
 * unregisters it on finalization. Subclasses override the empty hooks and must call super in the
 * @CallSuper methods so this bookkeeping and disposal still run.
 */
package jp.drasavia.plus.ui.common.fragment;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import jp.drasavia.manager.CheckManager;
import jp.drasavia.utils.DebugLog;

public class BaseFragment extends Fragment {
    /**
     * Index obtained from CheckManager in onCreate; stays 0 outside debug mode, and finalize hands
     * the same value back for removal.
     */
    private int indexThisActIns = 0;
    @NonNull
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Set by active() and cleared by notactive().
     */
    public boolean isActive = false;
    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(DebugLog.isDebugMode){
            indexThisActIns = CheckManager.getIns().getIndexActivityInstance();
            CheckManager.getIns().addActivityIndex(indexThisActIns,getClass().getSimpleName());
            CheckManager.getIns().addActivityInsCount(getClass().getSimpleName());
        }
    }
    @CallSuper
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @CallSuper
    @Override
    protected void finalize() throws Throwable {
        // Runs only when the object is garbage collected, so the removal can come long after the
        // fragment is destroyed.
        if(DebugLog.isDebugMode){
            CheckManager.getIns().removeActivityIndex(indexThisActIns);
            CheckManager.getIns().removeActivityInsCount(getClass().getSimpleName());
        }
        super.finalize();
    }
    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes every subscription added through recycleSubscripbe but leaves the
        // container usable, so subscriptions added for a later view are still tracked.
        mCompositeDisposable.clear();
    }
    public void destroy(){}

    public void loadData(){}
    public void init(){}
    public void active(){ isActive = true;}
    public void notactive(){ isActive = false;}
    @CallSuper
    public void recycleSubscripbe(Disposable disposable){
        mCompositeDisposable.add(disposable);
    }
    @ColorInt
    public int getResColor(final int colorId) {
        // Falls back to Color.WHITE when the fragment has no context instead of throwing.
        if(getContext() != null) {
            return ContextCompat.getColor(getContext(), colorId);
        }
        return Color.WHITE;
    }

}
