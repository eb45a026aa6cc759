package jp.drasavia.ui.comment;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Actions on a single comment row, each identified by its comment number.
 */
public interface ICommentClickListener {
	public void onBadClick(int commentNo);
	public void onBadInvisibleClick(int commentNo);
	public void onGoodClick(final int commentNo, final TextView textView, final ImageView imageview);
	public void onDeleteClick(final int commentNo);
	public void onViewUserComment(int userid, String nickName, String userThumbnail);
}
