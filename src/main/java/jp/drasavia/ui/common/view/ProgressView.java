/*
 * Progress overlay views are registered in a static map keyed by the simple class name of each
 * view's context, so static calls can show or hide them without holding a reference. Constructing
 * or attaching a view registers it and replaces any earlier view under the same name. Detaching
 * removes a view only if it is still the registered one.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Set;

import tw.drasavia.R;

public class ProgressView extends RelativeLayout {

    static private HashMap<String, ProgressView> instances = new HashMap<String, ProgressView>();

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    static public void hideAll() {
        Set<String> keys = instances.keySet();
        for (String key : keys) {
            instances.get(key).setVisibility(View.GONE);
        }
    }

    /** the older callers' name for hideAll: they hide the progress of whichever screen shows it */
    static public void hide() {
        hideAll();
    }

    static public void show(Context context) {
        try {
            // Shows only the view registered under this context's class name. A missing name does
            // nothing, and any exception is swallowed.
            String name = context.getClass().getSimpleName().trim();
            if (instances.containsKey(name)) {
                instances.get(name).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * 初期化
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progress_view, this);
        instances.put(this.getContext().getClass().getSimpleName().trim(), this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        instances.put(this.getContext().getClass().getSimpleName().trim(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        String name = this.getContext().getClass().getSimpleName().trim();
        // The identity check keeps a newer view with the same name registered when an older one
        // detaches.
        if (instances.get(name) == this) {
            instances.remove(name);
        }
        super.onDetachedFromWindow();
    }

}
