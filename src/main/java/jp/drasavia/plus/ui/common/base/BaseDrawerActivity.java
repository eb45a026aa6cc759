/*
 * Base activity for screens with a navigation drawer or a back arrow in the toolbar. A subclass
 * calls initDrawer to find the drawer views, then either initMenuIndicator to use the drawer or
 * initBackButton to close the screen from the home item. It listens for the ticket and point count
 * events from onCreate until onDestroy and refreshes the DrawerView on those events and in
 * onResume. The drawer is closed when the activity stops or when Back is pressed while it is open.
 */
package jp.drasavia.plus.ui.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.views.DrawerView;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class BaseDrawerActivity extends BaseActivity implements EventManager.IEventListener
{
	protected DrawerLayout mDrawerLayout = null;
	private boolean isUseBackButton = false;
	private DrawerView mDrawerView = null;
	/**
	 * When true, the drawer counts as closed and its data is not refreshed.
	 */
	private boolean isLocked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Zero animations, so opening this screen and finish below switch with no transition.
		overridePendingTransition(0, 0);
		EventManager.instance.addEventListener("settingticketcount", this);
		EventManager.instance.addEventListener("settingpointcountforuserinfo", this);
	}
	
	@Override
	protected void onDestroy()
	{
		if (mDrawerView != null)
		{
			mDrawerView.destory();
		}
		mDrawerView = null;	
		EventManager.instance.removeEventListener("settingticketcount", this);
		EventManager.instance.removeEventListener("settingpointcountforuserinfo", this);		
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Closes the drawer while the screen is hidden, so it is not still open when the user
		// returns.
		closeDrawers();
	}
	
	protected void initDrawer(int drawerId, int drawerViewId)
	{
		mDrawerLayout = (DrawerLayout) findViewById(drawerId);
		mDrawerView = (DrawerView) findViewById(drawerViewId);
		isLocked = false;
	}
	protected void initMenuIndicator(Toolbar appBar)
	{
		// Opening the drawer reloads purchase data and calls NClickUtil.lcs with the Setting
		// parameter.
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, appBar,  R.string.openDrawer,  R.string.closeDrawer)
		{		       
		    @Override
		    public void onDrawerClosed(View view)
		    {
		        super.onDrawerClosed(view);
		    }
			
			@Override
			public void onDrawerOpened( View view )
			{
				super.onDrawerOpened( view );
				GlobalInfoUser.loadPurchaseData();
				NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.Setting);
			}
		};
		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.setHomeAsUpIndicator(R.drawable.ic_menu);
			ab.setHomeActionContentDescription(R.string.openDrawer);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		
		// In drawer mode, onOptionsItemSelected leaves the home item unhandled.
		isUseBackButton = false;
		// initDrawer must run first; otherwise mDrawerLayout is null and the toggle is never
		// attached.
		if (mDrawerLayout != null)
		{
			mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
		}
	}

	protected void initBackButton()
	{
		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		isUseBackButton = true;
	}
    @Override
    protected void onResume()
    {
        super.onResume();
        if (mDrawerView!= null && !isLocked)
        {
		    mDrawerView.initData();
        }
    }

	public void openDrawers()
	{
		if (mDrawerLayout != null)
		{
			mDrawerLayout.openDrawer( Gravity.START );
		}
	}

	public boolean isDrawerOpen()
	{
		// Gives false while locked or before initDrawer, so the Back key and closeDrawers then
		// have no effect.
		if (mDrawerLayout != null && mDrawerView != null && !isLocked )
		{
			return mDrawerLayout.isDrawerOpen( mDrawerView );
		}
		return false;
	}

	public void closeDrawers()
	{
		if (mDrawerLayout != null)
		{
			if (isDrawerOpen())
			{
				mDrawerLayout.closeDrawers();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open drawer and is consumed; otherwise the base activity handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && isDrawerOpen()) {
			closeDrawers();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns false for every other item, so they are not passed on to the base class.
        if( isUseBackButton )
        {
            switch ( item.getItemId())
            {
                case android.R.id.home:
                    finish();
                    return true;
            }
            return false;
        }
        else
        {
            return false;
        }
    }
    
	protected void setStatusBarBackgroundColor(int color) {
		// Darkens the given color by passing 0.2f to DrasaviaUtil.makeDarklyColor before using it
		// as the status bar background.
		int tarColor = DrasaviaUtil.makeDarklyColor(color, 0.2f);
		if (mDrawerLayout != null)
		{
			mDrawerLayout.setStatusBarBackgroundColor(tarColor);
		}
	}
	@Override
	public void onEventListener(String action, Object param) {
		// A point count change refreshes both coins and points; a ticket count change reloads all
		// drawer data.
		if (TextUtils.equals("settingpointcountforuserinfo", action))
		{
			if (mDrawerView!= null && !isLocked)
			{
				mDrawerView.initCoin();
			}
			if (mDrawerView!= null && !isLocked)
			{
				mDrawerView.initPoint();
			}					
		}
		else if (TextUtils.equals("settingticketcount", action))
		{
			if (mDrawerView!= null && !isLocked)
			{
				mDrawerView.initData();
			}
		}
	}
			
}
