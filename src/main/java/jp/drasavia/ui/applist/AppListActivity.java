/*
 * Shows a list of apps fetched through AccountApi and, when a row is tapped, launches that app
 * with a view intent on its uriPrefix plus "execute", or opens its store page when nothing can
 * handle that intent. The list arrives asynchronously and is kept in appList, which onItemClick
 * indexes directly by row position.
 */
package jp.drasavia.ui.applist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.data.AppItem;
import jp.drasavia.data.AppList;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class AppListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private AppList appList;
	private AppListAdapter adapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		initView();

		loadAppList();
	}

	private void initView(){
		setActionBarTitleRes(R.string.pages_applist);

		setContentView(R.layout.applist_layout);
		listView = (ListView)findViewById(R.id.applist_list);

		listView.setOnItemClickListener(this);
		// A cache color hint of 0 is transparent, so the layout background shows through while
		// scrolling.
		listView.setCacheColorHint(0);
		if(AppConfig.osVersion < 11){
			listView.setSelector(R.color.transparent);
		}
	}

	private void loadAppList(){
		AccountApi.loadAppList(new ApiCallbacks.AppListCallback() {
			@Override
			public void onError(final String error) {
				// Both outcomes are posted with runOnUiThread because they touch views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AppListActivity.this, error, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onSuccess(final AppList list) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// appList and the adapter are replaced together so tap positions match the
						// rows shown.
						appList = list;
						adapter = new AppListAdapter(getApplicationContext(), list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The event name ends with the tapped row's position; the third row logs
		// "tw.Other.drasaviaApps2".
		TrackingLogger.logEvent("tw.Other.drasaviaApps" + position, "", "", "");
		AppItem appItem = appList.get(position);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appItem.uriPrefix + "execute"));
		if(Navigator.canResolve(intent)){
			// The activity is started from the application context, which Android only allows with
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
		}else{
			// app not installed: open its store page instead
			Navigator.openMarket(getApplicationContext(), appItem.packageName);
		}
	}

}
