package jp.drasavia.ui.common.base;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

/**
 * Base of the older version's screens: the plus BaseActivity (its stack of living activities and
 * tool bar helpers) with the members the older screens call.
 */
public class BaseActivity extends jp.drasavia.plus.ui.common.base.BaseActivity {

	public static Activity getCurrentActivity() {
		return getTopActivity();
	}

	public static Context getCurrentContext() {
		return getTopActivity();
	}

	public static boolean hasActivities() {
		return hasActivity();
	}

	public static boolean hasCurrentActivity() {
		return hasActivity();
	}

	/** back, or the action bar's up button: the screen closes unless it leads elsewhere */
	protected void onGoBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		onGoBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onGoBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** a screen that can be shared does it here (nothing by default) */
	protected void onShare() {
	}

	public void setTitleText(String title) {
		setActionBarTitle(title);
	}

	public void setPageTitle(int resId) {
		setActionBarTitle(resId);
	}

	public void setActionBarTitleRes(int resId) {
		setActionBarTitle(resId);
	}
}
