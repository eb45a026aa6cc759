/*
 * Lists a user's comment history, one row per entry of a CommentHistoryInfoListVO. Until setData
 * supplies a list, getCount reports zero and getItem null. setData replaces the list and addData
 * appends a further page to it, and each then asks the list to redraw. Rows are inflated once and
 * reused, with a CommentHistoryListItemWrapper as the tag, and fillContent copies title, story
 * title, formatted date, text, good count and icon into it.
 */
package jp.drasavia.ui.comment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.drasavia.plus.data.CommentHistoryInfoListVO;
import jp.drasavia.ui.adaptor.wrapper.CommentHistoryListItemWrapper;
import jp.drasavia.plus.utils.Utility;

import tw.drasavia.R;

public class CommentHistoryAdapter extends BaseAdapter {

	Activity mActivity = null;
	CommentHistoryInfoListVO historyList;

	public CommentHistoryAdapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be attached before data arrives.
		return historyList == null ? 0 : historyList.commentHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList == null ? null : historyList.commentHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mActivity.getApplicationContext(), R.layout.comment_history_list_cell, null);
			CommentHistoryListItemWrapper wrapper = new CommentHistoryListItemWrapper(convertView);
			convertView.setTag(wrapper);
		}

		// Any exception while filling is printed and the row is still returned, possibly showing
		// the content it last held.
		try {
			fillContent(position, convertView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void fillContent(int pos, View view) {

		CommentHistoryListItemWrapper contentView = (CommentHistoryListItemWrapper) view.getTag();
		contentView.historyTitle.setText(historyList.commentHistoryList.get(pos).comicTitle);
		contentView.articleTitle.setText(historyList.commentHistoryList.get(pos).storyTitle);

		String nowFormat = mActivity.getResources().getString(R.string.modify_date_befor);
		String returnFormat = mActivity.getResources().getString(R.string.modify_date_after);

		contentView.commentDate.setText(Utility.getDateString(historyList.commentHistoryList.get(pos).commentDate,
				nowFormat, returnFormat));
		contentView.commentText.setText(historyList.commentHistoryList.get(pos).commentText);
		// Concatenating with "" turns the int into text, so setText(CharSequence) runs rather than
		// setText(int), which would look up a string resource with that id.
		contentView.goodCount.setText("" + historyList.commentHistoryList.get(pos).goodCount);
		contentView.commentIcon.setThumbnail(historyList.commentHistoryList.get(pos).commentIcon);
	}

	public void setData(CommentHistoryInfoListVO vo){
		historyList = vo;
		notifyDataSetChanged();
	}

	/**
	 * Appends at the end of the list already set, so setData must have been called first.
	 */
	public void addData(CommentHistoryInfoListVO vo){
		historyList.commentHistoryList.addAll(historyList.commentHistoryList.size(), vo.commentHistoryList);
		notifyDataSetChanged();		
	}
}
