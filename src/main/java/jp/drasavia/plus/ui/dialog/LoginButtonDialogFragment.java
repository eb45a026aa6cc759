/*
 * Shows a single image resource full-screen over a translucent black background, and a tap on that
 * background starts the login screen for a result. newInstance stores the resource id in the
 * arguments, onCreateView reads it back to build the layout in code, and the fragment itself is
 * the click listener.
 */
package jp.drasavia.plus.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.ui.common.view.CustomImageView;

/**
 * ログインボタンダイアログフラグメント
 */
public class LoginButtonDialogFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Only the resource id is kept, in the arguments Bundle under "resid".
     */
    public static LoginButtonDialogFragment newInstance(Context context, int resuorceid)
    {
        LoginButtonDialogFragment view = new LoginButtonDialogFragment();
        Bundle args = new Bundle();
        args.putInt("resid", resuorceid);
        view.setArguments(args);
        return view;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle )
    {
        int resid;
        // Both branches read the same argument, whether or not a saved state is present.
        if(bundle != null ){
            resid = this.getArguments().getInt("resid");
        }
        else{
            Bundle arg = this.getArguments();
            resid = arg.getInt("resid");
        }

        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rl.setBackgroundColor( Color.parseColor("#DF000000") );
        rl.setGravity(Gravity.CENTER);
        rl.setOnClickListener(this);
        // Decoding a large image can exhaust memory; in that case the hosting activity is finished
        // rather than left open.
        try {
            CustomImageView civ = new CustomImageView(getActivity());
            rl.setGravity(Gravity.CENTER);
            rl.addView(civ);
            civ.setImageResource(resid);
        }
        catch (OutOfMemoryError e){
            this.getActivity().finish();
        }
        return rl;
    }

    @Override
    public void onClick(View v) {
        // Login request code
        ActivityUtil.startActivityLoginForResult(this.getActivity(), RequestResultCode.DETAIL_LOGIN);
    }
}
