/*
 * Shows a user's favourites under a profile header and opens an article list when an entry is
 * tapped. onCreate decides whose profile to show, builds the header and adapter, then starts the
 * first load. The header needs userId and isSelf set before initViews runs. Favourites arrive
 * through an AccountApi callback that fills both the adapter and favouriteList, and the click
 * handler indexes favouriteList. Events dispatched through AnalyticsLogger and results from the
 * edit screen drive later refreshes.
 */
package jp.drasavia.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jp.drasavia.manager.AppPrefs.AnalyticsLogger;
import jp.drasavia.manager.AppPrefs.EventListener;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.UserInfo;
import jp.drasavia.data.FavouriteList;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class PersonalInfoGeneralListActivity extends BaseActivity implements EventListener {

	private ListView listView;
	private FavouriteList favouriteList;
	private PersonalInfoGeneralAdapter adapter;
	private PersonalInfoGeneralListHeaderView headerView;
	private RelativeLayout progressLayout;
	private RelativeLayout emptyLayout;
	private int page = 1;
	private boolean loaded = false;
	private int lastIndex = -1;
	private int userId = -1;
	private String userName = "";
	private boolean isSelf = false;
	private View placeholderView = null;
	private boolean selectedFlag = true;
	private String selectedTitle;
	private String selectedSubtitle;
	private int selectedCount;
	private int selectedTitleNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.comment));
		// -1 means no id was passed, so the screen falls back to the signed-in user's number and
		// treats the profile as the user's own.
		userId = getIntent().getIntExtra("personal_info_userid", -1);
		userName = getIntent().getStringExtra("personal_info_username");
		if(userId == -1){
			userId = (int) UserInfo.userNo;
			getSupportActionBar().setTitle(UserInfo.userNickname);
			this.isSelf = true;
		}else{
			getSupportActionBar().setTitle(userName);
			this.isSelf = false;
		}
		setContentView(R.layout.setting_person_info_general_list_activity);
		initViews();
		reload();
	}

	private void initViews() {
		this.listView = (ListView) (findViewById(R.id.person_info_listview));
		this.emptyLayout = (RelativeLayout) (findViewById(R.id.empty_layout));
		if (AppConfig.useTransparentSelector) {
			this.listView.setSelector(R.color.transparent);
		}
		progressLayout = (RelativeLayout) (findViewById(R.id.progress_layout));

		// Built after userId and isSelf are known, because the header picks its layout and profile
		// from them. It is added before setAdapter and marked non-selectable, so it occupies list
		// position 0 and ignores item clicks.
		this.headerView = new PersonalInfoGeneralListHeaderView(this, this.userId, this.isSelf);
		this.listView.addHeaderView(this.headerView, null, false);
		this.adapter = new PersonalInfoGeneralAdapter(this);
		this.listView.setAdapter(adapter);
		this.page = 1;
		this.loaded = false;
		this.favouriteList = new FavouriteList();
		// These two event names reach onEventListener: the first reloads the header's profile, the
		// second refetches the favourites.
		AnalyticsLogger.addEventListener("profileinforefresh", this, true);
		AnalyticsLogger.addEventListener("profileinfolistrefresh", this, true);
	}

	private void loadFavourites(int userId) {
		// The spinner stays visible until one of the callbacks hides it. On error, the earlier
		// list and empty state are left as they were.
		progressLayout.setVisibility(View.VISIBLE);
		AccountApi.requestFavouriteList(userId, new ApiCallbacks.FavouriteListCallback() {
			Bitmap bitmap = null;

			@Override
			public void onFavouriteListLoaded(FavouriteList result) {
				adapter.setData(result);
				// favouriteList points at the result's items, which the click handler below
				// indexes by row.
				favouriteList.items = result.items;
				adapter.notifyDataSetChanged();
				if (adapter.getCount() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.GONE);
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
						int actualPosition = position;
						TrackingLogger.sendEvent("tw.user.favourite.btn", "", "", "");
						// position 0 is the header view
						if (position != 0) {
							// For example, tapping the third row under the header gives position
							// 3, which maps to item index 2.
							actualPosition = position - 1;
						}
						FavouriteList.FavouriteItem item = favouriteList.items.get(actualPosition);
						selectedTitle = item.title;
						selectedSubtitle = item.subtitle;
						selectedCount = item.count;
						selectedTitleNo = item.titleNo;
						selectedFlag = item.flag;

						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), ArticleListMainActivity.class);
						intent.putExtra("titleNo", selectedTitleNo);
						intent.putExtra("FAVOURITE_FRESH", 1);
						startActivity(intent);
					}
				});
				page++;
				loaded = true;
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void onError(String result) {
				progressLayout.setVisibility(View.GONE);
			}

		});
	}

	private void reload() {
		loadFavourites(userId);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home returns RESULT_OK to the caller before closing. Every item, handled or not,
			// still reaches the base class, and the method always reports true.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onEventListener(String event, Object param) {
		if (event == "profileinforefresh") {
			this.headerView.loadProfile();
		}else if (event == "profileinfolistrefresh") {
			this.reload();
		}
	}

	@Override
	protected void onResume() {
		// The flag is cleared once it has been consumed, so a later resume does not redraw the
		// header again.
		if(UserInfo.profileChanged){
			this.headerView.refreshBackground();
			this.headerView.refreshThumbnail();
			UserInfo.profileChanged = false;
		}
		super.onResume();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the result code is 38, data must carry extras holding isupdated and nickname. An
		// isupdated of 1 renames both the action bar and the header's stored nickname.
		if(resultCode == 38){
			int isUpdate = data.getExtras().getInt("isupdated");
			String nickname =  data.getExtras().getString("nickname");
			if(isUpdate ==1){
				getSupportActionBar().setTitle(nickname);
				this.headerView.setNickName(nickname);
			}
		}
	}
}
