/*
 * Binds one row of a wish comment list: the poster's icon, nickname, comment, date and good count,
 * plus an optional official reply block with its own icon, name, text and square uploaded image.
 * The list code calls the setters per row to fill text and toggle visibility; they also store the
 * wish number and the click listener. Clicks on the good, notice and delete buttons are forwarded
 * to the ICommentClickListener with the stored wish number. The official block starts visible only
 * for sort number 2 and can be switched later with setShowOfficalLayout.
 */
package jp.drasavia.ui.wishevent;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.ui.comment.ICommentClickListener;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.ui.wishevent.imageloader.WishImageLoader;
import jp.drasavia.plus.utils.DrasaviaUtil;

import tw.drasavia.R;

public class GodEventWishListtemWrapper implements View.OnClickListener {

	private ImageView mThumbnail;
	private TextView mNickname;
	private TextView mCommentText;
	private TextView mModifyDate;
	private FrameLayout mGoodCount;
	private TextView mGoodText;
	private ImageView mGoodImage;
	private TextView mDeleteBtn;
	private TextView mNoticBtn;
	private LinearLayout dividerLine;

	private LinearLayout mOfficalLayoutRoot;
	private LinearLayout mOfficalLayoutSub;
	private TextView mOfficalCommentText;
	private ImageView mOfficalIcon;
	private ImageView mOfficalUpLoadImage;
	private TextView mOfficalNickname;
	private LinearLayout mOfficalBorder;

	/**
	 * Sort number from the constructor; only the value 2 is checked, to show the official block at
	 * creation.
	 */
	private int mSort;

	private ICommentClickListener listener;

	private int wishNo;
	private int userNo;
	private String userThumbnailUrl;
	private String nickName;

	public GodEventWishListtemWrapper(View view, Context context, int sortNo) {
		mSort = sortNo;
		mCommentText = (TextView) view.findViewById(R.id.comment_text_view);
		mModifyDate = (TextView) view.findViewById(R.id.modify_text_view);
		mNickname = (TextView) view.findViewById(R.id.nickname_text_view);
		mThumbnail = (ImageView) view.findViewById(R.id.profile_image_view);
		mGoodCount = (FrameLayout) view.findViewById(R.id.sendGoodBtn);
		mGoodText = (TextView) view.findViewById(R.id.goodText);
		mGoodImage = (ImageView) view.findViewById(R.id.goodImage);
		mDeleteBtn = (TextView) view.findViewById(R.id.commentDeleteBtn);
		mNoticBtn = (TextView) view.findViewById(R.id.notice_button);
		dividerLine = (LinearLayout) view.findViewById(R.id.divider_line);

		mOfficalLayoutRoot = (LinearLayout) view.findViewById(R.id.offical_layout_root);
		mOfficalLayoutSub = (LinearLayout) view.findViewById(R.id.offical_layout_sub);
		mOfficalCommentText = (TextView) view.findViewById(R.id.offical_comment_text_view);
		mOfficalIcon = (ImageView) view.findViewById(R.id.offical_profile_image_view);
		mOfficalUpLoadImage = (ImageView) view.findViewById(R.id.offical_image_view);
		// Called before the official sub layout is measured, so the sizing is deferred to the
		// first pre-draw.
		this.setViewReSize(mOfficalUpLoadImage);
		mOfficalNickname = (TextView) view.findViewById(R.id.offical_name_text_view);
		mOfficalBorder = (LinearLayout) view.findViewById(R.id.offical_border);
		
		// This wrapper is the single click handler for these three buttons, and onClick tells them
		// apart by view id.
		mGoodCount.setOnClickListener(this);
		mNoticBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);

		mOfficalLayoutRoot.setVisibility(mSort == 2 ? View.VISIBLE : View.GONE);
	}

	public void setShowOfficalLayout(boolean isOffical) {
		mOfficalLayoutRoot.setVisibility(isOffical ? View.VISIBLE : View.GONE);
	}

	public void setThumbnail(String url) {
		// Cancelling first keeps a slow load for a previous row from landing in a reused row's
		// icon.
		UserIconImageLoader.getInstance().cancelDisplayTask(mThumbnail);
		if (url != null && url.length() > 0) {
			UserIconImageLoader.getInstance().displayImage(url, mThumbnail);
		} else {
			// Null or empty URLs show the bundled profile_icon instead.
			mThumbnail.setImageDrawable(DrasaviaApplication.instance.getResources().getDrawable(R.drawable.profile_icon));
		}
	}

	public void setOfficalUpLoadImage(String url) {
		// A missing URL hides the image view, which then takes no space in the layout.
		if (url != null && url.length() > 0) {
			mOfficalUpLoadImage.setVisibility(View.VISIBLE);
			WishImageLoader.getInstance().displayImage(url, mOfficalUpLoadImage);
		} else {
			mOfficalUpLoadImage.setVisibility(View.GONE);
		}
	}

	public void setOfficalIcon(String url) {
		// With a null or empty URL nothing is changed, so the view keeps whatever image it showed
		// before.
		if (url != null && url.length() > 0) {
			UserIconImageLoader.getInstance().displayImage(url, mOfficalIcon);
		}
	}

	public void setOfficalCommentText(String officalCommentText) {
		mOfficalCommentText.setText(officalCommentText);
	}

	public void setOfficalNameText(String officalNameText) {
		mOfficalNickname.setText(officalNameText);
	}

	public void setComment(String comment) {
		mCommentText.setText(comment);
	}

	public void setMOdifyDate(String modifyDate) {
		mModifyDate.setText(modifyDate);
	}

	public void setNickname(String nickname) {
		mNickname.setText(nickname);
		this.nickName = nickname;
	}

	public void setGoodCount(int count) {
		// Concatenation turns the count into text, e.g. 12 becomes "12".
		mGoodText.setText(count + "");
	}

	public void setGoodEnable(boolean isEnable) {
		mGoodCount.setEnabled(isEnable);
		// Disabling also swaps the background to transparent_bg; enabling again leaves the
		// background as it is.
		if (!isEnable) {
			mGoodCount.setBackgroundResource(R.drawable.transparent_bg);
		}
	}

	public void setGoodVisible(boolean isSelf) {
		// Pass true to hide the good button and false to show it.
		mGoodCount.setVisibility(isSelf ? View.GONE : View.VISIBLE);
	}

	public void setNoticeVisible(boolean isVisible) {
		if (isVisible) {
			mNoticBtn.setVisibility(View.VISIBLE);
		} else {
			mNoticBtn.setVisibility(View.GONE);
		}
	}

	public void setWishNo(int wishNo) {
		this.wishNo = wishNo;
	}

	public void setUserId(int userNo) {
		this.userNo = userNo;
	}

	public void setUserThumbnail(String url) {
		this.userThumbnailUrl = url;
	}

	/**
	 * Stores the listener that receives the good, notice and delete clicks in onClick.
	 */
	public void setNotice(ICommentClickListener commentLister) {
		this.listener = commentLister;
	}

	public void setShowDelete(boolean isShow) {
		if (isShow) {
			mDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			mDeleteBtn.setVisibility(View.GONE);
		}
	}

	public void setShowDivider(boolean isShow) {
		if (isShow) {
			dividerLine.setVisibility(View.VISIBLE);
		} else {
			dividerLine.setVisibility(View.GONE);
		}
	}

	public void setOfficalBorder(boolean isShow) {
		if (isShow) {
			mOfficalBorder.setVisibility(View.VISIBLE);
		} else {
			mOfficalBorder.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the divider and the notice button together, so it overlaps setShowDivider and
	 * setNoticeVisible, and whichever is called last wins.
	 */
	public void setEditLabel(boolean isShow) {
		if (isShow) {
			dividerLine.setVisibility(View.VISIBLE);
			mNoticBtn.setVisibility(View.VISIBLE);
		} else {
			dividerLine.setVisibility(View.GONE);
			mNoticBtn.setVisibility(View.GONE);
		}
	}

	public void setViewReSize(final ImageView view) {
		ViewTreeObserver vto = mOfficalLayoutSub.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Uses the sub layout's measured width for both sides, e.g. 600 px wide gives a
				// 600 × 600 image; the params type assumes the image sits in a LinearLayout.
				int width = mOfficalLayoutSub.getMeasuredWidth();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				view.setLayoutParams(params);
				// Removing the listener makes the resize run once; returning true lets this frame
				// draw.
				mOfficalLayoutSub.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks are handled only when DrasaviaUtil.enableClickFastCheck() returns true.
		if (DrasaviaUtil.enableClickFastCheck()) {
			switch (v.getId()) {
			case R.id.sendGoodBtn:
				if (listener != null) {
					// wishNo is 0 unless setWishNo was called; with no listener set, clicks do
					// nothing. The row knows no list position (-1).
					listener.onGoodClick(this.wishNo, mGoodText, -1);
				}
				break;
			case R.id.notice_button:
				if (listener != null) {
					listener.onBadInvisibleClick(this.wishNo);
				}
				break;
			case R.id.commentDeleteBtn:
				if (listener != null) {
					listener.onDeleteClick(this.wishNo);
				}
				break;
			default:
				break;
			}
		}

	}

}
