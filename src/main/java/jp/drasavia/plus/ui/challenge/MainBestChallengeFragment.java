/*
 * Runs the best-challenge screen: a tabbed ViewPager of challenge lists beneath a genre selector
 * that drops down from the top. Categories are requested when the view is built, and again on
 * resume while no genre label is shown. The "responsecategory" reply sets that label to the first
 * Section2 entry and fills the genre panel. Picking a genre stores its number in mGenre, read
 * through getGenre, and reloads the pager adapter. Opening or closing the panel rotates the arrow
 * between 0 and 180 degrees with a tween and keeps the static challengeCategoryOpen flag in step.
 */
package jp.drasavia.plus.ui.challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.views.GenreLayoutView;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

/**
 * ベストチャレンジページのView
 */
public class MainBestChallengeFragment extends BaseFragment implements View.OnClickListener, EventManager.IEventListener, ViewPager.OnPageChangeListener, GenreLayoutView.OnGenreClickListener {
	/**
	 * Duration handed to the arrow tween in initView.
	 */
	public static int DURATION_ANIMATION_ARROW = 200;

	public static String PARAM_KEY_TITLE = "param_key_title";
	/**
	 * Static, so all instances share it; true only while the genre panel is shown, and reset on
	 * close, on page change and on genre selection.
	 */
	public static boolean challengeCategoryOpen = false;
	private BestChallengeMainPagerAdapter mBestChallengeMainPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * Genre number of the current selection; it stays 0 until a genre is picked.
	 */
	private int mGenre = 0;
	private CategoryListVO mCategory;
	private RelativeLayout mGenreLayout;
	private TextView mGenreText;
	private Animation mInAnimation;
	private Animation mOutAnimation;
	private GenreLayoutView mGenreSelectView;
	private LinearLayout mCatelayout;
	private ImageView mImgArrow = null;
	private TweenManager.TweenObject mTweenArrow = null;
	private TabLayout mTabLayout;


    public static MainBestChallengeFragment newInstance() {
		MainBestChallengeFragment f = new MainBestChallengeFragment();

		Bundle bundle = new Bundle();
		f.setArguments(bundle);

		return f;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = initView(inflater, container);
        // Three events are registered here and onDestroyView removes them all together, while
        // responsecategory is also removed in onPause and added again in onResume.
        EventManager.instance.addEventListener("responsecategory", this, true);
        EventManager.instance.addEventListener("responsebestchallenge", this, true);
		EventManager.instance.addEventListener("responsebestchallengecategoryclose", this,false);

        RequestManager.instance.requestCategory(false);

        return v;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Of these four items, only search stays visible on this screen.
        menu.findItem(R.id.ranking_icon_menu).setVisible(false);
		menu.findItem(R.id.gacha_icon_menu).setVisible(false);
        menu.findItem(R.id.search_icon_menu).setVisible(true);
		menu.findItem(R.id.edit_bookshelf).setVisible(false);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

	private View initView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_best_challenge, container, false);

        setHasOptionsMenu(true);

		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		// The page limit equals the adapter's page count, so every page stays alive while the user
		// swipes.
		mViewPager.setOffscreenPageLimit(BestChallengeMainPagerAdapter.VIEW_COUNT);
		mBestChallengeMainPagerAdapter = new BestChallengeMainPagerAdapter(this);
		mViewPager.setAdapter(mBestChallengeMainPagerAdapter);
		mTabLayout = (TabLayout)v.findViewById(R.id.tabs);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		mViewPager.setOnPageChangeListener(this);
		mGenreLayout = (RelativeLayout)v.findViewById(R.id.genre_text_layout);
		mGenreText = (TextView)v.findViewById(R.id.genre_text);
		mImgArrow = (ImageView)v.findViewById(R.id.genre_spinnerimage);
		mCatelayout = (LinearLayout)v.findViewById(R.id.category_layout);
		// Returning true consumes every touch on the category layout, so those touches do not
		// reach the views beneath it.
		mCatelayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The panel slides in with a quintic ease-out; the slide-out keeps the animation
		// resource's own interpolator.
		mInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pull_in_top);
		mInAnimation.setInterpolator(new Tween.QuintEaseOut());

		mOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pull_out_top);

		mGenreSelectView = (GenreLayoutView) v.findViewById(R.id.genre_select_view);
		mGenreSelectView.setOnGenreClickListener(this);
		// The panel starts hidden with the arrow at 0 degrees, matching challengeCategoryOpen's
		// initial false.
		mGenreSelectView.setVisibility(View.GONE);

		if(mImgArrow != null){
			mImgArrow.setRotation(0);
		}

        // Female users start on the popular-female page, whose position is looked up from the
        // adapter by order rather than by a fixed index.
        if(GlobalInfoUser.userSexChar.equals("F")) {
            BestChallengeRankFragment.Order order = BestChallengeRankFragment.Order.POPULARFEMALE;
            int pos = mBestChallengeMainPagerAdapter.getOrderToPosition(order);
            mViewPager.setCurrentItem(pos);
        }
        // The tween drives the arrow's rotation: each update writes the current value, and
        // genreVisible sets the start and end values for each run.
        mTweenArrow = TweenManager.instance.create(true).setDuration(DURATION_ANIMATION_ARROW).setInterpolator(new Tween.QuintEaseOut()).setListener(new TweenManager.TweenListener(){
			@Override
			public boolean onUpdate(String key, float value)
			{
				if(mImgArrow != null){
					mImgArrow.setRotation(value);
				}
				return super.onUpdate(key, value);
			}

			@Override
			public boolean onComplete(String key, float value)
			{
				return super.onComplete(key, value);
			}
		});

		return v;

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Removes every listener this fragment registered and frees the tween; genreVisible checks
		// for null, so it then skips the arrow animation.
		EventManager.instance.removeEventListener(this);
		if(mTweenArrow != null){
			mTweenArrow.destroy();
			mTweenArrow = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-adds the listener that onPause removed.
		EventManager.instance.addEventListener("responsecategory", this, true);

		// An empty genre label means no category reply has arrived yet, so the request is sent
		// again.
		if(mGenreText.getText().length() == 0) {
			RequestManager.instance.requestCategory(true);
		}
		NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.BestChallengeManga);
	}

	@Override
	public void onEventListener(String path, Object vo) {
		mCategory = (CategoryListVO) vo;
		if(path == "responsecategory") {
			// The genre layout becomes clickable only after categories arrive, so the panel cannot
			// open while it is still empty.
			mGenreLayout.setOnClickListener(this);
			mGenreText.setText(mCategory.getItem(CategoryListVO.Type.Section2, 0).genreName);
			mCategory.iconLoad();
			mGenreSelectView.init(mCategory, GenreLayoutView.UseType.Challenge);
		} else if(path == "responsebestchallenge") {
			mBestChallengeMainPagerAdapter.reload();
		} else if(path == "responsebestchallengecategoryclose") {
			// Closes the panel through closeGenre, which acts only if the panel is showing.
			closeGenre();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mViewPager.setCurrentItem(position);

		// Changing page hides the panel at once without the slide-out and snaps the arrow back
		// without the tween.
		mGenreSelectView.setVisibility(View.GONE);
		if(mImgArrow != null)
		{
			mImgArrow.setRotation(0);
		}
		challengeCategoryOpen = false;
	}

	private void direct(String position) {
		if(position == null || "".equals(position)) {
			return;
		}

		int i = 0;
		for(int resId : BestChallengeMainPagerAdapter.TITLES) {
			if(position.contains(getString(resId))) {
				break;
			}
			i++;
		}

		if(i != 0 && mViewPager!=null) {
			mViewPager.setCurrentItem(i);
			mTabLayout.setScrollPosition(i,0, true);
		}
	}

    @Override
	public void onPageScrollStateChanged(int state) {

	}

	public int getGenre() {
		return mGenre;
	}

	@Override
	public void onSelectGenre(CategoryListVO.CategoryVO vo) {
		// When the fast-click guard returns false the selection is dropped, leaving the genre and
		// the pages unchanged.
		if(!DrasaviaUtil.enableClickFastCheck()) return;
		mGenre = vo.genreNo;
		mGenreText.setText(vo.genreName);
		// mGenre is set before the reload, so getGenre already returns the new number while the
		// reload runs.
		mBestChallengeMainPagerAdapter.reload();
		mGenreSelectView.setVisibility(View.GONE);
		if(mImgArrow != null){
			mImgArrow.setRotation(0);
		}
		challengeCategoryOpen = false;
	}

	@Override
	public void onClick(View v) {
		if(v == mGenreLayout) {
			if(!DrasaviaUtil.enableClickFastCheck()) return;
			toggleGenre();
		}
	}

	private void closeGenre() {
		if(mGenreSelectView.getVisibility() == View.VISIBLE) {
			genreVisible(false);
		}
	}

	private void toggleGenre() {
		if(mGenreSelectView.getVisibility() == View.VISIBLE) {
			genreVisible(false);
		} else {
			genreVisible(true);
		}
	}

    private void genreVisible(boolean pIsShow)
    {
	    if(mTweenArrow != null && mImgArrow != null){
		    // The tween starts from the arrow's current angle, so a toggle during a spin turns
		    // from where the arrow is; for example, closing at 120 degrees rotates from 120 to 0.
		    mTweenArrow.setValue("button", new float[]{mImgArrow.getRotation(), pIsShow ? 180 : 0}).start();
	    }
	    if(pIsShow) {
            mGenreSelectView.fullScroll(View.FOCUS_UP);
            mGenreSelectView.startAnimation(mInAnimation);
            mGenreSelectView.setVisibility(View.VISIBLE);
		    challengeCategoryOpen = true;
        }
        else
        {
            // The slide-out is started and the view is set to GONE straight after.
            mGenreSelectView.startAnimation(mOutAnimation);
            mGenreSelectView.setVisibility(View.GONE);
		    challengeCategoryOpen = false;
        }

    }

    @Override
	public void onPause() {
		super.onPause();
		// Only the category listener is dropped while paused; the other two stay registered until
		// onDestroyView.
		EventManager.instance.removeEventListener("responsecategory");
	}
}
