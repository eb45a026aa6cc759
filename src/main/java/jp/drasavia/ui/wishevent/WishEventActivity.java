/*
 * Shows the wish event for one title as tabbed pages and lets a logged-in user open the comment
 * screen. onCreate reads the title from the intent, sets up the pager, the tab strip and one of
 * two floating buttons, then requests the event data. The adapter, pager and tabs are filled only
 * in that request's success callback. The floating button runs the same login and mail checks as
 * WishCommentInputActivity and then starts it with request code 8. A RESULT_OK for that code makes
 * onActivityResult reload the wish list page.
 */
package jp.drasavia.ui.wishevent;

import jp.drasavia.plus.utils.DrasaviaUtil;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.Logger;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.UserInfo;
import jp.drasavia.core.ApiCallbacks.TitleInfoCallback;
import jp.drasavia.data.ArticleList;
import jp.drasavia.data.TitleInfo;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.ui.comment.MailRegistDialogFragment;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.ui.dialog.DialogInfoFragment;
import jp.drasavia.ui.views.FloatingActionButtonCustom;
import jp.drasavia.plus.ui.views.PagerSlidingTabStrip;

import tw.drasavia.R;

public class WishEventActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private DrasaviaViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    public FloatingActionButtonCustom fab;
    public ImageView fabLow;
    public int currentPage = 0;
    private int titleNo;
    public TitleInfo titleInfo;
    /**
     * Static, so WishCommentInputActivity reads this same value. At "N", both click handlers skip
     * the mail checks.
     */
    public static String snsLoginFlag = "N";
    /**
     * Null until requestWishEvent succeeds; onShare depends on this being set.
     */
    public ArticleList articleList;
    /** the episode list the fragments load for themselves while this is null */
    public ArticleListVO mArticleListVO;
    /**
     * Null until the event data arrives; onActivityResult checks it before looking up a page.
     */
    private WishEventAdapter adapter;

    private void loadTitleInfo() {
        // The intent must carry extras. A TITLE_INFO parcelable takes precedence over the plain
        // "titleNo" int, which defaults to -1.
        Bundle bundle = getIntent().getExtras();
        titleInfo = bundle.getParcelable("TITLE_INFO");
        if(titleInfo != null) {
            titleNo = titleInfo.titleNo;
        } else {
            titleNo = bundle.getInt("titleNo", -1);
        }
    }

    protected void initViews() {
    	loadTitleInfo();

        viewPager = (DrasaviaViewPager) findViewById(R.id.wishevent_activity_pager);
        viewPager.setOnPageChangeListener(this);
        
        // Only one of fab and fabLow is assigned, depending on isLowSpec. Anything that touches
        // either one must branch the same way, as hideFab does.
        if(AppConfig.isLowSDK){
        	fabLow = (ImageView) findViewById(R.id.fabbutton_low);
        	fabLow.setVisibility(View.VISIBLE);
        	fabLow.setOnClickListener(this);
        }else{
        	fab = (FloatingActionButtonCustom) findViewById(R.id.fabbutton);
        	fab.setVisibility(View.VISIBLE);
        	fab.setOnClickListener(this);
        }
        
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.wishevent_sliding_tabs);
        tabStrip.setOnPageChangeListener(this);

        // The request is sent with whatever titleNo was read, including -1. A failure only shows a
        // toast and leaves the pager empty.
        AccountApi.requestWishEvent(titleNo, new TitleInfoCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtil.show(message);
            }

            @Override
            public void onSuccess(ArticleList articleList) {
                WishEventActivity.this.articleList = articleList;
                // The adapter is set on the pager before the tab strip is attached to it.
                adapter = new WishEventAdapter(WishEventActivity.this, getSupportFragmentManager(), WishEventActivity.this.articleList);
                viewPager.setAdapter(adapter);
                setActionBarTitle(WishEventActivity.this.articleList.titleInfo.title);
                tabStrip.setViewPager(viewPager);
                tabStrip.setTypeface(null, Typeface.NORMAL);
                tabStrip.setTextColor(getResources().getColor(R.color.drasavia));
            }
        });

    }
    
	public void hideFab(final boolean hidden){
		if(!AppConfig.isLowSDK){
			fab.setHidden(hidden);
		}else{
			 // The Handler binds to the calling thread's Looper, so hideFab must run on a thread
			 // that has one, such as the main thread. The background thread only posts back, so
			 // the visibility change happens on a later pass of that thread's loop.
			 final Handler handler = new Handler();
			  new Thread(new Runnable() {
				    public void run() {
				      handler.post(new Runnable() {
				        public void run() {
				        	fabLow.setVisibility(hidden?View.GONE:View.VISIBLE);
				        }
				      });
				    }
				  }).start();
		}
	}
	
	public void showTutorial(){
		// The flag defaults to true and is cleared before the dialog opens, so the tutorial shows
		// once per preference store.
		if(PreferenceManager.instance.getBoolean("setting.dat", "wishviewTotorial", true)){
			PreferenceManager.instance.setBoolean("setting.dat", "wishviewTotorial", false);
			DialogActivity.startActivity(this, new DialogInfoFragment(0), true, true);
		}
	}
	
	public void openCommentInput(){
		Intent intent = new Intent(this, WishCommentInputActivity.class);
		// The extra key matches the getIntExtra call in WishCommentInputActivity. Request code 8
		// is the one onActivityResult reacts to.
		intent.putExtra("titleNo", titleNo);
		startActivityForResult(intent, 8);
	}
	
	@Override
    protected void onShare(){
        super.onShare();
        try{
            TrackingLogger.sendEvent("tw.AskEvent.ShareBT", "", "", "");
            // If titleInfo or articleList is null, the NullPointerException is caught and sharing
            // does nothing. This happens when the screen was started with only a titleNo, or
            // before the data loads.
            DisplayUtil.share(this, titleInfo.thumbnailUrl, titleInfo.titleNo, titleInfo.title, "", articleList.getShareTitle(), articleList.getShareMessage(), DrasaviaUtil.ShareType.TITLE, TrackingLogger.trackingTag);
        }catch(NullPointerException e){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wish_event_layout);
        initViews();
        showTutorial();
	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    	// Any page change brings the floating button back, whichever variant is in use.
    	hideFab(false);
    	viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

	@Override
	public void onClick(View v) {
		
	    if(!AppConfig.isLogin) {
           startLogin();
        } else {
            // Same gating as the submit tap in WishCommentInputActivity, so a blocked user never
            // reaches the input screen.
            if("Y".equals(snsLoginFlag)) {
                if(UserInfo.registMail == null || "".equals(UserInfo.registMail)) {
                    Logger.debug("sns login but not regist mail");
                    MailRegistDialogFragment.newInstance("FROMSNS").show(getSupportFragmentManager(), MailRegistDialogFragment.class.getSimpleName());
                    return;
                } else {
                    if("N".equals(UserInfo.mailRegistFlag)) {
                        Logger.debug("not regist mail: " + UserInfo.registMail);
                        MailRegistDialogFragment dialog = new MailRegistDialogFragment();
                        dialog.show(getSupportFragmentManager(), "");
                        return;
                    }
                }
            }
            
			openCommentInput();
        }
	}

    private void startLogin() {
        Intent intent0 = new Intent(this, LoginActivity.class);
        intent0.putExtra("ACTIVATE_MODE", 1);
        // Login shares request code 8, so if LoginActivity returns RESULT_OK, the wish list page
        // also reloads.
        startActivityForResult(intent0 , 8);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a wish was posted (WishCommentInputActivity): the wish list loads again
		if(requestCode == 8 && resultCode == RESULT_OK && adapter != null){
			// Assumes page 1 of the adapter holds the wish list fragment; the cast fails for any
			// other type there.
			WishEventWishOfficalCommentListFragment wishes =
					(WishEventWishOfficalCommentListFragment) adapter.findFragmentByPosition(viewPager, 1);
			wishes.reload();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		// Only delegates; the arguments are passed on unchanged.
		super.startActivityForResult(intent, requestCode, options);

	}
}
