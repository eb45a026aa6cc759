/*
 * Shows a contest feature as tabbed pages from ContestPagerAdapter under an optional banner that
 * links to a related feature. The feature number and the novel flag come from the launching intent
 * and are read before the layout is set. Every onStart requests the feature list. The reply is
 * stored in mVo, decides the banner on the UI thread and is then announced with the
 * responsecontest event. Clicking the banner opens this same activity for extraFeatureNo with the
 * novel flag flipped.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BestChallengeFeatureDetailListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.views.PagerSlidingTabStrip;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class ContestFeatureListActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    
    /**
     * Intent extra keys, read in initView and written by setBannerClick.
     */
    public static String FEATURE_NO_KEY = "feature_no_key";
    public static String IS_NOVEL = "is_novel";

    private PagerSlidingTabStrip mSlidingTabStrip;
    private DrasaviaViewPager mViewPager;
    private ContestPagerAdapter mContestPagerAdapter;

    private RelativeLayout mBannerArea;
    public ImageView mBanner;
    public RelativeLayout mBannerSub;
    public TextView mBannerSubText;
    
    public boolean isNovel;
    
    public int mFeatureNo;
    /**
     * Latest feature list reply; null until the first request completes.
     */
    public BestChallengeFeatureDetailListVO mVo;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initView();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, so the banner is refreshed every time and not
        // only on creation.
        reload();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		// Logs the view with the feature number as its id.
		NClickUtil.lcs(getApplicationContext() , NClickUtil.LcsParamerter.BContestListManga.setTid(String.valueOf(mFeatureNo)));
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Opens on the second page; this runs after onCreate has set the adapter.
        mViewPager.setCurrentItem(1);
    }
    
    public void initView(){
        // Missing extras give a non-novel feature numbered 0.
        isNovel  = getIntent().getBooleanExtra(IS_NOVEL, false);
        mFeatureNo = getIntent().getIntExtra(FEATURE_NO_KEY, 0);
        setContentView(R.layout.contest_feature_list_page);
        mViewPager = (DrasaviaViewPager)findViewById(R.id.contest_pager);
        
        mBannerArea = (RelativeLayout)findViewById(R.id.contest_banner_area);
        mBanner =  (ImageView)findViewById(R.id.contest_banner);
        mBannerSub =  (RelativeLayout)findViewById(R.id.contest_banner_sub);
        mBannerSubText = (TextView)findViewById(R.id.contest_banner_sub_text);
        mContestPagerAdapter = new ContestPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mContestPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Two pages on each side of the current one stay created.
        mViewPager.setOffscreenPageLimit(2);
        
        mSlidingTabStrip = (PagerSlidingTabStrip)findViewById(R.id.contest_sliding_tabs);
        mSlidingTabStrip.setViewPager(mViewPager);
        mSlidingTabStrip.setOnPageChangeListener(this);
        mSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        
        // The primary colour is the default; novel features switch both the text and the indicator
        // to the novel colour.
        mSlidingTabStrip.setTextColor(getResources().getColor(R.color.primary)); 
        if(isNovel) {
            mSlidingTabStrip.setTextColor(getResources().getColor(R.color.novel_common));
            mSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.novel_common));
        }
    }
    
    public void reload() {
        initData();
    };

    private void initData() {
        ApiUtil.getIns().getChallengeFeatureList(mFeatureNo, new Api.IResponseListener() {
            // A failed request leaves the banner as it was and sends no event.
            @Override
            public void onError(ConnectState status,String message,String json,Object req) {
            }
            
            @Override
            public void onComplete(String json,Object req) {
                // Parsing happens on the callback's thread; only the view work below is moved to
                // the UI thread.
                final BestChallengeFeatureDetailListVO vo = new BestChallengeFeatureDetailListVO(json);
                
                runOnUiThread(new Runnable() {
                    public void run() {

                        mVo = vo;
                        // A positive extraFeatureNo means there is a related feature to link. With
                        // no small banner image, a text button is shown instead, naming and
                        // colouring the other kind of work than this page's.
                        if(mVo.area.extraFeatureNo > 0) {
                            mBannerArea.setVisibility(View.VISIBLE);
                            if(mVo.area.bannerSmallPath == null || "".equals(mVo.area.bannerSmallPath)) {
                                mBannerSubText.setText(getString(!isNovel ? R.string.contest_extra_button_novel : R.string.contest_extra_button_toon));
                                mBannerSubText.setTextColor(getResources().getColor(!isNovel ? R.color.novel_common : R.color.comic));
                                mBannerSub.setVisibility(View.VISIBLE);
                                setBannerClick(mBannerSub);
                                
                                mBanner.setVisibility(View.GONE);
                            } else {
                                setBannerImage();
                                mBanner.setVisibility(View.VISIBLE);
                                setBannerClick(mBanner);
                                
                                mBannerSub.setVisibility(View.GONE);
                            }
                        } else {
                            mBannerArea.setVisibility(View.GONE);
                        }
                        
                        // Sent after mVo is set, so any listener that reads mVo sees the new
                        // reply.
                        EventManager.instance.dispatcher("responsecontest");
                    }
                });
            }
        });
    }
    
    private void setBannerImage() {
        DefaultImageLoader.getInstance().loadImage(mVo.area.bannerSmallPath,new ImageLoadingListener(){
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Scales the banner to the full window width while keeping the aspect ratio. For
                // example, a 360 by 100 image on a 720-wide window gets a factor of 2.0 and a 720
                // by 200 layout.
                WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                float windowWidth = wm.getDefaultDisplay().getWidth();
                
                // A null bitmap leaves the banner's layout and image unchanged.
                if(loadedImage != null){
                    float scaleRate = 0;
                    float tmpWidth = loadedImage.getWidth();
                    scaleRate = windowWidth/tmpWidth;
                    float tmpHeight = loadedImage.getHeight();
                    tmpHeight *= scaleRate;

                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams((int)windowWidth, (int)tmpHeight);
                    mBanner.setLayoutParams(layout);
                    mBanner.setImageBitmap(loadedImage);
                }
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            
        });  
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent drasaviaEvent){
        // The menu key is consumed, so it does nothing here.
        if(keyCode == KeyEvent.KEYCODE_MENU)return true;
        return super.onKeyDown(keyCode,drasaviaEvent);
    }
    
    /*********************
     * PageChange Interface
     *********************/
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Both the pager and the tab strip were given this listener; moving the pager to the reported
     * position keeps the two in step.
     */
    @Override
    public void onPageSelected(int position) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    
    private void setBannerClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ContestFeatureListActivity.class);
                // CLEAR_TOP makes an instance of this activity already in the task close, along
                // with anything above it, rather than stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(FEATURE_NO_KEY, mVo.area.extraFeatureNo);
                // The linked feature is of the other kind, so the flag is inverted, matching the
                // text chosen for the button.
                intent.putExtra(IS_NOVEL, !isNovel);
                startActivity(intent);
            }
        });
    }
}
