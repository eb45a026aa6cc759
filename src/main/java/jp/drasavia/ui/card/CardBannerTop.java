/*
 * Shows the card's contents as a horizontally paging, looping banner carousel with one indicator
 * dot per item and a 5-second auto-advance. setData inflates the pager layout once and sizes the
 * banner area from the first item's thmw and thmh, scaled to the display width. It then wraps a
 * CustomPagerAdapter in an InfinitePagerAdapter and rebuilds the dots. The page-change listener
 * and the timer share enableAutoScroll, mPrevPosition and mPrevRealPosition: a drag stops the
 * timer, reaching idle restarts it and re-centres the position, and each selection moves the
 * active dot. A JSON or null error during binding hides the whole card.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.ui.common.pager.InfiniteViewPager;
import jp.drasavia.ui.common.pager.InfinitePagerAdapter;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import jp.drasavia.common.R;

public class CardBannerTop extends BaseCardView {

    private LinearLayout mPagerNaviLayout;
    private RelativeLayout areaLayout;
    private InfiniteViewPager mViewPager;
    private InfinitePagerAdapter adapter;
    private TimerManager.TimerObject timer;
    /**
     * Last selected adapter position and its index within the real item count; both survive later
     * setData calls, so the highlighted dot carries over to a rebind.
     */
    private int mPrevPosition = 0;
    private int mPrevRealPosition = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;

    private float hrate = 1.0f;
    private Bitmap[] bannerList;

    /**
     * Cleared while the user drags and set again at idle; the timer callback advances and re-arms
     * only while it is true.
     */
    private boolean enableAutoScroll = true;

    // Banner layout settings of the older app config (both off there).
    private static final boolean USE_FULL_WIDTH_BANNER = false;
    private static final boolean SKIP_BANNER_OFFSET = false;

    public CardBannerTop(Context context, View itemView) {
        super(context, itemView);
        setVisibleCardBottomMargin(false);
    }
    @Override
    public void setData(JSONObject data) {
        super.setData(data);
        try {
            // With no contents the method returns before any layout work, leaving visibility as
            // the base setData set it.
            if(mListContent == null || mListContent.length() == 0)return;
            JSONObject obj = mListContent.getJSONObject(0);
            // The pager layout is inflated and added to mContentView only on the first bind; later
            // binds reuse the same views.
            if(mViewPager == null){
                View layout = View.inflate(getContext(), R.layout.card_banner_top, null);
                mViewPager = (InfiniteViewPager)layout.findViewById(R.id.home_top_pager);
                mPagerNaviLayout = (LinearLayout)layout.findViewById(R.id.home_top_pager_navi_mark);
                areaLayout = (RelativeLayout)layout.findViewById(R.id.home_top_layout);
                mContentView.addView(layout);
            }

            // Advances the pager every 5 seconds while auto scroll is enabled
            if(timer == null) timer = TimerManager.instance.create().setListener(new TimerManager.TimerListener() {
                @Override
                public void onComplete(int requestCode) {
                    if(enableAutoScroll){
                        // Re-arming happens only inside this branch, so once auto scroll is off
                        // the timer stays idle until onPageScrollStateChanged starts it again.
                        mViewPager.moveToItem(mViewPager.getCurrentItem() + 1, true);
                        timer.start();
                    }
                }
            }).setDuration(5000L);
            imageWidth = getInt(obj, "thmw");
            imageHeight = getInt(obj, "thmh");
            hrate = getFloat(obj, "hrate");
            displayWidth = DisplayUtil.getDisplayWidth(getContext());
            // 画像比率
            float rate = (float) displayWidth / (float) imageWidth;
            // 画像の高さから計算
            displayHeight = (int) (imageHeight * rate);

            float magnification = 1;
            int magi = 0;

            int padding = 0;
            int margin = 0;

            if(!USE_FULL_WIDTH_BANNER){
                padding = (int)(DisplayUtil.dpToPx(20, getContext()));
                margin = (int)(DisplayUtil.dpToPx(80, getContext()));
                // Shrinks the height by the share of width left after both side margins, keeping
                // the image ratio on the narrower page. Example: width 1080, thmw 750 and thmh 300
                // give a height of 432; where 80dp is 240px this becomes 432 * 600 / 1080 = 240.
                displayHeight = (int)(((float)displayHeight * (float)(displayWidth - (margin * 2))) / (float)displayWidth);
            }

            areaLayout.getLayoutParams().width = displayWidth;
            areaLayout.getLayoutParams().height = displayHeight;

            if (SKIP_BANNER_OFFSET == false) {
                magnification = (float) displayWidth / (float) imageWidth;
                // Lifts the banner area by 20 image pixels scaled to screen pixels and rounded up;
                // with 1080 / 750 = 1.44 this is ceil(28.8) = 29, so setY(-29).
                magi = (int) Math.ceil(magnification * 20f) * -1;
                areaLayout.setY(magi);
            }
            // Stopped before the adapter is swapped so no tick moves the pager during the rebind;
            // it is started again after the dots are rebuilt.
            if(timer != null && timer.isRunning){
                timer.stop();
            }
            adapter = new InfinitePagerAdapter(new CustomPagerAdapter(getContext()));
            mViewPager.setAdapter(adapter);
            // Keeping every page alive, turning off clipping and padding the pager on both sides
            // lets the neighbouring banners show at the edges, separated by the page margin.
            mViewPager.setOffscreenPageLimit(adapter.getCount());
            mViewPager.setClipChildren(false);
            mViewPager.setClipToPadding(false);
            mViewPager.setPageMargin(padding);
            mViewPager.setPadding(margin, 0, margin, 0);

            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					try {
						View prevDot = mPagerNaviLayout.getChildAt(mPrevRealPosition);
						if (prevDot != null) {
							prevDot.setBackgroundResource(R.drawable.btn_circle);
						}
						// position can run past the item count, so it is reduced modulo
						// getRealCount to pick the dot; with 3 items, position 7 lights dot 1.
						mPagerNaviLayout.getChildAt(position	% adapter.getRealCount()).setBackgroundResource(R.drawable.btn_circle_active);
						mPrevPosition = position;
						mPrevRealPosition = position % adapter.getRealCount();
					} catch (NullPointerException e) {

					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        enableAutoScroll = true;
                        timer.start();
                        // Jump back into the middle copy of the pages without animation
                        if(mPrevPosition < adapter.getRealCount()){
                            // Example with 3 items: idle at 2 jumps to 5 and idle at 6 jumps to 3,
                            // keeping the position between 3 and 5.
                            mViewPager.moveToItem(mPrevPosition + adapter.getRealCount(), false);
                        } else if(mPrevPosition >= adapter.getRealCount() * 2){
                            mViewPager.moveToItem(mPrevPosition - adapter.getRealCount(), false);
                        }
                    } else {
                        // Any dragging or settling state pauses the auto-advance, so the timer
                        // does not move the pager during a swipe.
                        enableAutoScroll = false;
                        timer.stop();
                    }
				}
			});
			// Dots are rebuilt from scratch each bind; if mPrevRealPosition is at or beyond the
			// new length, no dot starts active.
			mPagerNaviLayout.removeAllViews();
			int length = mListContent.length();
			for (int i = 0; i < length; i++) {
				ImageView img = new ImageView(getContext());
				img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				if (i == mPrevRealPosition) {
					img.setBackgroundResource(R.drawable.btn_circle_active);
				} else {
					img.setBackgroundResource(R.drawable.btn_circle);
				}
				mPagerNaviLayout.addView(img);
			}

            bannerList = new Bitmap[length];
			timer.start();
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
            contentParams.setMargins(0, 0, 0, 0);

            setVisibleContentBottomMargin(false);
            setVisibleCardBottomMargin(false);
        } catch (JSONException | NullPointerException e) {
            // A failure during binding hides the whole card item instead of leaving a partly set
            // up carousel on screen.
            e.printStackTrace();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies one page per content item. Each page is a RelativeLayout wrapping an image, and
     * that wrapper is the object the pager later passes to isViewFromObject and destroyItem.
     */
    class CustomPagerAdapter extends PagerAdapter {
        Context mContext = null;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }
        @Override
        public int getCount() {
            return mListContent == null ? 0 : mListContent.length();
        }
        @Override
        public boolean isViewFromObject(View pager, Object view) {
            return ((View)view).equals(pager);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            CustomImageView imgMain = new CustomImageView(mContext);
            RelativeLayout.LayoutParams layPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout relativeLayout = new RelativeLayout(mContext);
			relativeLayout.setLayoutParams(layPrams);
            if(!USE_FULL_WIDTH_BANNER){
            }
            imgMain.setLayoutParams(layPrams);
            try {
                // The image URL comes from thm (empty when absent), and a click on the image opens
                // that item's contenturl through startScheme.
                String strOrgFileName = getString(mListContent.getJSONObject(position), "thm");
                setScheme(imgMain, mListContent.getJSONObject(position));
                DefaultImageLoader.getInstance().displayImage(strOrgFileName, imgMain);
			} catch (JSONException e) {
				// A malformed item leaves its page with no image instead of failing the pager.
				e.printStackTrace();
			}
            imgMain.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.addView(relativeLayout);
			relativeLayout.addView(imgMain);
			return relativeLayout;
        }
    }
}
