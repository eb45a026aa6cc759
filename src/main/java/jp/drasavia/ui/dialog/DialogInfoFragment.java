/*
 * A full-screen dialog fragment whose look is chosen by a type number saved in its arguments. Type
 * 0 shows a tutorial image, and a tap anywhere on the root finishes the activity. Type 1 shows the
 * main image and an info button, which finishes the activity and opens a web view with the info
 * page. Any other type leaves the inflated layout unchanged.
 */
package jp.drasavia.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.EffectUtil;

import tw.drasavia.R;

/**
 * ベストチャレンジ情報ダイアログ
 * @class DialogInfoFragment
 */
public class DialogInfoFragment extends BaseFragment implements View.OnClickListener {

	private int mDialogType = 0;

	private ImageView mBtnInfo;
	private ImageView mMainImageView;

	/** For the system, which recreates the fragment with its arguments. */
	public DialogInfoFragment() {
	}

	/**
	 * The type is also put in the arguments, so a copy rebuilt through the empty constructor gets
	 * the same type back in onCreateView.
	 */
	public DialogInfoFragment(int dialogType) {
		mDialogType = dialogType;
		Bundle args = new Bundle();
		args.putInt("dialogType", dialogType);
		setArguments(args);
	}

	private ImageView mWishTutorialImg;
	private RelativeLayout mDialogFragmentRoot;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fragment_bestchallenge, container, false);
		// The arguments take precedence over the field, which covers both ways of building the
		// fragment.
		if (getArguments() != null) mDialogType = getArguments().getInt("dialogType");

		mDialogFragmentRoot = (RelativeLayout) v.findViewById(R.id.dialogfragment_root);
		mBtnInfo = (ImageView)v.findViewById(R.id.dialog_challenge_info);
		mMainImageView = (ImageView) v.findViewById(R.id.main_imageView);
		mWishTutorialImg = (ImageView) v.findViewById(R.id.wish_tutorial_img);

		// This fragment is passed as the listener, and its onClick tells the info button apart by
		// identity.
		EffectUtil.addButtonClickEffect(mBtnInfo, this);


		switch (mDialogType) {
		case 0:
			mDialogFragmentRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					    getActivity().finish();
				}
			});
			
			mWishTutorialImg.setVisibility(View.VISIBLE);
			mDialogFragmentRoot.setBackgroundColor(getResources().getColor(R.drawable.wish_dialog_bgc));
			mMainImageView.setVisibility(View.GONE);
			mBtnInfo.setVisibility(View.GONE);
			break;
		case 1:
			mWishTutorialImg.setVisibility(View.GONE);
			mDialogFragmentRoot.setBackgroundColor(getResources().getColor(R.color.black));
			mMainImageView.setVisibility(View.VISIBLE);
			mBtnInfo.setVisibility(View.VISIBLE);
			break;
		}


		return v;
	}

	@Override
	public void onClick(View v) {
		(getActivity()).finish();
		if(v==mBtnInfo){
			// finish only schedules the close, so getActivity still returns the activity here and
			// the web view can still be started.
			ActivityUtil.startActivityWebview(getActivity(), GlobalInfoPath.getURLtoBestChallengeInfo(), getResources().getString(R.string.challenge_info_link_title));
		}
	}
}
