/*
 * Vertical container for a detail screen's scrolling contents, with one child view per page of a
 * ContentInfo, sized to the screen width. setContents builds the child views and the item lists,
 * then calls loadNextItems. That call either starts up to three unfinished ContentItems, or starts
 * one LazyItemView by index, and hides the activity's progress once enough are done.
 * setVisibleImagePositionY and updateItemVisibility post work to the UI queue that shows or hides
 * children according to the scroll position plus preload margins. clearContents releases the
 * children and empties the lists, including the static ContentItem.adItems that setContents
 * replaces.
 */
package jp.drasavia.ui.detailview.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.core.AppConfig;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.data.ContentInfo;
import jp.drasavia.data.PageData;
import jp.drasavia.ui.common.base.ContentItem;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;

import tw.drasavia.R;

public class DetailContentsViewLayout extends LinearLayout {
    /**
     * Assigned only by the single-argument constructor, which requires the context to be a
     * DetailMainActivity.
     */
    private DetailMainActivity mainActivity;
    public int viewWidth;
    public int contentHeight;
    private int viewportHeight;
    private float zoomScale;
    private List<LazyItemView> itemViews;
    public List<ContentItem> contentItems;
    /**
     * Margins in pixels above and below the viewport within which items are kept visible. They
     * equal the viewport height times aboveFactor or belowFactor, or one viewport when
     * AppConfig.minimalLoading is set; a 1920-pixel screen gives 5760 above and 13440 below.
     */
    private int preloadAbove;
    private int preloadBelow;
    private int aboveFactor;
    private int belowFactor;
    /**
     * Index in itemViews of the next view to start loading when item loading is off.
     */
    private int nextLoadIndex;
    private int spareCounter;

    public DetailContentsViewLayout(Context context) {
        this(context, null);
        mainActivity = (DetailMainActivity) context;
    }

    public DetailContentsViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewWidth = 0;
        contentHeight = 0;
        viewportHeight = 0;
        zoomScale = 1.0f;
        preloadAbove = 500;
        preloadBelow = 500;
        aboveFactor = 3;
        belowFactor = 7;
        nextLoadIndex = 0;
        spareCounter = 0;
        initLayout();
    }

    private void initLayout() {
        // MATCH_PARENT width and WRAP_CONTENT height, in a vertical orientation with top gravity.
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(1);
        setGravity(48);
        // Tiles the background bitmap across the layout; setContents may later recycle it and
        // replace it with a plain colour.
        BitmapDrawable bgDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.toonview_bg));
        bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        setBackgroundDrawable(bgDrawable);
        bgDrawable.setCallback(null);
        viewWidth = DisplayUtil2.getScreenWidth(getContext());
        contentHeight = DisplayUtil2.getScreenWidth(getContext());
        viewportHeight = DisplayUtil2.getScreenHeight(getContext());
        preloadAbove = AppConfig.minimalLoading ? this.viewportHeight : this.viewportHeight * aboveFactor;
        preloadBelow = AppConfig.minimalLoading ? this.viewportHeight : this.viewportHeight * belowFactor;
    }

    public synchronized void loadNextItems() {
        int limit;
        if (AppConfig.itemLoading) {
            // Counts finished items. Among unfinished ones, only the first three in list order can
            // be started, and any pending one keeps progress showing.
            int close = 0;
            boolean allOpen = true;
            int idx = 0;
            for (ContentItem ci : this.contentItems) {
                if (ci.done) {
                    close++;
                } else {
                    idx++;
                    if (ci.pending) {
                        allOpen = false;
                    }
                    // start at most three unfinished items per pass
                    if (idx <= 3 && !ci.loadStarted) {
                        ci.startLoad(this);
                    }
                }
            }
            int size = this.contentItems.size();
            // Progress hides once done items reach min(size, 6) and none is pending: with 10
            // items, 6 done and none pending, it hides. Both paths return.
            if (close >= (size <= 6 ? size : 6) && allOpen) {
                this.mainActivity.hideProgress();
                return;
            }
            return;
        }
        if (AppConfig.minimalLoading) {
            this.mainActivity.hideProgress();
            return;
        }
        int size2 = this.itemViews.size();
        // The progress limit is size-1 below six views and 6 otherwise, so 4 views give 3. Each
        // call starts at most one view and advances the index.
        if (size2 < 6) {
            int size3 = this.itemViews.size();
            limit = size3 - 1;
        } else {
            limit = 6;
        }
        if (this.nextLoadIndex >= limit) {
            this.mainActivity.hideProgress();
        }
        if (this.nextLoadIndex < this.itemViews.size()) {
            this.itemViews.get(this.nextLoadIndex).startLoad(this);
            this.nextLoadIndex++;
        }
    }

    /**
     * Recomputes the layout for a new width and viewport height. contentHeight becomes the sum of
     * what each BannerView returns from resize, and portrait means height is at least width.
     */
    public void updateContentSize(int width, int height) {
        viewWidth = width;
        contentHeight = 0;
        viewportHeight = height;
        boolean portrait = height >= width;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BannerView) {
                contentHeight = ((BannerView) child).resize(viewWidth, portrait) + contentHeight;
            }
        }
        getLayoutParams().width = viewWidth;
        // The preload margins follow the new viewport height.
        preloadAbove = AppConfig.minimalLoading ? viewportHeight : viewportHeight * aboveFactor;
        preloadBelow = AppConfig.minimalLoading ? viewportHeight : viewportHeight * belowFactor;
    }

    /**
     * Posted so it runs on the UI thread after pending layout. The item is hidden when it lies
     * wholly beyond the viewport in the scroll direction, then shown if it is within 200 pixels of
     * the viewport. At position 1000 on a 1920-pixel viewport, a child spanning 2950 to 3500 is
     * shown because 3120 exceeds 2950.
     */
    public void updateItemVisibility(final int position, final boolean goingUp) {
        if (getChildCount() < 0) return;
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    int top = position;
                    int bottom = position + viewportHeight;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (child instanceof LazyItemView) {
                            if ((top > child.getBottom() && goingUp) || (bottom < child.getTop() && !goingUp)) {
                                ((LazyItemView) child).setVisible(false);
                            }
                            if (top - 200 < child.getBottom() && bottom + 200 > child.getTop()) {
                                ((LazyItemView) child).setVisible(true);
                            }
                        }
                    }
                } catch (RuntimeException re) {
                } catch (Exception e) {
                }
            }
        });
    }

    public void setContents(ContentInfo contentInfo) {
        // A page colour replaces the tiled background; its bitmap is recycled first to free it.
        if (contentInfo.hasBgColor) {
            Drawable bgDrawable = getBackground();
            if (bgDrawable != null && (bgDrawable instanceof BitmapDrawable)) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) bgDrawable;
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmapDrawable.setCallback(null);
            }
            setBackgroundColor(Color.parseColor(contentInfo.bgColor));
            bgDrawable.setCallback(null);
        }
        this.itemViews = new ArrayList();
        this.contentItems = new ArrayList();
        ContentItem.adItems = new ArrayList();
        int screenWidth = DisplayUtil2.getScreenWidth(getContext());
        PageData[] pages = contentInfo.getPages();
        int height = 0;
        for (PageData page : pages) {
            if (page != null) {
                try {
                    // Scales the page height to the screen width: an 800x1200 page on a 1080-wide
                    // screen is 1620 high. On a zero width the exception is swallowed and height
                    // keeps the previous page's value.
                    height = (page.height * screenWidth) / page.width;
                } catch (ArithmeticException e2) {
                } catch (Exception e3) {
                }
                this.contentHeight = page.spacing;
                View item = null;
                // Type 0 is a BannerView; types 1 to 3 are also tracked as ContentItems, and ads
                // are also tracked in the static adItems list.
                if (page.type == 0) {
                    item = new BannerView(getContext(), screenWidth, height, this.contentHeight, this.zoomScale, page.extra);
                } else if (page.type == 1) {
                    item = new CommentView(getContext(), page);
                    this.contentItems.add((CommentView) item);
                } else if (page.type == 2) {
                    item = new AdView(getContext(), page);
                    this.contentItems.add((AdView) item);
                    ContentItem.adItems.add((AdView) item);
                } else if (page.type == 3) {
                    item = new ButtonView(getContext(), page);
                    this.contentItems.add((ButtonView) item);
                }
                if (item != null) {
                    addView(item, -1);
                }
                // Every page, whatever its type, is appended here, so nextLoadIndex follows page
                // order.
                this.itemViews.add((LazyItemView) item);
            }
        }
        // Loading restarts from the first view for the new contents.
        this.nextLoadIndex = 0;
        loadNextItems();
    }

    public void clearContents() {
        // Each lazy child is released before removeAllViews, while it is still reachable.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LazyItemView) {
                ((LazyItemView) child).release();
            }
        }
        removeAllViews();
        // Also resets the zoom, so the next setContents builds banners at scale 1.
        setLayoutParams(new LayoutParams(-1, -2));
        this.zoomScale = 1.0f;
        try {
            if (this.itemViews != null) {
                this.itemViews.clear();
            }
        } catch (Exception e) {
        }
        try {
            if (this.contentItems != null) {
                this.contentItems.clear();
            }
        } catch (Exception e2) {
        }
        try {
            ContentItem.adItems.clear();
        } catch (Exception e3) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Shows every lazy child that overlaps the window from positionY minus preloadAbove to the
     * viewport bottom plus preloadBelow, and hides the rest. At position 10000 with a 1920
     * viewport and margins of 5760 and 13440, that window runs from 4240 to 25360.
     */
    public void setVisibleImagePositionY(final int positionY) {
        if (getChildCount() < 0) return;
        post(new Runnable() {
            @Override
            public void run() {
                int midTop = positionY - preloadAbove;
                int midBottom = positionY + viewportHeight + preloadBelow;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof LazyItemView) {
                        boolean visible = midTop < child.getBottom() && midBottom > child.getTop();
                        ((LazyItemView) child).setVisible(visible);
                    }
                }
            }
        });
    }
}
