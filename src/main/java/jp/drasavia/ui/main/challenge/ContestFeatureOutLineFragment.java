/*
 * Shows the header of a contest feature: banner, title, description and, during the announce
 * phase, a button to the results page. It fills itself from the host activity's mVo.area on each
 * "responsecontest" event, and also sets the action bar title to the feature's pageTitle.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.utils.ActivityUtil;

import tw.drasavia.R;

public class ContestFeatureOutLineFragment extends BaseFragment implements EventManager.IEventListener{

	public static String FEATURE_NO_KEY = "feature_no_key";

	private ContestFeatureListActivity mActivity;

	private ThumbnailImageView mThumbnailImageView;
	private TextView mTitleTextView;
	private TextView mSynopsis;
	private TextView mContestButton;
	
	public ContestFeatureOutLineFragment() {
		
	}
	/**
	 * The context must be a ContestFeatureListActivity, or the cast throws ClassCastException.
	 */
	public ContestFeatureOutLineFragment(Context context) {
		mActivity = (ContestFeatureListActivity) context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contest_list_page_header, container, false);

		
		mThumbnailImageView = (ThumbnailImageView) view.findViewById(R.id.thumbnail_image_view);
		mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
		mSynopsis = (TextView) view.findViewById(R.id.synopsis_text_view);
		mContestButton = (TextView) view.findViewById(R.id.contest_annouce_button);

		EventManager.instance.addEventListener("responsecontest", this, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		EventManager.instance.removeEventListener("responsecontest", this);
		super.onDestroyView();
	}
	
	
	public void fillContent(final BestChallengeFeatureVO vo) {
		mActivity.getSupportActionBar().setTitle(vo.pageTitle);
		
		// The result button is visible only in the announce phase, and it opens vo.resultUrl in a
		// webview activity.
		if(vo.isAnnouncePhase()){
			mContestButton.setVisibility(View.VISIBLE);
			mContestButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.startActivityWebview(getActivity(), vo.resultUrl);
				}
			});
		}else{
			mContestButton.setVisibility(View.GONE);
		}
		mThumbnailImageView.setThumbnail(vo.bannerLargePath);
		mTitleTextView.setText(vo.title);
		mSynopsis.setText(vo.desc);		
	}

	@Override
	public void onEventListener(String type, EventManager.EventObject obj) {
		// With the no-argument constructor mActivity stays null and events are ignored; mVo is
		// already set when the activity dispatches the event.
		if(mActivity != null){
			fillContent(mActivity.mVo.area);
		}
	}

	public ContestFeatureListActivity getmActivity() {
		return mActivity;
	}
	public void setmActivity(ContestFeatureListActivity mActivity) {
		this.mActivity = mActivity;
	}

}
