/*
 * Shows the official ranking as tabbed pages with a slide-down genre picker. Both the pager and
 * the tab strip report page changes here; each change records the current page and refreshes the
 * genre label. The picker becomes usable once a "responsecategory" event arrives: that event binds
 * the genres and wires the label tap that toggles the panel. Choosing a genre stores its number,
 * name and generation index and asks the pager adapter to refresh the current page. The back key
 * closes an open picker before leaving the activity.
 */
package jp.drasavia.ui.ranking;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.drasavia.manager.AppPrefs;
import jp.drasavia.manager.Refresher;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.BaseVO;
import jp.drasavia.data.ChallengeData;
import jp.drasavia.data.animation.interpolator.PullInterpolator;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.views.GenreLayoutView;
import jp.drasavia.ui.views.PagerSlidingTabStrip;

import tw.drasavia.R;

/**
 * 公式ランキングページ View
 */
public class RankingActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AppPrefs.EventListener, GenreLayoutView.GenreWithGenerationClickListener{

	/**
	 * Static, so the flag is shared by every instance of this activity rather than kept per
	 * screen.
	 */
	static public boolean isGenreShown = false;

	public int genreNo = 0;
	public String genreName = "";
	public int genreIndex = 0;
	public int currentPage = 0;
	public int selectedPage = 0;
	
	private DrasaviaViewPager viewPager;
	private RankingPagerAdapter adapter;
	private PagerSlidingTabStrip tabStrip;

	private GenreLayoutView genreView;
	private RelativeLayout genreTextLayout;
	private TextView genreText;
	private Animation _aniIn;
	private Animation _aniOut;
	
	private void initView() {
		setContentView(R.layout.ranking_activity);

		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.pages_rank);

		viewPager = (DrasaviaViewPager)findViewById(R.id.ranking_activity_pager);
		adapter = new RankingPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		// When AppConfig.isTablet is false, two pages on each side stay alive; otherwise the pager
		// keeps its default limit.
		if(!AppConfig.isTablet) viewPager.setOffscreenPageLimit(2);

		tabStrip = (PagerSlidingTabStrip)findViewById(R.id.ranking_sliding_tabs);

		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setTypeface(null, 0);
		tabStrip.setTextColor(this.getResources().getColor(R.color.drasavia));

		_aniIn = AnimationUtils.loadAnimation(this, R.anim.pull_in_top);
		_aniIn.setInterpolator(new PullInterpolator());
		_aniOut = AnimationUtils.loadAnimation(this, R.anim.pull_out_top);
       	
		genreView = (GenreLayoutView)findViewById(R.id.ranking_genre_select_view);
		genreView.setOnGenreWithGenerationClickListener(this);
		genreView.setVisibility(View.GONE);
		
        genreTextLayout = (RelativeLayout) findViewById(R.id.ranking_genre_text_layout);
        genreText = (TextView)findViewById(R.id.ranking_genre_text);
        
        AppPrefs.AnalyticsLogger.register("responsecategory",this,true);
	}

	/**
	 * Only the Male and Female pages show the generation choice, and their label joins genre and
	 * generation. For example, genreName "X" with genreIndex 2 reads "X / " followed by the string
	 * of genreNameRes[2]; other pages show the genre name alone.
	 */
	private void updateGenreText(int page){
        if(page == RankingPagerAdapter.Gender.Male.getValue() || page == RankingPagerAdapter.Gender.Female.getValue()){
        	genreView.setGenerationVisible(true);
			genreText.setText(genreName + " / " + getString(GenreLayoutView.genreNameRes[genreIndex]));
			
        }else{
        	genreView.setGenerationVisible(false);
        	genreText.setText(genreName);
        }
	}
	
	private void setGenreVisible(boolean visible){
		if(visible){
			// Scrolling to the top first makes the panel open at the start of its list rather than
			// where it was last left.
			genreView.fullScroll(ScrollView.FOCUS_UP);
			genreView.startAnimation(_aniIn);
			genreView.setVisibility(View.VISIBLE);
			isGenreShown = true;
		}else{
			genreView.startAnimation(_aniOut);
			genreView.setVisibility(View.GONE);
			isGenreShown = false;
		}
	}
	
	private void initLoading(){
		Refresher.LoadingState.setLoading(true);
	}

	private void toggleGenreView(){
		if(genreView.getVisibility() == View.VISIBLE){
			setGenreVisible(false);
		}else{
			setGenreVisible(true);
		}
	}

	@Override
	public void onGenreWithGenerationClick(ChallengeData.GenreItem genre, int genreIndex) {
		// A null genre keeps the previous number and name but still takes the new generation
		// index.
		if(genre != null){
			genreNo = genre.genreNo;
			genreName = genre.genreName;
		}
		this.genreIndex = genreIndex;
		
		updateGenreText(selectedPage);
		
		// The panel is hidden directly here, without the out animation used by setGenreVisible.
		adapter.refreshPage(currentPage);
        genreView.setVisibility(View.GONE);
        isGenreShown = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		adapter = null;
		viewPager = null;
		tabStrip = null;
	}
	
	@Override
	public void onEventListener(String eventType,Object state) {
		if(eventType == "responsecategory"){
			
			// The label only becomes tappable after genres arrive, so the picker cannot be opened
			// before it has been bound.
			genreTextLayout.setOnClickListener(this);
			
			// selectedPage is used as the position of the genre item within Section2.
			genreName = BaseVO.challengeData.getGenreItem(ChallengeData.Section.Section2, selectedPage).genreName;
			genreText.setText(genreName + " / " + getString(GenreLayoutView.genreNameRes[genreIndex]));
			
			BaseVO.challengeData.reload();
			genreView.bindGenres(BaseVO.challengeData, GenreLayoutView.GenreMode.OfficialRanking);
			// updateGenreText runs last and replaces the text set above with the form that fits
			// the selected page.
			updateGenreText(selectedPage);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == genreTextLayout && DisplayUtil.canClick()){
			toggleGenreView();
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int page) {

		currentPage = page;
		updateGenreText(page);

		viewPager.setCurrentItem(page);
		
		// Unlike setGenreVisible, this hides the panel without animation and leaves isGenreShown
		// unchanged.
		selectedPage = page;
        genreView.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so it has no effect on this screen.
		if(keyCode == KeyEvent.KEYCODE_MENU){
            return true;
		}
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(genreView.getVisibility() == View.VISIBLE){
				setGenreVisible(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		
		// Loading is marked inactive before the base class resumes.
		Refresher.LoadingState.setActive(false);
		
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
