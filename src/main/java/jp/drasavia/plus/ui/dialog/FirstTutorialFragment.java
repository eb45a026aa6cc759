/*
 * A tutorial that runs inside a dialog activity. A ViewPager pages through four images, and the
 * prev/next buttons and the navigation indicator are updated in onPageSelected. The adapter has
 * five pages, and the last one is blank. Moving toward that blank page fades the pager out in
 * onPageScrolled, and selecting it finishes the activity. The fragment also registers as the host
 * DialogActivity's click listener, so that activity's close button ends the tutorial.
 */
package jp.drasavia.plus.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;

public class FirstTutorialFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ImageView mBtnPrev, mBtnNext;
	private ViewPager mViewPager;
	private ImageView mNaviView;
	private RelativeLayout layoutPager;
	/**
	 * Indexed by page position. The trailing 0 for the blank page is never read, because
	 * onPageSelected only indexes up to lastTutorialNumber.
	 */
	private int[] Navis = { R.drawable.tutorial_navi_1, R.drawable.tutorial_navi_2, R.drawable.tutorial_navi_3, R.drawable.tutorial_navi_4, 0 };

	/**
	 * Index of the last real tutorial page. Index 4 is the blank exit page.
	 */
	private int lastTutorialNumber = 3;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.dialog_fragment_tutorial, container, false);
		layoutPager = (RelativeLayout)view.findViewById(R.id.tutorial_pager);

		mNaviView = (ImageView)view.findViewById(R.id.tutorial_navi);

		mBtnPrev = (ImageView)view.findViewById(R.id.tutorial_prev_button);
		mBtnNext = (ImageView)view.findViewById(R.id.tutorial_next_button);
		mBtnPrev.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);

		mViewPager = (ViewPager)view.findViewById(R.id.tutorial_view_pager);
		mViewPager.setOnPageChangeListener(this);

		mViewPager.setAdapter(new TutorialImageAdapter());

		// receive clicks from the hosting dialog activity
		if(this.getActivity() instanceof DialogActivity){
			((DialogActivity)getActivity()).setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onClick(View v){
		try{
			// Prev does nothing on page 0.
			if(v == mBtnPrev && mViewPager.getCurrentItem() > 0){
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			}else if(v == mBtnNext){
				// On page 3, next requests item getCount() = 5. ViewPager clamps this to index 4,
				// the blank page, which onPageSelected treats as the exit.
				if(mViewPager.getCurrentItem() == lastTutorialNumber){
					mViewPager.setCurrentItem(mViewPager.getAdapter().getCount());
				}else{
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
			}else if(getActivity() instanceof DialogActivity){
				DialogActivity activity = (DialogActivity)getActivity();
				if(v == activity.buttonClose){
					if(layoutPager.getVisibility() == View.GONE){
						getActivity().finish();
						return;
					}
					try{
						getActivity().finish();
					}catch(Exception ignored){}
				}
			}
		}catch(Exception e){
			if(getActivity() != null){
				getActivity().finish();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
		// While dragging from page 3 toward 4 with positionOffset 0.25, alpha becomes 0.75, so the
		// pager fades as the blank page slides in. Every other scroll restores full opacity. The
		// sdkVersion check is there because View.setAlpha requires API 11.
		if(position >= lastTutorialNumber && positionOffsetPixels > 0){
			if(DrasaviaState.sdkVersion > 10){
				layoutPager.setAlpha(1.0f - positionOffset);
			}
		}else{
			if(DrasaviaState.sdkVersion > 10){
				layoutPager.setAlpha(1.0f);
			}
		}
	}


	@Override
	public void onPageSelected(int position){
		// Page 0 shows the "off" prev image, and page 3 turns next into the OK button.
		if(position <= lastTutorialNumber){
			mNaviView.setBackgroundResource(Navis[position]);
			mBtnPrev.setImageResource(position == 0 ? R.drawable.tutorial_before_off : R.drawable.tutorial_before);
			mBtnNext.setImageResource(position == lastTutorialNumber ? R.drawable.tutorial_ok : R.drawable.tutorial_next);
		}else{
			// Arriving on the blank page closes the tutorial.
			try{
				getActivity().finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state){}


	@Override
	public void destroy(){
		super.destroy();
	}

	private class TutorialImageAdapter extends PagerAdapter {
		/**
		 * Five entries make getCount() return 5. The trailing 0 is never loaded, because
		 * instantiateItem leaves the ImageView for position 4 empty.
		 */
		private int[] Images = { R.drawable.tutorial_01, R.drawable.tutorial_02, R.drawable.tutorial_03, R.drawable.tutorial_04, 0 };
		@Override
		public int getCount(){
			return Images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object){
			// The page key returned by instantiateItem is the ImageView itself.
			return view == (ImageView)object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position){
			ImageView imageView = new ImageView(DrasaviaApplication.getIns());
			if(position <= lastTutorialNumber){
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageResource(Images[position]);
			}
			((ViewPager)container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			((ViewPager)container).removeView((ImageView)object);
		}
	}

}
