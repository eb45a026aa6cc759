package jp.drasavia.ui.common.base;

import android.app.Activity;
import android.content.Context;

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
