/*
 * Shows a title-less dialog with hide, report-bad and cancel buttons for the one comment whose
 * number is given at construction. Button actions are forwarded to whichever of the two fragment
 * types the constructor received, and the hide button is removed when the dialog is built for the
 * wish-event fragment. An accepted click always dismisses the dialog, and choosing hide first
 * opens a confirmation popup whose OK button performs the block.
 */
package jp.drasavia.ui.comment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.ui.wishevent.WishEventWishOfficalCommentListFragment;
import jp.drasavia.utils.DrasaviaUtil;

import tw.drasavia.R;

public class CommentCustomDialog extends Dialog implements android.view.View.OnClickListener{
	private TextView mInvisibleBtn = null;
	private TextView mBadBtn = null;
	private TextView mCancelBtn = null;
	private int mCommentNo = 0;
	/**
	 * At most one of these two fragments is set, depending on which constructor ran; the
	 * two-argument constructor sets neither.
	 */
	private ContentListFragment mFragment = null;
	private WishEventWishOfficalCommentListFragment mGodEventWishFragment = null;

	public CommentCustomDialog(Context context, int commentNo) {
		super(context);
		this.mCommentNo = commentNo;
		init();
	}

	public CommentCustomDialog(Context context, int commentNo, ContentListFragment fragment) {
		super(context);
		this.mCommentNo = commentNo;
		this.mFragment = fragment;
		init();
	}

	public CommentCustomDialog(Context context, int commentNo, WishEventWishOfficalCommentListFragment fragment) {
		super(context);
		this.mCommentNo = commentNo;
		this.mGodEventWishFragment = fragment;
		init();
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_dialog);
		mInvisibleBtn = (TextView) findViewById(R.id.comment_dialog_invisible_button);
		mBadBtn = (TextView) findViewById(R.id.comment_dialog_bad_button);
		mCancelBtn = (TextView) findViewById(R.id.comment_dialog_cancel_button);

		mInvisibleBtn.setOnClickListener(this);
		mBadBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		
		// Hiding is offered only for the ContentListFragment case, so for the wish-event fragment
		// the button is removed from the layout.
		if(mGodEventWishFragment != null){
			mInvisibleBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A click rejected by the fast-click check with a 500 ms argument is ignored entirely,
		// including the dismiss below.
		if(DrasaviaUtil.enableClickFastCheck(500L)){
			if(v == mInvisibleBtn){
				PopupDialog.create(getContext())
				.setContentText(R.string.popup_comment_invisible_descript)
				.setButton01(R.string.popup_comment_invisible_ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Falls back to the wish-event fragment whenever no ContentListFragment
						// was given.
						if(mFragment != null)
							mFragment.addCommnetBlock(mCommentNo);
						else
							mGodEventWishFragment.addCommnetBlock(mCommentNo);
					}
				})
				.show();
			}else if(v == mBadBtn){
				if(mFragment != null)
					mFragment.onBadClick(mCommentNo);
				else
					mGodEventWishFragment.onBadClick(mCommentNo);
			}
			
			// Runs for all three buttons, so after hide is pressed this dialog closes and the
			// popup's OK button alone completes the block.
			dismiss();
		}
	}
}
