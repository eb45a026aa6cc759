/*
 * Shows the contest outline page: a banner thumbnail, title, description and, during the
 * announcement phase, a button that opens the results in a web view. Nothing is filled when the
 * view is built; the page waits for a "responsecontest" event and then reads the area data from
 * the hosting activity's mVo. The listener is registered in onCreateView and removed in
 * onDestroyView, so it is live only while the views exist.
 */
package jp.drasavia.plus.ui.challenge;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.utils.ActivityUtil;

public class ContestFeatureOutLineFragment extends BaseFragment implements EventManager.IEventListener {
    public static String FEATURE_NO_KEY = "feature_no_key";
    /**
     * Set in onAttach or by the pager adapter; it supplies both the action bar and the contest
     * data.
     */
    private ContestFeatureListActivity mActivity;
    private ThumbnailImageView mThumbnailImageView;
    private TextView mTitleTextView;
    private TextView mSynopsis;
    private TextView mContestButton;

    public static final ContestFeatureOutLineFragment newInstance() {
        ContestFeatureOutLineFragment f = new ContestFeatureOutLineFragment();
        Bundle bundle = new Bundle();
        // The arguments bundle stays empty because this page takes no parameters.
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ContestFeatureListActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contest_list_page_header, container, false);

        mThumbnailImageView = (ThumbnailImageView) v.findViewById(R.id.thumbnail_image_view);
        mTitleTextView = (TextView) v.findViewById(R.id.title_text_view);
        mSynopsis = (TextView) v.findViewById(R.id.synopsis_text_view);
        mContestButton = (TextView) v.findViewById(R.id.contest_annouce_button);

        EventManager.instance.addEventListener("responsecontest", ContestFeatureOutLineFragment.this, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        EventManager.instance.removeEventListener("responsecontest", ContestFeatureOutLineFragment.this);
        super.onDestroyView();
    }

    public void fillContent(final BestChallengeFeatureVO vo) {
        // The page title goes on the hosting activity's action bar, not into this layout.
        mActivity.getSupportActionBar().setTitle(vo.pageTitle);
        // Visibility is set on every fill, so a contest that leaves the announce phase hides the
        // button again; the click handler captures this vo, so each fill binds the current result
        // URL.
        if(vo.isAnnouncePhase()) {
            mContestButton.setVisibility(View.VISIBLE);
            mContestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.startActivityWebview(getActivity(), vo.resultUrl, "");
                }
            });
        } else {
            mContestButton.setVisibility(View.GONE);
        }
        mThumbnailImageView.setThumbnail(vo.bannerLargePath);
        mTitleTextView.setText(vo.title);
        mSynopsis.setText(vo.desc);
    }

    @Override
    public void onEventListener(String path, Object vo) {
        // The event path is not checked, so any event delivered to this listener refills the page,
        // but only while the fragment is attached to its activity.
        if (!isDetached() && getActivity() != null) {
            if (mActivity != null ) {
                fillContent(mActivity.mVo.area);
            }
        }

    }

    public ContestFeatureListActivity getmActivity() {
        return mActivity;
    }

    public void setmActivity(ContestFeatureListActivity mActivity) {
        this.mActivity = mActivity;
    }
}
