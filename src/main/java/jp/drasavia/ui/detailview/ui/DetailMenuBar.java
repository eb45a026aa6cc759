/*
 * Drives the reader screen's overlay: top and bottom bars, a drop-down menu of toggles, a side
 * article list and a dim box behind open panels. The constructor inflates the layout, wires every
 * button to this view's onClick, restores the toggle states from AppConfig and builds three
 * animators only when AppConfig.sdkVersion > 10; older versions just flip visibility. The flags
 * barOpen, menuOpen and articleListOpen decide each animation's target, and the menu and the list
 * are kept mutually exclusive. setContentListVO fills the article fields that the share, image cut
 * and list actions read, and most actions are passed on to the owning DetailMainActivity.
 */
package jp.drasavia.ui.detailview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.analytics.AccountApi;
import jp.drasavia.analytics.AnalyticsUtil;
import jp.drasavia.analytics.ButtonLogger;
import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.analytics.ToastUtil;
import jp.drasavia.analytics.TrackingLogger;
import jp.drasavia.animation.AnimationBuilder;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.data.ArticleList;
import jp.drasavia.data.ArticleVO;
import jp.drasavia.data.ContentInfo;
import jp.drasavia.data.animation.effect.MoveEffect;
import jp.drasavia.data.animation.effect.SlideEffect;
import jp.drasavia.ui.adapter.ArticleListAdapter;
import jp.drasavia.ui.comment.CommentActivity;
import jp.drasavia.ui.imagecut.ImageCutActivity;
import tw.drasavia.R;

@SuppressLint("NewApi")
public class DetailMenuBar extends FrameLayout implements OnClickListener, OnTouchListener, OnItemClickListener {
	/**
	 * Bar animations take 400 ms; the menu and article list animators use half of it, 200 ms.
	 */
	private final int animDuration = 400;

	/**
	 * Static copy of barOpen, written together with it in setBarOpen, so the state can be read
	 * without a reference to this view.
	 */
	public static boolean isBarOpen = false;
	private boolean barOpen = false, articleListOpen = false, menuOpen = false;
	/**
	 * Sizes are measured lazily on first use, with 0 meaning "not measured yet"; top bar, menu and
	 * list offsets are stored negative (moved up or left off screen) and the bottom bar offset
	 * positive (moved down).
	 */
	private float menuHeight, topBarHeight, bottomBarHeight, articleListWidth;

	private DetailMainActivity activity;
	/**
	 * Seeded from the launching intent, with -1 when an extra is missing, then replaced each time
	 * setContentListVO runs.
	 */
	private int titleNo = 0, articleNo = 0;
	/**
	 * These start as empty strings so share, image cut and list code can run before
	 * setContentListVO has copied real values from the model.
	 */
	private String titleName = "", chapterTag = "", articleTitle = "", artistName = "", articleUrl = "", shareText = "", thumbnailUrl = "", bestChallengeFlag = "";
	private boolean unusedFlag = false;
	private boolean lastPosition = false;

	// header bar
	private RelativeLayout topBar;
	private LinearLayout loadingProgress;
	private RelativeLayout bottomBar;
	private RelativeLayout menuLayout;
	private LinearLayout articleListLayout;
	private RelativeLayout dimboxLayout;
	private LinearLayout updateBackground;
	private ImageView dimboxImage;

	private LinearLayout goListButton;
	private ImageView goListIcon;
	private TextView articleTextView;
	private LinearLayout toggleMenuBackground;
	private ImageView menuButton;
	private ImageView prevButton, nextButton;
	private ImageButton commentButton, imageCutButton, shareButton;
	private RelativeLayout prevLayout, nextLayout, commentLayout, imageCutLayout, shareLayout;
	private TextView commentCountBadge;
	private ListView articleListView;
	private TextView articleListTitle, articleListArtist;
	private ArticleListAdapter articleListAdapter;
	/**
	 * Stays null until the first successful load in setArticleListOpen; after that the same list
	 * is reused on every later open.
	 */
	private ArticleList articleList;

	private boolean favorite = false;
	private LinearLayout favoriteButton;
	private ImageView favoriteState;
	private boolean bookmark = false;
	private LinearLayout bookmarkButton;
	private ImageView bookmarkState;
	private boolean rotation = false;
	private LinearLayout rotationButton;
	private ImageView rotationState;
	private boolean joystick = false;
	private LinearLayout joystickButton;
	private ImageView joystickState;
	private boolean lowMode = false;
	private LinearLayout lowModeButton;
	private ImageView lowModeState;
	
	/**
	 * Shared by the favorite and bookmark buttons, so while either request is pending both buttons
	 * ignore taps; the result callback clears it.
	 */
	private boolean favoriteRequesting;

	/**
	 * All three stay null when sdkVersion is 10 or lower, and the open/close methods then toggle
	 * visibility instead of animating.
	 */
	private AnimationBuilder.Animator barAnimator, articleListAnimator, menuAnimator;

	/**
	 * The context is cast to DetailMainActivity, so inflating this view in any other activity
	 * throws ClassCastException.
	 */
	public DetailMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// bar・menu等はデフォルトでは非表示にしておく
		setVisibility(GONE);
		
		// Every later call into the activity (joystick, progress, article loading) goes through
		// this cast reference.
		activity = (DetailMainActivity) context;
		titleNo = activity.getIntent().getIntExtra("titleNo", -1);
		articleNo = activity.getIntent().getIntExtra("articleNo", -1);
		
		// All findViewById lookups below depend on ids from this inflated layout.
		addView(View.inflate(getContext(), R.layout.toon_viewer_bar, null));

		// header bar
		this.topBar = (RelativeLayout) this.findViewById(R.id.toonbarTopLayout);
		// Returning true consumes every touch on the top bar so taps on it never fall through to
		// the views underneath.
		topBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// イベントを咀嚼してしまう
				return true;
			}
		});
		this.loadingProgress = (LinearLayout) this.findViewById(R.id.toonbarLodingProgress);
		this.bottomBar = (RelativeLayout) this.findViewById(R.id.toonbarBottomLayout);
		// Same touch swallowing for the bottom bar.
		bottomBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// イベントを咀嚼してしまう
				return true;
			}
		});
		this.menuLayout = (RelativeLayout) this.findViewById(R.id.toonViewerMenuLayout);
		this.articleListLayout = (LinearLayout) this.findViewById(R.id.toonbarArticleListLayout);
		this.dimboxLayout = (RelativeLayout) this.findViewById(R.id.toonbarDimboxLayout);
		this.updateBackground = (LinearLayout) this.findViewById(R.id.toonbarUpdateBackground);
		this.dimboxImage = (ImageView) this.findViewById(R.id.toonbarDimboxImage);
		// Touches on the dim box go to this class's onTouch, which closes whichever panel is open.
		dimboxLayout.setOnTouchListener(this);
		this.goListButton = (LinearLayout) this.findViewById(R.id.toonbarButtonGoListView);
		this.goListIcon = (ImageView) this.findViewById(R.id.toonbarIconGoListView);
		this.articleTextView = (TextView) this.findViewById(R.id.toonbarArticleTextView);
		this.toggleMenuBackground = (LinearLayout) this.findViewById(R.id.toonbarToggleMenuBackground);
		this.menuButton = (ImageView) findViewById(R.id.toonbarButtonMenu);

		this.goListButton.setOnClickListener(this);
		this.menuButton.setOnClickListener(this);
		this.prevButton = (ImageView) this.findViewById(R.id.toonbarButtonPrev);
		this.nextButton = (ImageView) this.findViewById(R.id.toonbarButtonNext);
		this.commentButton = (ImageButton) this.findViewById(R.id.toonbarButtonCommnet);
		this.imageCutButton = (ImageButton) this.findViewById(R.id.toonbarButtonImageCut);
		this.shareButton = (ImageButton) this.findViewById(R.id.toonbarButtonShare);
		this.prevLayout = (RelativeLayout) findViewById(R.id.toonbarLayoutPrev);
		this.nextLayout = (RelativeLayout) findViewById(R.id.toonbarLayoutNext);
		this.commentLayout = (RelativeLayout) findViewById(R.id.toonbarLayoutCommnet);
		this.imageCutLayout = (RelativeLayout) findViewById(R.id.toonbarLayoutImageCut);
		this.shareLayout = (RelativeLayout) findViewById(R.id.toonbarLayoutShare);
		this.commentCountBadge = (TextView) this.findViewById(R.id.toonbarCommentCountBadge);
		// The badge stays hidden until setCommentCount receives a positive count.
		commentCountBadge.setVisibility(View.GONE);
		
		// Both the wrapping layouts and the inner buttons are registered; onClick treats each pair
		// as the same action.
		this.prevLayout.setOnClickListener(this);
		this.nextLayout.setOnClickListener(this);
		this.commentLayout.setOnClickListener(this);
		this.imageCutLayout.setOnClickListener(this);
		this.shareLayout.setOnClickListener(this);
		this.updateBackground.setOnClickListener(this);
		this.prevButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
		this.commentButton.setOnClickListener(this);
		this.imageCutButton.setOnClickListener(this);
		this.shareButton.setOnClickListener(this);

		this.articleListView = (ListView) this.findViewById(R.id.toonbarArticleListView);
		// A cache color hint of 0 (transparent) keeps the list background from being painted over
		// while scrolling.
		this.articleListView.setCacheColorHint(0);
		this.articleListView.setOnItemClickListener(this);
		this.articleListTitle = (TextView) this.findViewById(R.id.toonbarArticleListTitleName);
		this.articleListArtist = (TextView) this.findViewById(R.id.toonbarArticleListArtistName);
		this.articleListAdapter = new ArticleListAdapter(activity);
		this.favoriteButton = (LinearLayout) this.findViewById(R.id.toonbarMenuButtonFavorite);
		this.bookmarkButton = (LinearLayout) this.findViewById(R.id.toonbarMenuButtonBookmark);
		this.rotationButton = (LinearLayout) this.findViewById(R.id.toonbarMenuButtonRotation);
		this.joystickButton = (LinearLayout) this.findViewById(R.id.toonbarMenuButtonJoystick);
		this.lowModeButton = (LinearLayout) this.findViewById(R.id.toonbarMenuButtonLowmode);
		this.favoriteState = (ImageView) this.findViewById(R.id.toonbarMenuStateFavorite);
		this.bookmarkState = (ImageView) this.findViewById(R.id.toonbarMenuStateBookmark);
		this.rotationState = (ImageView) this.findViewById(R.id.toonbarMenuStateRotation);
		this.joystickState = (ImageView) this.findViewById(R.id.toonbarMenuStateJoystick);
		this.lowModeState = (ImageView) this.findViewById(R.id.toonbarMenuStateLowmode);
		this.favoriteButton.setOnClickListener(this);
		this.bookmarkButton.setOnClickListener(this);
		this.rotationButton.setOnClickListener(this);
		this.joystickButton.setOnClickListener(this);
		this.lowModeButton.setOnClickListener(this);

		// state
		this.setStateRotation(AppConfig.rotationEnabled);
		this.setStateJoystick(AppConfig.joystickEnabled);
		this.setStateLowmode(AppConfig.lowModeEnabled);
		this.setFullscreen(true);

		// menu non touch
		articleListLayout.setVisibility(View.INVISIBLE);
		menuLayout.setVisibility(View.INVISIBLE);

		if (AppConfig.sdkVersion > 10) {
			// The bar animator interpolates two keys, "top" and "bottom"; when it ends the bars
			// are only translated off screen and stay visible.
			barAnimator = AnimationBuilder.Builder.create(true).duration(animDuration).effect(new MoveEffect())
					.listener(new AnimationBuilder.AnimatorListener() {
						@Override
						public boolean onEnd(String key, float value) {
							// 移動し終わってもinvisibleにして非表示はしない
							return super.onEnd(key, value);
						}
						@Override
						public boolean onUpdate(String key, float value) {
							// The "top" key moves the top bar and any other key moves the bottom
							// bar, one translation per update.
							if (key == "top") {
								topBar.setTranslationY(value);
							} else {
								bottomBar.setTranslationY(value);
							}
							return super.onUpdate(key, value);
						}
			});
			articleListAnimator = AnimationBuilder.Builder.create(true).duration(animDuration / 2)
					.effect(new SlideEffect()).listener(new AnimationBuilder.AnimatorListener() {
						@Override
						public boolean onEnd(String key, float value) {
							// The flag is checked when the animation ends, so a list reopened
							// during the close animation is not hidden.
							if (!articleListOpen) {
								articleListLayout.setVisibility(View.GONE);
							}
							return super.onEnd(key, value);
						}
						@Override
						public boolean onUpdate(String key, float value) {
							articleListLayout.setTranslationX(value);
							return super.onUpdate(key, value);
						}
			});
			menuAnimator = AnimationBuilder.Builder.create(true).duration(animDuration / 2).effect(new SlideEffect())
					.listener(new AnimationBuilder.AnimatorListener() {
						@Override
						public boolean onEnd(String key, float value) {
							// Same end check for the menu: it is set to GONE only if it is still
							// meant to be closed.
							if (!menuOpen) {
								menuLayout.setVisibility(View.GONE);
							}
							return super.onEnd(key, value);
						}
						@Override
						public boolean onUpdate(String key, float value) {
							// "menu" slides the menu vertically; the other key ("button") rotates
							// the menu button between 0 and 180 degrees.
							if (key == "menu") {
								menuLayout.setTranslationY(value);
							} else {
								menuButton.setRotation(value);
							}
							return super.onUpdate(key, value);
						}
			});
		}
		
		// 生成が終わったので可視化
		setVisibility(View.VISIBLE);
		// The bar starts closed, so this first call always reaches setBarOpen(true).
		showBar();
	}

	/**
	 * Sets both open flags; closing the bar also closes any open panel. Animations run from the
	 * current translation, so a reversal continues from where the bar is. Example: top bar 120 px
	 * and bottom bar 150 px tall give offsets -120 and 150, and closing animates top 0 -> -120 and
	 * bottom 0 -> 150.
	 */
	private void setBarOpen(boolean open) {
		barOpen = open;
		isBarOpen = open;
		if (!barOpen) {
			closeOpenPanels();
		}
		if (AppConfig.sdkVersion > 10) {
			// Sizes are cached only once a non-zero height is read; before layout both are 0, so
			// they are read again on the next call.
			if (topBarHeight == 0 && bottomBarHeight == 0) {
				topBarHeight = topBar.getHeight() * -1;
				bottomBarHeight = bottomBar.getHeight();
			}
			barAnimator.animate("top", new float[]{topBar.getTranslationY(), barOpen ? 0 : topBarHeight})
					.animate("bottom", new float[]{bottomBar.getTranslationY(), barOpen ? 0 : bottomBarHeight}).start();
		} else {
			topBar.setVisibility(barOpen ? VISIBLE : GONE);
			bottomBar.setVisibility(barOpen ? VISIBLE : GONE);
		}
	}

	/**
	 * Returns early when the dim box is already in the requested state, so repeated calls change
	 * nothing.
	 */
	private void setDimboxOpen(boolean open) {
		if (open && dimboxLayout.getVisibility() == View.VISIBLE) return;
		if (!open && dimboxLayout.getVisibility() == View.GONE) return;

		if (Build.VERSION.SDK_INT > 16) {
		}

		dimboxLayout.setVisibility(open ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN, or the reverse, so the two flags
	 * never stay set together on the window.
	 */
	private void setFullscreen(boolean fullscreen) {
		if (!fullscreen) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	/**
	 * Opening the menu closes the article list first. setArticleListOpen(false) does not call back
	 * here because articleListOpen is already false by then. On first use the menu height is read,
	 * the menu is moved above the screen and made visible; the menu then slides to 0 or that
	 * offset while the button rotates to 180 (open) or 0 (closed).
	 */
	private void setMenuOpen(boolean open) {
		menuOpen = open;
		// menu and articleListOpen only one of it
		if (menuOpen && articleListOpen) {
			setArticleListOpen(false);
		}
		if (AppConfig.sdkVersion > 10) {
			if (menuHeight == 0) {
				menuHeight = menuLayout.getHeight() * -1;
				menuLayout.setTranslationY(menuHeight);
				menuLayout.setVisibility(VISIBLE);
			}
			menuAnimator.animate("menu", new float[]{menuLayout.getTranslationY(), menuOpen ? 0 : menuHeight})
					.animate("button", new float[]{menuButton.getRotation(), menuOpen ? 180 : 0}).start();
			if (menuOpen) {
				menuLayout.setVisibility(VISIBLE);
			}
		} else {
			menuLayout.setVisibility(menuOpen ? VISIBLE : GONE);
		}
		int color = getResources().getColor(
				menuOpen ? R.color.main_menu_select_color : R.color.main_menu_info_color);
		toggleMenuBackground.setBackgroundColor(color);
		// The dim box shows while either panel is open and hides only when both are closed.
		setDimboxOpen((menuOpen || articleListOpen ? true : false));
	}

	/**
	 * When the joystick is turned off the activity also stops any scroll it is running, so an
	 * ongoing auto-scroll does not continue with the control hidden.
	 */
	private void setStateJoystick(boolean on) {
		if (on) {
			joystickState.setBackgroundResource(R.drawable.icon_autoscroll_on);
		} else {
			joystickState.setBackgroundResource(R.drawable.icon_autoscroll_off);
		}
		this.joystick = on;
		if (on) {
			activity.setJoystickVisible(true);
		} else {
			activity.setJoystickVisible(false);
			activity.stopJoystickScroll();
		}
		AppConfig.setJoystick(on);
	}

	private void setStateLowmode(boolean on) {
		if (on) {
			lowModeState.setBackgroundResource(R.drawable.icon_picture_low_on);
		} else {
			lowModeState.setBackgroundResource(R.drawable.icon_picture_low_off);
		}
		lowMode = on;
		AppConfig.setLowMode(on);
	}

	private void setStateRotation(boolean on) {
		if (on) {
			rotationState.setBackgroundResource(R.drawable.icon_rotation_on);
		} else {
			rotationState.setBackgroundResource(R.drawable.icon_rotation_off);
		}
		rotation = on;
		AppConfig.setRotation(on);
	}

	public void toggleBar() {
		if (barOpen) {
			hideBar();
		} else {
			showBar();
		}
	}

	/**
	 * Requests made while the bar animation is running are ignored, so fast repeated toggles never
	 * start overlapping animations; when already open it does nothing.
	 */
	public void showBar() {
		if ((barAnimator == null || !barAnimator.running) && !barOpen) {
			setBarOpen(true);
		}
	}

	public void hideBar() {
		if ((barAnimator == null || !barAnimator.running) && barOpen) {
			setBarOpen(false);
		}
	}

	public void closeMenu() {
		setMenuOpen(false);
	}

	/**
	 * Closes at most one panel, the menu taking priority over the list. Returns true if a panel
	 * was open, so callers can tell whether this call had anything to close.
	 */
	public boolean closeOpenPanels() {
		boolean isOpen = true;
		if (menuOpen) {
			setMenuOpen(false);
		} else if (articleListOpen) {
			setArticleListOpen(false);
		} else {
			isOpen = false;
		}
		return isOpen;
	}

	/**
	 * Cancels whichever animators exist; on SDK 10 and lower none were built.
	 */
	public void cancelAnimations() {
		if (articleListAnimator != null) {
			articleListAnimator.cancel();
		}
		if (barAnimator != null) {
			barAnimator.cancel();
		}
		if (barAnimator != null) {
			menuAnimator.cancel();
		}
	}

	/**
	 * Reports the rotation toggle state, the same value passed to applyOrientationLock.
	 */
	public boolean getRotationFlag() {
		return this.rotation;
	}

	/**
	 * Debounce: most views wait 300 ms between accepted clicks, the inner image cut and share
	 * buttons 1000 ms, and reload and low mode 2000 ms. The image cut and share wrapper layouts
	 * fall under the 300 ms default.
	 */
	@Override
	public void onClick(View view) {
		// stop duplicate button clicks
		long waitMs = 300;
		if (view == imageCutButton || view == shareButton) {
			waitMs = 1000;
		} else if (view == updateBackground || view == lowModeButton) {
			waitMs = 2000;
		}
		if (!DisplayUtil.isClickAllowed(waitMs)) return;

		if (view == goListButton) {
			TrackingLogger.log("tw.Detail.Header.EPListBT", "", "", "");
			setArticleListOpen(!articleListOpen);
		} else if (view == this.menuButton) { // menuButton
			setMenuOpen(!menuOpen);
		} else if (view == this.updateBackground) {
			TrackingLogger.log("tw.Detail.Header.ReloadBT", "", "", "");
			activity.loadArticle();
		} else if (view == favoriteButton) {
			// The request asks for the opposite of the current favorite state. The callback
			// updates the UI only when the result differs from the current state, returns the new
			// value to the caller activity as the "articleFav" extra, and in every case hides the
			// progress and clears favoriteRequesting.
			if (!favoriteRequesting) {
				favoriteRequesting = true;
				activity.showProgress();

				TrackingLogger.log(TrackingLogger.screenPrefix + ".appPdtil.fav", "", "", "");
				
				AnalyticsUtil.logEvent(DrasaviaApplication.instance, "bookMark", "buttonTouch", "addBookMark",
						Long.valueOf(1L));

				ButtonLogger.log("detail.bookMark.button");

				DisplayUtil.requestFavorite(!favorite, activity, 0, titleNo, new DisplayUtil.ResultCallback() {
					@Override
					public void onResult(boolean result) {
						if (favorite != result) {	// API実行結果が反映済みの場合は処理しない
							Intent intent = new Intent();
							intent.putExtra("articleFav", result);
							activity.setResult(Activity.RESULT_OK, intent);
							setStateFavorite(result);
							if (favorite) {
								TrackingLogger.log("tw.Detail.Header.FavoriteON", "", "", "");
							} else {
								TrackingLogger.log("tw.Detail.Header.FavoriteOFF", "", "", "");
							}
						}

						activity.hideProgress();
						favoriteRequesting = false;
					}
				});
			}
		} else if (view == bookmarkButton) {
			if (!favoriteRequesting) {
				favoriteRequesting = true;
				activity.showProgress();

				TrackingLogger.log(TrackingLogger.screenPrefix + ".appPdtil.favorite", "", "", "");
				
				AnalyticsUtil.logEvent(DrasaviaApplication.instance, "favorite", "buttonTouch", "addFavorite",
						Long.valueOf(1L));

				ButtonLogger.log("detail.Favorite.button");

				// Bookmark requests also send the current scroll position from the activity's
				// scroll view along with the title and article numbers.
				DisplayUtil.requestBookmark(!bookmark, activity, 0, titleNo, articleNo, activity.scrollView.getPosition(), new DisplayUtil.ResultCallback() {
					@Override
					public void onResult(boolean result) {
						if (bookmark != result) {	// API実行結果が反映済みの場合は処理しない
							setStateBookmark(result);
							if (bookmark) {
								TrackingLogger.log("tw.Detail.Header.BookmarkON", "", "", "");
							} else {
								TrackingLogger.log("tw.Detail.Header.BookmarkOFF", "", "", "");
							}
						}

						activity.hideProgress();
						favoriteRequesting = false;
					}
				});
			}
		} else if (view == rotationButton) {
			// The toggle flips first, so the logs, orientation lock and toast below all use the
			// new state.
			setStateRotation(!rotation);
			if (rotation) {
				TrackingLogger.log("tw.Detail.Header.RotateON", "", "", "");
			} else {
				TrackingLogger.log("tw.Detail.Header.RotateOFF", "", "", "");
			}

			activity.applyOrientationLock(rotation);

			ButtonLogger.log("detail.rotation.button");

			ToastUtil.show(
					(rotation ? R.string.toast_detail_menu_rotation_on : R.string.toast_detail_menu_rotation_off));

		} else if (view == joystickButton) {
			setStateJoystick(!joystick);
			if (joystick) {
				TrackingLogger.log("tw.Detail.Header.ScrollON", "", "", "");
			} else {
				TrackingLogger.log("tw.Detail.Header.ScrollOFF", "", "", "");
			}

			ButtonLogger.log("detail.joystick.button");

			ToastUtil.show(
					(joystick ? R.string.toast_detail_menu_joystick_on : R.string.toast_detail_menu_joystick_off));

		} else if (view == lowModeButton) {
			// After toggling, the article is reloaded through activity.loadArticle so the new
			// setting takes effect; a toast appears only when low mode is turned off.
			setStateLowmode(!lowMode);
			if (lowMode) {
				TrackingLogger.log("tw.Detail.Header.LowModeON", "", "", "");
			} else {
				TrackingLogger.log("tw.Detail.Header.LowModeOFF", "", "", "");
			}
			ButtonLogger.log("detail.lowmode.button");
			if (!lowMode) {
				ToastUtil.show(R.string.lowpic_message_off);
			}
			activity.loadArticle();
		} else if (view == this.prevLayout || view == this.prevButton) {	// 前話
			activity.showProgress();

			TrackingLogger.log("tw.Detail.Footer.ReviousBT", "", "", "");

			ButtonLogger.log("detail.prv.button");

			// Panels are closed before moving to the previous article, so no menu or list stays
			// open over the new one.
			closeOpenPanels();
			setStateLastPosition(false);	// プログレスが出た時点で最終位置からはずれたとする
			activity.moveArticle(false);
		} else if (view == this.nextLayout || view == this.nextButton) {	// 次話
			activity.showProgress();

			TrackingLogger.log("tw.Detail.Footer.ForwardBT", "", "", "");

			ButtonLogger.log("detail.next.button");

			closeOpenPanels();
			setStateLastPosition(false);	// プログレスが出た時点で最終位置からはずれたとする
			// true moves forward and false, in the previous branch, moves back; both show the
			// progress indicator first.
			activity.moveArticle(true);
		} else if (view == this.commentLayout || view == this.commentButton) {	// コメント
			TrackingLogger.log("tw.Detail.Footer.CommentBT", articleNo + "", titleNo + "", "");

			ButtonLogger.log("detail.comment.button");

			closeOpenPanels();
			Intent intent = new Intent();
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			intent.setClass(activity, CommentActivity.class);
			// Request code 12 identifies this launch when the activity receives the comment
			// screen's result.
			activity.startActivityForResult(intent, 12);
		} else if (view == this.imageCutLayout || view == this.imageCutButton) {	// 画像カット
			TrackingLogger.log("tw.Detail.Footer.ImageCutBT", articleNo + "", titleNo + "", "");

			ButtonLogger.log("detail.imgcut.button");

			closeOpenPanels();
			String url = articleUrl;
			// queryParam is appended only when the URL already contains "?"; for example "a?x=1"
			// becomes "a?x=1" + queryParam, while "a" is left unchanged.
			if (articleUrl.contains("?")) {
				url += ServerUrls.queryParam;
			}
			// bestChallengeの場合は、chapterTagをpages_bestchallengeの文字列とする
			if (bestChallengeFlag != null && "Y".equals(bestChallengeFlag)) {
				// This overwrites the chapterTag field itself, so the replacement stays until the
				// next setContentListVO call.
				chapterTag = getResources().getString(R.string.pages_bestchallenge);
			}
			// Produces "titleName \n articleTitle \n #drasavia #chapterTag \nurl" as the text
			// attached to the cut image.
			String contentsText = String.format("%s \n %s \n #drasavia #%s \n%s", titleName, articleTitle,
					chapterTag, url);
			ImageCutActivity.launch(activity, activity.scrollView, contentsText);
		} else if (view == this.shareLayout || view == this.shareButton) {	// 共有
			TrackingLogger.log("tw.Detail.Footer.ShareBT", articleNo + "", titleNo + "", "");

			closeOpenPanels();

			// Best challenge articles, where the flag is exactly "Y", are shared as BARTICLE;
			// everything else, including a null flag, as ARTICLE.
			DisplayUtil.ShareType shareType = (bestChallengeFlag != null && "Y".equals(bestChallengeFlag) ? DisplayUtil.ShareType.BARTICLE : DisplayUtil.ShareType.ARTICLE);
			String url = articleUrl;
			if (articleUrl.contains("?")){
				url = url + ServerUrls.queryParam;
			}

			DisplayUtil.share(getContext(),
					this.thumbnailUrl,
					titleNo,
					this.titleName,
					this.articleTitle,
					url,
					this.shareText,
					shareType,
					TrackingLogger.screenId,
					articleNo,
					0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// The row position is used directly as an index into articleList, which works because the
		// adapter was filled from this same list.
		ArticleVO model = articleList.getArticle(pos);
		activity.setArticleIds(model.titleId, model.number);
		setArticleListOpen(false);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on the dim box are consumed; all other views get false so they handle their
		// own touches.
		if (v == dimboxLayout) {
			closeOpenPanels();
			return true;
		}
		return false;
	}

	/**
	 * Same slide and exclusivity pattern as setMenuOpen, moving horizontally. Opening also fills
	 * the list: the first open loads it from the API, and later opens reuse the stored list.
	 */
	public void setArticleListOpen(boolean open) {
		articleListOpen = open;
		// menu and articleListOpen only one of it
		if (articleListOpen && menuOpen) {
			setMenuOpen(false);
		}
		if (AppConfig.sdkVersion > 10) {
			if (articleListWidth == 0) {
				articleListWidth = articleListLayout.getWidth() * -1;
				articleListLayout.setTranslationX(articleListWidth);
				articleListLayout.setVisibility(VISIBLE);
			}
			articleListAnimator.slide(articleListLayout.getTranslationX(),
					articleListOpen ? 0 : articleListWidth).start();
			if (articleListOpen) {
				articleListLayout.setVisibility(VISIBLE);
			}
		} else {
			articleListLayout.setVisibility(articleListOpen ? VISIBLE : GONE);
		}
		int color = getResources().getColor(
				articleListOpen ? R.color.main_menu_select_color : R.color.main_menu_info_color);
		goListButton.setBackgroundColor(color);
		setDimboxOpen((menuOpen || articleListOpen) ? true : false);
		if (articleListOpen) {
			if (null == articleList) {
				// On error articleList stays null, so the next open tries the load again.
				AccountApi.loadArticleList(titleNo, new ApiCallbacks.TitleInfoCallback() {
					@Override
					public void onError(String cause) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// do nothing in here
							}
						});
					}

					@Override
					public void onSuccess(final ArticleList ret) {
						// The result is applied through runOnUiThread because adapter and view
						// changes must run on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								articleList = ret;
								// An empty result is still stored, so later opens take the else
								// branch and set the adapter with the empty list.
								if (!articleList.isEmpty()) {
									articleListAdapter.setData(articleList, titleNo, articleNo);
									articleListView.setAdapter(articleListAdapter);

									int cnt = articleListAdapter.getCurrentPosition();
									// Selects the row one above the current article so that
									// article is not pinned to the top edge; for example current
									// position 5 selects 4, and 0 stays 0.
									int pos = cnt > 0 ? cnt - 1 : cnt;
									articleListView.setSelection(pos);
									articleListTitle.setText(titleName);
									articleListArtist.setText(artistName);
								}
							}
						});
					}
				});
			} else {
				if (articleListAdapter != null) {
					articleListAdapter.setData(articleList, titleNo, articleNo);
					articleListView.setAdapter(articleListAdapter);

					int cnt = articleListAdapter.getCurrentPosition();
					int pos = cnt > 0 ? cnt - 1 : cnt;
					articleListView.setSelection(pos);
					articleListTitle.setText(titleName);
					articleListArtist.setText(artistName);
				}
			}
		}
	}

	/**
	 * Hiding first means a count of 0 or less leaves the badge hidden; a positive count shows it
	 * as text.
	 */
	public void setCommentCount(int cnt) {
		commentCountBadge.setVisibility(View.GONE);
		if (cnt > 0) {
			commentCountBadge.setText(cnt + "");
			commentCountBadge.setVisibility(VISIBLE);
		}
	}

	/**
	 * Updates prev/next from the model: the icon, enabled state and clickability of both the
	 * button and its wrapping layout, so a disabled direction cannot be tapped through either
	 * view. It then copies the article fields used by share, image cut and the list, and refreshes
	 * the comment badge, bookmark, favorite and low mode visibility.
	 */
	public void setContentListVO(ContentInfo model) {
		boolean enablePrev = model.hasPrev();
		this.prevButton.setImageResource(enablePrev ? R.drawable.navi_before : R.drawable.navi_before_none);
		this.prevButton.setEnabled(enablePrev);
		this.prevButton.setClickable(enablePrev);
		this.prevLayout.setEnabled(enablePrev);
		this.prevLayout.setClickable(enablePrev);

		boolean enableNext = model.hasNext();
		this.nextButton.setImageResource(enableNext ? R.drawable.navi_next : R.drawable.navi_next_none);
		this.nextButton.setEnabled(enableNext);
		this.nextButton.setClickable(enableNext);
		this.nextLayout.setEnabled(enableNext);
		this.nextLayout.setClickable(enableNext);

		articleTitle = model.articleTitle;
		this.articleTextView.setText(articleTitle);
		articleNo = model.articleNo;
		titleName = model.titleName;
		chapterTag = model.chapterTag;
		// An empty chapter tag falls back to the title name; for example "" with title "X" gives
		// "X", which later ends up in the image cut hashtag.
		if ("".equals(chapterTag)) {
			chapterTag = titleName;
		}
		titleNo = model.titleNo;
		artistName = model.artistName;
		articleUrl = model.articleUrl;
		shareText = model.shareText;
		thumbnailUrl = model.thumbnailUrl;
		bestChallengeFlag = model.bestChallengeFlag;

		this.setCommentCount(model.commentCount);
		this.setStateBookmark(model.bookmark);
		this.setStateFavorite(model.favorite);
		// The model reports whether low mode is disabled, so its negation controls whether the low
		// mode button is shown.
		this.setEnableLowmode(!model.lowModeDisabled);
	}

	public void setEnableLowmode(boolean on) {
		lowModeButton.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	public void setStateBookmark(boolean on) {
		if (on) {
			bookmarkState.setBackgroundResource(R.drawable.icon_bookmark_on);
		} else {
			bookmarkState.setBackgroundResource(R.drawable.icon_bookmark_off);
		}
		this.bookmark = on;
	}

	/**
	 * Also writes the state into activity.article, so the activity's article must be set before
	 * this is called, including from setContentListVO.
	 */
	public void setStateFavorite(boolean on) {
		if (on) {
			favoriteState.setBackgroundResource(R.drawable.icon_favorite_on);
		} else {
			favoriteState.setBackgroundResource(R.drawable.icon_favorite_off);
		}
		this.favorite = on;
		activity.article.favorite = favorite;
	}

	/**
	 * Set to false when prev/next is tapped, since the reader leaves its last position as soon as
	 * the progress indicator appears.
	 */
	public void setStateLastPosition(boolean position) {
		this.lastPosition = position;
	}
}
