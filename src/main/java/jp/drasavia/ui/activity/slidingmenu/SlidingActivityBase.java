package jp.drasavia.ui.activity.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * Controls SlidingMenu behind your content view and handles the behavior of the
 * ActionBar
 * 
 */
public interface SlidingActivityBase {
    /**
     * Enables or disables the ActionBar handling described for this interface; it has no Javadoc
     * of its own, unlike the methods below.
     */
    public void setSlidingActionBarEnabled(boolean enabled);
    
    /**
     * Set the Behind View Content from a layout resource. The resource will be
     * inflated, adding all top-level views to the screen.
     * 
     * @param layoutResID
     *            Resource ID to be inflated.
     */
    public void setBehindContentView(int layoutResID);

    /**
     * Set the Behind View Content to the specified View. This view will be
     * installed directly into the SlidingMenu layout.
     * 
     * @param view
     *            The desired content to display.
     */
    public void setBehindContentView(View view);

    /**
     * Set the Behind View Content to the specified View and LayoutParams. This
     * view will be installed directly into the SlidingMenu layout.
     * 
     * @param view
     *            The desired content to display.
     * @param layoutParams
     *            LayoutParams for how big this view should be.
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    /**
     * @return the SlidingMenu associated with this Activity.
     */
    public SlidingMenu getSlidingMenu();

    /**
     * Toggle the SlidingMenu between menu and content
     */
    public void toggle();

    /**
     * Shows the Above View
     */
    public void showContent();

    /**
     * Slide the Behind View to the Left or Right
     */
    public void showMenu();

    /**
     * Slide the Secondary Behind View to the Left or Right
     */
    public void showSecondaryMenu();
}
