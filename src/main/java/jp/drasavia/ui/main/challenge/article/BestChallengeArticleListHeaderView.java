/*
 * Header view for a best-challenge article list that inflates its layout into itself and fills
 * title, synopsis, formatted good count, author and thumbnail from a TitleVO. The synopsis can be
 * cut to three lines with a toggle beneath it, or opened to full length. chkTitleLong reads the
 * laid-out line count, so it only gives a meaningful result after the synopsis text has been laid
 * out. The favourite state is copied into the hosting activity's article list object, and login
 * and first-comic requests are passed on to that activity.
 */
package jp.drasavia.ui.main.challenge.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.utils.FlurryEvent;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class BestChallengeArticleListHeaderView extends LinearLayout
														implements View.OnClickListener
{
	private LinearLayout mArticleLayout;

	private ThumbnailImageView mThumbnailImage;
	private LinearLayout mInfooLayout;

	private TextView text_title;
	private TextView text_sub_title;
	private TextView mNumberButton;
	private TextView text_author;
	private TextView text_up_down;
	private TextView mGoodCntTextView;

	private ImageView mFavImage;

	private LinearLayout mFavLayout;

	private BestChallengeArticleListActivity mParent;

	/**
	 * Read once in initView, so a later rotation does not change it; in landscape chkTitleLong
	 * leaves the synopsis as it is.
	 */
	private boolean isPortrait = true;
	private int titleID = 0;

	/**
	 * Flipped by each click on the up/down text, but only a true value changes the layout in
	 * extendAllVisible.
	 */
	private boolean isExtended = false;
	private boolean isFavority = false;
	/**
	 * Cleared whenever setFavority applies a new state.
	 */
	private boolean isNetworking = false;

	public BestChallengeArticleListHeaderView(Context context)
	{
		super(context);
		// The cast throws ClassCastException unless the view is created from a
		// BestChallengeArticleListActivity.
		mParent = (BestChallengeArticleListActivity)context;
		initView();
	}

	public BestChallengeArticleListHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		// With this view as the root, the layout's children are attached to this LinearLayout and
		// the returned view is this view, so every lookup below searches its own children.
		View v = ((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.challenge_article_header_layout, this);

		isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		mArticleLayout = (LinearLayout)v.findViewById(R.id.article_layout);

		mThumbnailImage = (ThumbnailImageView)v.findViewById(R.id.thumbnail_image_view);
		mInfooLayout = (LinearLayout)v.findViewById(R.id.article_header_info_layout);
		text_title = (TextView)v.findViewById(R.id.text_title);
		text_sub_title = (TextView)v.findViewById(R.id.text_sub_title);
		text_author = (TextView)v.findViewById(R.id.text_author);
		text_up_down = (TextView)v.findViewById(R.id.text_up_down);
		// The up/down text is the only child registered with this view's click listener here.
		text_up_down.setOnClickListener(this);
		mGoodCntTextView = (TextView)v.findViewById(R.id.challenge_article_text_goodcount);
		mFavImage = (ImageView)v.findViewById(R.id.favority_image);
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	/**
	 * Shows the toggle and cuts the synopsis to three lines only when it runs past four lines;
	 * otherwise it fixes it at four lines with no toggle. Example: six lines gives a visible
	 * toggle and three lines; four lines gives four lines and a hidden toggle.
	 */
	public void chkTitleLong()
	{
		DebugUtil.v("chkTitleLong: " + text_sub_title.getLineCount());
		if(isPortrait){
			if(text_sub_title.getLineCount() > 4){
				DebugUtil.v("subtext: " + text_sub_title.getText());
				DebugUtil.v("buttonVisible");
				text_up_down.setVisibility(View.VISIBLE);
				text_sub_title.setLines(3);
			}else{
				text_sub_title.setLines(4);
				text_up_down.setVisibility(View.GONE);
			}
		}
	}

	public int setTitleObject(TitleVO value)
	{
		text_title.setText(value.title);
		text_sub_title.setText(value.synopsis);

		// The pattern groups thousands and pads to at least three characters, so 1234567 becomes
		// "1,234,567" and 5 becomes "  5"; the separator follows the default locale.
		mGoodCntTextView.setText(String.format("%1$,3d", value.goodcount));

		text_author.setText(value.artistName);

		titleID = value.titleID;

		// A TextView must be selected for a marquee ellipsize set on it to start scrolling.
		text_title.setSelected(true);

		// On platforms older than Honeycomb the synopsis gets no ellipsis at all.
		if(DrasaviaState.sdkVersion < Build.VERSION_CODES.HONEYCOMB){
			text_sub_title.setEllipsize(null);
		}

		mThumbnailImage.setThumbnail(value.pathThumbnailm);

		return this.titleID;
	}

	/**
	 * Only true has any effect. The toggle is hidden, its listener is removed so the text cannot
	 * be collapsed again, the line cap is lifted and the info layout wraps its content. A false
	 * call changes nothing.
	 */
	public void extendAllVisible(boolean isDown)
	{

		if(isDown){
			// setAlpha is only available after Gingerbread MR1, so older platforms just clear the
			// toggle's background instead.
			if(DrasaviaState.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1){
				text_up_down.setAlpha(0);
				text_up_down.setVisibility(View.GONE);
			}else{
				text_up_down.setBackgroundColor(Color.TRANSPARENT);
			}
			text_up_down.setOnClickListener(null);

			text_sub_title.setMaxLines(Integer.MAX_VALUE);

			mInfooLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					));
		}

	}

	public void setFavority(boolean isFavority)
	{
		if(isFavority){
			mFavImage.setImageDrawable(this.getResources().getDrawable(R.drawable.bullet_favorite_full));
		}else{
			mFavImage.setImageDrawable(this.getResources().getDrawable(R.drawable.bullet_favorite_empty));
		}

		this.isFavority = isFavority;
		// Writes the same flag through to the parent activity's list object, so mParent and its
		// mArticleListVO must already be set.
		mParent.mArticleListVO.isFavorite = isFavority;
		this.isNetworking = false;
	}

	public void startLoginActivity()
	{
		mParent.startLoginActivity();
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches by view id: the up/down text toggles expansion, and the number button logs an
		// analytics event and asks the parent to open the first comic.
		switch(v.getId()){
		case R.id.text_up_down:
			isExtended = !isExtended;
			extendAllVisible(isExtended);
			break;
		case R.id.number_button:
			FlurryEvent.setFlurryEventLogs("best.aericle.1st");
			mParent.onClickStartFirstComic();
			break;
		}
	}

}
