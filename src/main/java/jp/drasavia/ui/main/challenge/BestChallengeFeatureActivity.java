/*
 * Lists best challenge features and opens the one the user picks. The list is fetched through
 * NetworkUtil, gated by RequestManager's time check and by a flag that blocks a second request
 * while one is pending; the result is stored in featureVO, and initData runs again to show it.
 * Tapping an item clears its new mark, records it in ItemDAO, broadcasts a hide event once no item
 * is new, and opens a web page, the contest list or the feature list.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.BestChallengeFeatureListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.database.dao.ItemDAO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.RequestManager;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.utils.ActivityUtil;
import jp.drasavia.utils.FlurryEvent;
import jp.drasavia.utils.NetworkUtil;

import tw.drasavia.R;

public class BestChallengeFeatureActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mFeatureListView;
    private BestChallengeFeatureAdapter mFeatureListAdapter;
    private BestChallengeFeatureListVO featureVO =null;
    /**
     * False while a request is in flight; the listener sets it back to true on success or error.
     */
    private boolean enableChallengeFeature = true;
    private long timeTemp = -1;
    /**
     * Passed with timeTemp to RequestManager.enableRequestCheck on each fetch attempt.
     */
    private int timeCheck = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.pages_bestchallenge_feature);
        setContentView(R.layout.challenge_feature_page);

        mFeatureListView = (ListView)findViewById(R.id.challenge_feature_list);
        mFeatureListView.setOnItemClickListener(this);
        if (DrasaviaState.sdkVersion < 11) {
            mFeatureListView.setSelector(R.color.transparent);
        }

        initData();
    }

    private void initData(){
        // runOnUiThread is used because this branch is reached from the network callback as well
        // as from onCreate; it builds a fresh adapter each time.
        if(featureVO != null){
            runOnUiThread(new Runnable() {
                public void run()
                {
                    mFeatureListAdapter = new BestChallengeFeatureAdapter(getApplicationContext(), featureVO);
                    mFeatureListView.setAdapter(mFeatureListAdapter);
                    mFeatureListAdapter.notifyDataSetChanged();
                }
            });
        }else if(enableChallengeFeature){
            // The request goes out only on a positive result, which is kept as timeTemp for the
            // next check.
            long temp = RequestManager.instance.enableRequestCheck(timeTemp,timeCheck);
            if(temp > 0){
                timeTemp = temp;
                enableChallengeFeature = false;
                NetworkUtil.getChallengeFeature(listener);

            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FlurryEvent.setFlurryEventLogs("best.feature.title.button");

        BestChallengeFeatureVO fvo = (BestChallengeFeatureVO)mFeatureListAdapter.getItem(position);
        // Marks the item as seen in memory and on its recycled cell right away, so the list does
        // not need to be rebuilt.
        fvo.isNew = false;
        BestChallengeFeatureAdapter.ViewHolder viewholder = (BestChallengeFeatureAdapter.ViewHolder)view.getTag();
        viewholder.mFeatureThumbnailView.setIconNew(false);
        //new 아이템 처리
        ItemDAO.insertItem(getApplicationContext(), fvo.featureNo+fvo.title);

        // The hide event goes out only when no listed feature is still new. The sub tab view then
        // hides its icon and clears the DrasaviaState flag.
        boolean isNew = false;
        for(int i=0;i<mFeatureListAdapter.getCount();i++){
            BestChallengeFeatureVO vo = (BestChallengeFeatureVO)mFeatureListAdapter.getItem(i);
            if(vo.isNew){
                isNew = true;
                break;
            }
        }
        if(isNew == false){
            EventManager.instance.dispatcher("newchallengefeaturehide");
        }
        Intent i;
        // An item with a non-empty tag opens its result page when isAnnouncePhase is true, or else
        // the contest screen by feature number; an item without a tag passes the whole item to the
        // feature list screen.
        if (fvo.tag != null && !"".equals(fvo.tag))
        {
            if(fvo.isAnnouncePhase()){
                ActivityUtil.startActivityWebview(this, fvo.resultUrl);
                return;
            }

            i = new Intent(getApplicationContext(), ContestFeatureListActivity.class);
            i.putExtra(ContestFeatureListActivity.FEATURE_NO_KEY, fvo.featureNo);
        }
        else
        {
            i = new Intent(getApplicationContext(), BestChallengeFeatureListActivity.class);
            i.putExtra(BestChallengeFeatureListActivity.FEATURE_NO_KEY, fvo);
        }
        startActivity(i);
    }


    /**
     * Field initializers run before onCreate, so this listener exists by the time initData first
     * uses it.
     */
    private EventListener.EventGetBestChallengeFeatureListener listener = new EventListener.EventGetBestChallengeFeatureListener() {
        @Override
        public void onComplete(final BestChallengeFeatureListVO vo) {
            // enableDispatcher decides from the old and new lists whether to adopt the response;
            // once it is adopted, initData takes its first branch and shows the list.
            if(RequestManager.instance.enableDispatcher(featureVO,vo)){
                featureVO = vo;
                initData();
            }
            enableChallengeFeature = true;
        }
        @Override
        public void onError(String message) {
            enableChallengeFeature = true;
            //읽어오기 실패시
            super.onError(message);
        }
    };
}
