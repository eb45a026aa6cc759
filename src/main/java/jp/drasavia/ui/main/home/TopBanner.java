/*
 * Shows a horizontally paging banner strip whose pages are images loaded from URLs, with a row of
 * dot indicators and a timer that moves one page forward every 2000 ms. Callers pass the banner
 * records through setVo and then the image URLs through setImageUrl, which builds the wrapped
 * adapter, the dots and the bitmap cache and starts the timer. Any drag or settle stops the timer;
 * when scrolling goes idle the position is shifted back into the middle band of the looping pager
 * and the timer restarts. Tapping a page logs the tap and opens a screen chosen by that record's
 * status.
 */
package jp.drasavia.ui.main.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import jp.drasavia.data.TopBannerVO;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.ui.common.pager.InfinitePagerAdapter;
import jp.drasavia.ui.common.pager.InfiniteViewPager;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

import tw.drasavia.R;

public class TopBanner extends FrameLayout
{
	public TopBanner(Context context)
	{
		super(context);

		LayoutInflater.from(context).inflate(R.layout.showcase, this);
		// Each completion moves one page forward, animated, unless a user scroll has turned
		// auto-scroll off.
		timer = TimerManager.instance.create().setListener(new TimerManager.TimerListener() {

			@Override
			public void onComplete(int count) {
				if(enableAutoScroll)
				{
					mViewPager.setCurrentItemIndex(mViewPager.getCurrentItem() + 1, true);
				}
			}
		}).setDuration(2000);

		mViewPager = (InfiniteViewPager) findViewById(R.id.showcase_pager);
		mPagerNaviLayout = (LinearLayout) findViewById(R.id.pager_navi_mark);

		// Both start at the first page, so the first dot is drawn active when setImageUrl builds
		// the dots.
		mPrevPosition = 0;
		mPrevRealPosition = 0;
	}

	/**
	 * Cleared while the pager is dragged or settling and set again on idle, so the timer does not
	 * push a page during a user swipe.
	 */
	private boolean enableAutoScroll = true;
	private LinearLayout mPagerNaviLayout;
	private InfiniteViewPager mViewPager;
	private InfinitePagerAdapter adapter;
	private List<TopBannerVO> mTopBannerVOList;
	/**
	 * mPrevPosition is the last selected pager index, which can run past the real count;
	 * mPrevRealPosition is that index reduced modulo the real count and picks the active dot.
	 */
	private int mPrevPosition, mPrevRealPosition;
	/**
	 * One cached bitmap per banner record, indexed by page position.
	 */
	private Bitmap[] bannerList;
	private TimerManager.TimerObject timer;

	/**
	 * Stops a running timer so no page step fires while data is swapped; setImageUrl starts it
	 * again. This must be called before setImageUrl, which reads the stored list to build the dots
	 * and size the cache.
	 */
	public void setVo(List<TopBannerVO> vo)
	{
		if(timer != null && timer.isRunning)
			timer.stop(false);
		mTopBannerVOList = vo;
	}

	public void setImageUrl(String[] imageUrl)
	{
		adapter = new InfinitePagerAdapter(new CustomPagerAdapter(getContext(), imageUrl));
		mViewPager.setAdapter(adapter);
		// Keeping as many pages alive on each side as the adapter reports means pages are not
		// destroyed and rebuilt while looping.
		mViewPager.setOffscreenPageLimit(adapter.getCount());
		mViewPager.setClipChildren(false);
		mViewPager.setClipToPadding(false);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffest, int positionOffsetPixls)
			{

			}
			@Override
			public void onPageSelected(int position)
			{
				try
				{
					View prevDot = mPagerNaviLayout.getChildAt(mPrevRealPosition);
					if(prevDot != null) prevDot.setBackgroundResource(R.drawable.btn_circle);
					// The pager index is folded onto a dot: with 4 real pages, index 6 lights dot
					// 2. The previous dot is reset first so only one dot is active.
					mPagerNaviLayout.getChildAt(position % adapter.getRealCount()).setBackgroundResource(R.drawable.btn_circle_active);

					mPrevPosition = position;
					mPrevRealPosition = position % adapter.getRealCount();
				}
				catch (NullPointerException e)
				{
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Idle means the swipe or animated step has finished, so auto-scroll resumes and
				// the timer restarts.
				if(state == ViewPager.SCROLL_STATE_IDLE)
				{
					enableAutoScroll = true;
					timer.start();
					// re-center the position within the infinite pager
					if(mPrevPosition < adapter.getRealCount())
					{
						// With 4 real pages, index 2 jumps without animation to 6, keeping the
						// position within indices 4 to 7 so there is room to loop both ways.
						mViewPager.setCurrentItemIndex(mPrevPosition + adapter.getRealCount(), false);
					}
					else if(mPrevPosition >= adapter.getRealCount() * 2)
					{
						// With 4 real pages, index 9 jumps without animation back to 5.
						mViewPager.setCurrentItemIndex(mPrevPosition - adapter.getRealCount(), false);
					}
				}
				else
				{
					// Any drag or settle turns auto-scroll off and stops the timer until the pager
					// is idle again.
					enableAutoScroll = false;
					timer.stop();
				}
			}
		});

		// Dots are rebuilt from scratch on each call, one per record, with the one at
		// mPrevRealPosition drawn active.
		mPagerNaviLayout.removeAllViews();
		for(int i = 0; i < mTopBannerVOList.size(); i++)
		{
			ImageView iv = new ImageView(getContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT
					);
			iv.setLayoutParams(layoutParams);
			if( i == mPrevRealPosition ) iv.setBackgroundResource( R.drawable.btn_circle_active );
			else					  iv.setBackgroundResource( R.drawable.btn_circle );
			mPagerNaviLayout.addView(iv);
		}

		// A fresh cache drops bitmaps kept from an earlier set of images.
		bannerList = new Bitmap[mTopBannerVOList.size()];
		timer.start();
	}

	class CustomPagerAdapter extends PagerAdapter
	{
		Context mContext;
		String[] mimageUrl;

		public CustomPagerAdapter(Context context, String[] imageUrl)
		{
			mContext = context;
			mimageUrl = imageUrl;
		}

		/**
		 * Each image is wrapped in a RelativeLayout that is added to the container and returned as
		 * the page key, which destroyItem removes and isViewFromObject compares.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			final ImageView iv = new ImageView(mContext);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT
					);

			RelativeLayout layout = new RelativeLayout(mContext);
			layout.setLayoutParams(param);
			PreferenceManager pf = PreferenceManager.instance;

			// When the stored device type is anything but phone, the gray background shows through
			// a 1 dp padding as a frame around the image.
			if(!pf.pref("device.dat").getString("tablet").equals("phone"))
			{
				layout.setBackgroundColor(Color.GRAY);
				int px = DrasaviaUtil.dpToPx(1, mContext);
				layout.setPadding(px, px, px, px);
			}

			iv.setLayoutParams(param);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(DrasaviaUtil.enableClickFastCheck())
					{
						// The tap is logged with the page position in the event name and the
						// record's sno, then routed on status: 1 opens an article list, 2 a detail
						// page, 3 an in-app web view, 4 the external browser, 5 switches the main
						// activity's page; other values do nothing.
						NClickUtil.nclick("tw.Home.MainBanner" + position,"", "", mTopBannerVOList.get(position).sno+"");
						switch (mTopBannerVOList.get(position).status)
						{
							case 1:
								ActivityUtil.startActivityArticleList(mContext,mTopBannerVOList.get(position).titleNo);
								break;
							case 2:
								ActivityUtil.startActivityDetailMain(mContext, mTopBannerVOList.get(position).titleNo, mTopBannerVOList.get(position).articleNo);
								break;
							case 3:
								ActivityUtil.startActivityWebview(mContext, mTopBannerVOList.get(position).webUrl, mTopBannerVOList.get(position).title);
								break;
							case 4:
								ActivityUtil.startActivityBrowser(mContext, mTopBannerVOList.get(position).webUrl);
								break;
							case 5:
								if(mContext instanceof MainActivity)
								{
									((MainActivity)mContext).onPageSelected(8);
								}
								break;
						}
					}
				}
			});
			ListImageLoader.getInstance().displayImage(mimageUrl[position], iv, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					if(arg2 != null)
					{
						try
						{
							// The first bitmap loaded for a position is kept; a later load for the
							// same position is recycled and the cached one is shown instead, so
							// each position holds one bitmap.
							if(bannerList[position] == null)
								bannerList[position] = arg2;
							else
								arg2.recycle();
							((ImageView) arg1).setImageBitmap(bannerList[position]);
						}
						catch(Exception e)
						{
						}
					}
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			container.addView(layout);
			layout.addView(iv);

			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			View v = (View) object;
			container.removeView(v);
		}

		@Override
		public int getCount()
		{
			return mimageUrl.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return ((View) object).equals(view);
		}
	}
}
