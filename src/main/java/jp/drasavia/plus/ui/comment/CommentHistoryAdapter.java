/*
 * Feeds a ListView with rows built from a CommentHistoryInfoListVO, one row per entry of its
 * commentHistoryList. Data arrives through setData, which also refreshes the list. getView creates
 * or reuses a row that keeps a CommentHistoryListItemWrapper as its tag, and fillContent copies
 * one entry's fields into that wrapper. The owning CommentHistoryActivity supplies resources and
 * acts as each wrapper's listener, and the userId given at construction decides whether rows show
 * a delete button.
 */
package jp.drasavia.plus.ui.comment;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.CommentHistoryInfoListVO;
import jp.drasavia.plus.ui.adaptor.wrapper.CommentHistoryListItemWrapper;
import jp.drasavia.plus.utils.Utility;

public class CommentHistoryAdapter extends BaseAdapter {

	CommentHistoryInfoListVO	historyList;
	CommentHistoryActivity	mActivity;
	/**
	 * Stays -1 unless the constructor gets another value; fillContent shows the delete button only
	 * while it is -1.
	 */
	long userId = -1;

	public CommentHistoryAdapter(CommentHistoryActivity activity, long userId) {
		mActivity = activity;
		this.userId = userId;
	}

	/**
	 * Reports 0 rows until setData has supplied a list, and again after resetData.
	 */
	public int getCount() {
		if (historyList == null) return 0;
		return historyList.commentHistoryList.size();
	}

	public Object getItem(int position) {
		if (historyList == null) return null;
		return historyList.commentHistoryList.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new row is inflated only when there is no view to reuse; a reused view already carries its
	 * wrapper tag, so fillContent can cast the tag straight away.
	 */
	public View getView(final int position, View view, ViewGroup arg2) {
		View commentView = view;
		if (commentView == null) {
			commentView = View.inflate(mActivity.getApplicationContext(), R.layout.comment_history_list_cell, null);
			final CommentHistoryListItemWrapper wrapper = new CommentHistoryListItemWrapper(commentView);
			wrapper.setListener(mActivity);
			commentView.setTag(wrapper);
		}
		// If filling fails, the stack trace is printed and the row is still returned, showing
		// whatever it held before.
		try {
			fillContent(position, commentView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return commentView;
	}

	public void fillContent(int position, View view) {
		final CommentHistoryListItemWrapper contentView = (CommentHistoryListItemWrapper) view.getTag();

		contentView.historyTitle.setText(historyList.commentHistoryList.get(position).comicTitle);
		contentView.articleTitle.setText(historyList.commentHistoryList.get(position).storyTitle);

		// These two resource strings go to Utility.getDateString along with the entry's
		// commentDate to build the date label.
		String before = mActivity.getResources().getString(R.string.modify_date_befor);
		String after = mActivity.getResources().getString(R.string.modify_date_after);
		contentView.commentDate.setText(Utility.getDateString(historyList.commentHistoryList.get(position).commentDate, before, after));
		contentView.commentText.setText(historyList.commentHistoryList.get(position).commentText);
		contentView.goodCount.setText(historyList.commentHistoryList.get(position).goodCount + "");
		contentView.commentIcon.setThumbnail(historyList.commentHistoryList.get(position).commentIcon);
		
		contentView.setContentTypeIcon(historyList.commentHistoryList.get(position).isMangaComment);
		// For example, an adapter built with userId -1 shows the button on every row, while one
		// built with any other id hides it on every row.
		contentView.setDeleteButtonVisible(userId == -1);
		contentView.setWebLimitedLabel(historyList.commentHistoryList.get(position).isAppignoreflg);
		contentView.commentNo = historyList.commentHistoryList.get(position).commentNo;

		// commentType is assigned here only for manga comments.
		if (historyList.commentHistoryList.get(position).isMangaComment) {
			contentView.commentType = 0;
		}

		// Entries whose valid flag is false show the forced-deletion notice, and valid ones hide
		// it.
		if (!historyList.commentHistoryList.get(position).valid) {
			contentView.forceDeletedMent.setVisibility(View.VISIBLE);
			// getLineCount is only meaningful after the TextView has been laid out, so the check
			// is posted to run later. If the notice wraps to two or more lines, it is shrunk to
			// the fs_11 pixel size.
			contentView.forceDeletedMent.post(new Runnable() {
				public void run() {
					if (contentView.forceDeletedMent.getLineCount() >= 2) {
						contentView.forceDeletedMent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.fs_11));
					}
				}
			});
		} else {
			contentView.forceDeletedMent.setVisibility(View.GONE);
		}
	}

	public void setData(CommentHistoryInfoListVO vo) {
		historyList = vo;
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the data without calling notifyDataSetChanged, so the list redraws only on its next
	 * refresh.
	 */
	public void resetData() {
		historyList = null;
	}
}
