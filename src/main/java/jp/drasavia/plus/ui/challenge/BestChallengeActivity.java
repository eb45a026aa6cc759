/*
 * Shows the challenge ranking pages in a ViewPager with a scrollable TabLayout, plus a drop-down
 * genre picker above them. onCreate builds the views, registers for three events and requests the
 * category list. When "responsecategory" arrives, the genre label and picker are filled in and
 * direct() may jump to the tab named in the launching intent. Picking a genre stores its number in
 * mGenre, which getGenre exposes, and reloads the pager adapter. Opening or closing the picker
 * turns the arrow with a tween and updates the static challengeCategoryOpen flag.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.search.ToonSearchActivity;
import jp.drasavia.plus.ui.views.GenreLayoutView;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class BestChallengeActivity extends BaseActivity implements View.OnClickListener, EventManager.IEventListener, ViewPager.OnPageChangeListener, GenreLayoutView.OnGenreClickListener
{
	/**
	 * Passed to the arrow tween's setDuration.
	 */
	public static int DURATION_ANIMATION_ARROW =200 ;
	private BestChallengeMainPagerAdapter		mBestChallengeMainPagerAdapter;
	/**
	 * Genre number of the last genre picked in onSelectGenre; it stays 0 until the user picks one.
	 */
	private int mGenre = 0;
	private TextView mGenreText;
	private RelativeLayout mGenreLayout;
	private LinearLayout mCatelayout;
	private GenreLayoutView mGenreSelectView;
	/**
	 * Static, so it is shared by every instance. It becomes true only in genreVisible(true) and is
	 * cleared when the picker closes, when the page changes and when a genre is picked.
	 */
	public static boolean challengeCategoryOpen = false;
	private Animation mInAnimation;
	private Animation mOutAnimation;
	private ViewPager mViewPager;
	private TabLayout mTabLayout;

	private ImageView		mImgArrow				= null;
	private TweenManager.TweenObject		mTweenArrow			= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		// Registers for the three events handled in onEventListener; onPause later removes only
		// the category listener.
		EventManager.instance.addEventListener("responsecategory", this, true);
		EventManager.instance.addEventListener("responsebestchallenge", this, true);
		EventManager.instance.addEventListener("responsebestchallengecategoryclose", this, false);

		// onResume asks again with true if the genre label is still empty at that point.
		RequestManager.instance.requestCategory(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			case R.id.search_icon_menu:
				Intent intent = new Intent(this, ToonSearchActivity.class);
				// The search screen receives 1 under "refeler_key".
				intent.putExtra("refeler_key", 1);
				this.startActivity(intent);
				break;
		}
		// Both handled cases still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.top_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// top_menu is shared with other screens, so the ranking, gacha and bookshelf items are
		// hidden here.
		MenuItem shareMenuItem = menu.findItem(R.id.ranking_icon_menu);
		shareMenuItem.setVisible(false);

		shareMenuItem = menu.findItem(R.id.gacha_icon_menu);
		shareMenuItem.setVisible(false);

		MenuItem editBookshelfMenuItem = menu.findItem(R.id.edit_bookshelf);
		editBookshelfMenuItem.setVisible(false);

		return true;
	}

	private void initView()
	{
		setContentView(R.layout.challenge_main_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.menu_challenge_manga));

		toolbar.setTitleTextColor(getResources().getColor(R.color.g_30));
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back);
		ab.setDisplayHomeAsUpEnabled(true);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps VIEW_COUNT pages on each side of the current one alive, so switching tabs does not
		// recreate them.
		mViewPager.setOffscreenPageLimit(BestChallengeMainPagerAdapter.VIEW_COUNT);
		mBestChallengeMainPagerAdapter = new BestChallengeMainPagerAdapter(this, getSupportFragmentManager());
		mViewPager.setAdapter(mBestChallengeMainPagerAdapter);
		// Connect the TabLayout to the ViewPager
		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Each tab change goes through onPageSelected, which closes the picker.
		mViewPager.setOnPageChangeListener(this);

		mGenreLayout = (RelativeLayout)findViewById(R.id.genre_text_layout);
		mGenreText = (TextView)findViewById(R.id.genre_text);
		mImgArrow = (ImageView) findViewById(R.id.genre_spinnerimage);
		mCatelayout = (LinearLayout)findViewById(R.id.category_layout);
		// Swallow touches so they do not reach the views below the category layout
		mCatelayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, final MotionEvent e) {
				// Returning true consumes every touch on the category layout.
				return true;
			}
		});
		mInAnimation = AnimationUtils.loadAnimation(this, R.anim.pull_in_top);
		// Only the opening animation gets the QuintEaseOut interpolator.
		mInAnimation.setInterpolator(new Tween.QuintEaseOut());
		mOutAnimation = AnimationUtils.loadAnimation(this, R.anim.pull_out_top);

		mGenreSelectView = (GenreLayoutView)findViewById(R.id.genre_select_view);
		mGenreSelectView.setOnGenreClickListener(this);
		// The picker starts hidden with the arrow at 0 degrees, which matches the closed state.
		mGenreSelectView.setVisibility(View.GONE);
		if(mImgArrow != null)
		{
			mImgArrow.setRotation(0f);
		}

		// Male users stay on the pager's default item. For female users the pager switches to the
		// POPULARFEMALE tab.
		BestChallengeRankFragment.Order order = BestChallengeRankFragment.Order.POPULARMALE;
		if(GlobalInfoUser.userSexChar.equals("F"))
		{
			order = BestChallengeRankFragment.Order.POPULARFEMALE;
			final int pos = mBestChallengeMainPagerAdapter.getOrderToPosition(order);
			mViewPager.setCurrentItem(pos);
		}

		// Repeating tween that feeds its value straight into the arrow's rotation; genreVisible
		// sets the start and end angles.
		mTweenArrow = TweenManager.instance.create(true).setDuration(DURATION_ANIMATION_ARROW).setInterpolator(new Tween.QuintEaseOut()).setListener(new TweenManager.TweenListener() {
			@Override
			public boolean onUpdate(String id, float value)
			{
				if (mImgArrow != null)
					mImgArrow.setRotation(value);
				return super.onUpdate(id, value);
			}

			@Override
			public boolean onComplete(String id, float value)
			{
				return super.onComplete(id, value);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes every listener this activity registered. The tween is destroyed so it no longer
		// updates the arrow.
		EventManager.instance.removeEventListener(this);
		if (mTweenArrow != null)
		{
			mTweenArrow.destroy();
			mTweenArrow = null;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Registers again because onPause removed this listener.
		EventManager.instance.addEventListener("responsecategory", this, true);
		// An empty label means no category response has been handled yet, so the list is requested
		// again.
		if(mGenreText.getText().length() == 0)
			RequestManager.instance.requestCategory(true);

		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.BestChallengeManga);
	}

	CategoryListVO mCategory;

	@Override
	public void onEventListener(String pEvent, Object pObj)
	{
		mCategory = (CategoryListVO) pObj;
		if (pEvent == "responsecategory")
		{
			// The genre label only becomes clickable once categories have arrived.
			mGenreLayout.setOnClickListener(this);

			// The label starts with the first Section2 genre. mGenre stays 0 until a genre is
			// picked.
			mGenreText.setText(mCategory.getItem(CategoryListVO.Type.Section2, 0).genreName);

			mCategory.iconLoad();

			mGenreSelectView.init(mCategory, GenreLayoutView.UseType.Challenge);

			// direct() is posted to the UI thread because it changes the pager and the tab strip.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					direct();
				}
			});

		}else if ( pEvent == "responsebestchallenge"){
			// Rebuilds the pages when new ranking data is announced.
			mBestChallengeMainPagerAdapter.reload();
		}else if ( pEvent == "responsebestchallengecategoryclose")
		{
			closeGenre();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int pos)
	{
		mViewPager.setCurrentItem(pos);
		// Changing tabs hides the picker at once, with no out animation, and snaps the arrow back
		// to 0.
		mGenreSelectView.setVisibility(View.GONE);
		if(mImgArrow != null)
		{
			mImgArrow.setRotation(0f);
		}
		challengeCategoryOpen = false;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	public static String PARAM_KEY_TITLE = "param_key_title";

	// Jumps to the tab whose title is contained in the title passed by the intent
	private void direct()
	{
		String title   = getIntent().getStringExtra(PARAM_KEY_TITLE);
		if( title == null || "".equals(title) )
		{
			return;
		}

		// jumpPosition is the index of the first TITLES entry whose text the title contains.
		// Example: with three titles and a match on the second, the result is 1. With no match it
		// ends at TITLES.length, and the current tab is kept.
		int jumpPosition = 0;
		for( int id : BestChallengeMainPagerAdapter.TITLES )
		{
			if( title.contains(getString(id)) )
			{
				break;
			}
			jumpPosition++;
		}

		// A match at index 0, or no match, leaves the current tab as it is.
		if(jumpPosition != 0 && jumpPosition < BestChallengeMainPagerAdapter.TITLES.length)
		{
			if(mViewPager != null)
			{
				mViewPager.setCurrentItem(jumpPosition);
				// Moves the tab indicator to match the pager.
				mTabLayout.setScrollPosition(jumpPosition, 0, true);
			}
		}
	}
	
	/**
	 * Returns 0 until the user picks a genre, then that genre's genreNo.
	 */
	public int getGenre()
	{
		return mGenre;
	}

	@Override
	public void onSelectGenre(CategoryListVO.CategoryVO vo)
	{
		// When the fast-click check fails, the pick is ignored entirely and the picker stays open.
		if(!DrasaviaUtil.enableClickFastCheck())
		{
			return;
		}
		mGenre = vo.genreNo;

		mGenreText.setText(vo.genreName);
		// Reload comes after mGenre is updated, so the rebuilt pages see the new genre through
		// getGenre.
		mBestChallengeMainPagerAdapter.reload();

		// Closes without the out animation, like onPageSelected.
		mGenreSelectView.setVisibility(View.GONE);
		if(mImgArrow != null)
		{
			mImgArrow.setRotation(0f);
		}
		challengeCategoryOpen = false;
	}

	@Override
	public void onClick(View view)
	{
		if(view == mGenreLayout)
		{
			if(!DrasaviaUtil.enableClickFastCheck())
			{
				return;
			}
			toggleGenre();
		}
	}

	private void closeGenre()
	{
		// The visibility check stops a close event from replaying the out animation and arrow
		// tween on a picker that is already closed.
		if(mGenreSelectView.getVisibility() == View.VISIBLE)
		{
			genreVisible(false);
		}
	}

	private void toggleGenre()
	{
		if(mGenreSelectView.getVisibility() == View.VISIBLE)
		{
			genreVisible(false);
		}
		else
		{
			genreVisible(true);
		}
	}

	/**
	 * The arrow tween starts from the current rotation, so reversing partway through continues
	 * from where it is. For example, a turn stopped at 90 degrees and then closed goes 90 to 0.
	 */
	private void genreVisible(boolean visible)
	{
		if(mTweenArrow != null && mImgArrow != null){
			mTweenArrow.setValue("button",
					new float[]{
							mImgArrow.getRotation(),
							visible ? 180f : 0f
					})
					.start();
		}
		if(visible)
		{
			// Scrolls the picker back to its top before it slides in, so it always opens at the
			// first genre.
			mGenreSelectView.fullScroll(View.FOCUS_UP);
			mGenreSelectView.startAnimation(mInAnimation);
			mGenreSelectView.setVisibility(View.VISIBLE);
			challengeCategoryOpen = true;
		}
		else
		{
			mGenreSelectView.startAnimation(mOutAnimation);
			mGenreSelectView.setVisibility(View.GONE);
			challengeCategoryOpen = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only the category listener is dropped; onResume adds it back.
		EventManager.instance.removeEventListener("responsecategory");
	}

}
