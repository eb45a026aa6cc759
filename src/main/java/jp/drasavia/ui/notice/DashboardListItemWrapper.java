package jp.drasavia.ui.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.plus.utils.Utility;

import tw.drasavia.R;

/**
 * Looks up the four views of a notice row once and offers setters for its title, category, date
 * and new-notice icon.
 */
public class DashboardListItemWrapper {

	private TextView mTitleTextView;
	private TextView mDashboardtitle;
	private TextView mDate;
	private ImageView mNoticeIcon;

	public DashboardListItemWrapper(View view) {

		mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
		mDashboardtitle = (TextView) view.findViewById(R.id.dashboard_title);
		mDate = (TextView) view.findViewById(R.id.date_text_view);
		mNoticeIcon = (ImageView) view.findViewById(R.id.new_notice_dashboard);
	}

	public void setTitle(String str) {
		mTitleTextView.setText(str);
	}

	public void setDashboardTitle(String str) {
		mDashboardtitle.setText(str);
	}

	public void setDate(String date) {
		// The date arrives as comma-separated fields and is shown as year.month.day hour:minute.
		String str = Utility.getDateString(date, "yyyy,MM,dd,HH,mm,ss", "yyyy.MM.dd HH:mm");
		mDate.setText(str);
	}

	public void setVisibilityNewNoticeIcon(int visibility) {

		// Other values are ignored, leaving the icon as it was.
		if(visibility == View.GONE || visibility == View.VISIBLE || visibility == View.INVISIBLE){
			mNoticeIcon.setVisibility(visibility);
		}

	}
}
