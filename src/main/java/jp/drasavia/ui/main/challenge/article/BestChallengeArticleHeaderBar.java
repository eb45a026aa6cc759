/*
 * Header row above the episode list, with a button that opens the first episode and a favourite
 * toggle. A click on the toggle sends a user who is not logged in to the parent's login screen.
 * Otherwise, when the title is not a favourite, it sends an add request. When the title is already
 * a favourite, it shows a confirmation dialog whose button sends a remove request. The state
 * changes only in a request's success callback, through setFavority, which updates the icon, the
 * local flag and the parent's ArticleListVO. setParent must be called before any click or
 * setFavority call, because both dereference mParent.
 */
package jp.drasavia.ui.main.challenge.article;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetix.sdk.VeldeTix;

import java.util.ArrayList;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.utils.FlurryEvent;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public class BestChallengeArticleHeaderBar extends LinearLayout implements View.OnClickListener{

	private TextView mNumberButton;
	private LinearLayout mFavLayout;
	private TextView mFavorityText;
	private BestChallengeArticleListActivity mParent;
	private ArrayList<ImageView> mDateList = new ArrayList<ImageView>();
	private int mCurrentIndex = 0;
	private int mPriviousIndex = 0;
	/**
	 * Zero means setTitleObject has not supplied an id yet; favoriteTitleId then falls back to
	 * Constant.indexTitle.
	 */
	private int titleID = 0;
	private boolean isFavority = false;

	public BestChallengeArticleHeaderBar(Context context){
		super(context);
		initView();
	}

	public BestChallengeArticleHeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setParent(BestChallengeArticleListActivity parent){
		this.mParent = parent;
	}
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this bar as root attaches the layout to it, so the views found below are
        // children of the bar.
        View view = inflater.inflate(R.layout.challenge_article_header_bar, this);
        
        mNumberButton = (TextView) view.findViewById(R.id.number_button);
        mNumberButton.setOnClickListener(this);
        
        mFavLayout = (LinearLayout) view.findViewById(R.id.favority_layout);
        mFavLayout.setOnClickListener(this);
        
        mFavorityText = (TextView) view.findViewById(R.id.favority_text);

	}
	
	/**
	 * Keeps three copies in step: the drawable shown, isFavority (which decides whether the next
	 * click adds or removes) and the parent's list data (which the parent passes on when opening
	 * an episode).
	 */
	public void setFavority(boolean favority){
		if(favority){
			mFavorityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_bookmark_on, 0, 0, 0);
		}else{
			mFavorityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_bookmark_off, 0, 0, 0);
		}
		this.isFavority = favority;
		mParent.mArticleListVO.isFavorite = favority;
	}
	
	/**
	 * The title must be non-null; the id is stored for later favourite requests and also returned
	 * to the caller.
	 */
	public int setTitleObject(TitleVO title){
		titleID = title.titleID;
		return titleID;
	}

	/**
	 * For example, with titleID still 0 and Constant.indexTitle set to 57, requests use 57; once a
	 * title with id 12 is set, they use 12.
	 */
	private int favoriteTitleId(){
		return titleID != 0 ? titleID : Constant.indexTitle;
	}
	
	
	@Override
	public void onClick(View v) {
		mPriviousIndex = mCurrentIndex;
		switch(v.getId()){

		case R.id.number_button:
        	FlurryEvent.setFlurryEventLogs("best.aericle.1st");
			mParent.onClickStartFirstComic();
			break;
		case R.id.favority_layout:
			// Both add and remove need a logged-in user, so no request is sent without one.
			if (DrasaviaState.isLogin) {
				if(!isFavority){
		        	// Uses titleID from setTitleObject, or Constant.indexTitle if it was never set.
		        	NetworkUtil.addFavorite(favoriteTitleId(), new EventListener.EventCommonListener() {
						@Override
						public void onError(final String msg) {
							DebugUtil.v("Fovorite ADD Error ", msg);
						}
						@Override
						public void onComplete() {	
							// Only a successful response flips the state; an error is just logged
							// and the icon stays as it was.
							setFavority(true);
							VeldeTix.getInstance(BaseActivity.getTopActivity()).incrCustomParameterValue(3, 1);
						}
					});
				}else{
					// The confirmation dialog needs a top activity to attach to; without one the
					// click does nothing.
					if(BaseActivity.hasActivity()){
						PopupDialog d = PopupDialog.create(BaseActivity.getTopActivity(), 600);
						d.setButton01(new View.OnClickListener() {
							@Override
							public void onClick(View btn) {
								// The remove call takes an array of ids, here holding just this
								// title.
								NetworkUtil.removeFavorite(new int[]{favoriteTitleId()}, new EventListener.EventCommonListener() {
									@Override
									public void onError(final String msg) {
										DebugUtil.v("Fovorite Remove Error ", msg);
									}
									@Override
									public void onComplete() {	
										// After removal the icon turns off, the counter is
										// decreased by one to mirror the add path, and a toast
										// confirms it.
										setFavority(false);
										VeldeTix.getInstance(BaseActivity.getTopActivity()).incrCustomParameterValue(3, -1);
										ToastUtil.show(R.string.toast_remove_favorite);
									}
								});
							}
						});
						d.setDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
							}
						});
						d.show();
					}
					

				}
			} else {
				mParent.startLoginActivity();
			}
			break;
		}
	}
	

	
	
}
