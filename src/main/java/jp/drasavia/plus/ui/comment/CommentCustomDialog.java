/*
 * Each button tap is debounced, dismisses the dialog, and carries the comment number fixed at
 * construction to whichever receiver is set.
 */
package jp.drasavia.plus.ui.comment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.DrasaviaUtil;

/**
 * Dialog with invisible, bad and cancel buttons for one comment. Actions go to mFragment (a report
 * to mListener); when it is built without either, every button only dismisses.
 */
public class CommentCustomDialog extends Dialog implements View.OnClickListener{

	private TextView mInvisibleBtn ;
	private TextView mBadBtn ;
	private TextView mCancelBtn;
	private int mCommentNo;
	private ContentListFragment mFragment;
	private ICommentClickListener mListener;
	public CommentCustomDialog(Context context, int commentNo) {
		super(context);
		mCommentNo = commentNo;
		init();
	}

	public CommentCustomDialog(Context context, int commentNo, ContentListFragment fragment) {
		super(context);
		mCommentNo = commentNo;
		mFragment = fragment;
		init();
	}

	/** for a list whose comments can be reported but not hidden (the wish event's) */
	public CommentCustomDialog(Context context, int commentNo, ICommentClickListener listener) {
		// Chains to the two-argument constructor so that init has built the buttons before the
		// invisible one is hidden. Without that order, mInvisibleBtn would still be null here.
		this(context, commentNo);
		mListener = listener;
		mInvisibleBtn.setVisibility(View.GONE);
	}

	private void init(){
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_dialog);
		mInvisibleBtn = (TextView) findViewById(R.id.comment_dialog_invisible_button);
		mBadBtn = (TextView) findViewById(R.id.comment_dialog_bad_button);
		mCancelBtn = (TextView) findViewById(R.id.comment_dialog_cancel_button);

		mInvisibleBtn.setOnClickListener(this);
		mBadBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A second tap within 500 ms is dropped without dismissing, so the dialog stays open.
		if (!DrasaviaUtil.enableClickFastCheck(500))return;

		if(v == mInvisibleBtn){
			// Hiding needs a second confirmation: the block is added only from the popup's button,
			// while this dialog closes at once.
			PopupDialog.create(getContext())
			.setContentText(R.string.popup_comment_invisible_descript)
			.setButton(R.string.popup_comment_invisible_ok,
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( mFragment != null ){
						mFragment.addCommnetBlock(mCommentNo);
					}
				}
			}).show();
		}else if(v == mBadBtn){
			// Every receiver that is set gets the report. As the constructors build the dialog, at
			// most one of the two is non-null.
			if( mFragment != null ){
				mFragment.onBadClick(mCommentNo);
			}
			if( mListener != null ){
				mListener.onBadClick(mCommentNo);
			}
		}

		// Reached for all three buttons, so cancel needs no branch of its own.
		dismiss();

	}


}
