/*
 * Shows a popup banner image passed in through Intent extras and, on tap, opens a screen chosen by
 * the banner type. onCreate reads the extras, then initViews binds the views and loads the image.
 * onClick handles the close button, the image and the checkbox row, and both the close and image
 * taps end in close, which may record that the banner should not be shown again before finishing.
 */
package jp.drasavia.ui.activity.popup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.config.AppInfo;
import jp.drasavia.config.Preferences;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.log.TrackingLogger;
import jp.drasavia.ui.article.ArticleListActivity;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.detailview.image.ImageLoader2;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;
import jp.drasavia.ui.main.MainActivity;
import jp.drasavia.ui.setting.NoticeActivity;

import tw.drasavia.R;

/**
 * バナー対応
 * 
 *
 */
public class BannerActivity extends BaseActivity implements View.OnClickListener{

	private ImageView			bannerImage;
	private ImageView			closeButton;
	private LinearLayout		checkboxLayout;
	private CheckBox			checkBox;
	
	/**
	 * Placeholder sizes; onCreate overwrites both with the display's real pixel dimensions.
	 */
	protected int 				screenWidth 	= 400;
	protected int 				screenHeight 	= 800;
	private String				bannerUrl	 	= "";
	private String				bannerImageUrl = "";
	private String				bannerKey	= "";
	private String				bannerTarget	= "";
	private String				bannerType		= "";
	private String				bannerLink		= "";
	
	
	private void initViews()
	{
		setContentView( R.layout.popup_banner_activity );
		
		bannerImage = (ImageView)findViewById( R.id.popup_banner_image );
		bannerImage.setOnClickListener( this );
		
		closeButton = (ImageView)findViewById( R.id.popup_banner_close_button );
		closeButton.setOnClickListener( this );
		
		checkboxLayout = (LinearLayout)findViewById( R.id.popup_banner_checkbox_layout );
		checkboxLayout.setOnClickListener( this );
		
		checkBox = (CheckBox)findViewById( R.id.popup_banner_checkbox );
		
		// Needs bannerImageUrl, which is why onCreate reads the extras before calling initViews.
		ImageLoader2.getInstance().display( bannerImageUrl  , bannerImage );
	}
	
	/**
	 * バナーを閉じる
	 *
	 * @param openBrowser
	 */
	public void close( boolean openBrowser ){
		
		// When the box is ticked, stores false under this banner's key in banner.dat before
		// finishing, so the choice persists beyond this screen.
		if( checkBox.isChecked() )
		{
			Preferences.DeviceStorage.open( "banner.dat" ).put( bannerKey, false ).apply();
		}
		
		finish();
	}

	@Override
	public void onClick( View v ) {
		
		switch( v.getId() ){
		case R.id.popup_banner_close_button: 
			close(false);
			break;
		case R.id.popup_banner_image: 
			// close runs before the target screen is started, so the popup is already finishing
			// when the new screen appears.
			close(false);
			
			// The sno extra is logged as a launch event only when it is present and non-empty.
			String strPush = getIntent().getStringExtra("sno");
			if(strPush != null && !"".equals(strPush)) TrackingLogger.log("tw.Launch.PopupBanner", "", "", ""+strPush);
				
			Intent moveAct;
			// Route by type: T opens the article list for the title number in bannerUrl, A opens
			// one article with bannerUrl as title and BANNER_LINK2 as article number, N opens the
			// notice page for the number in bannerUrl, W opens bannerUrl in the in-app web screen
			// unless the target is BROWSER, and B returns to page 3 of the main screen. The
			// numeric types need decimal strings, since Integer.valueOf and parseInt throw
			// NumberFormatException otherwise.
			if(bannerType.equals("T")){
				moveAct = new Intent(this, ArticleListActivity.class);
				moveAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				moveAct.putExtra("titleNo", Integer.valueOf(bannerUrl));
				startActivity(moveAct);

			}else if(bannerType.equals("A")){
				moveAct = new Intent(this, DetailMainActivity.class);
				moveAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				moveAct.putExtra("titleNo", Integer.valueOf(bannerUrl));
				moveAct.putExtra("articleNo", Integer.valueOf(bannerLink));
				startActivity(moveAct);

			}else if(bannerType.equals("N")){
				moveAct = new Intent(this,NoticeActivity.class);
				moveAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				moveAct.putExtra("WEB_TYPE", 7);
				moveAct.putExtra("WEB_URL", ServerUrls.getNoticeUrl(Integer.parseInt(bannerUrl)));
				moveAct.putExtra("WEB_HEADER", AppInfo.HeaderBuilder.build());
				startActivity(moveAct);

			}else if(bannerType.equals("W") && !bannerTarget.equals("BROWSER")){

				moveAct = new Intent(this,NoticeActivity.class);
				moveAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				moveAct.putExtra("WEB_TYPE", 4);
				moveAct.putExtra("WEB_URL", ServerUrls.getWebUrl(bannerUrl));
				moveAct.putExtra("WEB_HEADER", AppInfo.HeaderBuilder.build());
				startActivity(moveAct);

			}else if(bannerType.equals("B")){

				moveAct = new Intent(this, MainActivity.class);
				moveAct.putExtra("maincurrentpage", 3);
				startActivity(moveAct);

			}else{
				// Fallback for any other type, including W with target BROWSER: bannerUrl is
				// handed to whichever app handles ACTION_VIEW for it.
				Intent implicitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
				implicitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(implicitIntent);
			}
			break;
		case R.id.popup_banner_checkbox_layout: 
			// Tapping anywhere on the row flips the checkbox, giving a larger touch target than
			// the box itself.
			checkBox.setChecked( !checkBox.isChecked() );
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate( savedInstanceState );
		
		DisplayMetrics screenSize = getResources().getDisplayMetrics();
		screenWidth = screenSize.widthPixels;
		screenHeight = screenSize.heightPixels;
		
		bannerUrl = getIntent().getStringExtra("BANNER_URL");
		bannerImageUrl = getIntent().getStringExtra("BANNER_IMG");
		bannerKey = getIntent().getStringExtra("BANNER_KEY");
		bannerLink = getIntent().getStringExtra("BANNER_LINK2");
		bannerTarget = getIntent().getStringExtra("BANNER_TARGET");
		bannerType = getIntent().getStringExtra("BANNER_TYPEAPP");
		
		initViews();
	}
	
	@Override
	protected void onDestroy(){
		
		super.onDestroy();
	}
	
}
