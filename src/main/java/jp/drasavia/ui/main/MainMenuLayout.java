/*
 * A relative layout that builds, in code, a bottom-aligned row of four image buttons that start
 * hidden, and reports which button was tapped as an "actionbarclick" analytics event. Both
 * constructors run initViews, which builds the views, colours, a delayed timer and, outside debug
 * builds, the animators. resetButtons hides the row and clears the background; it runs at setup,
 * on every click and when the container animation ends. The menuOpen flag gates onTimerComplete,
 * so the timer's completion only stops the timer and starts the container animation while that
 * flag is true.
 */
package jp.drasavia.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.drasavia.manager.AnimationBuilder;
import jp.drasavia.manager.AppPrefs;
import jp.drasavia.manager.DelayedTask;
import jp.drasavia.core.AppConfig;
import jp.drasavia.data.anim.AnimationConfig;
import jp.drasavia.util.DisplayUtil;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class MainMenuLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Shared duration passed to all five animators built in initViews.
     */
    private final int animDuration = 300;
    private final int defaultOffset = 0;
    /**
     * Read only by onTimerComplete; both onTimerComplete and onClick clear it before acting.
     */
    private boolean menuOpen = false;
    private LinearLayout container;
    private ImageView homeButton, bookshelfButton, rankingButton, searchButton;
    private DelayedTask.Timer timer;
    /**
     * Assigned only when AppConfig.DEBUG is false, so they stay null in debug builds.
     */
    private AnimationBuilder.Animator homeAnimation, bookshelfAnimation, rankingAnimation, searchAnimation, containerAnimation;
    private int activeColor = 0, transparentColor = 0;

    /**
     * Both inflation constructors run initViews, so the view tree exists whichever one the
     * framework uses.
     */
    public MainMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Converts through TypedValue.applyDimension with the display metrics and truncates to int; at
     * density 2.0, 100 dp gives 200 px. Any exception returns 0, so the padding that uses it falls
     * back to none.
     */
    private int dpToPx(int dp) {
        int pixel = 0;
        float density = dp;

        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, density, displayMetrics);
        } catch (Exception exception) {
            pixel = 0;
        }
        return pixel;
    }

    @SuppressLint("NewApi")
    private void initViews() {
        // Colours are resolved first because resetButtons, called below, applies transparentColor.
        activeColor = getContext().getResources().getColor(R.color.actionbar_default);
        transparentColor = getContext().getResources().getColor(R.color.transparent);
        container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // A 100 dp bottom padding lifts the button row off the bottom edge of this layout.
        container.setPadding(0, 0, 0, dpToPx(100));
        addView(container);
        homeButton = new ImageView(getContext());
        bookshelfButton = new ImageView(getContext());
        rankingButton = new ImageView(getContext());
        searchButton = new ImageView(getContext());
        // The bookshelf button gets 20 dp left and 10 dp right padding, and the ranking button the
        // mirror image, which spaces the middle pair.
        bookshelfButton.setPadding(dpToPx(20), 0, dpToPx(10), 0);
        rankingButton.setPadding(dpToPx(10), 0, dpToPx(20), 0);
        homeButton.setImageResource(R.drawable.comment);
        bookshelfButton.setImageResource(R.drawable.comment);
        rankingButton.setImageResource(R.drawable.comment);
        searchButton.setImageResource(R.drawable.comment);
        // Runs before the buttons are added, so all four enter the container GONE (and fully
        // transparent outside debug).
        resetButtons();
        container.addView(homeButton);
        container.addView(bookshelfButton);
        container.addView(rankingButton);
        container.addView(searchButton);
        // All four buttons share this listener; onClick tells them apart by reference.
        homeButton.setOnClickListener(this);
        bookshelfButton.setOnClickListener(this);
        rankingButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = 0;
        int screenHeight = 0;

        // Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices use the width and
        // height getters instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();// deprecated
            screenHeight = display.getHeight();// deprecated
        }

        // The timer's completion is forwarded to onTimerComplete; the int type the timer passes is
        // ignored.
        timer = DelayedTask.timerFactory.create().setListener(new DelayedTask.CompleteListener() {
            @Override
            public void onComplete(int type) {
                onTimerComplete();
            }
        }).setRepeat(2).delay(800);

        if (!AppConfig.DEBUG) {
            homeAnimation = AnimationBuilder.builder.create(true).duration(animDuration).animation(new AnimationConfig.ScaleAnimation()).target(homeButton).scale(1.0f)
                    .pivot(1.0f, 1.0f);
            bookshelfAnimation = AnimationBuilder.builder.create(true).duration(animDuration).animation(new AnimationConfig.FadeAnimation()).target(bookshelfButton).scale(1.0f)
                    .pivot(1.0f, 1.0f);
            rankingAnimation = AnimationBuilder.builder.create(true).duration(animDuration).animation(new AnimationConfig.FadeAnimation()).target(rankingButton).scale(1.0f)
                    .pivot(1.0f, 1.0f);
            searchAnimation = AnimationBuilder.builder.create(true).duration(animDuration).animation(new AnimationConfig.FadeAnimation()).target(searchButton).scale(1.0f)
                    .pivot(1.0f, 1.0f);
            // Fades the container with a scale range from 1.0 to 0.0; when it ends, resetButtons
            // hides the row again.
            containerAnimation = AnimationBuilder.builder.create(true).duration(animDuration).animation(new AnimationConfig.FadeAnimation()).target(container).scaleRange(1.0f, 0.0f)
                    .listener(new AnimationBuilder.AnimatorListener() {
                        @Override
                        public boolean onAnimationEnd(String name, float progress) {
                            resetButtons();
                            return super.onAnimationEnd(name, progress);
                        }

                        @Override
                        public boolean onAnimationStart(String name, float progress) {
                            return super.onAnimationStart(name, progress);
                        }
                    });
        }
    }

    /**
     * Clears the layout background, sets every button GONE and, outside debug builds, sets alpha
     * to 0 to match the fade animators built in initViews.
     */
    private void resetButtons() {
        setBackgroundColor(transparentColor);
        homeButton.setVisibility(View.GONE);
        bookshelfButton.setVisibility(View.GONE);
        rankingButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        if (!AppConfig.DEBUG) {
            homeButton.setAlpha(0.0f);
            bookshelfButton.setAlpha(0.0f);
            rankingButton.setAlpha(0.0f);
            searchButton.setAlpha(0.0f);
        }
    }

    /**
     * Clears menuOpen before starting the animation, so a later timer completion finds it false
     * and does nothing.
     */
    public void onTimerComplete() {
        if (menuOpen) {
            menuOpen = false;
            if (timer.running) {
                timer.stop();
            }
            containerAnimation.start();
        }
    }

    /**
     * Resets the layout through DisplayUtil, closes the menu, stops the timer and hides the
     * buttons, then logs the tap. The indices sent are 0, 1, 2 and 8; MainHomeFragment sends the
     * same event with 4 for its notice menu item.
     */
    @Override
    public void onClick(View v) {
        DisplayUtil.resetLayout();
        menuOpen = false;
        if (timer.running) {
            timer.stop();
        }
        resetButtons();

        if (v == homeButton) {
            AppPrefs.analyticsLogger.sendEvent("actionbarclick", 0);
        }
        else if (v == bookshelfButton) {
            AppPrefs.analyticsLogger.sendEvent("actionbarclick", 1);
        }
        else if (v == rankingButton) {
            AppPrefs.analyticsLogger.sendEvent("actionbarclick", 2);
        }
        else if (v == searchButton) {
            AppPrefs.analyticsLogger.sendEvent("actionbarclick", 8);
        }
    }
}
