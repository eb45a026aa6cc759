/*
 * Hosts the challenge search screen, showing the sub-tab view in search mode and sending each text
 * change as a "challengesearch" event through EventManager. The back key first asks the search
 * fragment in the layout whether the activity may close. If it may not, the fragment is reset and
 * the key is consumed. onDestroy releases the sub-tab view.
 */
package jp.drasavia.ui.main.challenge;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class BestChallengeSearchActivity extends BaseActivity implements BestChallengeActionSubTabView.OnTabMenuListner {
	private BestChallengeActionSubTabView mSubTabView;
	private RelativeLayout mLodingProgress;
	public boolean dialogFlag = false;
	public boolean optionClickFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_search_activity);

		initView();
	}

	private void initView() {
		setActionBarTitle(R.string.pages_bestchallenge_search);
		RelativeLayout subMenu = (RelativeLayout) findViewById(R.id.challenge_subtab_layout);
		subMenu.setVisibility(View.VISIBLE);

		mLodingProgress = (RelativeLayout) findViewById(R.id.challenge_activity_progress_layout);
		// The loading progress layout starts hidden.
		mLodingProgress.setVisibility(View.GONE);

		mSubTabView = (BestChallengeActionSubTabView) findViewById(R.id.challenge_activity_tab);
		mSubTabView.setOnTabMenuListener(this);
		// Puts the sub-tab view into search mode, and onWatcher then receives its text changes.
		mSubTabView.setSearchMode(true);
	}

	@Override
	public void onSelect(int id) {

	}

	@Override
	public void onWatcher(CharSequence s) {
		// Sends the text as a String, not the live CharSequence, to event listeners.
		EventManager.instance.dispatcher("challengesearch", s.toString());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Expects the search fragment to be declared in this activity's layout under
			// challenge_search_fragment.
			BestChallengeSearchFragment f = (BestChallengeSearchFragment) getSupportFragmentManager().findFragmentById(
					R.id.challenge_search_fragment);
			if (f.enableBackActivity()) {
				ret = super.onKeyDown(keyCode, event);
			} else {
				// Resets the fragment and returns true, so the activity stays open.
				f.initFragment();
				ret = true;
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the sub-tab view after super.onDestroy and clears the field.
		mSubTabView.destroy();
		mSubTabView = null;
	}
}
