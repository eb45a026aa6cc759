package jp.drasavia.plus.ui.billing.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.billing.adapter.TicketLimitListFragment;
import jp.drasavia.plus.ui.billing.common.PurchaseConstants;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coin history: the account's coin records (bought, received, used), newest first. Opened with
 * "viewtype" true (drawer's period-item row, the limit-items URL scheme) it lists the items with
 * an expiry instead (TicketLimitListFragment).
 */
public class PurchaseHistActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_hist_activity);
		boolean isLimitList = getIntent().getBooleanExtra("viewtype", false);
		includeToolBar(isLimitList ? R.string.drawer_menu_period_item_list : R.string.drawer_menu_coin_hist);
		if (!isLimitList) {
			showHistory();
		} else if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.purchase_hist_container, TicketLimitListFragment.newInstance(PurchaseConstants.PURCHASE_HIST_TYPE))
					.commit();
		}
	}

	private void showHistory() {
		final ListView list = new ListView(this);
		((FrameLayout) findViewById(R.id.purchase_hist_container)).addView(list);
		ApiUtil.getIns().getPurchasedHistoryInfo(PurchaseConstants.PURCHASE_HIST_TYPE, 0, 0, new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object delivery) {
				final List<String> rows = new ArrayList<>();
				try {
					JSONArray records = new JSONObject(response).getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < records.length(); i++) rows.add(row(records.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (rows.isEmpty()) rows.add(getString(R.string.coin_hist_empty));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.setAdapter(new ArrayAdapter<>(PurchaseHistActivity.this, android.R.layout.simple_list_item_1, rows));
					}
				});
			}

			@Override
			public void onError(ConnectState errorType, String errMsg, String response, Object delivery) {
				ToastUtil.show(errMsg);
			}
		});
	}

	/** A record's date, what happened to how many coins, and what for (the title's name, itl, and the server's reason). */
	private String row(JSONObject record) {
		int type = record.optInt("type");
		int what = type == PurchaseConstants.PURCHASE_BUY_COIN_TYPE ? R.string.coin_hist_bought
				: type == PurchaseConstants.PURCHASE_USED_HIST_TYPE ? R.string.coin_hist_used : R.string.coin_hist_got;
		return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(record.optLong("regdt")))
				+ "  " + getString(what, Math.abs(record.optInt("amount"))) + "  " + (record.optString("itl").isEmpty() ? "" : record.optString("itl") + ": ")
				+ record.optString("content");
	}
}
