/*
 * Runs a top action bar of image buttons with a notice badge, inflated from a layout into this
 * view. setCurrentButton swaps each button's drawable between on, off and a best variant, shows
 * the underline under the current one, and gives the week button the icon for today's weekday. A
 * click on a button that is not current sends an actionbarclick event with a button number through
 * AnalyticsLogger; some current buttons refresh their screen through Refresher instead. The badge
 * shows UserInfo.noticeCount plus UserInfo.nudgeCount, with notices fetched from AccountApi and
 * nudges counted in onEventListener.
 */
package jp.drasavia.ui.main;
import jp.drasavia.plus.ui.main.MainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.UserInfo;
import jp.drasavia.data.NoticeCountInfo;
import jp.drasavia.data.NoticeEntry;
import jp.drasavia.manager.AppPrefs.AnalyticsLogger;
import jp.drasavia.event.Refresher;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Logger;
import jp.drasavia.util.ScreenNavigator;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class MainCustomActionBar extends LinearLayout implements View.OnClickListener, AnalyticsLogger.EventListener {

	/**
	 * Used to run code on the UI thread and to reach MainActivity; the casts need an Activity as
	 * the hosting context, and several paths need a MainActivity.
	 */
	private Context context;

	private ImageView homeButton;
	private ImageView weekButton;
	private ImageView searchButton;
	private ImageView noticeButton;
	public  TextView badgeCount;
	private ImageView logoButton;
	private ImageView bookshelfButton;

	private RelativeLayout homeLine;
	private RelativeLayout weekLine;
	private RelativeLayout bookshelfLine;

	/**
	 * The three weekday arrays run Monday to Sunday and are indexed by getWeek() - 2.
	 */
	private int[] weekOnIcons = { R.drawable.actionbar_date_mon_on, R.drawable.actionbar_date_tue_on, R.drawable.actionbar_date_wed_on,
			R.drawable.actionbar_date_thu_on, R.drawable.actionbar_date_fri_on, R.drawable.actionbar_date_sat_on, R.drawable.actionbar_date_sun_on };
	private int[] weekOffIcons = { R.drawable.actionbar_date_mon_off, R.drawable.actionbar_date_tue_off, R.drawable.actionbar_date_wed_off,
			R.drawable.actionbar_date_thu_off, R.drawable.actionbar_date_fri_off, R.drawable.actionbar_date_sat_off, R.drawable.actionbar_date_sun_off };
	private int[] weekOffBestIcons = { R.drawable.actionbar_date_mon_off_best, R.drawable.actionbar_date_tue_off_best, R.drawable.actionbar_date_wed_off_best,
			R.drawable.actionbar_date_thu_off_best, R.drawable.actionbar_date_fri_off_best, R.drawable.actionbar_date_sat_off_best, R.drawable.actionbar_date_sun_off_best };

	/**
	 * Stays -1 until setCurrentButton runs, so before that every button click dispatches
	 * actionbarclick.
	 */
	private int currentButton = -1;

	public MainCustomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		// Fetches the notice count as soon as the views exist; the badge stays invisible until a
		// reply arrives.
		refreshNotice();
	}

	/**
	 * On error, a dialog on the current activity shows the API message. On success, the shared
	 * UserInfo.noticeCount and the badge are updated on the UI thread, since views may only be
	 * changed there.
	 */
	private void getNoticeCnt() {
		AccountApi.requestNoticeCount(new ApiCallbacks.NoticeCountCallback() {
			@Override
			public void onError(String errorMessage) {
				DialogBuilder.create(BaseActivity.getCurrentActivity()).setFlags(true, true, false).setMessage(errorMessage).setPositiveButton(R.string.ok).show();
			}

			@Override
			public void onSuccess(final NoticeCountInfo info) {

				((Activity)context).runOnUiThread(new Runnable(){
					@Override
					public void run(){
						UserInfo.noticeCount = Integer.valueOf(info.getCount());
						// The two counts are added before the string is joined, e.g. 3 notices and
						// 2 nudges show "5"; a total of 0 hides the badge but keeps its text.
						badgeCount.setText(UserInfo.noticeCount + UserInfo.nudgeCount + "");
						if(UserInfo.noticeCount + UserInfo.nudgeCount == 0){
							badgeCount.setVisibility(INVISIBLE);
						}else{
							badgeCount.setVisibility(VISIBLE);
						}
					}
				});
			}
		});
	}

	/**
	 * Inflating with this as root attaches the layout to this bar; the underlines start gone, and
	 * the badge starts invisible, which keeps its space.
	 */
	public void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.actionbar_custom, this);

		homeButton = (ImageView) view.findViewById(R.id.actionbar_custom_home_button);
		homeButton.setOnClickListener(this);
		weekButton = (ImageView) view.findViewById(R.id.actionbar_custom_week_button);
		weekButton.setOnClickListener(this);
		searchButton = (ImageView) view.findViewById(R.id.actionbar_custom_search_button);
		searchButton.setOnClickListener(this);
		noticeButton = (ImageView) view.findViewById(R.id.actionbar_custom_notice_button);
		noticeButton.setOnClickListener(this);
		badgeCount = (TextView) view.findViewById(R.id.badge_count);
		badgeCount.setVisibility(INVISIBLE);
		bookshelfButton = (ImageView) view.findViewById(R.id.actionbar_custom_bookshel_button);
		bookshelfButton.setOnClickListener(this);
		logoButton = (ImageView) view.findViewById(R.id.actionbar_custom_logo);
		logoButton.setOnClickListener(this);

		homeLine = (RelativeLayout) view.findViewById(R.id.actionbar_custom_home_line);
		homeLine.setVisibility(View.GONE);
		weekLine = (RelativeLayout) view.findViewById(R.id.actionbar_custom_week_line);
		weekLine.setVisibility(View.GONE);
		bookshelfLine = (RelativeLayout) view.findViewById(R.id.actionbar_custom_bookshel_line);
		bookshelfLine.setVisibility(View.GONE);
	}

	/**
	 * index 0, 1 and 2 turn on the home, week and bookshelf buttons; with index 8 the other
	 * buttons use their best off drawables and the logo uses its best drawable. Any other index
	 * leaves all three off with plain drawables.
	 */
	public void setCurrentButton(int index) {
		this.currentButton = index;
		// 8 is the best challenge screen
		boolean isBest = 8 == currentButton;

		homeButton.setImageDrawable(index == 0 ? getResources().getDrawable(R.drawable.actionbar_home_on)
				: (isBest ? getResources().getDrawable(R.drawable.actionbar_home_off_best) : getResources().getDrawable(R.drawable.actionbar_home_off)));
		homeLine.setVisibility(index == 0 ? View.VISIBLE : View.GONE);

		// getWeek returns 2 to 8, so subtracting 2 gives 0 for Monday through 6 for Sunday, e.g.
		// Wednesday is 4 and becomes 2; the icon reflects the day at the time of this call.
		int week = getWeek() - 2;
		weekButton.setImageDrawable(index == 1 ? getResources().getDrawable(weekOnIcons[week])
				: (isBest ? getResources().getDrawable(weekOffBestIcons[week]) : getResources().getDrawable(weekOffIcons[week])));
		weekLine.setVisibility(index == 1 ? View.VISIBLE : View.GONE);

		bookshelfButton.setImageDrawable(index == 2 ? getResources().getDrawable(R.drawable.actionbar_bookshelf_on)
				: (isBest ? getResources().getDrawable(R.drawable.actionbar_bookshelf_off_best) : getResources().getDrawable(R.drawable.actionbar_bookshelf_off)));
		bookshelfLine.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
		logoButton.setImageDrawable(index == 8 ? getResources().getDrawable(R.drawable.actionbar_logo_best) : getResources().getDrawable(R.drawable.actionbar_logo));
	}

	public void refreshNotice() {
		getNoticeCnt();
	}

	/**
	 * Calendar numbers days from Sunday 1 to Saturday 7; Sunday is moved to 8 so the week runs
	 * from Monday 2 to Sunday 8.
	 */
	public int getWeek() {
		Calendar calendar = Calendar.getInstance();
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		if (week == 1) {
			week = 8;
		}
		return week;
	}

	@Override
	public void onClick(View view) {
		Logger.log("onClick custom actionbar");
		// The notice count is fetched again after home, week, search and bookshelf clicks, whether
		// or not the button was current.
		switch (view.getId()) {
		case R.id.actionbar_custom_logo:
			// The logo only toggles the drawer when the host is a MainActivity; otherwise the
			// click does nothing.
			if (context instanceof MainActivity) {
				((MainActivity) context).toggleDrawer();
			}
			break;
		case R.id.actionbar_custom_home_button:
			if (this.currentButton != 0) {
				AnalyticsLogger.instance.dispatch("actionbarclick", 0);
			}
			else{
				Refresher.instance.refreshHome(false);
			}
			refreshNotice();
			break;
		case R.id.actionbar_custom_week_button:
			if (this.currentButton != 1) {
				AnalyticsLogger.instance.dispatch("actionbarclick", 1);
			}
			else{
				// Pressing the week button again also sends gotoday before refreshing the week
				// screen.
				AnalyticsLogger.instance.dispatch("gotoday", 1);
				Refresher.instance.refreshWeek(false);
			}
			refreshNotice();
			break;
		case R.id.actionbar_custom_search_button:
			if (this.currentButton != 16) {
				AnalyticsLogger.instance.dispatch("actionbarclick", 16);
			}
			refreshNotice();
			break;
		case R.id.actionbar_custom_bookshel_button:
			if (this.currentButton != 2) {
				AnalyticsLogger.instance.dispatch("actionbarclick", 2);
			}
			refreshNotice();
			break;
		case R.id.actionbar_custom_bestchallenge:
			if (this.currentButton != 8) {
				AnalyticsLogger.instance.dispatch("actionbarclick", 8);
			}
			else {
				// This case refreshes the best challenge screen but does not fetch the notice
				// count.
				Refresher.instance.refreshBestChallenge(false);
			}
			break;
		case R.id.actionbar_custom_notice_button:
			if (this.currentButton != 4) {
				AnalyticsLogger.instance.dispatch("actionbarclick", 4);
			}
            // The notice button hides the badge and opens the notice list on every click, even
            // when current; the cast needs a MainActivity host.
            badgeCount.setVisibility(INVISIBLE);
			ScreenNavigator.openNoticeList((MainActivity)context, 0);
			break;
		}
	}

	@Override
	public void onEventListener(String event, Object data) {
		// Only actionnudge is handled: data is read as a JSON string and stored as a nudge, then
		// the count rises and the badge is redrawn on the UI thread, always made visible.
		if(event == "actionnudge"){
			NoticeEntry unEntry = new NoticeEntry();
			unEntry.json = (String)data;
			UserInfo.addNudge(unEntry);

			UserInfo.nudgeCount++;
			((MainActivity)context).runOnUiThread(new Runnable(){
				@Override
				public void run(){
					badgeCount.setText(UserInfo.noticeCount + UserInfo.nudgeCount + "");
					badgeCount.setVisibility(VISIBLE);
				}
			});
		}
	}
}
