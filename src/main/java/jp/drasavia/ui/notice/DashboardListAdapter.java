/*
 * Holds notice records in a list and binds each one to a row view whose wrapper is kept in the
 * view's tag. getView inflates a row only when there is no view to reuse, then fillContent writes
 * title, category and date and decides from how recent the start time is whether the new-notice
 * icon shows. Callers fill the list with addContentList and empty it with clearList.
 */
package jp.drasavia.ui.notice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.drasavia.plus.data.NoticeListVO.NoticeVO;

import tw.drasavia.R;

public class DashboardListAdapter extends BaseAdapter {

	private ArrayList<NoticeVO> mConetentList = null;
	private DashboardActivity mActivity;

	public DashboardListAdapter(DashboardActivity activity) {
		super();
		mActivity = activity;
		mConetentList = new ArrayList<NoticeVO>();
	}

	/**
	 * リストにコンテッの追加
	 */
	public void addContentList(NoticeVO noticeVO) {
		mConetentList.add(noticeVO);
	}

	@Override
	public int getCount() {
		return mConetentList != null ? mConetentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mConetentList == null || mConetentList.size() <= position ? null : mConetentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row gets its wrapper attached as its tag; reused rows already carry one, which
		// fillContent reads back.
		if (convertView == null) {
			convertView = View.inflate(mActivity.getApplicationContext(), R.layout.dashboard_cell_layout, null);
			DashboardListItemWrapper wrapper = new DashboardListItemWrapper(convertView);
			convertView.setTag(wrapper);
		}
		// A failure while binding is printed and the row is returned as it stands.
		try {
			fillContent(position, convertView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void fillContent(int pos, View view) {

		if (mConetentList != null && mConetentList.size() > 0) {

			DashboardListItemWrapper contentView = (DashboardListItemWrapper) view.getTag();
			NoticeVO contentItem = mConetentList.get(pos);
			contentView.setTitle(contentItem.title);
			contentView.setDashboardTitle(contentItem.category);
			contentView.setDate(contentItem.dispStartDate);
			setNewNoticeIconVisibleOnDate(contentView, contentItem.dispStartDate);
		}
	}

	private void setNewNoticeIconVisibleOnDate(DashboardListItemWrapper view, String dispStartDate) {

		// The start time is stored with commas between its fields; removing them gives the same
		// 14-digit yyyyMMddHHmmss form as the current time below, so both parse as longs.
		String noticeDate = dispStartDate.replaceAll(",", "");

		Date now = new Date();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String nowDate2 = sdf1.format(now);
		Long nowDate3 = Long.valueOf(noticeDate);
		Long nowDate4 = Long.valueOf(nowDate2);
		// The difference is taken on the digit forms, so 1000000 is one step in the day digits: a
		// notice whose stamp is less than that behind now shows the icon.
		if ((nowDate4 - nowDate3) < 1000000) {
			view.setVisibilityNewNoticeIcon(View.VISIBLE);
		} else {
			view.setVisibilityNewNoticeIcon(View.GONE);
		}
	}

	public ArrayList<NoticeVO> getItemAll() {
		// Returns the list itself, so changes made by the caller affect the rows.
		return mConetentList;
	}

	public void clearList() {
		if (mConetentList != null) {
			mConetentList.clear();
		}
	}

}
