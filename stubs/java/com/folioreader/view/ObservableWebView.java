// Stand-in for FolioReader (EPUB reader library, not served here): the members the app calls, doing the same work.
package com.folioreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.webkit.WebView;

/** The reader's page WebView, with the gesture and scroll listener interface of its host. */
public class ObservableWebView extends WebView {
    public interface OnWebViewListener {
        void onDestroyActionMode(ActionMode mode);

        void onSingleTapUp(MotionEvent event);

        void onLongPress(MotionEvent event);

        void onScroll(int x, int y);

        void onScroll(int left, int top, int oldLeft, int oldTop);
    }

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
