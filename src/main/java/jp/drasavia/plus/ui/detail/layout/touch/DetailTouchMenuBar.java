/*
 * Drives the show/hide menu overlay of the reading screen: a top bar, a bottom bar with a page
 * seek bar, a drop-down sub menu and a slide-in list of articles. On SDK versions above 10 the
 * panels move by TweenManager tweens; otherwise they only switch visibility. The sub menu and
 * article list close each other, and a dim box covers the page while either is open; touching it
 * or pressing back closes them. setData fills the title, article and share state that the click
 * handlers later read, and user drags on the seek bar go to an IDetailMenuBarListener. Favorite
 * and bookmark changes go through DrasaviaUtil, and a shared isNetworking flag keeps one such
 * request at a time.
 */
package jp.drasavia.plus.ui.detail.layout.touch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.adaptor.DetailArticleListAdapter;
import jp.drasavia.plus.ui.comment.CommentActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.layout.TouchFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.ImageButtonView;
import jp.drasavia.utils.ToastUtil;

public class DetailTouchMenuBar extends FrameLayout implements  View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener{

	public final int TYPE_COMIC             = 0;
	public final int TYPE_COMIC_CHALLENGE   = 1;
	public final int TYPE_COMIC_ANIMATION   = 2;
	public final int TYPE_COMIC_TOUCH       = 3;
	public final int TYPE_NOVEL             = 4;
	public final int TYPE_NOVEL_CHALLENGE   = 5;
	
	/**
	 * Tween length for the top and bottom bars; the article list and sub menu tweens use half of
	 * it, 200.
	 */
	private final int  ANIMATION_DURATION   = 400;

	private RelativeLayout mLayoutTop;
	private LinearLayout mLayoutBottom;
	private LinearLayout mLayoutMenuView;
	private LinearLayout mLayoutArticleList;

	private RelativeLayout mLayoutDimbox;
	private ImageView mButtonGoListView;
	private TextView mTextViewArticleName;
	private ImageView mUpdateView;
	private ImageView mButtonMenu;
	private RelativeLayout mLayoutSeekbar;

	private ImageView mButtonComment;
	private Drawable mCommentIcon;
	private ImageView mButtonShare;
	private TextView mCommentbadgeTextView;

	private ListView mArticleListView;
	private TextView mArticleListTitleName;
	private TextView mArticleListArtistName;
	private DetailArticleListAdapter mArticleListAdapter;

	private ImageButtonView mButtonFavorite;
	private ImageButtonView mButtonBookmark;

	private SeekBar mPageScrollBar;
	private TextView mCurrentPageText;
	private TextView mMaxPageText;

	private boolean isFavorite   = false;
	private boolean isBookmark   = false;
	private boolean isOpenMenu   = false;
	private boolean isOpenTopSub = false;
	private boolean isOpenArticleList = false;

	private String titleName  = "";
	private String titleShortName  = "";
	private String articleName = "";
	private String artistName  = "";
	private String shareURL  = "";
	private String shareWord = "";
	private String shareImage = "";
	private String challengeFlg = "";
	
	private boolean writeFlg = false;
	private boolean isTrackingTouch = false;
	/**
	 * Shared by the favorite and bookmark handlers, so a pending request of either blocks both
	 * buttons until its callback clears it.
	 */
	private boolean isNetworking;
	private boolean isLastPosition = false;

	private int titleIndex = 0;
	private int articleIndex = 0;

	/**
	 * Offsets that hide each panel, found from the panel's size on first use; zero means not
	 * measured yet, because a view has no height before layout.
	 */
	private float twHideValueTopBar;
	private float twHideValueBottomBar;
	private float twHideValueArticleList;
	private float twHideValueMenu;


	private ArticleListVO mArticleListVO;
	private DetailMainActivity mActivity;
	private TouchFragment mFragment;
	
	private IDetailMenuBarListener listener;
	
	private TweenManager.TweenObject tweenBar;
	private TweenManager.TweenObject tweenArticleList;
	private TweenManager.TweenObject tweenMenu;

	/**
	 * The context must be a DetailMainActivity whose mFragment is a TouchFragment, or these casts
	 * throw.
	 */
	public DetailTouchMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);

		mActivity = (DetailMainActivity)context;
		mFragment = (TouchFragment)mActivity.mFragment;

		addView(inflate(getContext(), R.layout.detail_smart_menu_bar, null));
		
		mLayoutTop = (RelativeLayout)this.findViewById(R.id.detail_smart_menu_top_layout);
		mLayoutBottom = (LinearLayout)this.findViewById(R.id.detail_smart_menu_bottom_layout);
		mLayoutMenuView = (LinearLayout)this.findViewById(R.id.detail_smart_menu_top_sub_layout);
		mLayoutArticleList = (LinearLayout)this.findViewById(R.id.detail_smart_menu_article_layout);

		mLayoutDimbox = (RelativeLayout)this.findViewById(R.id.detail_smart_menu_dimbox);
		mButtonGoListView = (ImageView)this.findViewById(R.id.detail_smart_menu_list);
		mTextViewArticleName = (TextView)this.findViewById(R.id.detail_smart_menu_title);
		mUpdateView = (ImageView)this.findViewById(R.id.detail_smart_menu_reload);
		mButtonMenu = (ImageView)this.findViewById(R.id.detail_smart_menu_sub);
		mLayoutSeekbar = (RelativeLayout)this.findViewById(R.id.detail_smart_menu_seekbar_layout);

		mButtonComment = (ImageView)findViewById(R.id.detail_smart_menu_commnet);
		mCommentIcon = mButtonComment.getDrawable();
		mButtonShare  = (ImageView)findViewById(R.id.detail_smart_menu_share);
		mCommentbadgeTextView   = (TextView)findViewById(R.id.detail_smart_menu_comment_count);
		mCommentbadgeTextView.setVisibility(View.GONE);

		mLayoutDimbox.setOnTouchListener(this);
		mButtonGoListView.setOnClickListener(this);
		mButtonMenu.setOnClickListener(this);
		mUpdateView.setOnClickListener(this);

		mButtonComment.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);

		mArticleListView = (ListView)findViewById(R.id.detail_smart_menu_article_list);
		mArticleListView.setCacheColorHint(0);
		mArticleListView.setOnItemClickListener(this);
		mArticleListTitleName = (TextView)findViewById(R.id.detail_smart_menu_title_text);
		mArticleListArtistName = (TextView)findViewById(R.id.detail_smart_menu_artist_text);
		
		mArticleListAdapter = new DetailArticleListAdapter(getContext());
		
		mButtonFavorite = (ImageButtonView)findViewById(R.id.detail_smart_menu_favorite);
		mButtonBookmark = (ImageButtonView)findViewById(R.id.detail_smart_menu_bookmark);

		mPageScrollBar = (SeekBar)findViewById(R.id.detail_smart_menu_seekbar);
		mPageScrollBar.setOnSeekBarChangeListener(this);
		mPageScrollBar.incrementProgressBy(1);
		mCurrentPageText = (TextView)findViewById(R.id.detail_smart_menu_seekbar_current);
		mMaxPageText = (TextView)findViewById(R.id.detail_smart_menu_seekbar_max);
		
		mButtonFavorite.setOnClickListener(this);
		mButtonBookmark.setOnClickListener(this);
		mLayoutArticleList.setVisibility(INVISIBLE);
		mLayoutMenuView.setVisibility(INVISIBLE);

		// Tweens are built only above SDK 10; elsewhere they stay null, and the open methods fall
		// back to plain visibility changes.
		if(DrasaviaState.sdkVersion > 10){
			tweenBar = TweenManager.instance.create(true).setDuration(ANIMATION_DURATION).setInterpolator(new Tween.QuintEaseOut()).setListener(new TweenManager.TweenListener() {
				@Override
				public boolean onUpdate(String key, float value) {
					// The bar tween carries two keys; "top" moves the top layout, and any other
					// key moves the bottom layout.
					if(key == "top"){
						mLayoutTop.setTranslationY(value);
					}else{
						mLayoutBottom.setTranslationY(value);
					}
					return super.onUpdate(key, value);
				}
				@Override
				public boolean onComplete(String key, float value) {
					return super.onComplete(key, value);
				}
			});
			
			tweenArticleList = TweenManager.instance.create(true).setDuration(ANIMATION_DURATION/2).setInterpolator(new Tween.QuintEaseIn()).setListener(new TweenManager.TweenListener() {
				@Override
				public boolean onUpdate(String key, float value) {
					mLayoutArticleList.setTranslationX(value);
					return super.onUpdate(key, value);
				}
				@Override
				public boolean onComplete(String key, float value) {
					// The list is hidden only when the finished tween was a close, so an opening
					// slide leaves it visible.
					if(!isOpenArticleList){		mLayoutArticleList.setVisibility(GONE);			}
					return super.onComplete(key, value);
				}
			});
			
			tweenMenu = TweenManager.instance.create(true).setDuration(ANIMATION_DURATION/2).setInterpolator(new Tween.QuintEaseIn()).setListener(new TweenManager.TweenListener() {
				@Override
				public boolean onUpdate(String key, float value) {
					if(key == "menu"){
						mLayoutMenuView.setTranslationY(value);
					}else{
						mButtonMenu.setRotation(value);
					}
					return super.onUpdate(key, value);
				}
				@Override
				public boolean onComplete(String key, float value) {
					// As with the article list, the menu is set GONE only at the end of a closing
					// slide.
					if(!isOpenTopSub){
						mLayoutMenuView.setVisibility(GONE);
					}
					return super.onComplete(key, value);
				}
			});
		}

		// Favorite changes arrive as this "setfavorite" event, which the favorite click handler
		// dispatches, so the button, the local flag and the activity's content VO all update from
		// one place.
		EventManager.instance.addEventListener( "setfavorite", new EventManager.IEventListener() {
			@Override
			public void onEventListener( String key, Object param ) {
				setStateFavorite((Boolean)param);
			}
		}, true );
		
		setVisibility(View.VISIBLE);
		// Starts with the bars open; isOpenMenu is still false here, so show goes on to
		// openMenu(true).
		show();
	}

	public void setData(ContentListVO vo, IDetailMenuBarListener listener){
		// The seek bar row and writeFlg both come from getEnableContent, and writeFlg is later
		// passed to the comment screen.
		mLayoutSeekbar.setVisibility(vo.getEnableContent() ? View.VISIBLE : View.GONE);
		this.listener = listener;
		articleName = vo.article;
		mTextViewArticleName.setText(articleName);
		
		articleIndex = vo.articleNo;
		titleName = vo.title;
		titleShortName = vo.stl;
		// An empty short title falls back to the full title.
		if("".equals(titleShortName)){
			titleShortName = titleName;
		}
		titleIndex = vo.titleNo;
		artistName = vo.authorName;
		shareURL = vo.shareUrl;
		shareWord = vo.shareWord;
		shareImage = vo.articleThm;
		challengeFlg = vo.challengeFlg;
		writeFlg = vo.getEnableContent();

		mArticleListTitleName.setText(titleName);
		mArticleListArtistName.setText(artistName);

		setCommentCount(vo.totalCommentCount);

		setStateBookmark(vo.isBookmark);
		setStateFavorite(vo.isFavorite);

		// Comments are blocked only when approval is off and there are none yet. This swaps the
		// icon and replaces the click listener with a toast. Otherwise the original icon and
		// listener are put back.
		if(!vo.cmtapprove && vo.totalCommentCount == 0){
			setCommentStop();
		}else{
			mButtonComment.setImageDrawable(mCommentIcon);
			mButtonComment.setOnClickListener(this);
		}

		// Progress is a zero-based page index and the labels are one-based. For getCount() of 9
		// the range is 0 to 9 (ten pages), the labels read "1" and "/10", and RTL content flips
		// the bar by 180 degrees.
		mPageScrollBar.setProgress(0);
		mPageScrollBar.setMax(vo.getCount());
		mPageScrollBar.setRotation(vo.isPageDirectionRTL ? 180 : 0);
		mCurrentPageText.setText("1");
		mMaxPageText.setText("/" + (vo.getCount()+1));
	}

	/**
	 * The badge is hidden first and shown only for a positive count, so zero or a negative count
	 * leaves it hidden.
	 */
	public void setCommentCount(int count){
		mCommentbadgeTextView.setVisibility(View.GONE);
		if(count > 0){
			mCommentbadgeTextView.setText(""+count);
			mCommentbadgeTextView.setVisibility(View.VISIBLE);
		}
	}

	public void setStateLastPosition(boolean isLast){
	}

	/**
	 * Replaces the comment button's icon and listener; setData puts back mCommentIcon and this
	 * class as listener when comments are allowed again.
	 */
	public void setCommentStop(){
		mCommentbadgeTextView.setVisibility(View.GONE);
		mButtonComment.setImageResource(R.drawable.icon_comment_stop_comic);
		mButtonComment.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				ToastUtil.showShort( R.string.comment_input_caution );
			}
		});
	}

	public void setStateBookmark(boolean isBookmark){
		mButtonBookmark.setState(isBookmark);
		this.isBookmark = isBookmark;
	}

	/**
	 * Also writes the flag into the activity's mContentListVO, so the activity reads the same
	 * favorite state as this bar.
	 */
	public void setStateFavorite(boolean isFavorite){
		mButtonFavorite.setState(isFavorite);
		this.isFavorite = isFavorite;
		mActivity.mContentListVO.isFavorite = this.isFavorite;
	}

	/**
	 * Closes one layer per call, the sub menu before the article list, and returns true only when
	 * something was closed so the caller can treat the back press as handled.
	 */
	public boolean onBackKeyDown(){
		if(isOpenTopSub){
			openSubMenu(false);
			return true;
		}else if(isOpenArticleList){
			openArticleList(false);
			return true;
		}
		return false;
	}

	private void openMenu(boolean isOpen){
		isOpenMenu = isOpen;
		// Closing the bars first closes any open sub menu or article list, so no panel is left
		// open without its bar.
		if(!isOpenMenu){
			onBackKeyDown();
		}

		if(DrasaviaState.sdkVersion > 10){
			// Heights are read on the first call after layout. For a top bar 120 px high and a
			// bottom bar 96 px high, closing slides them to -120 and +96; opening slides both back
			// to 0 from wherever they are.
			if(twHideValueTopBar == 0 && twHideValueBottomBar == 0){
				twHideValueTopBar = -1 * mLayoutTop.getHeight();
				twHideValueBottomBar = mLayoutBottom.getHeight();
			}
			tweenBar.setValue("top", new float[]{mLayoutTop.getTranslationY(), isOpenMenu ? 0 : twHideValueTopBar}).setValue("bottom", new float[]{mLayoutBottom.getTranslationY(), isOpenMenu ? 0 : twHideValueBottomBar}).start();
		}else{
			mLayoutTop.setVisibility(isOpenMenu ? VISIBLE : GONE);
			mLayoutBottom.setVisibility(isOpenMenu ? VISIBLE : GONE);
		}
	}

	private void openSubMenu(boolean flg){
		isOpenTopSub = flg;
		// Opening the sub menu closes the article list first; openArticleList does the mirror
		// check, and the flag is set before the call so the two calls do not bounce back and
		// forth.
		if(isOpenTopSub && isOpenArticleList){
			openArticleList(false);
		}

		if(DrasaviaState.sdkVersion > 10){
			// On the first run the menu is placed at its hidden offset and made visible, so the
			// tween slides it in instead of making it appear at once.
			if(twHideValueMenu == 0){
				twHideValueMenu = -1 * mLayoutMenuView.getHeight();
				mLayoutMenuView.setTranslationY(twHideValueMenu);
				mLayoutMenuView.setVisibility(View.VISIBLE);
			}
			// The "button" key turns the menu button to 180 degrees while the menu is open and
			// back to 0 when it closes.
			tweenMenu.setValue("menu", new float[]{mLayoutMenuView.getTranslationY(), isOpenTopSub ? 0 : twHideValueMenu}).setValue("button", new float[]{mButtonMenu.getRotation(), isOpenTopSub ? 180 : 0}).start();
			if(isOpenTopSub){
				mLayoutMenuView.setVisibility(View.VISIBLE);
			}
		}else{
			mLayoutMenuView.setVisibility(isOpenTopSub ? VISIBLE : GONE);
		}

		int color = getResources().getColor(isOpenTopSub ? R.color.main_menu_select_color : R.color.main_menu_info_color);
		mButtonMenu.setBackgroundColor(color);
		// The dim box stays up while either panel is still open.
		openDimbox(isOpenTopSub || isOpenArticleList ? true : false);
	}

	public void openArticleList(boolean isOpen){
		isOpenArticleList = isOpen;
		if(isOpenArticleList && isOpenTopSub){
			openSubMenu(false);
		}
		if(DrasaviaState.sdkVersion > 10){
			// The width is measured on the first run, because the list slides in from the left
			// edge by its own width.
			if(twHideValueArticleList == 0){
				twHideValueArticleList = -1 * mLayoutArticleList.getWidth();
				mLayoutArticleList.setTranslationX(twHideValueArticleList);
				mLayoutArticleList.setVisibility(View.VISIBLE);
			}
			// The list tween is given no key, because its update handler only moves the list.
			tweenArticleList.setValue(new float[]{mLayoutArticleList.getTranslationX(), isOpenArticleList ? 0 : twHideValueArticleList}).start();
			if(isOpenArticleList){
				mLayoutArticleList.setVisibility(View.VISIBLE);
			}
		}else{
			mLayoutArticleList.setVisibility(isOpenArticleList ? VISIBLE : GONE);
		}

		int color = getResources().getColor(isOpenArticleList ? R.color.main_menu_select_color : R.color.main_menu_info_color);
		mButtonGoListView.setBackgroundColor(color);
		openDimbox(isOpenTopSub || isOpenArticleList ? true : false);

		if(isOpenArticleList){
			// The list is fetched once per title and kept in mArticleListVO; later opens rebuild
			// the adapter from the kept data. The response is parsed on the callback thread and
			// applied on the UI thread.
			if(mArticleListVO == null){
				ApiUtil.getIns().getArticleList(titleIndex, new Api.IResponseListener(){
					@Override
					public void onComplete(String data, Object userdata) {
						final ArticleListVO mData = new ArticleListVO(data);
						if(mActivity != null){
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Kept before the server-error check, so a later open takes
									// the cached branch and does not fetch again.
									mArticleListVO = mData;
									if(!mArticleListVO.isServerError()){
										mArticleListAdapter.setContentList(mArticleListVO, titleIndex, articleIndex);
										mArticleListView.setAdapter(mArticleListAdapter);
										int selectPos = mArticleListAdapter.getmCurrentPos();

										// Scrolls so the row before the current article is at the
										// top, with the previous episode visible. A current
										// position of 5 selects 4, and 0 stays 0.
										if(selectPos > 0){
											selectPos--;
										}
										mArticleListView.setSelection(selectPos);

										mArticleListTitleName.setText(titleName);
										mArticleListArtistName.setText(artistName);
									}
								}
							});
						}
					}
					@Override
					public void onError(ConnectState state, String msg, String url, Object userdata) {
							
					}
				});
			}else if(mArticleListAdapter != null){
				mArticleListAdapter.setContentList(mArticleListVO, titleIndex, articleIndex);
				mArticleListView.setAdapter(mArticleListAdapter);
				int selectPos = mArticleListAdapter.getmCurrentPos();
				if(selectPos > 0){
					selectPos--;
				}

				mArticleListView.setSelection(selectPos);
				mArticleListTitleName.setText(titleName);
				mArticleListArtistName.setText(artistName);
			}
		}
	}

	private void openDimbox(boolean flg){
		// Visibility changes only when it differs from the wanted state.
		if((flg && mLayoutDimbox.getVisibility() != VISIBLE) || (!flg && mLayoutDimbox.getVisibility() != GONE)){
			mLayoutDimbox.setVisibility(flg ? VISIBLE : GONE);
		}
	}

	public void toggle(){
		if(isOpenMenu){
			hide();
		}else{
			show();
		}
	}

	public void show(){
		// Calls made while the bar tween runs are dropped, so a quick toggle during the slide does
		// nothing.
		if(tweenBar != null && tweenBar.isRunning){	return;	}
		if(!isOpenMenu){ openMenu(true); }
	}

	public void hide(){
		if(tweenBar != null && tweenBar.isRunning){	return;	}
		if(isOpenMenu){ openMenu(false); }
	}

	/**
	 * During a drag the thumb is left where the user holds it, but the label still follows the
	 * page. The label is one-based, so page 0 shows "1".
	 */
	public void setPageScrollBar(int page){
		if(!isTrackingTouch){
			mPageScrollBar.setProgress(page);
		}
		mCurrentPageText.setText(""+(page+1));
	}

	public void destroy(){
		// The null checks cover SDK 10 and below, where no tweens are built.
		if(tweenArticleList != null){tweenArticleList.destroy();}
		if(tweenBar != null){tweenBar.destroy();}
		if(tweenMenu != null){tweenMenu.destroy();}
	}

	@Override
	public void onClick(View v) {
		// Each button has its own debounce window for enableClickFastCheck: 300 by default, 1000
		// for share and 2000 for reload.
		long wait = 300;
		if(v == mButtonShare){
			wait = 1000;
		}else if(v == mUpdateView){
			wait = 2000;
		}
		if(!DrasaviaUtil.enableClickFastCheck(wait)){	return;	}

		if(v == mButtonGoListView){
			NClickUtil.nclick("tw.Detail.Header.EPListBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			openArticleList(!isOpenArticleList);
		}else if(v == mButtonMenu){
			openSubMenu(!isOpenTopSub);
		}else if(v == mUpdateView){
			NClickUtil.nclick("tw.Detail.Header.ReloadBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			// Reload closes both panels before asking the activity to load the content again.
			openSubMenu(false);
			openArticleList(false);
			mActivity.requestContent();
		}else if(v == mButtonFavorite){
			if(isNetworking){	return; }
			isNetworking = true;
			mActivity.progressDialogShow();
			// The request asks for the opposite of the current state; the callback gets the
			// resulting state, and only a real change sets the activity result extra "articleFav"
			// and dispatches the event.
			DrasaviaUtil.setStateFavorite(!isFavorite, mActivity, 0, titleIndex, new DrasaviaUtil.ReturnBooleanListener() {
				@Override
				public void returnValue(boolean state) {
					if(isFavorite != state){
						Intent intent = new Intent();
						intent.putExtra( "articleFav", state );
						mActivity.setResult( Activity.RESULT_OK, intent );
						EventManager.instance.dispatcher( "setfavorite", state);
						if(isFavorite){
							NClickUtil.nclick("tw.Detail.Header.FavoriteON", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
						}else{
							NClickUtil.nclick("tw.Detail.Header.FavoriteOFF", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
						}
					}
					// The dialog is dismissed and the lock cleared on every callback, whether or
					// not the state changed.
					mActivity.progressDialogDismiss();
					isNetworking = false;
				}
			});
		}else if(v == mButtonBookmark){
			if(isNetworking){	return; }
			isNetworking = true;
			mActivity.progressDialogShow();
			// Unlike favorite, a bookmark also sends the article and the fragment's current
			// position, and the callback updates the state directly instead of through an event.
			DrasaviaUtil.setStateBookmark(!isBookmark, mActivity, 0, titleIndex, articleIndex, mFragment.getPosition(), new DrasaviaUtil.ReturnBooleanListener() {
				@Override
				public void returnValue(boolean state) {
					if(isBookmark != state){
						setStateBookmark(state);
						if(isBookmark){
							NClickUtil.nclick("tw.Detail.Header.BookmarkON", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
						}else{
							NClickUtil.nclick("tw.Detail.Header.BookmarkOFF", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
						}
					}
					mActivity.progressDialogDismiss();
					isNetworking = false;
				}
			});
		}else if(v == mButtonComment){
			NClickUtil.nclick("tw.Detail.Footer.CommentBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			// Open panels are closed before the comment screen starts; the result comes back to
			// the activity under COMMENT_LIST.
			onBackKeyDown();
			Intent intent = new Intent();
			intent.putExtra("action_type", "MANGA_COMMENT_ACTION");
			intent.putExtra("titleNo", titleIndex);
			intent.putExtra("articleNo", articleIndex);
			intent.putExtra("CHALLENGE_FLAG", challengeFlg );
			intent.putExtra("ENABLECOMMENT", writeFlg );
			intent.setClass( mActivity, CommentActivity.class );
			mActivity.startActivityForResult( intent, RequestResultCode.COMMENT_LIST );
		}else if(v == mButtonShare){
			NClickUtil.nclick("tw.Detail.Footer.ShareBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			onBackKeyDown();
			// A challengeFlg of "Y" selects the BARTICLE share type; any other value, including
			// empty, selects ARTICLE.
			DrasaviaUtil.ShareType shareType = "Y".equals(challengeFlg) ? DrasaviaUtil.ShareType.BARTICLE : DrasaviaUtil.ShareType.ARTICLE;
			String shareUrl = shareURL;
            // The app parameter is added only to URLs that already contain a query string.
            if(shareUrl.contains("?") == true) {
                shareUrl += GlobalInfoPath.APP_SHARE_PARAM;
            }
            DrasaviaUtil.showShareDialogFragment( getContext(), shareImage, titleIndex, titleName, articleName, shareUrl, shareWord, shareType, NClickUtil.SHARE_TAG_PREFIX_DETAILMENU, articleIndex, 0);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch on the dim box, so it closes a panel and does not
		// reach the page underneath.
		if(v == mLayoutDimbox){
			onBackKeyDown();
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!DrasaviaUtil.enableClickFastCheck()){	return;	}
		
		// Positions index mArticleListVO directly, which matches the list because the adapter is
		// filled from the same VO before it is attached.
		ArticleVO mArticleVO = mArticleListVO.getArticleVO(position);

		mActivity.requestContent(mArticleVO.titleNo, mArticleVO.no);
		openArticleList(false);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean isFromUser) {
		// Only drags by the user reach the listener; setProgress calls from setPageScrollBar or
		// setData happen while not tracking and are not echoed back.
		if(listener != null && isTrackingTouch)
			listener.onScrollBarChange(value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
		isTrackingTouch = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		isTrackingTouch = false;
	}
	
	/**
	 * Receives the seek bar's zero-based page index while the user drags the thumb.
	 */
	public interface IDetailMenuBarListener{
		public void onScrollBarChange(int value);
	}
}
