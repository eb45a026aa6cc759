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
}
