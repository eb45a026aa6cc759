/*
 * Lists best-challenge features and opens the one tapped. initData either binds the loaded list
 * or, if none is loaded, asks RequestManager whether a fetch is allowed and then calls ApiUtil.
 * The response listener builds a BestChallengeFeatureListVO and keeps it if RequestManager allows
 * it, then calls initData again to bind it on the UI thread. Tapping an item clears its new mark,
 * stores it through NewItemDAO, hides the global new badge once no item is new, and opens a web
 * view, a contest list or a feature list.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.BestChallengeFeatureListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class BestChallengeFeatureActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private BestChallengeFeatureListVO featureVO = null;
    private ListView mFeatureListView;
    private BestChallengeFeatureAdapter mFeatureListAdapter;

    /**
     * Cleared while a request is in flight and set again in both onError and onComplete, so only
     * one fetch runs at a time.
     */
    private boolean enableChallengeFeature = true;
    /**
     * -1 until the first allowed request; after that it holds the value enableRequestCheck
     * returned.
     */
    private long timeTemp = -1;
    /**
     * 5 * 60 = 300, passed as the interval argument to enableRequestCheck.
     */
    private int timeCheck = 5 * 60;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.pages_bestchallenge_feature);
        setContentView(R.layout.challenge_feature_page);

        mFeatureListView = (ListView)findViewById(R.id.challenge_feature_list);

        mFeatureListView.setOnItemClickListener(this);

        if( DrasaviaState.sdkVersion < 11 )
        {
            // On SDK versions below 11 the list selector is made transparent.
            mFeatureListView.setSelector(R.color.transparent);
        }

        initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.BFeature);
	}

	// Shows the loaded features, or requests them when none are loaded yet
	private void initData()
    {
        if( featureVO != null )
        {
        	runOnUiThread( new Runnable(){
				@Override
				public void run() {
					mFeatureListAdapter = new BestChallengeFeatureAdapter(getApplicationContext(), featureVO);
					mFeatureListView.setAdapter(mFeatureListAdapter);
					mFeatureListAdapter.notifyDataSetChanged();
				}
        	});
        }
        else
        {
        	if( enableChallengeFeature ){
	        	long eBest = RequestManager.instance.enableRequestCheck(timeTemp, timeCheck);
	        	// A fetch is only sent when enableRequestCheck returns a positive value.
	        	if(eBest > 0 ){
	        		timeTemp = eBest;
	        		enableChallengeFeature = false;
		        	ApiUtil.getIns().getChallengeFeature(listener);
	        	}
        	}
        }
    }

    private Api.IResponseListener listener = new Api.IResponseListener() {

		@Override
		public void onError(final ConnectState ct, String url, String code, Object adder) {
			enableChallengeFeature = true;
		}

		@Override
		public void onComplete(String url, Object adder) {
			BestChallengeFeatureListVO requestVO = new BestChallengeFeatureListVO(url);
			// The stored list is replaced only when enableDispatcher approves. Because featureVO
			// is then non-null, initData binds it instead of fetching again.
			if(RequestManager.instance.enableDispatcher(featureVO, requestVO)){
				featureVO = requestVO;
				initData();
			}
			// The flag is reset even when the response is dropped.
			enableChallengeFeature = true;
		}
    };

    @Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		BestChallengeFeatureAdapter adapter = mFeatureListAdapter;
		BestChallengeFeatureVO vo = (BestChallengeFeatureVO)adapter.getItem(position);

		// Stored in a static field before the next screen starts.
		Constant.featureNo = vo.featureNo;
		// Clears the new mark in both the item data and the visible cell, so the badge disappears
		// without rebinding.
		vo.isNew = false;
		BestChallengeFeatureAdapter.ViewHolder viewHolder = (BestChallengeFeatureAdapter.ViewHolder)view.getTag();
		viewHolder.mFeatureThumbnailView.setIconNew(false);

        NewItemDAO dao = NewItemDAO.getIns(getApplicationContext());
        // The key joins the feature number and title; for example, feature 12 titled "A" gives
        // "12A".
        dao.insertItem(vo.featureNo + vo.title);

        boolean isAnyneNew = false;
        // Stops at the first item still marked new. The hide event is dispatched only when none
        // are left.
        for(int i=0;i<adapter.getCount();i++){
        	if( ((BestChallengeFeatureVO)adapter.getItem(i)).isNew ){
        		isAnyneNew = true;
        		break;
        	}
        }
        if( !isAnyneNew ){
        	EventManager.instance.dispatcher("newchallengefeaturehide");
        }

    	Intent intent = null;
		// An item with a non-empty tag goes the contest route. In its announce phase that route
		// opens resultUrl in a web view and returns before the nclick log.
		if( vo.tag != null && !"".equals(vo.tag) )
		{
			if( vo.isAnnouncePhase() )
			{
				ActivityUtil.startActivityWebview(BestChallengeFeatureActivity.this,vo.resultUrl,"");
				return;
			}

			intent = new Intent(getApplicationContext(), ContestFeatureListActivity.class);
			intent.putExtra( ContestFeatureListActivity.FEATURE_NO_KEY, vo.featureNo );
			intent.putExtra(ContestFeatureListActivity.IS_NOVEL,vo.isNovel());
		}
		else{
	    	// An item with a null or empty tag opens the plain feature list.
	    	intent = new Intent(getApplicationContext(), BestChallengeFeatureListActivity.class);
			intent.putExtra(BestChallengeFeatureListActivity.FEATURE_NO_KEY, vo.featureNo);
		}
		NClickUtil.nclick("tw.bfeature.slcFeature", "", "", "" + Constant.featureNo);
		startActivity(intent);
	}

}
