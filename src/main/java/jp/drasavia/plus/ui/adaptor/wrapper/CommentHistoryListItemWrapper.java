/*
 * Holds the views of one comment-history row, looked up once in the constructor, and acts as the
 * click listener for the row's delete button. Callers fill the public fields directly and use the
 * setters for icons and visibility. A tap on delete is forwarded to the listener given by
 * setListener, together with the current commentNo, so both must be set before the row can be
 * tapped.
 */
package jp.drasavia.plus.ui.adaptor.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.comment.ICommentClickListener;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

public class CommentHistoryListItemWrapper implements View.OnClickListener{

	public TextView historyTitle;
	public TextView articleTitle;
	public TextView commentDate;
	public TextView commentText;
	public ThumbnailImageView commentIcon;
	public TextView goodCount;
	public ImageView deleteBnt;
	public TextView forceDeletedMent;
	/**
	 * Read only when delete is tapped, not when the row is bound, so it must hold the number of
	 * the comment currently shown.
	 */
	public int commentNo;
	public int commentType;
	private ICommentClickListener mCommentListener;

	public CommentHistoryListItemWrapper(View v){

		historyTitle = (TextView) v.findViewById(R.id.comment_history_title);
		articleTitle = (TextView) v.findViewById(R.id.comment_history_article_title);

		commentDate = (TextView) v.findViewById(R.id.comment_history_date);
		commentText = (TextView) v.findViewById(R.id.comment_history_comment);
		goodCount = (TextView) v.findViewById(R.id.comment_history_goodcount);

		deleteBnt = (ImageView) v.findViewById(R.id.commentDeleteBtn);
		// With this wrapper registered, every tap on the delete image reaches onClick below.
		deleteBnt.setOnClickListener(this);

		commentIcon = (ThumbnailImageView) v.findViewById(R.id.comment_history_thumbnail_image);
		forceDeletedMent = (TextView) v.findViewById(R.id.comment_force_deleted_ment);
	}

	public void setContentTypeIcon(boolean isEpisode){
		if(isEpisode){
			historyTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_manga, 0, 0, 0);
		}else{
			historyTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_manga, 0, 0, 0);
		}
	}
	/**
	 * True sets the web-limited badge as the icon's right-hand bullet and shows it; false only
	 * hides the bullet and leaves the image resource as it was.
	 */
	public void setWebLimitedLabel(boolean isWebLimited){
		if(isWebLimited){
			commentIcon.setBulletRightImageResource(R.drawable.thumb_web_limited);
			commentIcon.setBulletRightImageVisibule(true);
		}else{
			commentIcon.setBulletRightImageVisibule(false);
		}
	}
	public void setDeleteButtonVisible(boolean visible){
		// GONE rather than INVISIBLE, so a hidden button takes no space in the row.
		deleteBnt.setVisibility(visible ? View.VISIBLE :View.GONE );
	}
	public void setListener(ICommentClickListener listener){
		mCommentListener = listener;
	}
	/**
	 * Passes commentNo to the listener; setListener must have been called with a listener before
	 * this runs.
	 */
	@Override
	public void onClick(View v) {
		mCommentListener.onDeleteClick(commentNo);
	}
}
