/*
 * Shows one recommended title list on a screen with a toolbar. The list id, type and keyword come
 * from the launching Intent, and the rows are shown in a RecyclerView backed by
 * GeneralTitleListAdapter. After the view is built, a progress indicator is shown and
 * RequestManager is asked for the list. The result arrives through EventManager as the
 * "responsegeneraltitlelist" event; it is handed to the adapter and the progress indicator is
 * hidden. The listener is registered in onCreate before the request is sent, and removed in
 * onDestroy after the adapter is released.
 */
package jp.drasavia.plus.ui.title;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.StoreRecommendListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.base.BaseActivity;

public class GeneralTitleListActivity extends BaseActivity implements EventManager.IEventListener {

	/**
	 * Intent extra keys. A missing extra makes getStringExtra return null, and that null is passed
	 * to the request unchanged.
	 */
	public static String PARAM_LIST_ID = "param_list_id";
	public static String PARAM_TYPE = "param_type_id";
	public static String PARAM_KW = "param_kw";

	private RecyclerView mRecyclerView;
	private GeneralTitleListAdapter mAdapter;

	private String listid;
	private String type;
	private String kw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before initData sends the request, so the listener is already in place when
		// the response event is raised.
		EventManager.instance.addEventListener("responsegeneraltitlelist", this, false);

		listid = getIntent().getStringExtra(PARAM_LIST_ID);
		type = getIntent().getStringExtra(PARAM_TYPE);
		kw = getIntent().getStringExtra(PARAM_KW);

		// initView must run first because the response handler calls mAdapter.setContent, and
		// mAdapter is created in initView.
		initView();
		initData();
	}

	private void initView(){
		setContentView(R.layout.activity_general_title_list);

		Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.store_recommend_title));
		toolbar.setTitleTextColor(getResources().getColor(R.color.g_30));
		setSupportActionBar(toolbar);
		// getSupportActionBar is non-null here because setSupportActionBar was just called with
		// the toolbar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
		actionBar.setDisplayHomeAsUpEnabled(true);

		mRecyclerView = this.findViewById(R.id.recycleview);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(llm);

		mAdapter = new GeneralTitleListAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
	}

	private void initData(){
		// The indicator stays up until onEventListener receives the response and hides it.
		ProgressManager.getIns().showProgress(this);
		RequestManager.instance.requestGeneralTitleList(listid, type, kw, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAdapter != null){
			// destory drops the adapter's context and content, so getItemCount returns 0 from then
			// on.
			mAdapter.destory();
			mAdapter = null;
		}

		mRecyclerView = null;

		EventManager.instance.removeEventListener("responsegeneraltitlelist", this);

		System.gc();
	}

	@Override
	public void onEventListener(String event, Object obj) {
		// Only the list response is handled. obj is cast straight to StoreRecommendListVO, so this
		// event must always carry that type.
		if(TextUtils.equals(event, "responsegeneraltitlelist")){
			StoreRecommendListVO vo = (StoreRecommendListVO) obj;
			mAdapter.setContent(vo);
			ProgressManager.getIns().hideProgress();
		}
	}
}
