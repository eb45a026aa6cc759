/*
 * Personal settings screen that hosts one of two fragments, chosen by whether the current user is
 * a guest. The choice is made again on each resume, so a change in guest state made on another
 * screen shows up when the user returns. Each fragment is created at most once and then reused.
 */
package jp.drasavia.plus.ui.setting;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.NClickUtil;

/**
 * 個人設定画面
 *
 */
public class AccountSettingActivity extends BaseActivity{

	Fragment mFragment;
	Fragment mGuestFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account);
		super.includeToolBar(R.string.pages_accountsetting);
	}

	@Override
	protected void onResume() {
		super.onResume();
		replaceFragment();
        NClickUtil.lcs(getApplicationContext(),NClickUtil.LcsParamerter.Account);
	}

	private void replaceFragment(){
		Fragment fragment;

		if(GlobalInfoUser.isGuest){
			if(mGuestFragment == null){
				mGuestFragment = AccountSettingGuestFragment.newInstance();
			}
			fragment = mGuestFragment;
		}else{
			if(mFragment == null){
				mFragment = AccountSettingFragment.newInstance();
			}
			fragment = mFragment;
		}
		// commitAllowingStateLoss lets the replace go through even if the activity state has
		// already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();

	}

}
