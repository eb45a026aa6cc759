/*
 * Binds one comment row and routes taps on its like, delete and notice buttons to an
 * ICommentClickListener. The caller sets the comment number with setCommentNo and the listener
 * with setNotice; onClick passes that number on, so both must match the current comment before the
 * row is tapped, and with no listener taps do nothing. Text fields use plain setters, and the
 * profile picture loads through ListImageLoader or falls back to a bundled icon.
 */
package jp.drasavia.ui.adaptor.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.ui.image.detail.ICommentClickListener;

import tw.drasavia.R;

public class CommentListItemWrapper implements View.OnClickListener
{
	private TextView mCommentText;
	private TextView mModifyDate;
	private TextView mNickname;
	private ImageView mThumbnail;
	private FrameLayout mGoodCount;
	private TextView mGoodText;
	private ImageView mGoodImage;
	private TextView mDeleteBtn;
	private TextView mNoticBtn;
	
	private int commentNo;
	private ICommentClickListener listener;
	
	private Context mContext;
	private LinearLayout dividerLine;
	
	public CommentListItemWrapper(View view,Context context)
	{
		mCommentText = (TextView) view.findViewById(R.id.comment_text_view);
		mModifyDate = (TextView) view.findViewById(R.id.modify_text_view);
		mNickname = (TextView) view.findViewById(R.id.nickname_text_view);
		mThumbnail = (ImageView) view.findViewById(R.id.profile_image_view);
		mGoodCount = (FrameLayout) view.findViewById(R.id.sendGoodBtn);
		mGoodText = (TextView)view.findViewById(R.id.goodText);
		mGoodImage = (ImageView)view.findViewById(R.id.goodImage);
		mDeleteBtn  = (TextView)view.findViewById(R.id.commentDeleteBtn);
		mNoticBtn = (TextView)view.findViewById(R.id.notice_button);
		dividerLine = (LinearLayout)view.findViewById(R.id.divider_line);
		
		// The wrapper itself is the click listener for all three buttons, and onClick tells them
		// apart by view id.
		mGoodCount.setOnClickListener(this);
		mNoticBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mContext = context;
	}

	public void setThumbnail(String url)
	{
		// A null or empty url shows the profile_icon drawable, which also replaces any image left
		// from a reused row.
		if (url != null && url.length() > 0){
			ListImageLoader.getInstance().displayImage(url, mThumbnail);
		}else{
			mThumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_icon));
		}
	}

	public void setComment(String comment)
	{
		mCommentText.setText(comment);
	}

	public void setMOdifyDate(String modifyDate)
	{
		mModifyDate.setText(modifyDate);
	}

	public void setNickname(String nickname)
	{
		mNickname.setText(nickname);
	}
	
	public void setGoodCount(int count)
	{
		// Unlike the list wrappers, the count is shown with no digit grouping, so 1234 stays 1234.
		mGoodText.setText(count + "");
	}
	
	public void setGoodEnable(boolean isEnable)
	{
		mGoodCount.setEnabled(isEnable);
	}
	
	public void setGoodVisible(int visibility)
	{
		mGoodCount.setVisibility(visibility);
	}
	
	public void setNoticeVisible(boolean isVisible)
	{
		if(isVisible)
		{
			dividerLine.setVisibility(TextView.VISIBLE);
			mNoticBtn.setVisibility(TextView.VISIBLE);
		}
		else
		{
			dividerLine.setVisibility(TextView.GONE);
			mNoticBtn.setVisibility(TextView.GONE);
		}
	}
	
	public void setCommentNo(int commentNo)
	{
		this.commentNo = commentNo;
	}
	
	public void setNotice(ICommentClickListener commentLister)
	{
		listener = commentLister;
	}

	public void setShowDelete(boolean isShow){
		if(isShow){
			mDeleteBtn.setVisibility(TextView.VISIBLE);
		}else{
			mDeleteBtn.setVisibility(TextView.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{		
		switch(v.getId()){
		// Only the like case passes views along with the number, giving the listener this row's
		// count text and like icon.
		case R.id.sendGoodBtn:
			if(listener != null){
				listener.onGoodClick(commentNo,mGoodText,mGoodImage);
			}
			break;
		case R.id.commentDeleteBtn:
			if(listener != null){
				listener.onDeleteClick(commentNo);
			}
			break;
			
		// The notice button reports through onBadClick.
		case R.id.notice_button:
			if(listener != null){
				listener.onBadClick(commentNo);
			}
			break;
		}
	}
}
