/*
 * Caches the child views of one comment row and exposes setters that fill them. It also keeps the
 * comment number, user number, nickname and thumbnail URL so they can be reported on click. The
 * constructor registers the wrapper as click listener on the row root and on the good, notice and
 * delete buttons. onClick routes each of these to its own ICommentClickListener callback, passing
 * the values last set. Because a recycled row reports whatever was set most recently, the setters
 * must run on every bind, and clicks are dropped while no listener is set.
 */
package jp.drasavia.ui.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.utils.DrasaviaUtil;

import jp.drasavia.plus.ui.comment.ICommentClickListener;
import tw.drasavia.R;

public class CommentListItemWrapper implements View.OnClickListener {

	private FrameLayout mGoodCount = null;
	/**
	 * Saved at construction so setGoodEnable can put the original background back after swapping
	 * in the transparent one.
	 */
	private Drawable mGoodCountBackground = null;

	private TextView mCommentText = null;
	private TextView mModifyDate = null;
	private TextView mNickname = null;
	private ImageView mThumbnail = null;
	private TextView mGoodText = null;
	private ImageView mGoodImage = null;
	private TextView mDeleteBtn = null;
	private TextView mNoticBtn = null;
	private LinearLayout dividerLine = null;
    private RelativeLayout mCommentHistoryLayout = null;
    private LinearLayout mCommentHistoryLayoutRoot = null;

	private int commentNo;
	private int userNo;
	private String userThumbnailUrl;
	private String nickName;


	private ICommentClickListener listener;

	public CommentListItemWrapper(View root, Context context) {
		mCommentText = (TextView) root.findViewById(R.id.comment_text_view);
		mModifyDate = (TextView) root.findViewById(R.id.modify_text_view);
		mNickname = (TextView) root.findViewById(R.id.nickname_text_view);
		mThumbnail = (ImageView) root.findViewById(R.id.profile_image_view);
		mGoodCount = (FrameLayout) root.findViewById(R.id.sendGoodBtn);
		mGoodCountBackground = mGoodCount.getBackground();
		mGoodText = (TextView) root.findViewById(R.id.goodText);
		mGoodImage = (ImageView) root.findViewById(R.id.goodImage);
		mDeleteBtn = (TextView) root.findViewById(R.id.commentDeleteBtn);
		mNoticBtn = (TextView) root.findViewById(R.id.notice_button);
		dividerLine = (LinearLayout) root.findViewById(R.id.divider_line);
        mCommentHistoryLayout = (RelativeLayout) root.findViewById(R.id.comment_history_layout);
        mCommentHistoryLayoutRoot = (LinearLayout) root.findViewById(R.id.comment_history_layout_root);

		mCommentHistoryLayoutRoot.setOnClickListener(this);
		mGoodCount.setOnClickListener(this);
		mNoticBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
	}

	public void setThumbnail(String url) {
		// A null or empty URL shows the bundled profile icon; anything else is handed to
		// ListImageLoader to display in the thumbnail view.
		if (url != null && url.length() > 0) {
			ListImageLoader.getInstance().displayImage(url, mThumbnail);
		} else {
			mThumbnail.setImageDrawable(DrasaviaApplication.instance.getResources().getDrawable(R.drawable.profile_icon));
		}
	}

	public void setComment(String comment) {
		mCommentText.setText(comment);
	}

	public void setMOdifyDate(String modifyDate) {
		mModifyDate.setText(modifyDate);
	}

	public void setNickname(String nickname) {
		mNickname.setText(nickname);
        // Kept for onViewUserComment when the row root is clicked.
        nickName = nickname;
	}

	public void setGoodCount(int goodCount) {
		// Appending "" makes this a CharSequence, so the count is shown as text rather than
		// treated as a string resource id.
		mGoodText.setText(goodCount + "");
	}

	public void setGoodEnable(boolean isEnable) {
		mGoodCount.setEnabled(isEnable);
		// Disabling also clears the background; enabling again restores the original one.
		if (!isEnable)
			mGoodCount.setBackgroundResource(R.drawable.transparent_bg);
		else
			mGoodCount.setBackgroundDrawable(mGoodCountBackground);
	}

	public void setGoodVisible(int visibility) {
		mGoodCount.setVisibility(visibility);
	}

	public void setNoticeVisible(boolean isVisible) {

		// GONE also removes the button's space from the layout, unlike INVISIBLE.
		if (isVisible)
			mNoticBtn.setVisibility(View.VISIBLE);
		else
			mNoticBtn.setVisibility(View.GONE);
	}

	public void setCommentNo(int commentNo) {
		this.commentNo = commentNo;
	}

	public void setUserId(int userNo) {
		this.userNo = userNo;
	}

	/**
	 * Only stored for the click callback; setThumbnail is what actually displays an image.
	 */
	public void setUserThumbnail(String url) {
		userThumbnailUrl = url;
	}

    public void setNotice(ICommentClickListener commentLister){
        this.listener = commentLister;
    }

	public void setShowDelete(boolean isShow) {
		if (isShow)
			mDeleteBtn.setVisibility(View.VISIBLE);
		else
			mDeleteBtn.setVisibility(View.GONE);
	}

	public void setShowDivider(boolean isShow) {
		if (isShow)
			dividerLine.setVisibility(View.VISIBLE);
		else
			dividerLine.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Clicks rejected by the fast-click check are dropped before any listener is reached.
		if (!DrasaviaUtil.enableClickFastCheck())
			return;
		switch (v.getId()) {
		case R.id.comment_history_layout_root:
            if (listener != null) {
                // Reports the user number, nickname and thumbnail URL from the most recent setter
                // calls.
                listener.onViewUserComment(userNo, nickName, userThumbnailUrl);
            }
			break;

		case R.id.sendGoodBtn:
			if (listener != null) {
				// The good text and image views are passed along so the listener can update them
				// directly.
				listener.onGoodClick(commentNo,mGoodText, mGoodImage);
			}
			break;

		case R.id.notice_button:
			if (listener != null) {
				listener.onBadInvisibleClick(commentNo);
			}

			break;

		case R.id.commentDeleteBtn:
			if (listener != null) {
				listener.onDeleteClick(commentNo);
			}
			break;

		default:
			break;
		}
	}
}
