/*
 * Fills a home-screen card's grid cells with ads or thumbnail images, one cell per entry of the
 * card's content list. setData hands the JSON to the base card, then builds the grid with
 * ContentAdapter, but only on a smartphone or when the list has at least as many entries as the
 * column resource; otherwise the card is hidden. Each new cell is chosen from keys in its entry:
 * an i-mobile ad tag, an Adfurikun native movie ad, or an image from "thm". The Adfurikun view and
 * its listener come from a manager singleton, so each cell that binds them takes them over from
 * any earlier cell.
 */
package jp.drasavia.plus.ui.main.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.ad.imobile.IMobileView;
import jp.drasavia.core.State;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.AdfurikunMovieNativeRewardManager;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdView;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBannerTypeA extends BaseCardView{

    public CardBannerTypeA(Context context, View view) {
        super(context, view);
    }

    /**
     * Holds the Adfurikun view last attached by getView; the load-fail listener hides whatever
     * this field references when the callback fires.
     */
    AdfurikunMovieNativeAdView adView;

    @Override
    public void setData(JSONObject obj) {
        super.setData(obj);

        // On a tablet with too few entries the card is hidden rather than shown with a partly
        // filled row: with 2 columns and 1 entry, setVisibleGone runs.
        if (State.isSmartphone || mListContent.length() >= getContext().getResources().getInteger(R.integer.card_banner_a_columns)) {
            createContentView(new ContentAdapter(), R.integer.card_banner_a_columns, R.integer.card_banner_a_line, 0, 0);
            ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).setMargins(0, 0, 0, 0);
            setVisibleContentBottomMargin(false);
            setVisibleCardBottomBorder(false);
        } else {
            setVisibleGone();
        }
    }

    private class ContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the cell count at the list length, so getView never asks for a missing index: 2
            // columns, 1 line and 1 entry give 1 cell.
            int count = columns * line;
            if (count > mListContent.length()) {
                count = mListContent.length();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position holds no JSON object; the error is only logged.
            JSONObject item = null;
            try {
                item = mListContent.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every item has id 0, so ids carry no identity.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView is returned unchanged and not rebound to the new position. If
            // mListContent is null, a null root is returned.
            FrameLayout mRoot = (FrameLayout)convertView;
            if (convertView == null && mListContent != null) {
                try {
                    mRoot = new FrameLayout(getContext());
                    mRoot.setForeground(DrasaviaUtil.getResDrawable(getContext(), R.drawable.list_selector_default));
                    JSONObject jsonObject = mListContent.getJSONObject(position);
                    float contentsAspect = getFloat(jsonObject, "hrate");
                    // Cell height is display width times hrate: a width of 1080 and hrate 0.5 give
                    // 540 px. The i-mobile and image cells use it, but the Adfurikun branch
                    // replaces it with WRAP_CONTENT.
                    int height = (int) ((float)DisplayUtil.getDisplayWidth(getContext()) * contentsAspect);

                    FrameLayout.LayoutParams imglp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                    setScheme(mRoot, jsonObject);
                    mRoot.removeAllViews();

                    // The variable adtaga holds the "imbltaga" key and adtagc holds "adtaga"; a
                    // missing key yields "", which skips that branch.
                    String adtaga = JSONUtil.get(jsonObject, "imbltaga", "");
                    String adtagc = JSONUtil.get(jsonObject, "adtaga", "");

                    // i-mobile wins when both tags are present. Both ad branches need a
                    // smartphone; on a tablet a tagged entry falls through to the image.
                    if(adtaga.isEmpty() == false && State.isSmartphone){
                        NClickUtil.nclick("tw.Home.AD.Request","","", sno, "iMobile");
                        IMobileView imobileView = new IMobileView((getContext()));
                        mRoot.addView(imobileView, imglp);
                        // The context is cast to Activity here; if the cast fails, the catch below
                        // leaves the i-mobile view added but not loaded.
                        imobileView.load((Activity) getContext(), adtaga);
                    }else if(adtagc.isEmpty() == false && jp.drasavia.core.State.isSmartphone){
                        NClickUtil.nclick("tw.Home.AD.Request","","", sno, "Adfrikun");
                        imglp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                        adView = AdfurikunMovieNativeRewardManager.Companion.getInstance().getMReward();
                        ViewGroup parent = (ViewGroup)adView.getParent();

                        if (parent != null)
                            parent.removeView(adView);// 複数枚枠を作った場合、それぞれのcard adsで、同じビューを表示させるとエラーになるため、既にAdViewを紐づいているviewを解除する必要あり

                        mRoot.addView(adView, imglp);

                        // The listener is set after adLoad and replaces any earlier one, so only
                        // the most recently bound cell's listener reacts. onReady plays the ad at
                        // once.
                        AdfurikunMovieNativeRewardManager.Companion.adLoad();

                        AdfurikunMovieNativeRewardManager.Companion.setCustomMovieRewardListener(new AdfurikunMovieNativeRewardManager.NativeAdRewardListener() {
                            @Override
                            public void onReady() {
                                AdfurikunMovieNativeRewardManager.Companion.playAds();
                            }

                            @Override
                            public void onPlayStart() {

                            }

                            @Override
                            public void onPlayComplete() {

                            }

                            @Override
                            public void onLoadFail() {
                                adView.setVisibility(View.GONE);
                            }
                        });

                    }else {
                        // The fallback image keeps the entry's hrate as its rate and center-crops
                        // into the computed height.
                        CustomImageView imageView = new CustomImageView(getContext());
                        imageView.setRate(getFloat(jsonObject, "hrate"));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        String url = getString(jsonObject, "thm");
                        mRoot.addView(imageView, imglp);
                        DefaultImageLoader.getInstance().displayImage(url, imageView);
                    }
                } catch (Exception e) {
                    // Any failure is only logged, and the partly built root is still returned.
                    e.printStackTrace();
                }
            }
            return mRoot;
        }
    }
}
