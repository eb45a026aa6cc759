/*
 * Builds the overlay for the comic detail screen: top and bottom bars, a drop-down menu of
 * favorite, bookmark and joystick toggles, a slide-in episode list, a dim box behind those panels,
 * and a fast-scroll bar. The constructor inflates the layout, wires every listener to this class,
 * creates three tweens when sdkVersion is above 10, subscribes to the "setfavorite" event and
 * opens the bars. setData then fills titles, navigation state, share data and comment state from a
 * ContentListVO. The open flags for the bars, menu and list are shared by all methods: the menu
 * and the list close each other, and the dim box is shown while either is open. destroy()
 * unregisters the event listener and tears down the tweens.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import jp.drasavia.plus.ui.detail.layout.ComicFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.ImageButtonView;
import jp.drasavia.utils.ToastUtil;

public class DetailMenuBar extends FrameLayout implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener
{
	private final int ANIMATION_DURATION = 400;

	private ImageView mToolTip;
	private RelativeLayout mToolTipLayout;

	private DetailMainActivity mActivity;
	private ComicFragment	mFragment;
	/**
	 * Static mirror of isOpenBar, written together with it in setBarOpen so other code can read
	 * the bar state without a reference to this view.
	 */
	public static boolean isShow = false;
	private RelativeLayout	mLayoutTop;
	private LinearLayout mLoadingProgress;
	private RelativeLayout 	mLayoutBottom;
	private RelativeLayout	mLayoutMenuView;
	private LinearLayout	mLayoutArticleList;

	private ImageView mUpdateView;
	private RelativeLayout mLayoutDimbox;

	private ImageView mButtonGoListView;
	private TextView mTextViewArticleName;

	private ImageView	mButtonMenu;
	private ImageView mButtonPrev;
	private ImageView mButtonNext;
	private ImageButton		mButtonComment;
	private ImageButton		mButtonShare;

	private RelativeLayout		mLayoutPrev;
	private RelativeLayout		mLayoutNext;
	private RelativeLayout		mLayoutComment;
	private RelativeLayout		mLayoutShare;

	private TextView		mCommentbadgeTextView;

	private ListView mArticleListView;
	private TextView		mArticleListTitleName;
	private TextView		mArticleListArtistName;
	private DetailArticleListAdapter mArticleListAdapter;

	private ImageButtonView		mButtonFavorite;
	private ImageButtonView		mButtonBookmark;
	private ImageButtonView		mButtonJoystick;

	private TextView 		mFastScrollPosition;
	private RelativeLayout mFastScrollBar;
	private ImageView 		mFastScrollCurrent;

	private TweenManager.TweenObject tweenBar;
	private TweenManager.TweenObject tweenArticleList;
	private TweenManager.TweenObject tweenMenu;

	/**
	 * Off-screen translation targets for the four animated panels. A value of 0 means it has not
	 * been measured yet; each is measured from the view's size on first use. Top and menu use the
	 * negative height, bottom uses the positive height, and the list uses the negative width.
	 */
	private float twHideValueTopBar = 0;
	private float twHideValueBottomBar = 0;
	private float twHideValueMenu = 0;
	private float twHideValueArticleList = 0;

	private boolean isBookmark = false;
	private boolean isJoystick = false;

	private boolean isOpenBar = false;//RelativeLayout mLayoutTop, mLayoutBottom の開閉フラグ
	private boolean isOpenArticleList = false;//リストフラグ
	private boolean isOpenMenu = false;//ダイアログフラグ

	/**
	 * Share data copied from the ContentListVO in setData and used only by the share click.
	 */
	private String
	shareURL = "",
	shareWord = "",
	shareImage = "";

	/**
	 * The value "Y" selects the challenge variants: the flag passed to the favorite call and the
	 * BARTICLE share type. The raw string is also forwarded to the comment screen.
	 */
	private String challengeFlg = "";
	/**
	 * Forwarded to CommentActivity as the ENABLECOMMENT extra.
	 */
	private boolean writeFlg = false;

	private String inviteAndroidImg = "";

	/**
	 * When false, setBarOpen returns at once, so the bars stay where they are.
	 */
	private boolean enableReadContent = true;

	/**
	 * The comment button's background is captured at construction so setData can restore it after
	 * setCommentStop has swapped in the stop icon.
	 */
	private Drawable mCommentBackground;

	/**
	 * The context must be a DetailMainActivity whose mFragment is a ComicFragment, or these casts
	 * throw ClassCastException. The view stays GONE during setup and becomes VISIBLE only just
	 * before show().
	 */
	public DetailMenuBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVisibility(View.GONE);
		mActivity = ((DetailMainActivity) context);
		mFragment = ((ComicFragment) mActivity.mFragment);

		// Java runs field initializers before the rest of the constructor body, so these intent
		// values, which default to -1, are not overwritten by the "= 0" declarations further down.
		titleIndex = mActivity.getIntent().getIntExtra("titleNo", -1);
		articleIndex = mActivity.getIntent().getIntExtra("articleNo", -1);

		addView(View.inflate(getContext(), R.layout.detail_menu_bar, null));
		mLayoutTop = ((RelativeLayout) findViewById(R.id.toonbarTopLayout));
		// Returning true consumes every touch on the top bar, so taps on it never reach the comic
		// content underneath.
		mLayoutTop.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		mLoadingProgress = (LinearLayout) findViewById(R.id.toonbarLodingProgress);
		mLayoutBottom = ((RelativeLayout) findViewById(R.id.toonbarBottomLayout));
		// Same touch-swallowing as the top bar.
		mLayoutBottom.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		mLayoutMenuView = ((RelativeLayout) findViewById(R.id.toonViewerMenuLayout));
		mLayoutArticleList = ((LinearLayout) findViewById(R.id.toonbarArticleListLayout));

		mUpdateView = ((ImageView) findViewById(R.id.toonbarUpdate));
		mLayoutDimbox = ((RelativeLayout) findViewById(R.id.detail_menu_dimbox));
		// Any touch on the dim box closes the open menu or list through onTouch.
		mLayoutDimbox.setOnTouchListener(this);

		mButtonGoListView = ((ImageView) findViewById(R.id.toonbarIconGoListView));
		mTextViewArticleName = ((TextView) findViewById(R.id.toonbarArticleTextView));
		mButtonMenu = ((ImageView) findViewById(R.id.toonbarButtonMenu));

		mButtonGoListView.setOnClickListener(this);
		mButtonMenu.setOnClickListener(this);

		mButtonPrev = ((ImageView) findViewById(R.id.toonbarButtonPrev));
		mButtonNext = ((ImageView) findViewById(R.id.toonbarButtonNext));
		mButtonComment = ((ImageButton) findViewById(R.id.toonbarButtonCommnet));
		mCommentBackground = mButtonComment.getBackground();
		mButtonShare = ((ImageButton) findViewById(R.id.toonbarButtonShare));

		mLayoutPrev = ((RelativeLayout) findViewById(R.id.toonbarLayoutPrev));
		mLayoutNext = ((RelativeLayout) findViewById(R.id.toonbarLayoutNext));
		mLayoutComment = ((RelativeLayout) findViewById(R.id.toonbarLayoutCommnet));
		mLayoutShare = ((RelativeLayout) findViewById(R.id.toonbarLayoutShare));

		mCommentbadgeTextView = ((TextView) findViewById(R.id.toonbarCommentCountBadge));
		mCommentbadgeTextView.setVisibility(View.GONE);

		mLayoutPrev.setOnClickListener(this);
		mLayoutNext.setOnClickListener(this);
		mLayoutComment.setOnClickListener(this);
		mLayoutShare.setOnClickListener(this);

		mUpdateView.setOnClickListener(this);
		mButtonPrev.setOnClickListener(this);
		mButtonNext.setOnClickListener(this);
		mButtonComment.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);

		mArticleListView = ((ListView) findViewById(R.id.toonbarArticleListView));
		// A cache color hint of 0 gives the list a transparent scrolling background.
		mArticleListView.setCacheColorHint(0);
		mArticleListView.setOnItemClickListener(this);

		mArticleListTitleName = ((TextView) findViewById(R.id.toonbarArticleListTitleName));
		mArticleListArtistName = ((TextView) findViewById(R.id.toonbarArticleListArtistName));

		// The adapter is created empty. It is filled and attached only when the list is opened and
		// article data is available.
		mArticleListAdapter = new DetailArticleListAdapter(getContext());

		mButtonFavorite = ((ImageButtonView) findViewById(R.id.toonbarMenuStateFavorite));
		mButtonBookmark = ((ImageButtonView) findViewById(R.id.toonbarMenuStateBookmark));
		mButtonJoystick = ((ImageButtonView) findViewById(R.id.toonbarMenuStateJoystick));

		mButtonFavorite.setOnClickListener(this);
		mButtonBookmark.setOnClickListener(this);
		mButtonJoystick.setOnClickListener(this);

		mFastScrollPosition = (TextView) findViewById(R.id.detail_menu_factscroll_position);

		mFastScrollBar = (RelativeLayout) findViewById(R.id.detail_menu_factscroll);

		mFastScrollBar.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					// isFastScrolling makes setBarOpen return early, so the bars cannot close
					// while the thumb is being dragged.
					case android.view.MotionEvent.ACTION_DOWN:
						mFastScrollPosition.setVisibility(View.VISIBLE);
						isFastScrolling = true;
						break;
					case android.view.MotionEvent.ACTION_MOVE:
						// Position is the touch Y divided by the bar height, clamped to 0..1. For
						// example, y=150 on a 600px bar gives 0.25, and y=-20 gives 0. Exceptions
						// from the scroll view are ignored, so a drag before content loads does
						// nothing.
						float pos = event.getY() / v.getMeasuredHeight();
						if(pos < 0)
						{
							pos = 0;
						}
						else if(pos > 1)
						{
							pos = 1;
						}
						try
						{
							mFragment.mScrollView.scrollToFast(pos);
						}
						catch(Exception ignore)
						{
						}
						break;
					// The flag must be cleared before setBarOpen(false), because setBarOpen
					// returns immediately while isFastScrolling is true and the bars would never
					// hide.
					case android.view.MotionEvent.ACTION_CANCEL:
					case android.view.MotionEvent.ACTION_UP:
						mFastScrollPosition.setVisibility(View.GONE);
						isFastScrolling = false;
						setBarOpen(false);
						break;
				}
				return true;
			}
		});

		mFastScrollCurrent = (ImageView) findViewById(R.id.detail_menu_factscroll_current);

		// Applies the stored joystick preference. If the fragment is not ready yet,
		// setStateJoystick swallows the NullPointerException but still saves the preference.
		setStateJoystick(DrasaviaState.isEnableJoystick);

		// INVISIBLE rather than GONE keeps the panels laid out, so setMenuOpen and
		// setArticleListOpen can read a real height and width on their first call.
		mLayoutArticleList.setVisibility(View.INVISIBLE);
		mLayoutMenuView.setVisibility(View.INVISIBLE);



		// Translation properties need API 11. On older devices the tweens stay null and the
		// open/close methods toggle visibility directly.
		if (DrasaviaState.sdkVersion > 10)
		{
			// One tween drives two keys over 400 ms: "top" moves the top bar and any other key
			// moves the bottom bar.
			tweenBar = TweenManager.instance.create(true).setDuration(400).setInterpolator(new Tween.QuintEaseOut()).setListener(new TweenManager.TweenListener()
			{
				@Override
				public boolean onUpdate(String key, float value)
				{
					if(key == "top")
					{
						if(mLayoutTop != null)
						{
							mLayoutTop.setTranslationY(value);
						}
					}
					else
					{
						mLayoutBottom.setTranslationY(value);
					}
					return super.onUpdate(key, value);
				}

				@Override
				public boolean onComplete(String key, float value)
				{

					return super.onComplete(key, value);
				}
			});

			// Single-value tween on the list's X translation. On completion the list is set GONE
			// only if it has been closed, so an opening animation leaves it visible.
			tweenArticleList = TweenManager.instance.create(true).setDuration(200).setInterpolator(new Tween.QuintEaseIn()).setListener(new TweenManager.TweenListener()
			{
				@Override
				public boolean onUpdate(String key, float value)
				{
					mLayoutArticleList.setTranslationX(value);

					return super.onUpdate(key, value);
				}

				@Override
				public boolean onComplete(String key, float value)
				{
					if(isOpenArticleList == false) mLayoutArticleList.setVisibility(View.GONE);

					return super.onComplete(key, value);
				}
			});

			// The "menu" key slides the menu panel. The other key rotates the menu button, which
			// goes to 180 degrees while open and 0 while closed.
			tweenMenu = TweenManager.instance.create(true).setDuration(200).setInterpolator(new Tween.QuintEaseIn()).setListener(new TweenManager.TweenListener()
			{
				@Override
				public boolean onUpdate(String key, float value)
				{
					if(key == "menu") mLayoutMenuView.setTranslationY(value);
					else mButtonMenu.setRotation(value);
					return super.onUpdate(key, value);
				}

				@Override
				public boolean onComplete(String key, float value)
				{
					if(isOpenMenu == false) mLayoutMenuView.setVisibility(View.GONE);
					return super.onComplete(key, value);
				}
			});
		}

		// The boolean payload of "setfavorite" events is applied through setStateFavorite. The
		// favorite click in this class dispatches the same event, and destroy() removes the
		// listener.
		EventManager.instance.addEventListener("setfavorite", mListenerFavorite, true);

		setVisibility(View.VISIBLE);
		// isOpenBar is still false here, so this runs setBarOpen(true) and the bars start open.
		show();
	}

	private int titleIndex = 0;
	private int articleIndex = 0;
	private String titleName = "";
	private String titleShortName = "";
	private String articleName = "";
	private String artistName = "";
	private boolean enableFastScroll = true;

	/**
	 * Returns early during a fast-scroll drag or when the content is not readable. Closing the
	 * bars also closes the menu or list through onBackKeyDown.
	 */
	private void setBarOpen(boolean isOpen)
	{
		if(isFastScrolling) return;

		if(enableReadContent == false) return;

		isOpenBar = isOpen;
		isShow = isOpen;
		if(isOpen == false)
		{
			onBackKeyDown();
		}

		if(DrasaviaState.sdkVersion > 10)
		{
			// If the bars have not been laid out yet, both heights read 0 and the measurement is
			// simply retried on the next call.
			if(twHideValueTopBar == 0 && twHideValueBottomBar == 0)
			{
				// For example, a 120px top bar and a 150px bottom bar give hide targets of -120
				// and 150.
				twHideValueTopBar = (mLayoutTop != null)?(mLayoutTop.getHeight() * -1):0;
				twHideValueBottomBar = (mLayoutBottom != null)?mLayoutBottom.getHeight():0;
			}
			float top = (mLayoutTop != null)?mLayoutTop.getTranslationY():0;
			float bottom = (mLayoutBottom != null)?mLayoutBottom.getTranslationY():0;;

			// Each bar animates from its current translation rather than a fixed start, so
			// reversing mid-animation continues from where the bar is. The target is 0 when
			// opening and the hide value when closing.
			tweenBar.setValue("top", new float[] { top, (isOpenBar) ? 0 : twHideValueTopBar }).setValue("bottom", new float[] { bottom, (isOpen) ? 0 : twHideValueBottomBar }).start();
		}
		else
		{
			if(mLayoutTop != null) mLayoutTop.setVisibility((isOpenBar)?View.VISIBLE:View.GONE);
			if(mLayoutBottom != null) mLayoutBottom.setVisibility((isOpenBar)?View.VISIBLE:View.GONE);
		}

		if(enableFastScroll == false)
		{
			mFastScrollBar.setVisibility(View.GONE);
		}
		else
		{
			try
			{
				// At a scroll position of exactly 1.0 (the end), the fast-scroll bar is INVISIBLE
				// whatever the bar state. If the fragment or scroll view is null, the catch falls
				// back to following isOpen alone.
				if(mFragment.mScrollView.getPosition() == 1.0f)
				{
					mFastScrollBar.setVisibility(View.INVISIBLE);
				}
				else if(isOpen == true)
				{
					mFastScrollBar.setVisibility(View.VISIBLE);
				}
				else
				{
					mFastScrollBar.setVisibility(View.GONE);
				}
			}
			catch(NullPointerException e)
			{
				if(isOpen == true)
				{
					mFastScrollBar.setVisibility(View.VISIBLE);
				}
				else
				{
					mFastScrollBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The flag is set before the cross-call, so setArticleListOpen(false) sees isOpenMenu true but
	 * its own flag false and does not call back into this method.
	 */
	private void setMenuOpen(boolean isOpen)
	{
		isOpenMenu = isOpen;
		if(isOpenMenu == true && isOpenArticleList == true)
		{
			setArticleListOpen(false);
		}

		if(DrasaviaState.sdkVersion > 10)
		{
			// On the first call the panel is measured, parked at its hidden offset and made
			// VISIBLE, so the first tween starts off-screen instead of jumping.
			if(twHideValueMenu == 0)
			{
				twHideValueMenu = mLayoutMenuView.getHeight() * -1;

				mLayoutMenuView.setTranslationY(twHideValueMenu);
				mLayoutMenuView.setVisibility(View.VISIBLE);
			}

			tweenMenu.setValue("menu", new float[] { mLayoutMenuView.getTranslationY(), (isOpenMenu) ? 0 : twHideValueMenu }).setValue("button", new float[] { mButtonMenu.getRotation(), (isOpenMenu) ? 180 : 0 }).start();

			if(isOpenMenu == true)
			{
				mLayoutMenuView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mLayoutMenuView.setVisibility((isOpenMenu)?View.VISIBLE:View.GONE);
		}
		// The menu button background uses the select color while the menu is open and the info
		// color otherwise.
		int color = getResources().getColor(isOpenMenu ? R.color.main_menu_select_color:R.color.main_menu_info_color);
		mButtonMenu.setBackgroundColor(color);

		// Recomputed from both flags, so the dim box stays up if the other panel is still open.
		setDimboxOpen((isOpenMenu || isOpenArticleList) ? true : false);
	}

	/**
	 * Mirrors setMenuOpen but slides on the X axis using the list width. Opening the list closes
	 * the menu, and the list data is loaded on open.
	 */
	public void setArticleListOpen(boolean isOpen)
	{
		isOpenArticleList = isOpen;
		if(isOpenArticleList == true && isOpenMenu == true)
		{
			setMenuOpen(false);
		}

		if(DrasaviaState.sdkVersion > 10)
		{
			if(twHideValueArticleList == 0)
			{
				twHideValueArticleList = mLayoutArticleList.getWidth() * -1;

				mLayoutArticleList.setTranslationX(twHideValueArticleList);
				mLayoutArticleList.setVisibility(View.VISIBLE);
			}
			tweenArticleList.setValue(new float[] { mLayoutArticleList.getTranslationX(), (isOpenArticleList) ? 0 : twHideValueArticleList }).start();

			if(isOpenArticleList == true)
			{
				mLayoutArticleList.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			mLayoutArticleList.setVisibility((isOpenArticleList)?View.VISIBLE:View.GONE);
		}
		int color = getResources().getColor(isOpenArticleList ? R.color.main_menu_select_color:R.color.main_menu_info_color);
		mButtonGoListView.setBackgroundColor(color);

		setDimboxOpen((isOpenMenu || isOpenArticleList) ? true : false);

		// The article list is fetched from the server only while mArticleListVO is null. Later
		// opens reuse the stored result and just refresh the adapter and selection.
		if(isOpenArticleList == true)
		{
			if(mArticleListVO == null)
			{
				ApiUtil
					.getIns()
					.getArticleList(titleIndex, new Api.IResponseListener()
					{
						@Override
						public void onComplete(String response, Object param)
						{
							// The response is parsed in the callback. The view and field updates
							// are posted to the UI thread, and nothing happens if mActivity is
							// null.
							final ArticleListVO fvo = new ArticleListVO(response);
							if(mActivity != null)
							{
								mActivity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										mArticleListVO = fvo;
										if(mArticleListVO.isServerError() == false)
										{
											mArticleListAdapter.setContentList(mArticleListVO, titleIndex, articleIndex);
											mArticleListView.setAdapter(mArticleListAdapter);
											int articleListPos = mArticleListAdapter.getmCurrentPos();
											// Selection is placed one row above the current
											// episode, so the previous one stays in view. For
											// example, current 5 selects 4, while current 0 stays
											// 0.
											if(articleListPos > 0) articleListPos--;
											mArticleListView.setSelection(articleListPos);

											mArticleListTitleName.setText(titleName);
											mArticleListArtistName.setText(artistName);
										}
									}
								});
							}
						}

						@Override
						public void onError(final ConnectState state, final String code, final String msg, Object param)
						{
						}
					});

			}
			else
			{
				if(mArticleListAdapter != null)
				{
					mArticleListAdapter.setContentList(mArticleListVO, titleIndex, articleIndex);
					mArticleListView.setAdapter(mArticleListAdapter);
					int articleListPos = mArticleListAdapter.getmCurrentPos();
					if(articleListPos > 0) articleListPos--;
					mArticleListView.setSelection(articleListPos);

					mArticleListTitleName.setText(titleName);
					mArticleListArtistName.setText(artistName);
				}
			}
		}
	}

	/**
	 * Does nothing when the dim box is already in the requested state. Otherwise the fast-scroll
	 * bar takes the opposite state to the dim box, unless fast scroll is disabled or the position
	 * is at the end. Exceptions are swallowed.
	 */
	private void setDimboxOpen(boolean isOpen)
	{
		if(((isOpen == true) && (mLayoutDimbox.getVisibility() == View.VISIBLE)) || ((isOpen == false) && (mLayoutDimbox.getVisibility() == View.GONE))) return;

		try
		{
			mLayoutDimbox.setVisibility((isOpen == true)?View.VISIBLE:View.GONE);
			mFastScrollPosition.setVisibility(View.GONE);
			if(enableFastScroll == false)
			{
				mFastScrollBar.setVisibility(View.GONE);
			}
			else if(mFragment.mScrollView.getPosition() == 1.0f)
			{
				mFastScrollBar.setVisibility(View.INVISIBLE);
			}
			else if(isOpen == true)
			{
				mFastScrollBar.setVisibility(View.GONE);
			}
			else
			{
				mFastScrollBar.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception ignore)
		{
		}
	}

	/**
	 * Public entry point that flips the bars between open and closed.
	 */
	public void toggle()
	{
		if(isOpenBar)
		{
			hide();
		}
		else
		{
			show();
		}
	}

	public void show()
	{
		// Requests are dropped while the bar tween is running, so taps during the 400 ms animation
		// do not restart it. With no tween (old SDK), the request always proceeds.
		if(tweenBar == null || tweenBar.isRunning == false)
		{
			if(isOpenBar == false)
			{
				setBarOpen(true);
			}
		}
	}

	/**
	 * Delegates straight to show().
	 */
	public void show(boolean isDelay)
	{
		show();
	}

	public void hide()
	{
		if(tweenBar == null || tweenBar.isRunning == false)
		{
			if(isOpenBar)
			{
				setBarOpen(false);
			}
		}
	}

	private boolean isFastScrolling = false;
	private boolean isLastPosition = false;

	/**
	 * Updates the percentage label and moves the thumb. For example, position 0.42 shows "42%";
	 * with a 600px bar and a 40px thumb, the thumb goes to 0.42 * 560 = 235px.
	 */
	public void scrollChange()
	{
		if(enableFastScroll == false)
		{
			mFastScrollPosition.setVisibility(View.GONE);
			mFastScrollBar.setVisibility(View.GONE);
			return;
		}
		try
		{
			mFastScrollPosition.setText((int) (mFragment.mScrollView.getPosition() * 100) + "%");
			int top = (int) (mFragment.mScrollView.getPosition() * (mFastScrollBar.getHeight() - mFastScrollCurrent.getHeight()));
			mFastScrollCurrent.setTranslationY(top);

			// At the end position the bar becomes INVISIBLE. Otherwise its visibility follows
			// whether the bars are open.
			if(mFragment.mScrollView.getPosition() == 1.0f)
			{
				mFastScrollBar.setVisibility(View.INVISIBLE);
			}
			else if(isOpenBar == true)
			{
				mFastScrollBar.setVisibility(View.VISIBLE);
			}
			else
			{
				mFastScrollBar.setVisibility(View.GONE);
			}
		}
		catch(Exception ignore)
		{
		}
	}

	/**
	 * Closes the menu when the screen pauses.
	 */
	public void onPause()
	{
		setMenuOpen(false);
	}

	/**
	 * Copies one episode's data into the bar. Prev and next are enabled or disabled on both the
	 * icon and its surrounding layout, so neither tap target stays live when there is no
	 * neighbouring episode.
	 */
	public void setData(ContentListVO vo)
	{
		boolean enable = vo.hasPrevActicle();
		mButtonPrev.setImageResource(enable ? R.drawable.navi_before:R.drawable.navi_before_none);
		mButtonPrev.setEnabled(enable);
		mButtonPrev.setClickable(enable);
		mLayoutPrev.setEnabled(enable);
		mLayoutPrev.setClickable(enable);

		enable = vo.hasNextActicle();
		mButtonNext.setImageResource(enable ? R.drawable.navi_next:R.drawable.navi_next_none);
		mButtonNext.setEnabled(enable);
		mButtonNext.setClickable(enable);
		mLayoutNext.setEnabled(enable);
		mLayoutNext.setClickable(enable);

		articleName = vo.article;
		mTextViewArticleName.setText(articleName);

		articleIndex = vo.articleNo;
		titleName = vo.title;

		titleShortName = vo.stl;
		// An empty short title falls back to the full title.
		if("".equals(titleShortName))
		{
			titleShortName = titleName;
		}

		titleIndex = vo.titleNo;
		artistName = vo.authorName;
		shareURL = vo.shareUrl;
		shareWord = vo.shareWord;
		shareImage = vo.articleThm;
		challengeFlg = vo.challengeFlg;
		writeFlg = vo.getEnableContent();

		setCommentCount(vo.totalCommentCount);
		setStateBookmark(vo.isBookmark);
		setStateFavorite(vo.isFavorite);

		// Commenting is blocked only when comments are not approved and none exist. The click
		// listeners are replaced with a caution toast; otherwise the normal listeners and icon are
		// restored.
		if(vo.cmtapprove == false && vo.totalCommentCount == 0)
		{
			setCommentStop();
		}
		else
		{
			mLayoutComment.setOnClickListener(this);
			mButtonComment.setOnClickListener(this);
			mButtonComment.setBackgroundDrawable(mCommentBackground);
		}
		// Fast scroll requires readable content, a non-AniToon episode and a count of at least 2.
		// Otherwise the bar is hidden at once.
		enableFastScroll = vo.getEnableContent();
		if(vo.isAniToon || vo.getCount() < 2)
		{
			enableFastScroll = false;
			mFastScrollBar.setVisibility(View.GONE);
		}

		inviteAndroidImg = vo.inviteAndroidImg;
		enableReadContent = vo.getEnableContent();
	}

	/**
	 * The badge is hidden first and shown only for a positive count, so 0 or a negative count
	 * leaves it hidden. For example, 12 shows "12".
	 */
	public void setCommentCount(int cnt)
	{
		mCommentbadgeTextView.setVisibility(View.GONE);
		if(cnt > 0)
		{
			mCommentbadgeTextView.setText(cnt + "");
			mCommentbadgeTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both tap targets get a listener that only shows the caution toast, and the button gets the
	 * stop icon. setData restores the normal listeners and background when commenting is allowed
	 * again.
	 */
	public void setCommentStop()
	{
		mCommentbadgeTextView.setVisibility(View.GONE);
		mLayoutComment.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ToastUtil.showShort(R.string.comment_input_caution);
			}
		});

		mButtonComment.setBackgroundResource(R.drawable.icon_comment_stop_comic);
		mButtonComment.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ToastUtil.showShort(R.string.comment_input_caution);
			}
		});

	}

	/**
	 * Updates only the local button and flag. The server call is made by the bookmark click.
	 */
	public void setStateBookmark(final boolean isState)
	{
		mButtonBookmark.setState(isState);
		isBookmark = isState;
	}

	private boolean isFavorite = false;

	/**
	 * Also writes the state back to the activity's mContentListVO. If that throws, the button and
	 * isFavorite have already been updated before the exception is swallowed.
	 */
	public void setStateFavorite(final boolean isState)
	{
		try
		{
			mButtonFavorite.setState(isState);
			isFavorite = isState;
			mActivity.mContentListVO.isFavorite = isFavorite;
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * The preference is saved to DrasaviaState even when the fragment is not ready and the
	 * NullPointerException is swallowed. Turning the joystick off also ends auto scroll.
	 */
	private void setStateJoystick(final boolean isState)
	{
		try
		{
			mButtonJoystick.setState(isState);
			isJoystick = isState;
			mFragment.joysticViewVisible(isState);
			if(isState == false)
			{
				mFragment.setEndAutoScroll();
			}
		}
		catch(NullPointerException e)
		{

		}
		DrasaviaState.setEnableJoystick(isState);
	}

	public void setStateLastPosition(boolean isLastPosition)
	{
		this.isLastPosition = isLastPosition;
	}

	private ArticleListVO mArticleListVO;

	/**
	 * Closes the menu if it is open, otherwise the list, and reports whether anything was closed.
	 * It is also used internally whenever the bars hide or a navigation starts.
	 */
	public boolean onBackKeyDown()
	{
		boolean isConsumed = false;
		if(isOpenMenu == true)
		{
			setMenuOpen(false);
			isConsumed = true;
		}
		else if(isOpenArticleList == true)
		{
			setArticleListOpen(false);
			isConsumed = true;
		}
		return isConsumed;
	}

	/**
	 * Shows the progress dialog, passes the event key and the article and title numbers to
	 * NClickUtil.nclick, closes any panel, clears the last-position flag and asks the activity for
	 * the next or previous episode.
	 */
	public void goMovePage(boolean isNext)
	{
		mActivity.progressDialogShow();
		if(isNext)
		{
			NClickUtil.nclick("tw.Detail.Footer.ForwardBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
		}
		else
		{
			NClickUtil.nclick("tw.Detail.Footer.ReviousBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
		}

		onBackKeyDown();
		setStateLastPosition(false);
		mActivity.requestContent(isNext);
	}

	@Override
	public void onClick(View v)
	{
		// Debounce window passed to DrasaviaUtil.enableClickFastCheck: 300 ms by default, 1000 ms
		// for share, prev and next, and 2000 ms for reload.
		long time = 300;
		if(v == mButtonShare || v == mLayoutPrev || v == mButtonPrev || v == mLayoutNext || v == mButtonNext)
		{
			time = 1000;
		}
		else if(v == mUpdateView)
		{
			time = 2000;
		}

		if(DrasaviaUtil.enableClickFastCheck(time) == false) return;

		if(v == mButtonGoListView)
		{
			NClickUtil.nclick("tw.Detail.Header.EPListBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			setArticleListOpen(isOpenArticleList == true ? false:true);
		}
		else if(v == mButtonMenu)
		{
			setMenuOpen(isOpenMenu == true ? false:true);
		}
		else if(v == mUpdateView)
		{
			NClickUtil.nclick("tw.Detail.Header.ReloadBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			// Reload closes both panels before the activity requests the content again.
			setMenuOpen(false);
			setArticleListOpen(false);
			mActivity.requestContent();
		}
		else if(v == mButtonFavorite)
		{
			// isNetworking is shared by favorite and bookmark, so only one of those requests runs
			// at a time. It is cleared in the callback.
			if(isNetworking) return;
			isNetworking = true;
			mActivity.progressDialogShow();
			// Requests the inverse of the current state. The callback value is the state returned
			// for the request.
			DrasaviaUtil.setStateFavorite(!isFavorite, mActivity, 0, titleIndex, TextUtils.equals("Y", challengeFlg), new DrasaviaUtil.ReturnBooleanListener()
			{
				@Override
				public void returnValue(boolean value)
				{
					// isFavorite is not assigned here. It changes through the "setfavorite"
					// listener registered in the constructor, which this dispatch reaches. The
					// activity result carries the new value as articleFav.
					if(isFavorite != value)
					{
						Intent intent = new Intent();
						intent.putExtra("articleFav", value);
						mActivity.setResult(Activity.RESULT_OK, intent);
						EventManager.instance.dispatcher("setfavorite", value);
						if(value == true)
						{
							ToastUtil.show(R.string.toast_add_favorite);
						}

						if(isFavorite)
						{
							NClickUtil.nclick("tw.Detail.Header.FavoriteON", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
						}
						else
						{
							NClickUtil.nclick("tw.Detail.Header.FavoriteOFF", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
						}
					}
					mActivity.progressDialogDismiss();
					isNetworking = false;
				}
			});
		}
		else if(v == mButtonBookmark)
		{
			if(isNetworking) return;
			isNetworking = true;
			mActivity.progressDialogShow();
			// The bookmark request includes the current scroll position of the comic.
			DrasaviaUtil.setStateBookmark(!isBookmark, mActivity, 0, titleIndex, articleIndex, mFragment.mScrollView.getPosition(), new DrasaviaUtil.ReturnBooleanListener()
			{
				@Override
				public void returnValue(boolean value)
				{
					if(isBookmark != value)
					{
						// setStateBookmark updates isBookmark first, so the ON/OFF event key below
						// matches the new state.
						setStateBookmark(value);

						if(value == true)
						{
							ToastUtil.show(R.string.toast_add_bookmark);
						}

						if(isBookmark)
						{
							NClickUtil.nclick("tw.Detail.Header.BookmarkON", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
						}
						else
						{
							NClickUtil.nclick("tw.Detail.Header.BookmarkOFF", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
						}
					}
					mActivity.progressDialogDismiss();
					isNetworking = false;
				}
			});
		}
		else if(v == mButtonJoystick)
		{
			// setStateJoystick saves the new preference and updates isJoystick, and the toast and
			// event key are chosen from the updated value.
			setStateJoystick(isJoystick == true ? false:true);
			if(isJoystick)
			{
				NClickUtil.nclick("tw.Detail.Header.ScrollON", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			}
			else
			{
				NClickUtil.nclick("tw.Detail.Header.ScrollOFF", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			}
			ToastUtil.show(isJoystick ? R.string.toast_detail_menu_joystick_on : R.string.toast_detail_menu_joystick_off);
		}
		else if(v == mLayoutPrev || v == mButtonPrev)
		{
			goMovePage(false);
		}
		else if(v == mLayoutNext || v == mButtonNext)
		{
			goMovePage(true);
		}
		else if(v == mLayoutComment || v == mButtonComment)
		{
			NClickUtil.nclick("tw.Detail.Footer.CommentBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			onBackKeyDown();

			// Extras read by CommentActivity. The request code lets the activity recognise the
			// result when the comment screen returns.
			Intent intent = new Intent();
			intent.putExtra("action_type", "MANGA_COMMENT_ACTION");
			intent.putExtra("titleNo", titleIndex);
			intent.putExtra("articleNo", articleIndex);
			intent.putExtra("CHALLENGE_FLAG", challengeFlg);
			intent.putExtra("ENABLECOMMENT", writeFlg);

			intent.setClass(mActivity, CommentActivity.class);

			// Request code COMMENT_LIST identifies the comment screen's result to the activity.
			mActivity.startActivityForResult(intent, RequestResultCode.COMMENT_LIST);
		}
		else if(v == mLayoutShare || v == mButtonShare)
		{
			NClickUtil.nclick("tw.Detail.Footer.ShareBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
			onBackKeyDown();

            DrasaviaUtil.ShareType share_type;
            String url = "";
			// Challenge episodes ("Y") share as BARTICLE, and all others share as ARTICLE.
			if("Y".equals(challengeFlg) == true)
			{
                share_type = DrasaviaUtil.ShareType.BARTICLE;
			}
			else
			{
				share_type = DrasaviaUtil.ShareType.ARTICLE;
			}
            try{
                // APP_SHARE_PARAM is appended only when the URL already has a query string. A null
                // shareURL throws inside the try and leaves url null.
                url = shareURL;
                if(shareURL.contains("?")) url += GlobalInfoPath.APP_SHARE_PARAM;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
			DrasaviaUtil.showShareDialogFragment(getContext(), shareImage, titleIndex, titleName, articleName, url, shareWord, share_type, NClickUtil.SHARE_TAG_PREFIX_DETAILMENU, articleIndex, 0);
		}
	}

	/**
	 * Handles only the dim box: any touch event on it closes the open panel and is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(v == mLayoutDimbox)
		{
			onBackKeyDown();
			return true;
		}
		return false;
	}

	private boolean isNetworking;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Uses the default debounce window. The list position indexes directly into
		// mArticleListVO, and the chosen episode is requested before the list closes.
		if(DrasaviaUtil.enableClickFastCheck() == false) return;

		ArticleVO vo = mArticleListVO.getArticleVO(position);

		mActivity.requestContent(vo.titleNo, vo.no);
		setArticleListOpen(false);
	}

	/**
	 * Unregisters the favorite listener, detaches the touch listeners and destroys the tweens.
	 * mLayoutTop and mLayoutBottom are nulled here, which is why the bar code checks them for
	 * null.
	 */
	public void destroy()
	{
		EventManager.instance.removeEventListener("setfavorite", mListenerFavorite);
		mListenerFavorite = null;

		if(mLayoutTop != null)
		{
			mLayoutTop.setOnTouchListener(null);
			mLayoutTop = null;
		}

		if(mLayoutBottom != null)
		{
			mLayoutBottom.setOnTouchListener(null);
			mLayoutBottom = null;
		}

		if(mLayoutDimbox != null)
		{
			mLayoutDimbox.setOnTouchListener(null);
			mLayoutDimbox = null;
		}

		if(mFastScrollBar != null)
		{
			mFastScrollBar.setOnTouchListener(null);
			mFastScrollBar = null;
		}

		if(tweenArticleList != null)
		{
			tweenArticleList.destroy();
		}

		if(tweenBar != null)
		{
			tweenBar.destroy();
		}
		if(tweenMenu != null)
		{
			tweenMenu.destroy();
		}
	}

	public void hideTips()
	{
	}

	public void showTips(int index, String message)
	{
	}

	/**
	 * The event value is cast to Boolean, so a payload of any other type throws
	 * ClassCastException.
	 */
	private EventManager.IEventListener mListenerFavorite = new EventManager.IEventListener()
	{
		@Override
		public void onEventListener(String key, Object value)
		{
			setStateFavorite((Boolean) value);
		}
	};
}
