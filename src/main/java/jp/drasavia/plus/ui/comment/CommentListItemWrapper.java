/*
 * Holds the views of one comment row and routes their taps to an ICommentClickListener. The
 * constructor looks up the row's child views and registers itself as click handler on four of
 * them. The adapter's setters then store the row's position, comment number, user number, nickname
 * and thumbnail URL alongside the visible text. onClick later hands these stored values to the
 * listener, so they always describe the comment this recycled row last displayed.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.plus.utils.DrasaviaUtil;

public class CommentListItemWrapper implements OnClickListener {
	private TextView mCommentText;
	private TextView mModifyDate;
	private TextView mNickname;
	private ImageView mThumbnail;
	private TextView mGoodText;
	private TextView mDeleteBtn;
	private TextView mNoticBtn;
	private TextView dividerLine;
	/**
	 * Root layout of the row; tapping it opens the commenter's comments.
	 */
	private RelativeLayout mCommentHistoryLayout;

	/**
	 * These fields are not shown on screen; they are kept only so onClick can pass them to the
	 * listener.
	 */
	private int voPosition;
	private int commentNo;
	private long userNo;
	private String nickName;
	private String userThumbnailUrl;
	private ICommentClickListener listener;


	public CommentListItemWrapper(View view,Context context) {
		mCommentText = (TextView) view.findViewById(R.id.comment_text_view);
		mModifyDate = (TextView) view.findViewById(R.id.modify_text_view);
		mNickname = (TextView) view.findViewById(R.id.nickname_text_view);
		mThumbnail = (ImageView) view.findViewById(R.id.profile_image_view);
		mGoodText = (TextView) view.findViewById(R.id.goodText);
		mDeleteBtn = (TextView) view.findViewById(R.id.commentDeleteBtn);
		mNoticBtn = (TextView) view.findViewById(R.id.notice_button);
		dividerLine = (TextView) view.findViewById(R.id.divider_line);
		mCommentHistoryLayout = (RelativeLayout) view.findViewById(R.id.comment_history_layout_root);

		mCommentHistoryLayout.setOnClickListener(this);
		mGoodText.setOnClickListener(this);
		mNoticBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
	}

	/**
	 * A non-empty path is loaded through UserIconImageLoader. A null or empty path sets the
	 * default profile_icon drawable, which also replaces any image left from an earlier use of
	 * this row.
	 */
	public void setThumbnail(String path) {
		if (path != null && path.length() > 0) {
			UserIconImageLoader.getInstance().displayImage(path, mThumbnail);
		}else{
			mThumbnail.setImageDrawable(DrasaviaApplication.getIns().getResources().getDrawable(R.drawable.profile_icon));
		}
	}

	public void setComment(String comment) {
		mCommentText.setText(comment);
	}

	public void setMOdifyDate(String msg) {
		mModifyDate.setText(msg);
	}

	public void setNickname(String msg) {
		mNickname.setText(msg);
		// Stored as well as shown, because a tap on the row passes the nickname to the listener.
		nickName = msg;
	}

	public void setGoodCount(int count){
		mGoodText.setText(count + "");
	}

	public void setNoticeVisible(boolean value){
		if(value){
			mNoticBtn.setVisibility(View.VISIBLE);
		}else{
			mNoticBtn.setVisibility(View.GONE);
		}
	}

	public void setPosition(int position) {
		voPosition = position;
	}

	public void setCommentNo(int commentNo) {
		this.commentNo = commentNo;
	}

	public void setUserId(long userNo) {
		this.userNo = userNo;
	}

	public void setUserThumbnail(String userThumb){
		userThumbnailUrl = userThumb;
	}

	public void setNotice(ICommentClickListener listener){
		this.listener = listener;
	}

	/**
	 * Also toggles the notice button, so callers that want a different notice state must set it
	 * afterwards.
	 */
	public void setShowDelete(boolean value){
		if(value){
			mDeleteBtn.setVisibility(View.VISIBLE);
			mNoticBtn.setVisibility(View.VISIBLE);
		}
		else{
			mDeleteBtn.setVisibility(View.GONE);
			mNoticBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * Also toggles the notice button together with the divider.
	 */
	public void setShowDivider(boolean value){
		if(value){
			dividerLine.setVisibility(View.VISIBLE);
			mNoticBtn.setVisibility(View.VISIBLE);
		}else{
			dividerLine.setVisibility(View.GONE);
			mNoticBtn.setVisibility(View.GONE);
		}

	}

	public void setBackGroundResorce(int resId) {
		mCommentHistoryLayout.setBackgroundResource(resId);
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped whenever DrasaviaUtil.enableClickFastCheck returns false.
		if (!DrasaviaUtil.enableClickFastCheck()) {
			return;
		}

		// Every branch checks for a null listener, so a row whose adapter supplied no listener
		// ignores taps. IDs not listed here do nothing.
		switch (v.getId()) {
			case R.id.goodText:
				if (listener != null) {
					// The TextView itself is passed along with the position, so the listener can
					// update the good count shown in this row.
					listener.onGoodClick(commentNo , mGoodText, voPosition);
				}
				break;
			case R.id.commentDeleteBtn:
				if(listener != null){
					listener.onDeleteClick(commentNo);
				}
				break;
			case R.id.notice_button:
				if(listener != null){
					listener.onBadInvisibleClick(commentNo);
				}
				break;
			case R.id.comment_history_layout_root:
				if(listener != null){
					listener.onViewUserComment(userNo, nickName,userThumbnailUrl);
				}
				break;
		}
	}
}
