/*
 * Callbacks through which comment list rows hand user actions to their host; four carry a comment
 * number, one carries a user's id, nickname and thumbnail.
 */
package jp.drasavia.plus.ui.comment;

import android.widget.TextView;

public interface ICommentClickListener {
	public void onBadClick(int commentNo);
	public void onBadInvisibleClick(int commentNo);
	public void onGoodClick(final int commentNo, final TextView textView, final int position);
	public void onDeleteClick(final int commentNo);
	public void onViewUserComment(long userid, String nickName, String userThumbnail);
}
