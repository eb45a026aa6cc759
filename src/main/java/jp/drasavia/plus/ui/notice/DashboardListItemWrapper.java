/*
 * Holds the views of one notice row, looked up once when the row is inflated. It sets the title,
 * the category and a reformatted date, and toggles the "new" icon.
 */
package jp.drasavia.plus.ui.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.utils.Utility;

public class DashboardListItemWrapper{
    private TextView mTitleTextView;
    private TextView mDashboardtitle;
    private TextView mDate;
    private ImageView mNoticeIcon;

    public DashboardListItemWrapper( View itemView){
        mTitleTextView = (TextView)itemView.findViewById(R.id.title_text_view);
        mDashboardtitle = (TextView)itemView.findViewById(R.id.dashboard_title);
        mDate = (TextView)itemView.findViewById(R.id.date_text_view);
        mNoticeIcon = (ImageView)itemView.findViewById(R.id.new_notice_dashboard);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setDashboardTitle(String title) {
        mDashboardtitle.setText(title);
    }

    public void setDate( String datestring ){
        // Turns the comma-separated start time into a dotted date with hours and minutes, using
        // Utility.getDateString.
        String originFormat = "yyyy,MM,dd,HH,mm,ss";
        String format = "yyyy.MM.dd HH:mm";
        String date = Utility.getDateString(datestring, originFormat, format);
        mDate.setText(date);
    }

    public void setVisibilityNewNoticeIcon(int visibility){
        // Only VISIBLE, INVISIBLE and GONE are applied; any other value leaves the icon unchanged.
        switch(visibility){
        case View.INVISIBLE:
        case View.VISIBLE:
        case View.GONE:
            mNoticeIcon.setVisibility(visibility);
            break;
        }
    }
}
