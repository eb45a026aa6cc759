package jp.drasavia.plus.ui.common.base;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.drasavia.plus.R;

/**
 * Base of the app's screens. Keeps a static stack of the living activities, so code without a
 * context can reach the newest one, and offers the tool bar and resource helpers.
 */
public class BaseActivity extends AppCompatActivity {

	private static final ArrayList<BaseActivity> activityStack = new ArrayList<BaseActivity>();

	/** 最後に生成され、まだ破棄されていないアクティビティ (なければ null) */
	public static BaseActivity getTopActivity() {
		synchronized (activityStack) {
			return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
		}
	}

	public static boolean hasActivity() {
		return getTopActivity() != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (activityStack) {
			activityStack.add(this);
		}
	}

	@Override
	protected void onDestroy() {
		synchronized (activityStack) {
			activityStack.remove(this);
		}
		super.onDestroy();
	}

	/**
	 * Makes the layout's R.id.include_drasavia_toolbar the action bar, with a back arrow that
	 * closes the screen. A null title leaves the title empty.
	 */
	protected void includeToolBar(Integer titleResId) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.include_drasavia_toolbar);
		if (toolbar == null) return;
		toolbar.setTitle(titleResId == null ? "" : getResString(titleResId));
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeAsUpIndicator(R.drawable.ic_ab_back);
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setActionBarTitle(int resId) {
		ActionBar ab = getSupportActionBar();
		if (ab != null) ab.setTitle(resId);
	}

	public void setActionBarTitle(String title) {
		ActionBar ab = getSupportActionBar();
		if (ab != null) ab.setTitle(title);
	}

	public void setActionBarColor(int color, String title) {
		ActionBar ab = getSupportActionBar();
		if (ab == null) return;
		ab.setBackgroundDrawable(new ColorDrawable(color));
		ab.setTitle(title);
	}

	/** 共有ポップアップ表示 (共有する画面が上書きする) */
	protected void openSharePopup() {
	}

	public int getResColor(int resId) {
		return ContextCompat.getColor(this, resId);
	}

	public String getResString(int resId) {
		return getResources().getString(resId);
	}

	public Drawable getResDrawable(int resId) {
		return ContextCompat.getDrawable(this, resId);
	}
}
