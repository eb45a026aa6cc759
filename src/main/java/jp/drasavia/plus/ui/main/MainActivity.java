package jp.drasavia.plus.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.launcher.ADManager;
import jp.drasavia.plus.ad.views.LauncherADLayout;
import jp.drasavia.plus.ui.bookshelf.activity.MainBookshelfFragment;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.constant.PreferenceValue;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseDrawerActivity;
import jp.drasavia.plus.ui.dialog.FirstTutorialFragment;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.plus.ui.dialog.LoginEventFragment;
import jp.drasavia.plus.ui.main.floating.FloatingGachaView;
import jp.drasavia.plus.ui.main.floating.FloatingGiftView;
import jp.drasavia.plus.ui.main.floating.MainFloatingView;
import jp.drasavia.plus.ui.main.view.GlobalMenuView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.UrlSchemeUtil;

/**
 * <pre>
 * メイン画面
 * GlobalMenuView のボタン (0:ホーム 1:公式 4:本棚) で MainFragmentManager のタブを切り替え、
 * ドロワーとフローティングビューを持つ。
 * Splash から渡された extras / deep link は UrlSchemeUtil へ渡す。
 * </pre>
 */
public class MainActivity extends BaseDrawerActivity implements GetScrollInfo, MainFragmentListener, GlobalMenuView.GlobalMenuViewListener
{
	/** Extra and saved-state key of the selected GlobalMenuView button id. */
	private static final String KEY_CURRENT_PAGE = "maincurrentpage";

	private MainFragmentManager mFragmentManager = null;
	private GlobalMenuView mGlobalMenuView = null;
	private MainFloatingView mMainFloatingView = null;
	private FloatingGachaView mFloatingGachaView = null;
	private Toolbar mToolbar = null;
	private int mCurrentPage = 0;

	/** Positive dy (scrolling down the list) hides the floating view, anything else shows it. */
	private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			setShowFloatingView(dy <= 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		initDrawer(R.id.drawer_layout, R.id.drawer_view);
		initMenuIndicator(mToolbar);

		mFragmentManager = new MainFragmentManager();
		mFragmentManager.setMainFragmentManager(getSupportFragmentManager(), R.id.main_container);

		mGlobalMenuView = (GlobalMenuView) findViewById(R.id.main_global_menu);
		mGlobalMenuView.addListener(this);
		mMainFloatingView = (MainFloatingView) findViewById(R.id.main_floating_view);
		mFloatingGachaView = (FloatingGachaView) findViewById(R.id.main_floating_gacha);

		// The login-event button of LoginEventFragment is the gift view inside the floating view.
		FloatingGiftView gift = (FloatingGiftView) mMainFloatingView.findViewById(R.id.floating_gift);
		LoginEventFragment.setLoginFloatingView(this, gift, (ImageView) gift.findViewById(R.id.floating_gift_base), (ImageView) gift.findViewById(R.id.floating_gift_item));
		GachaEventFragment.setGachaFloatingView(this);

		ADManager.getIns().bringInMainOfCreate(this, (LauncherADLayout) findViewById(R.id.main_launcher_ad),
				(ViewGroup) findViewById(R.id.main_container), mToolbar, null, mGlobalMenuView);

		EventManager.instance.addEventListener("logineventready", this);
		EventManager.instance.addEventListener("logineventadclose", this);
		EventManager.instance.addEventListener("logintokenerror", this);
		EventManager.instance.addEventListener("homecardfragmentcreated", this);

		if (savedInstanceState != null)
		{
			mFragmentManager.onRestoreInstanceState(savedInstanceState);
			LoginEventManager.getIns().restoreSaveInstanceState(savedInstanceState);
			showPage(savedInstanceState.getInt(KEY_CURRENT_PAGE, 0));
		}
		else
		{
			handleIntent(getIntent());
		}

		// The first start shows the tutorial once.
		PreferenceManager.PreferenceObject tutorial = PreferenceManager.instance.pref(this, PreferenceValue.NAME_TUTORIAL);
		if (tutorial.getBoolean(PreferenceValue.KEY_TUTORIAL_FIRST_TUTORIAL, true))
		{
			tutorial.setBoolean(PreferenceValue.KEY_TUTORIAL_FIRST_TUTORIAL, false).save();
			DialogActivity.startActivity(this, new FirstTutorialFragment(), true, true);
		}

		// Splash may have flagged the token error before this screen listened for it.
		if (DrasaviaState.isLoginTokenError)
		{
			GlobalInfoUser.accountInfoError(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Shows the page named by "maincurrentpage" (the bookshelf tab with "bookshelf_index" and
	 * "bookshelf_page_index"), then hands push extras and deep links on.
	 */
	private void handleIntent(Intent intent)
	{
		int page = intent.getIntExtra(KEY_CURRENT_PAGE, 0);
		if (page == 4 && (intent.hasExtra("bookshelf_index") || intent.hasExtra("bookshelf_page_index")))
		{
			showBookshelf(intent.getIntExtra("bookshelf_index", 0), intent.getIntExtra("bookshelf_page_index", 0));
		}
		else
		{
			showPage(page);
		}

		// プッシュ通知から遷移した場合
		if (intent.getBooleanExtra("gcm", false) || intent.getBooleanExtra("local_gcm", false))
		{
			String pushNo = intent.getStringExtra("NOTIFICATION_PUSH_NO");
			if (pushNo != null) NClickUtil.nclick(NClickUtil.NCLICK_LAUNCH_PUSHNOTIFY, "", pushNo, "");

			String pushUrl = intent.getStringExtra("NOTIFICATION_PUSH_URL");
			String noticeUrl = intent.getStringExtra("NOTIFICATION_NOTICE_URL");
			if (intent.getBooleanExtra("NOTIFICATION_BOOKMARK", false))
			{
				goBookshelf();
			}
			else if (intent.getBooleanExtra("NOTIFICATION_NOTICE", false) && !TextUtils.isEmpty(noticeUrl))
			{
				ActivityUtil.startActivityWebview(this, noticeUrl, getString(R.string.pages_notice), 2);
			}
			else if (!TextUtils.isEmpty(pushUrl))
			{
				UrlSchemeUtil.parse(this, pushUrl).execute();
			}
		}

		// Deferred app link from Splash, then a comicotw:// link the app was opened with.
		String deepLinkUrl = intent.getStringExtra("deeplinkurl");
		if (intent.getBooleanExtra("fromdeeplink", false) && !TextUtils.isEmpty(deepLinkUrl))
		{
			intent.removeExtra("fromdeeplink");
			UrlSchemeUtil.parse(this, deepLinkUrl).execute();
		}
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
		{
			// Handled once: a recreated activity does not open the link again.
			intent.setAction(Intent.ACTION_MAIN);
			UrlSchemeUtil.parse(this, intent.getData().toString()).execute();
		}
	}

	/**
	 * Button ids of GlobalMenuView: 0 home, 1 official, 4 bookshelf. Any other id shows home.
	 */
	private void showPage(int page)
	{
		MainFragmentManager.FragmentType type;
		switch (page)
		{
			case 1:
				type = MainFragmentManager.FragmentType.Official;
				break;
			case 4:
				type = MainFragmentManager.FragmentType.BookShelf;
				break;
			default:
				page = 0;
				type = MainFragmentManager.FragmentType.Home;
				break;
		}
		mCurrentPage = page;
		mFragmentManager.showFragment(type);
		mGlobalMenuView.changeColor(page);
		invalidateOptionsMenu();
	}

	/**
	 * MainBookshelfFragment reads its positions from its arguments only when its view is made, so
	 * it is added anew (replacing an earlier one) under the tag MainFragmentManager looks for.
	 */
	private void showBookshelf(int index, int pageIndex)
	{
		String tag = MainFragmentManager.FragmentType.BookShelf.toString();
		MainBookshelfFragment fragment = MainBookshelfFragment.newInstance();
		fragment.getArguments().putInt("bookshelf_index", index);
		fragment.getArguments().putInt("bookshelf_page_index", pageIndex);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment old = getSupportFragmentManager().findFragmentByTag(tag);
		if (old != null) transaction.remove(old);
		transaction.add(R.id.main_container, fragment, tag).hide(fragment).commitNow();
		showPage(4);
	}

	public void goBookshelf()
	{
		closeDrawers();
		showPage(4);
	}

	@Override
	public void onClickButtion(int button)
	{
		showPage(button);
	}

	/**
	 * Pull-to-refresh is allowed only while the app bar is fully shown and the list is at its top.
	 */
	public boolean enablePageRefresh(RecyclerView listView)
	{
		boolean isAppBarScrolled = findViewById(R.id.appbar).getTop() < 0;
		boolean isTop = listView == null || !listView.canScrollVertically(-1);
		return !isAppBarScrolled && isTop;
	}

	public void setShowFloatingView(boolean visible)
	{
		setShowFloatingToggle(visible, false);
	}

	public void setShowFloatingToggle(boolean visible, boolean isForceCheck)
	{
		if (mMainFloatingView != null)
		{
			mMainFloatingView.goStart(visible, isForceCheck);
		}
	}

	@Override
	public RecyclerView.OnScrollListener getListener()
	{
		return mScrollListener;
	}

	@Override
	public void onColorChange(int type)
	{
		mGlobalMenuView.changeColor(type);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The tab fragments show or hide the items of this menu.
		getMenuInflater().inflate(R.menu.top_menu, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// ログインイベントの WebView (LoginEventFragment) から戻ったら、ボタンを改めて判定する
		if (requestCode == RequestResultCode.LOGIN_EVENT)
		{
			setShowFloatingToggle(true, true);
		}
	}

	@Override
	public void onEventListener(String action, Object param)
	{
		super.onEventListener(action, param);
		if (mMainFloatingView == null) return;
		switch (action)
		{
			case "logineventready":
				mMainFloatingView.onADReady(true);
				break;
			case "logineventadclose":
				mMainFloatingView.hide();
				break;
			case "logintokenerror":
				GlobalInfoUser.accountInfoError(this);
				break;
			case "homecardfragmentcreated":
				// Home's cards are up, no launcher ad is left to wait for: the login bonus gift may show.
				LoginEventManager.getIns().setIsEnable(true);
				setShowFloatingToggle(true, true);
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mFragmentManager.onSaveInstanceState(outState);
		LoginEventManager.getIns().onSaveInstanceState(outState);
		outState.putInt(KEY_CURRENT_PAGE, mCurrentPage);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ADManager.getIns().onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ADManager.getIns().onPause();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mFragmentManager.clearExceptCurrentPage();
	}

	@Override
	protected void onDestroy()
	{
		EventManager.instance.removeEventListener("logineventready", this);
		EventManager.instance.removeEventListener("logineventadclose", this);
		EventManager.instance.removeEventListener("logintokenerror", this);
		EventManager.instance.removeEventListener("homecardfragmentcreated", this);
		mFragmentManager.destory();
		mGlobalMenuView.destory();
		mMainFloatingView.destory();
		mMainFloatingView = null;
		mFloatingGachaView.destory();
		super.onDestroy();
	}
}
