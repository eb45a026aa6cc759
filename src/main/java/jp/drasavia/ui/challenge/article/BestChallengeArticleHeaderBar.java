/*
 * Header bar for a best-challenge article list, with favourite, continue-reading and sort buttons
 * whose clicks act on the owning BestChallengeArticleListActivity. setParent must be called before
 * any click, setFavority, setSortImage or updateContinueButton, since each of them reads
 * parentActivity. Each click first passes a shared gate. It then opens the last-read article,
 * toggles the sort, or adds or removes the title from favourites through AccountApi, asking for
 * confirmation before a removal. The favourite and sort state held here drives the button images,
 * and the favourite flag is also copied into the parent's article list.
 */
package jp.drasavia.ui.challenge.article;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Logger;
import jp.drasavia.util.Navigator;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.analytics.Util2;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ApiCallback;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.view.ImageButtonView;
import jp.drasavia.plus.ui.detail.DetailMainActivity;

import tw.drasavia.R;

public class BestChallengeArticleHeaderBar extends LinearLayout implements View.OnClickListener {
    private LinearLayout headerLayout;
    private ImageView sortButton;
    private ImageButtonView favButton;
    private ImageView continueButton;
    private BestChallengeArticleListActivity parentActivity;
    private int sortMode = 0;
    /**
     * Local favourite state that decides between add and remove on click; setFavority keeps it in
     * step with the parent article list's copy.
     */
    private boolean favorite = false;
    /**
     * true means newest first; toggleSort flips it after changing the icon.
     */
    private boolean sortNewest = true;
    private RelativeLayout borderLine;

    /**
     * Both constructors inflate the same layout and attach this bar as the listener of its
     * buttons.
     */
    public BestChallengeArticleHeaderBar(Context context) {
        super(context);
        initViews();
    }

    public BestChallengeArticleHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.challenge_article_header_bar, this);
        this.headerLayout = (LinearLayout) headerView.findViewById(R.id.best_challenge_LinearLayout);
        this.borderLine = (RelativeLayout) headerView.findViewById(R.id.best_challenge_border_line_bottom);

        this.favButton = (ImageButtonView) headerView.findViewById(R.id.article_list_header_fav_button_image);
        this.favButton.setOnClickListener(this);

        this.continueButton = (ImageView) headerView.findViewById(R.id.article_list_header_continue_button);
        this.continueButton.setOnClickListener(this);

        this.sortButton = (ImageView) headerView.findViewById(R.id.article_list_header_sort_button);
        this.sortButton.setOnClickListener(this);
    }

    /**
     * The icon is set for the opposite of the current mode first, then the flag flips, so icon and
     * flag end up matching: starting from newest, the icon shows the other order and sortNewest
     * becomes false.
     */
    public void toggleSort() {
        setSortImage(!this.sortNewest);
        this.sortNewest = !this.sortNewest;
    }

    /**
     * Shows the dimmed continue image when the parent has no last-read article.
     */
    public void updateContinueButton() {
        if (this.parentActivity.lastReadArticle == null) {
            this.continueButton.setImageResource(R.drawable.article_list_header_continue_off);
        } else {
            this.continueButton.setImageResource(R.drawable.article_list_header_continue);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks the shared gate refuses are ignored entirely.
        if (!Util2.isClickAllowed()) {
            return;
        }

        // Taken from the global title number, which is used for tracking. Favourites use the
        // parent's title number, and the continue intent the one in the parent's article list.
        String titleNo = String.valueOf(AppConfig.titleNo);
        switch (v.getId()) {
            case R.id.number_button:
                this.parentActivity.openFirstArticle();
                break;
            // The parent refresh runs before toggleSort, so if it throws, the exception is printed
            // and the icon and flag keep their old state.
            case R.id.article_list_header_sort_button:
                try {
                    TrackingLogger.send("tw.EPList.OrderBT", "", titleNo, "");
                    this.parentActivity.refreshAdapter();
                    toggleSort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.article_list_header_continue_button:
                // Does nothing when there is no last-read article; errors while building or
                // starting the intent are printed and swallowed.
                try {
                    if (this.parentActivity.lastReadArticle != null) {
                        TrackingLogger.send("tw.EPList.ContinueArticleBT", "", titleNo, "");
                        Intent intent = new Intent(this.parentActivity, DetailMainActivity.class);
                        intent.putExtra("titleNo", this.parentActivity.articleList.getTitleInfo().titleNo);
                        intent.putExtra("articleNo", this.parentActivity.lastReadArticle.getArticleNo());
                        // The saved percent is divided by 10000 for the extra, so a stored 5000
                        // becomes 0.5.
                        intent.putExtra("detailpsition", this.parentActivity.lastReadArticle.getPercent() / 10000.0F);
                        this.parentActivity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.article_list_header_fav_button_image:
                // Logged-out users go to the parent's navigation target instead, so favourites
                // change only for logged-in users.
                if (AppConfig.isLogin) {
                    if (!this.favorite) {
                        // Adding needs no confirmation; the button and the state change only after
                        // the server call succeeds.
                        AccountApi.addFavorite(this.parentActivity.titleNo, new ApiCallback() {
                            @Override
                            public void onSuccess() {
                                TrackingLogger.send("tw.EPList.FavOnBT", "",
                                        String.valueOf(AppConfig.titleNo), "");
                                setFavority(true);
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                // On failure the button keeps its current state.
                                Logger.log("Fovorite ADD Error ", errorMessage);
                            }
                        });
                    } else {
                        // Removal asks first, using the current foreground activity as the dialog
                        // host; when there is none, the click does nothing.
                        if (BaseActivity.hasCurrentActivity()) {
                            DialogBuilder.create(BaseActivity.getCurrentActivity())
                                    .setMessage(R.string.popup_remove_favorite)
                                    .setPositiveButton(R.string.ok, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The parent's title number is sent as a one-element
                                            // array.
                                            AccountApi.removeFavorites(
                                                    new int[] {
                                                        parentActivity.titleNo
                                                    }, new ApiCallback() {

                                                        @Override
                                                        public void onSuccess() {
                                                            TrackingLogger
                                                                    .send("tw.EPList.FavOffBT", "",
                                                                            String.valueOf(AppConfig.titleNo),
                                                                            "");

                                                            // The state flips to off only after the removal
                                                            // succeeds, followed by a toast.
                                                            setFavority(false);
                                                            ToastUtil.show(R.string.toast_remove_favorite);
                                                        }

                                                        @Override
                                                        public void onFailure(String errorMessage) {
                                                            Logger.log("Fovorite Remove Error ", errorMessage);
                                                        }
                                                    });
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    })
                                    .show();
                        }
                    }
                } else {
                    Navigator.open(this.parentActivity, 2);
                }
                break;
        }
    }

    /**
     * Toon titles use the button's two-state mode, while other titles swap between on and off
     * images. In both cases the flag is copied into the parent's article list so the two agree.
     */
    public void setFavority(boolean fav) {
        if (this.parentActivity.isToon) {
            this.favButton.setState(fav);
        } else {
            if (fav) {
                this.favButton.setImageResource(R.drawable.article_list_header_fav_on);
            } else {
                this.favButton.setImageResource(R.drawable.article_list_header_fav_off);
            }
        }
        this.favorite = fav;
        this.parentActivity.articleList.favorite = fav;
    }

    public void setParent(BestChallengeArticleListActivity activity) {
        this.parentActivity = activity;
    }

    /**
     * Picks the newest-first or publish-order icon for the given mode.
     */
    public void setSortImage(boolean isNew) {
        if (this.parentActivity.isToon) {
            this.sortButton.setImageResource(isNew ? R.drawable.article_list_header_sort_new
                    : R.drawable.article_list_header_sort_pub);
        } else {
            this.sortButton.setImageResource(isNew ? R.drawable.article_list_header_sort_new
                    : R.drawable.article_list_header_sort_pub);
        }
    }

}
