/*
 * Hosts a ViewPager of date pages with a sliding tab strip, opens on the page for today's weekday,
 * and jumps back to it when the "gotoday" event fires. Pages come from DatePagerAdapter through
 * the child fragment manager. The BaseFragment flags isCreateComplete and isInitComplete control
 * when active() forwards activation to the current page and when it asks RequestManager for date
 * data. The listener added in onCreateView is removed in destroy.
 */
package jp.drasavia.ui.main.date;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.views.PagerSlidingTabStrip;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public class DateMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener,EventManager.IEventListener{

	private DatePagerAdapter mHomePagerAdapter;
	
	private PagerSlidingTabStrip mSlidingTabStrip;
	private ViewPager mViewPager;
	private LinearLayout mTop_tab;



	/**
	 * Stores type and position in the argument bundle.
	 */
	public static final DateMainFragment newInstance(Context context, int type,int position) {
		DateMainFragment f = new DateMainFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("position", position);
		
		f.setArguments(bundle);
		return f;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.main_date_page_view, container, false);
		
		mTop_tab = (LinearLayout)v.findViewById(R.id.top_tab);
		mTop_tab.setBackgroundColor(getResources().getColor(R.color.drasavia));
			
		
		mViewPager = (ViewPager) v.findViewById(R.id.date_view_pager);
		
		// The fragment listens on both the pager and the tab strip, so onPageSelected may be
		// called from either.
		mViewPager.setOnPageChangeListener(this);
		// Child fragment manager: the page fragments belong to this fragment rather than to the
		// activity.
		mHomePagerAdapter = new DatePagerAdapter(getActivity(), getChildFragmentManager());
		
		mHomePagerAdapter.gaScreenTrack();

		mViewPager.setAdapter(mHomePagerAdapter);
		
		mSlidingTabStrip = (PagerSlidingTabStrip)v.findViewById(R.id.main_sliding_tabs);	
		mSlidingTabStrip.setViewPager(mViewPager);
		mSlidingTabStrip.setOnPageChangeListener(this);
		mSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
		mSlidingTabStrip.setTextColor(getResources().getColor(R.color.drasavia), getResources().getColor(R.color.text_color_01));
		mSlidingTabStrip.setTextSize((int)DisplayUtil.convertDpToPixel(14f, getActivity()));
		// With a limit of 6, up to six pages on each side of the current one stay alive; low-SDK
		// devices keep only one neighbour.
		if(DrasaviaState.isLowSDK){
			mViewPager.setOffscreenPageLimit(1);
		}else{
			mViewPager.setOffscreenPageLimit(6);
		}

		// Opens on today's page; see getWeek for the weekday mapping.
		changeViewFromPosition(getWeek(), false);


		// When the main screen's current position is already 2 at creation, the fragment counts as
		// initialised, so active() will not forward activation to the page.
		if(Constant.currentPosition == 2){
			isInitComplete = true;
		}
		isCreateComplete = true;

		EventManager.instance.addEventListener("gotoday", this,true);

		return v;
	}

	/**
	 * The first activation after the view exists marks the fragment initialised and activates the
	 * page fragment currently shown. Later activations only request date data again, and only when
	 * the shared title list is missing.
	 */
	@Override
	public void active() {

		if(isInitComplete == false && isCreateComplete == true){
			isInitComplete = true;

			BaseFragment cad = null;
			cad = mHomePagerAdapter.findFragmentByPosition(mViewPager,mViewPager.getCurrentItem());
			if(cad != null){
				cad.active();
			}
		}else if(BaseVO.mTitleListVO == null && isCreateComplete == true){
			RequestManager.instance.requestDate(true);
		}

		super.active();
	}

	@Override
	public void init() {

		super.init();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}


	@Override
	public void destroy() {
		// Removes the listener added in onCreateView.
		EventManager.instance.removeEventListener("gotoday", this);

	}

	/**
	 * Moves the pager to the given page index.
	 */
	private void changeViewFromPosition(int index, boolean callSmoothScrollTo)
	{
		mViewPager.setCurrentItem(index);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Applies the reported position to the pager again.
	 */
	@Override
	public void onPageSelected(int position) {
		mViewPager.setCurrentItem(position);
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, to a Monday-first index from
	 * 0 to 6. Wednesday (4) gives 2, and Sunday (1) gives 6.
	 */
	private int getWeek(){
		Calendar cale = Calendar.getInstance();
		int week = cale.get(Calendar.DAY_OF_WEEK);

		DebugUtil.v("///////// getWeek()",week);

		int result = 0;
		switch(week){
		case Calendar.SUNDAY:
			result = 6;
			break;
		case Calendar.MONDAY:
			result = 0;
			break;
		case Calendar.TUESDAY:
			result = 1;
			break;
		case Calendar.WEDNESDAY:
			result = 2;
			break;
		case Calendar.THURSDAY:
			result = 3;
			break;
		case Calendar.FRIDAY:
			result = 4;
			break;
		case Calendar.SATURDAY:
			result = 5;
			break;
		}

		return result;

	}

	/**
	 * The only event registered here is "gotoday", and it returns the pager to today's page.
	 */
	@Override
	public void onEventListener(String id, Object obj)
	{
		changeViewFromPosition(getWeek(),true);
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
   }
}
