package jp.drasavia.plus.ui.billing.activity;

import android.os.Bundle;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.billing.adapter.TicketLimitListFragment;
import jp.drasavia.plus.ui.billing.common.PurchaseConstants;
import jp.drasavia.plus.ui.common.base.BaseActivity;

/**
 * Coin and point history. Opened with "viewtype" true (drawer's period-item row, the limit-items
 * URL scheme) it titles itself as the list of items with an expiry; the list is
 * TicketLimitListFragment in both cases.
 */
public class PurchaseHistActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_hist_activity);
		boolean isLimitList = getIntent().getBooleanExtra("viewtype", false);
		includeToolBar(isLimitList ? R.string.drawer_menu_period_item_list : R.string.drawer_menu_coin_hist);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.purchase_hist_container, TicketLimitListFragment.newInstance(PurchaseConstants.PURCHASE_HIST_TYPE))
					.commit();
		}
	}
}
