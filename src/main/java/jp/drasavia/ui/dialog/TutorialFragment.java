/*
 * A tutorial pager showing four images followed by one blank page. Selecting a page moves the dot
 * indicator and shows the close button on the last real page. Reaching the blank page, or tapping
 * close, hides the pager and shows the drawer, and a tap on the drawer finishes the activity. The
 * host DialogActivity's close button first swaps the pager for the drawer and finishes on the next
 * press. lastTutorialNumber, Images and Navis must agree: the last real page is index 3, and the
 * blank page is index 4.
 */
package jp.drasavia.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.EffectUtil;

import tw.drasavia.R;

public class TutorialFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private RelativeLayout layoutPager;
	private LinearLayout layoutDrawer;
	private ImageView mNaviView;
	private ImageView mBtnClose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fragment_tutorial, container, false);

		layoutDrawer = (LinearLayout) v.findViewById(R.id.tutorial_drawer);
		// The drawer starts hidden and finishes the activity when tapped.
		layoutDrawer.setOnClickListener(this);
		layoutPager = (RelativeLayout) v.findViewById(R.id.tutorial_pager);
		layoutDrawer.setVisibility(View.GONE);

		mNaviView = (ImageView)v.findViewById(R.id.tutorial_navi);

		mBtnClose = (ImageView)v.findViewById(R.id.tutorial_exit_button);
		// The close button stays invisible until the last real page is selected.
		mBtnClose.setVisibility(View.INVISIBLE);
		EffectUtil.addButtonClickEffect(mBtnClose, this);

		mViewPager = (ViewPager) v.findViewById(R.id.tutorial_view_pager);
		mViewPager.setOnPageChangeListener(this);
		TutorialImageAdapter adapter = new TutorialImageAdapter();
		mViewPager.setAdapter(adapter);

		// The host's own close button is routed into onClick below.
		if(this.getActivity() instanceof DialogActivity) {
			((DialogActivity)this.getActivity()).setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// The visibility check limits this to the last real page.
		if(v == mBtnClose) {
			// getCount is 5, one past the last index. ViewPager clamps it to page 4, the blank
			// page, whose selection shows the drawer.
			if(mBtnClose.getVisibility() == View.VISIBLE)
				mViewPager.setCurrentItem(mViewPager.getAdapter().getCount());
		}else if(v==layoutDrawer) {
			// getActivity is null once the fragment is detached, and the exception is ignored
			// then.
			try {
				getActivity().finish();
			}catch(NullPointerException e) {}
		}else if(getActivity() instanceof DialogActivity) {
			if(v == ((DialogActivity)this.getActivity()).buttonClose) {
				// On the first press the pager is still shown, so it is swapped for the drawer.
				// Once the pager is gone, the next press finishes.
				if(layoutPager.getVisibility() == View.GONE) {
					getActivity().finish();
				}else {
					layoutDrawer.setVisibility(View.VISIBLE);
					layoutPager.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int position, float offsetPercent, int offsetPx) {
		// fade the pager out while scrolling past the last tutorial page
		if(position >= lastTutorialNumber
			&& offsetPx > 0) {
			// setAlpha needs API 11, which is above GINGERBREAD_MR1, so older devices skip the
			// fade.
			if(DrasaviaState.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
				// Dragging from page 3 toward the blank page fades the pager as the offset grows.
				// For example, an offset of 0.25 gives an alpha of 0.75.
				float x = 1 - offsetPercent;
				 layoutPager.setAlpha(x);
			}
		}else {
			if(DrasaviaState.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
				layoutPager.setAlpha(1);
		}
	}
	@Override
	public void onPageSelected(int pos) {
		// Only real pages index Navis. Page 4, the blank page, shows the drawer instead.
		if(pos <= lastTutorialNumber) {
			mNaviView.setBackgroundResource(Navis[pos]);
			mBtnClose.setVisibility(( pos == lastTutorialNumber ) ? View.VISIBLE : View.INVISIBLE);
		}else {
			layoutDrawer.setVisibility(View.VISIBLE);
			layoutPager.setVisibility(View.GONE);
		}
	}

	private class TutorialImageAdapter extends PagerAdapter{
		// the trailing empty page leads into the drawer
		private int[] Images = {
				R.drawable.tutorial_01,
				R.drawable.tutorial_02,
				R.drawable.tutorial_03,
				R.drawable.tutorial_04,
				0
		};
		@Override
		public int getCount() {
			return Images.length;
		}
		@Override
		public boolean isViewFromObject(View viewObj, Object obj) {
			// instantiateItem returns the view itself as the page key.
			return viewObj == (ImageView)obj;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView b = new ImageView(DrasaviaApplication.instance);
			// Pages past lastTutorialNumber get no image, which leaves the trailing page blank.
			if(position <= lastTutorialNumber) {
				b.setScaleType(ImageView.ScaleType.FIT_CENTER);
				b.setImageResource(Images[position]);
			}

			((ViewPager)container).addView(b, 0);
			return b;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			((ViewPager)container).removeView((ImageView)obj);
		}
	}
	/**
	 * Dots are indexed by page. The trailing 0 is never read, because onPageSelected stops at
	 * lastTutorialNumber.
	 */
	private int[] Navis = {
			R.drawable.tutorial_dot_01,
			R.drawable.tutorial_dot_02,
			R.drawable.tutorial_dot_03,
			R.drawable.tutorial_dot_04,
			0
	};

	/**
	 * This is the index of the last real page and must equal Images.length minus 2.
	 */
	private int lastTutorialNumber = 3;
}
