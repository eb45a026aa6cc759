/*
 * Shows a list of apps: onCreate builds the list view, then requests the app list. The response is
 * parsed in the request callback, and only the view work is posted to the UI thread, where the
 * list object is stored and wrapped in an AppListAdapter. Tapping a row opens the app through a
 * URI built from the item, or its banner link in the browser when nothing handles that URI. finish
 * nulls the list view, and the posted work checks for that to drop a response that arrives after
 * the screen has closed.
 */
package jp.drasavia.plus.ui.applist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.AppItemListVO;
import jp.drasavia.plus.data.SettingItemVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

public class AppListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private View mHeaderLineView;
	private ListView			mListView;
	private AppListAdapter		mAdapter;

	private AppItemListVO		mVO;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * The content view is set before any findViewById call. This hides the shared list layout's
	 * top divider, and below API level 11 it makes the list selector transparent.
	 */
	private void initView(){
		setActionBarTitle(R.string.pages_applist);
		setContentView(R.layout.common_list_layout);
		mHeaderLineView = findViewById(R.id.diver_top_line);
		mHeaderLineView.setVisibility(View.GONE);
		mListView = (ListView)findViewById(R.id.common_content_list);
		mListView.setOnItemClickListener(this);
		if(DrasaviaState.sdkVersion < 11)
		{
			mListView.setSelector(R.color.transparent);
		}
	}
	/**
	 * The request is asynchronous. onError shows the message carried in the raw response, and the
	 * list stays empty.
	 */
	private void initData(){
		ApiUtil.getIns().getAppItemList(new Api.IResponseListener() {
			@Override
			public void onError(ConnectState state, String res, String message, Object ext) {
				ToastUtil.showJsonMessage(res);
			}
			@Override
			public void onComplete(String res, Object ext) {
				final AppItemListVO vo = new AppItemListVO(res);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// finish sets mListView to null, so a response that arrives after the
						// screen has closed is ignored here.
						if(mListView == null)return;
						// mVO and the adapter hold the same object, so a position in onItemClick
						// maps to the row drawn at that position; rows exist only once this has
						// run.
						mVO = vo;
						mAdapter = new AppListAdapter(getApplicationContext(), vo);
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returns without acting when DrasaviaUtil.enableClickFastCheck reports false.
		if(! DrasaviaUtil.enableClickFastCheck())return;
		// The row position is part of the logged event name, for example "tw.Other.drasaviaApps2"
		// for the third row.
		NClickUtil.nclick("tw.Other.drasaviaApps" + position , "", "", "");
		SettingItemVO vo = mVO.getItem(position);
		// Launch the app if installed, otherwise open its link in the browser
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(vo.memo3 + "execute")
		);
		if(
			ActivityUtil.isIntentRecieve( i )
		)
		{
			// The activity is started from the application context rather than from this activity,
			// which Android allows only with FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(i);
		}
		else
		{
			// Reached when no activity can handle the URI built from memo3.
			ActivityUtil.startActivityBrowser(getApplicationContext(), vo.bannerLink1);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Logged on every resume, not only when the screen is first created.
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.AppList);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Cleared after super.finish so the pending request callback can see that the screen is
		// gone.
		mAdapter = null;
		mListView = null;
	}
}
