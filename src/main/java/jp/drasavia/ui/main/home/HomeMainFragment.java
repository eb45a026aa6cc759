/*
 * Fills the home tab from the cached BaseVO.mTopInfoListVO: a top banner and horizontal rows of
 * ranking, event, recommend and official items. It also fades the host's action bar as the page
 * scrolls. onCreateView binds and sizes the views and loads data at once only when
 * Constant.currentPosition is 0; otherwise active() loads it later. initData either builds every
 * section from the cached data or shows a progress view and requests it, and the "responsehome"
 * listener calls initData again when the response arrives. The inner item views handle their own
 * taps, logging through NClickUtil and navigating through the static mActivity set in onAttach.
 */
package jp.drasavia.ui.main.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.data.EventItemVO;
import jp.drasavia.data.OfficialItemVO;
import jp.drasavia.data.RankingItemVO;
import jp.drasavia.data.RecommendBannerListVO;
import jp.drasavia.data.RecommendBannerVO;
import jp.drasavia.data.TopBannerVO;
import jp.drasavia.data.TopInfoListVO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.ProgressView;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.ui.event.EventPageActivity;
import jp.drasavia.ui.event.RoundImageView;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.challenge.BestChallengeFeatureActivity;
import jp.drasavia.plus.ui.challenge.BestChallengeFeatureListActivity;
import jp.drasavia.plus.ui.challenge.ContestFeatureListActivity;
import jp.drasavia.ui.official.OfficialPageActivity;
import jp.drasavia.plus.ui.ranking.RankingActivity;
import jp.drasavia.ui.recommend.RecommendPageActivity;
import jp.drasavia.ui.views.ObservableScrollView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.utils.FlurryEvent;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

@SuppressLint("ValidFragment")
public class HomeMainFragment extends BaseFragment implements View.OnClickListener, EventManager.IEventListener, ObservableScrollView.ScrollViewListener {

	/**
	 * Static, so every instance and every inner item view shares the host last seen in onAttach;
	 * navigation and the action bar fade both go through it.
	 */
	private static MainActivity mActivity;

	private TopBanner topBanner;

	/**
	 * Width and height give the banner's aspect ratio; onCreateView scales the banner height from
	 * the screen width by 450/640.
	 */
	public static final float TOPBANNERHEIGHT = 450f;
	public static final float TOPBANNERWIDTH = 640f;
	public static final float RANKINGBANNERHEIGHT = 158f;
	public static final float RANKINGBANNERWIDTH = 640f;
	public static final float EVENTBANNERWIDTHRATIO = 310f;
	public static final float EVENTBANNERHEIGHTRATIO = 148f;
	public static final float EVENTBANNERWIDTH = 186f;
	public static final float THUMBNAILFRAMEWIDTH = 122f;
	public static final float THUMBNAILWIDTH = 332f;
	public static final float THUMBNAILHEIGHT = 444f;


	private RelativeLayout mRecommendBannerLayout;
	private RelativeLayout mOfficialImageLayout;
	private RelativeLayout mRankingImageLayout;
	private RelativeLayout mRecommendImageLayout;

	private LinearLayout mOfficialScrollImageLayout;
	private LinearLayout mRankingScrollImageLayout;
	private LinearLayout mEventScrollImageLayout;
	private LinearLayout mEventMoreLayout;
	private LinearLayout mFeatureMoreLayout;
	private LinearLayout mRecommendScrollImageLayout;
	private LinearLayout mFeatureScrollImageLayout;

	private ImageView mShareButton;
	private ImageView mShopButton;
	private LinearLayout mOfficialFBButton;
	private LinearLayout mOfficialTWButton;
	private LinearLayout mOfficialGoogleButton;

	private ObservableScrollView mScroll;
	
	/**
	 * Bounds of the action bar alpha that onScrollChanged interpolates between as the banner
	 * scrolls away.
	 */
	public static final int START_FADING_ACTIONBAR_ALPHA = 0;
    public static final int MAX_FADING_ACTIONBAR_ALPHA = 255;

	/**
	 * Attaches an empty arguments Bundle, so the fragment carries no arguments.
	 */
	public static final HomeMainFragment newInstance(Context context) {
		HomeMainFragment f = new HomeMainFragment();
		Bundle bundle = new Bundle();
		f.setArguments(bundle);
		return f;
	}

	public HomeMainFragment (){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.main_recommend_page_view, container, false);


		mRecommendBannerLayout = (RelativeLayout) view.findViewById(R.id.recommend_page_banner_layout);

		mRankingImageLayout = (RelativeLayout)view.findViewById(R.id.ranking_image_layout);
		mRankingImageLayout.setOnClickListener(this);

		mRankingScrollImageLayout =  (LinearLayout) view.findViewById(R.id.ranking_inner_layout);
		mEventScrollImageLayout = (LinearLayout) view.findViewById(R.id.event_inner_layout);
		mEventMoreLayout = (LinearLayout) view.findViewById(R.id.event_layout);
		mEventMoreLayout.setOnClickListener(this);

		mRecommendImageLayout = (RelativeLayout)view.findViewById(R.id.recommend_image_layout);
		mRecommendImageLayout.setOnClickListener(this);
		mRecommendScrollImageLayout = (LinearLayout) view.findViewById(R.id.recommend_inner_layout);

		mOfficialImageLayout = (RelativeLayout)view.findViewById(R.id.official_image_layout);
		mOfficialImageLayout.setOnClickListener(this);
		mOfficialScrollImageLayout = (LinearLayout) view.findViewById(R.id.official_inner_layout);
		mFeatureScrollImageLayout =  (LinearLayout) view.findViewById(R.id.feature_inner_layout);
		mFeatureMoreLayout = (LinearLayout) view.findViewById(R.id.feature_layout);
		mFeatureMoreLayout.setOnClickListener(this);

		mShareButton =(ImageView)view.findViewById(R.id.recommend_share_button_image);
		mShopButton =(ImageView)view.findViewById(R.id.recommend_shop_button_image);
		mOfficialFBButton =(LinearLayout)view.findViewById(R.id.recommend_fb_official_button);
		mOfficialTWButton =(LinearLayout)view.findViewById(R.id.recommend_tw_official_button);
		mOfficialGoogleButton =(LinearLayout)view.findViewById(R.id.recommend_gp_official_button);

		EffectUtil.addButtonClickEffect(this, mShareButton, mShopButton,
				mOfficialFBButton, mOfficialTWButton, mOfficialGoogleButton);



		mScroll = (ObservableScrollView) view.findViewById(R.id.recommend_page_scroll);
		mScroll.setOnScrollViewListener(this);
		// Stays hidden until initData has home data to show, which sets it VISIBLE.
		mScroll.setVisibility(View.GONE);
		 
		// Banner height follows screen width; for example, a width of 1080 gives (int)(1080 *
		// 0.703125) = 759, and on a non-phone device 759 * 2 / 3 = 506.
		int w = DrasaviaUtil.getDiscplayWidth(getActivity());
		int h = (int)(w * (TOPBANNERHEIGHT / TOPBANNERWIDTH));
		if (!PreferenceManager.instance.pref("device.dat").getString("tablet").equals("phone")) {
			h = h * 2 / 3;
		}
		
		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(w,h);
		mRecommendBannerLayout.setLayoutParams(layoutParams);
		
		// Loads at once only when this is the page on screen; isInitComplete then stops active()
		// from loading a second time.
		if (Constant.currentPosition == 0) {
			isInitComplete = true;
			initData();
		}
		
		// Marks the views as bound, so active() never runs initData before onCreateView has found
		// them.
		isCreateComplete = true;
		
		// Each home response delivered under this type calls onEventListener; destroy() removes
		// the registration when the view is torn down.
		EventManager.instance.addEventListener("responsehome", this, true);
		
		return view;
	}

	@Override
	public void init() {		
			
		super.init();
	}

	@Override
	public void active() {
		
		// The first activation after view creation loads the data; later activations reload only
		// while the home data is still missing, which starts a new request.
		if (!isInitComplete && isCreateComplete) {
			isInitComplete = true;
			initData();			
		}
		
		else if (BaseVO.mTopInfoListVO == null && isCreateComplete) initData();
		
		super.active();
	}

	@Override
	public void onEventListener(String type, Object obj) {
		// The event type and payload are ignored; the page is rebuilt from BaseVO.mTopInfoListVO,
		// and if that is still null another request is made.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	/**
	 * Base prefix for item image paths that do not start with "http"; stays empty until home data
	 * has been read.
	 */
	public String urlTop = "";

	public void initData(){		
		// Clears any progress view shown by an earlier request before deciding whether a new one
		// is needed.
		ProgressView.hide();
		
		if(BaseVO.mTopInfoListVO != null){
			TopInfoListVO toDo = BaseVO.mTopInfoListVO;
			
			urlTop = toDo.urlTop;
			
			// Each section is rebuilt only when its list is non-null, so a null list leaves that
			// row as it was.
			if(toDo.topBanneList!= null){
				setHomeBanner(toDo.topBanneList);
			}
			if(toDo.rankItemList!= null){
				setRankingThumbnail(toDo.rankItemList);
			}
			if(toDo.eventItemList != null){
				setEvent(toDo.eventItemList);
			}
			if(toDo.recommendBannerList != null){
				setRecommendThumbnail(toDo.recommendBannerList);
			}
			if(toDo.officialItemList != null){
				setOfficialData(toDo.officialItemList);
			}
			
			mScroll.setVisibility(View.VISIBLE);
		}
		else {
            // The result returns through the "responsehome" event, which calls initData again.
            ProgressView.show(getActivity());
            RequestManager.instance.requestHome(true);
		}
		
		// Event page data is requested on its own whenever it is missing, whether or not home data
		// is cached.
		if(BaseVO.mEventPageListVO == null){
			RequestManager.instance.requestEvent(true);
		}

	}

	private void setHomeBanner(List<TopBannerVO> mTopBanner){
		// The banner view is created once and reused; later calls only replace its data and URLs.
		if (topBanner==null) {
			mRecommendBannerLayout.removeAllViews();
			topBanner = new TopBanner(getActivity());
			mRecommendBannerLayout.addView(topBanner);
		}
		
		// Image URLs are collected in list order, so the URL at index i belongs to the VO at index
		// i passed to setVo.
		List<String> urlList = new LinkedList<String>();
		for(int i=0;i < mTopBanner.size();i++){
			TopBannerVO vo = mTopBanner.get(i);
			urlList.add(vo.imageUrl);
		}
		topBanner.setVo(mTopBanner);
		topBanner.setImageUrl( urlList.toArray( new String[]{} ) );
		
	}

	RankingItemVO rankingItem;
	private void setRankingThumbnail(List<RankingItemVO> mRankItemList){
		mRankingScrollImageLayout.removeAllViews();
		// The ranking row shows at most 10 items; a list of 25 yields 10 views ranked 1 to 10.
		int max = mRankItemList.size();

		// limit item count

		if(max > 10)
			max = 10;

		for(int i = 0;i < max;i++){
			rankingItem = mRankItemList.get(i);
			// Ranking items show a rank badge and open the title's article list by tid, since
			// isArticleTransition is false.
			itemView = new HomePageItemView(getActivity(),
					i,
					rankingItem.title,
					rankingItem.author,
					rankingItem.imageUrl,
					rankingItem.tid,
					HomePageItemView.DEFAULT_ARTICLE_ID,
					false,
					true,
					NoticeType.Ranking,
					i);
			mRankingScrollImageLayout.addView(itemView);

		}

	}

	/**
	 * Holds only the most recently created item view; every section's builder overwrites it.
	 */
	HomePageItemView itemView;

	/**
	 * Every event in the list gets a view; unlike ranking there is no cap.
	 */
	private void setEvent(List<EventItemVO> mEventItemList){
		mEventScrollImageLayout.removeAllViews();
		HomePageEventItemView eventItemView;

		int max = mEventItemList.size();

		for(int i = 0;i < max;i++){
			eventItemView = new HomePageEventItemView(getActivity(),mEventItemList.get(i),i);
			mEventScrollImageLayout.addView(eventItemView);
		}

		mEventScrollImageLayout.setVisibility(LinearLayout.VISIBLE);
	}


	RecommendBannerVO recommendBanner;
	private void setRecommendThumbnail(List<RecommendBannerListVO> mRecommendBannerList){
		RecommendBannerListVO vo;
		// Only the first group's banners are shown; an empty list skips the clear, so the previous
		// recommend views remain.
		if(mRecommendBannerList.size() >= 1){
			mRecommendScrollImageLayout.removeAllViews();
			vo  = mRecommendBannerList.get(0);

			int max = vo.recommendBannerVo.size();
			for(int i=0 ;i < max; i++){
				recommendBanner = vo.recommendBannerVo.get(i);
				itemView = new HomePageItemView(getActivity(),
						i,
						recommendBanner.title,
						recommendBanner.author,
						recommendBanner.imageUrl,
						recommendBanner.titleId,
						HomePageItemView.DEFAULT_ARTICLE_ID,
						false,
						false,
						NoticeType.Recommend,
						i);
				mRecommendScrollImageLayout.addView(itemView);
			}
		}

	}
	OfficialItemVO officialItem;
	private void setOfficialData(List<OfficialItemVO> mOfficialItemList){
		// An empty list skips the clear, so the previous official views remain.
		if(mOfficialItemList.size() >= 1){
			mOfficialScrollImageLayout.removeAllViews();
			int max = mOfficialItemList.size();

			for(int i = 0;i < max;i++){
				officialItem = mOfficialItemList.get(i);
				// isArticle() decides whether a tap opens the article detail for tid and aid or
				// the title's article list.
				itemView = new HomePageItemView(getActivity(),
						i,
						officialItem.title,
						officialItem.author,
						officialItem.imageUrl,
						officialItem.tid,
						officialItem.aid,
						officialItem.isArticle(),
						false,
						NoticeType.Official,
						i);
				mOfficialScrollImageLayout.addView(itemView);
			}

		}
	}

	/**
	 * Rebuilds the feature row with one view per item and makes the row visible.
	 */
	private void setFeature(List<BestChallengeFeatureVO> mFeatureItemList){
		mFeatureScrollImageLayout.removeAllViews();

		int max = mFeatureItemList.size();

		for(int i = 0;i < max;i++){
			featureItemView = new HomePageFeatureItemView(getActivity(),mFeatureItemList.get(i),i);
			mFeatureScrollImageLayout.addView(featureItemView);
		}

		mFeatureScrollImageLayout.setVisibility(LinearLayout.VISIBLE);
	}


	@Override
	public void onClick(View v) {
		DebugUtil.v("onclick");
		// Every action below runs only when DrasaviaUtil.enableClickFastCheck() returns true.
		if (DrasaviaUtil.enableClickFastCheck()) {
			// Section headers open the matching full list activity; the share, shop and social
			// buttons first log a Flurry event and an NClick tag.
			switch(v.getId()){
			case R.id.ranking_image_layout:
				NClickUtil.nclick("tw.Home.RankMore","","","");
				ActivityUtil.startActivity(mActivity, RankingActivity.class);
				break;

			case R.id.event_layout:
				NClickUtil.nclick("tw.Home.EventMore", "", "", "");
				ActivityUtil.startActivity(mActivity, EventPageActivity.class);
				break;

			case R.id.recommend_image_layout:
				NClickUtil.nclick("tw.Home.RecommendMore","","","");
				ActivityUtil.startActivity(mActivity, RecommendPageActivity.class);
				break;
				
			case R.id.feature_layout:
				NClickUtil.nclick("tw.Home.SpecialMore","","","");
				ActivityUtil.startActivity(mActivity, BestChallengeFeatureActivity.class);
				break;

			case R.id.official_image_layout:
				NClickUtil.nclick("tw.Home.OfficialMore","","","");
				ActivityUtil.startActivity(mActivity, OfficialPageActivity.class);
				break;

			case R.id.recommend_share_button_image:
				FlurryEvent.setFlurryEventLogs("appHome.share.button");
				NClickUtil.nclick("tw.Home.shrButton","","","");
				startShare();
				break;
			case R.id.recommend_shop_button_image:
				FlurryEvent.setFlurryEventLogs("appHome.shop.button");
				NClickUtil.nclick("tw.Home.shpButton","","","");
				// The shop page opens with the application context rather than mActivity.
				ActivityUtil.startActivityBrowser(DrasaviaApplication.instance,GlobalInfoPath.getURLDrasaviaShop());
				break;
			case R.id.recommend_fb_official_button:
				FlurryEvent.setFlurryEventLogs("appHome.fb.button");
				NClickUtil.nclick("tw.Home.ofbButton","","","");
				startOfficial(GlobalInfoPath.getURLFacebookOfficial());
				break;
			case R.id.recommend_tw_official_button:
				FlurryEvent.setFlurryEventLogs("appHome.tw.button");
				NClickUtil.nclick("tw.Home.otwButton","","","");
				startOfficial(GlobalInfoPath.getURLTwitterOfficial());
				break;
			case R.id.recommend_gp_official_button:
				FlurryEvent.setFlurryEventLogs("appHome.googe.button");
				NClickUtil.nclick("tw.Home.ogpButton","","","");
				startOfficial(GlobalInfoPath.getURLGooglePlusOfficial());
				break;
			default:
				break;
			}

		}
	}


	private void startShare(){
		// Opens the share dialog with the app redirect URL and the home share tag; the other
		// fields are passed empty or zero.
		DrasaviaUtil.showShareDialogFragment(getActivity(), "", 0, "", "", GlobalInfoPath.getURLtoAppRedirectUrl(), "", DrasaviaUtil.ShareType.ALL, NClickUtil.SHARE_TAG_PREFIX_HOME_BUNNER);
	}

	private void startOfficial(String url){
		ActivityUtil.startActivityBrowser(mActivity, url);
	}


	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (MainActivity)activity;
	}
    
    @Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
            int oldx, int oldy) {
		// The fade runs over the banner height minus the action bar height, so the bar becomes
		// fully opaque as the banner's bottom reaches it.
		int actionBarHeight = mActivity.getSupportActionBar().getHeight();
		
        final int topHeight = mRecommendBannerLayout.getHeight() - actionBarHeight;
        // y is clamped to [0, topHeight]; with topHeight 591 and y 295 the ratio is about 0.499,
        // giving alpha (int)(255 * 0.499) = 127, and any y of 591 or more gives 255.
        float ratio = (float)Math.min(Math.max(y, START_FADING_ACTIONBAR_ALPHA), topHeight) / topHeight;
        
        int alpha = (int) (START_FADING_ACTIONBAR_ALPHA + (MAX_FADING_ACTIONBAR_ALPHA - START_FADING_ACTIONBAR_ALPHA) * ratio);
        
        // Caps alpha at the opaque maximum of 255.
        if (alpha > MAX_FADING_ACTIONBAR_ALPHA) {
        	alpha = MAX_FADING_ACTIONBAR_ALPHA;
        }
		
		// Only alpha values of at least 0 are passed on to the host's action bar.
		if (alpha >= START_FADING_ACTIONBAR_ALPHA) {
			mActivity.setActionBarDrawrableAlpha(alpha);
		}
	}

	@Override
	public void destroy() {
		// Stops home responses from reaching this fragment.
		EventManager.instance.removeEventListener("responsehome", this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The listener is removed first, so a response arriving later no longer calls initData on
		// this fragment.
		destroy();
		
		// Drops every generated banner and item view from the section rows.
		mRecommendBannerLayout.removeAllViews();
		mRankingScrollImageLayout.removeAllViews();
		mEventScrollImageLayout.removeAllViews();
		mRecommendScrollImageLayout.removeAllViews();
		mOfficialScrollImageLayout.removeAllViews();
		mFeatureScrollImageLayout.removeAllViews();
		
		mScroll.destroyDrawingCache();
	}

	/**
	 * ホーム画面のコンテンツ表示用ViewFramework
	 */
	public class HomePageItemView extends LinearLayout {

		/**
		 * Passed as aid for items that open an article list rather than a single article.
		 */
		static final int DEFAULT_ARTICLE_ID = -1;

		private int position;

		private ImageView mTitleImg;
		private TextView mTitleTextView;
		private TextView mAutherTextView;
		private TextView mRankTextView;
		public RankingItemVO mVo;
		private String sno;

		private NoticeType type;

		/**
		 * Constructor
		 * @param context
		 */
		public HomePageItemView(Context context,int index,String title,String auther,String imageUrl,
								int tid, int aid, boolean isArticleTransition, boolean view, NoticeType type, int pos) {
			// initView must run before initData, because initData writes into the views that
			// initView inflates.
			super(context);
			initView(tid, aid, isArticleTransition);
			initData(index,title,auther,imageUrl,view);
			// type and position are assigned after the click listener is built; the listener reads
			// them only when tapped, so it sees these values.
			this.type = type;
			position = pos;
		}

		/**
		 * 画面表示構築
		 */
		public void initView(final int tid, final int aid, final boolean isArticleTransition) {
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with this as the root attaches the cell layout as children of this
			// LinearLayout.
			View view = layoutInflater.inflate(R.layout.homepage_item_cell, this);

			mTitleImg = (ImageView) view.findViewById( R.id.home_item_cell_image );
			mTitleTextView = (TextView)view.findViewById(R.id.home_item_cell_title);
			mAutherTextView =(TextView)view.findViewById(R.id.home_item_cell_auther);
			mRankTextView =(TextView)view.findViewById(R.id.home_item_cell_rank);



			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (DrasaviaUtil.enableClickFastCheck()) {
						// The NClick tag combines the section name with the item's position;
						// Official taps omit the tid from the log.
						switch (type) {
						case Ranking:
							NClickUtil.nclick("tw.Home.Rank" + position,""+tid,"","");
							break;
						case Recommend:
							NClickUtil.nclick("tw.Home.Recommend" + position,""+tid,"","");
							break;
						case Official:
							NClickUtil.nclick("tw.Home.Official" + position,"","","");
							break;
						default:
							break;
						}
						
						// Chooses between opening one article (tid, aid) and the title's article
						// list (tid).
						if (isArticleTransition) {
							ActivityUtil.startActivityDetailMain(mActivity, tid, aid);
						} else {
							ActivityUtil.startActivityArticleList(mActivity, tid);
						}
					}
				}
			});
		}

		private void initData(int index,String title,String auther,String imageUrl,boolean view){
			// A path not starting with "http" is appended to the page's urlTop; a full URL is used
			// as it is.
			if (!imageUrl.startsWith("http")) {
				imageUrl = urlTop + imageUrl;
			}
			ListImageLoader.getInstance().displayImage(imageUrl, mTitleImg);
			mTitleTextView.setText(title);
			mAutherTextView.setText(auther);
			// Ranks count from 1, so index 0 gets the rank 1 badge; non-ranking rows hide the rank
			// view entirely.
			if (view)
				setRank(index + 1);
			else
				mRankTextView.setVisibility(View.GONE);
		}

		private void setRank(int rank){

			// Ranks 1 to 3 use image badges with empty text; any other rank shows its number on
			// the generic background, so index 4 shows "5".
			switch(rank){
			case 1:
				mRankTextView.setText("");
				mRankTextView.setBackgroundResource(R.drawable.challenge_rank_1);
				break;
			case 2:
				mRankTextView.setText("");
				mRankTextView.setBackgroundResource(R.drawable.challenge_rank_2);
				break;
			case 3:
				mRankTextView.setText("");
				mRankTextView.setBackgroundResource(R.drawable.challenge_rank_3);
				break;
			default:
				mRankTextView.setText(String.valueOf(rank));
				mRankTextView.setBackgroundResource(R.drawable.challenge_other_rank);
				break;
			}


		}


	}

	/**
	 * <p>イベントのViewFramework
	 */
	public class HomePageEventItemView extends LinearLayout {

		/**
		 * Rounded image that shows the event banner and takes its taps.
		 */
		private RoundImageView mTitleImg;
		private int position;
		/**
		 * <p>Constructor</p>
		 * @param context
		 */
		public HomePageEventItemView(Context context,EventItemVO vo,int position) {
			super(context);
			initView();
			// position is set after the listener is built; it is read only when tapped.
			initData(vo);

			this.position = position;
		}

		/**
		 * <p>画面表示構築</p>
		 */
		private void initView() {
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.homepage_event_item_cell, this);

			mTitleImg = (RoundImageView) view.findViewById( R.id.home_event_item_cell_image );
		}

		/**
		 * <p>画面データ設置</p>
		 */
		private void initData(final EventItemVO vo){
			ListImageLoader.getInstance().displayImage(vo.imageUrl, mTitleImg);
			mTitleImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (DrasaviaUtil.enableClickFastCheck()) {

						// The event's sno goes in the fourth log field alongside the position tag.
						NClickUtil.nclick("tw.Home.Event"+position,"","",vo.sno);
						// status selects the destination; any status other than 1 to 5 only logs
						// the tap.
						switch(vo.status){
						case 1:
							// 题目
							ActivityUtil.startActivityArticleList(mActivity, vo.titleNo);
							break;
						case 2:
							// 单话
							ActivityUtil.startActivityDetailMain(mActivity, vo.titleNo, (vo.articleNo));
							break;
						case 3:
							// webView
							ActivityUtil.startActivityWebview(mActivity, vo.webUrl,vo.title);
							break;
						case 4:
							// browser转跳 普通网页
							ActivityUtil.startActivityBrowser(mActivity, vo.webUrl);
							break;
						case 5:
							// 切换到主画面第8页
							if (mActivity instanceof MainActivity) {
								mActivity.onPageSelected(8);
							}
							break;
						}
					}
				}
			});
		}


	}


	/**
	 * 特集圖示顯示
	 */
	HomePageFeatureItemView featureItemView;
	
	/**
	 * Shows a feature's small banner in the same cell layout as events and routes a tap by the
	 * feature's tag and phase.
	 */
	public class HomePageFeatureItemView extends LinearLayout {

		private int position;
		/**
		 * Rounded image that shows the feature banner and takes its taps.
		 */
		private RoundImageView mTitleImg;
		/**
		 * Constructor
		 * @param context
		 */
		public HomePageFeatureItemView(Context context,BestChallengeFeatureVO vo,int position) {
			super(context);
			initView();
			initData(vo);
			// position is set after the listener is built; it is read only when tapped.
			this.position = position;
		}

		/**
		 * 画面表示構築
		 */
		private void initView() {
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.homepage_event_item_cell, this);

			mTitleImg = (RoundImageView) view.findViewById( R.id.home_event_item_cell_image );
		}

		/**
		 * 画面データ設置
		 */
		private void initData(final BestChallengeFeatureVO vo){
			// The small banner path is loaded as it is, without the urlTop prefix used by the
			// other item views.
			ListImageLoader.getInstance().displayImage(vo.bannerSmallPath, mTitleImg);
			mTitleImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DrasaviaUtil.enableClickFastCheck()) {
						// The feature number goes in the fourth log field alongside the position
						// tag.
						NClickUtil.nclick("tw.Home.Special"+position,"","",String.valueOf(vo.featureNo));
						Intent intent = null;
						//如果tag为空则跳转挑战特集列表页面
						if( vo.tag == null || "".equals(vo.tag) ){
							intent = new Intent(getActivity(), BestChallengeFeatureListActivity.class);
							// The list activity receives the whole feature object, while the
							// contest activity below receives only featureNo.
							intent.putExtra(BestChallengeFeatureListActivity.FEATURE_NO_KEY, vo);
						}
						else{
							// During the announcement phase the result page opens in a webview and
							// the method returns without starting any activity.
							if( vo.isAnnouncePhase() ){
								ActivityUtil.startActivityWebview(getActivity(), vo.resultUrl);
								return;
							}
							intent = new Intent(getActivity(), ContestFeatureListActivity.class);
							intent.putExtra(ContestFeatureListActivity.FEATURE_NO_KEY, vo.featureNo);
						}
						// View has no startActivity, so this resolves to the outer fragment's
						// startActivity.
						startActivity(intent);
					}
				}
			});
		}
	}


	/**
	 * Picks the NClick tag prefix that HomePageItemView logs when tapped.
	 */
	public enum NoticeType{
		Official,
		Ranking,
		Recommend
	}

}
