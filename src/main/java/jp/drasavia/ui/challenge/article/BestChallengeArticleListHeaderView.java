/*
 * Fills the title header row at the top of the episode list: the constructor inflates the layout
 * and looks up its views, and the activity then calls setGoodCountStyle and later bindTitleInfo
 * once title data has loaded. The good-count colour and heart icon depend on whether the title is
 * a comic or a novel. A tap on the number button sends the activity to its first article.
 */
package jp.drasavia.ui.challenge.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.data.TitleInfo;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

import tw.drasavia.R;

@SuppressLint("NewApi") public class BestChallengeArticleListHeaderView extends LinearLayout implements View.OnClickListener {
	private BestChallengeArticleListActivity	activity;
	
	private LinearLayout						rootLayout			= null;
	private LinearLayout						articleLayout		= null;
	private ThumbnailImageView					thumbnailView		= null;
	private TextView							titleText			= null;
	private TextView							subTitleText		= null;
	private TextView							subText				= null;
	private ImageView							goodCountIcon		= null;
	private TextView							goodCountText		= null;
	
	private boolean								isPortrait			= true;
	private int									titleNo				= 0;
	private boolean								isLoaded			= false;
	private boolean								isHidden			= false;
	
	/**
	 * This constructor leaves activity unset, so onClick works only for views built with the
	 * single-argument constructor.
	 */
	public BestChallengeArticleListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public BestChallengeArticleListHeaderView(Context context) {
		super(context);
		// The cast requires the context to be a BestChallengeArticleListActivity; any other
		// context throws a ClassCastException.
		this.activity = (BestChallengeArticleListActivity) context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.challenge_article_header_layout, this);
		
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		rootLayout = (LinearLayout) root.findViewById(R.id.best_challenge_article_list_root_linearLayout);
		articleLayout = (LinearLayout) root.findViewById(R.id.article_layout);
		thumbnailView = (ThumbnailImageView) root.findViewById(R.id.thumbnail_image_view);
		titleText = (TextView) root.findViewById(R.id.text_title);
		subTitleText = (TextView) root.findViewById(R.id.text_sub_title);
		subText = (TextView) root.findViewById(R.id.text_sub);
		goodCountIcon = (ImageView) root.findViewById(R.id.challenge_article_text_goodcount_icon);
		goodCountText = (TextView) root.findViewById(R.id.challenge_article_text_goodcount);
	}
	
	public int bindTitleInfo(TitleInfo titleInfo) {
		titleText.setText(titleInfo.title);
		subTitleText.setText(titleInfo.subTitle);
		// Adds grouping separators for the current locale and pads to at least 3 characters, so
		// 1234 becomes "1,234" and 5 becomes "  5".
		goodCountText.setText(String.format("%1$,3d", titleInfo.goodCount));
		subText.setText(titleInfo.subText);
		
		titleNo = titleInfo.titleNo;
		// Selecting the title TextView is what lets a marquee-style title scroll when its layout
		// asks for that.
		titleText.setSelected(true);
		thumbnailView.setThumbnail(titleInfo.thumbnailUrl);
		
		// Returns the title number just stored from titleInfo.
		return titleNo;
	}
	
	public void setGoodCountStyle(Context context, boolean isToon){
		// Views come from initViews, which the constructors run, so this can be called right after
		// construction.
		goodCountText.setTextColor(context.getResources().getColor(isToon? R.color.comic : R.color.novel_common));
		goodCountIcon.setImageResource(isToon? R.drawable.challenge_heart : R.drawable.novel_heart);
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.number_button:
				activity.openFirstArticle();
				break;
		}
	}
}
