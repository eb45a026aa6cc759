/*
 * Looks up the views of one comment history row once and exposes them as public fields, which the
 * caller fills in directly since the class has no setters.
 */
package jp.drasavia.ui.adaptor.wrapper;

import android.view.View;
import android.widget.TextView;

import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

import tw.drasavia.R;

public class CommentHistoryListItemWrapper
{
	public TextView historyTitle;
	public TextView articleTitle;
	public TextView commentDate;
	public ThumbnailImageView commentIcon;
	public TextView commentText;
	public TextView goodCount;
	
	public CommentHistoryListItemWrapper(View view)
	{
		// Each lookup assumes the id exists with the given view type; a different type throws
		// ClassCastException.
		historyTitle = (TextView)view.findViewById(R.id.comment_history_title);
		articleTitle = (TextView)view.findViewById(R.id.comment_history_article_title);
		commentDate = (TextView)view.findViewById(R.id.comment_history_date);
		commentText = (TextView)view.findViewById(R.id.comment_history_comment);
		goodCount = (TextView)view.findViewById(R.id.comment_history_goodcount);
		commentIcon = (ThumbnailImageView)view.findViewById(R.id.comment_history_thumbnail_image);
	}
}
