/*
 * Account settings screen for a guest user: it shows the guest's user number and two buttons, one
 * opening the login screen and one opening registration. Both buttons first pass the
 * DrasaviaUtil.enableClickFastCheck() gate, and both launches use request code 401.
 */
package jp.drasavia.plus.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;

public class AccountSettingGuestFragment extends BaseFragment {
    public static String TAG = "AccountSettingFragment";

    public TextView mGuestNo;
    public ImageView mLogin;
    public ImageView mSignin;

    public static AccountSettingGuestFragment newInstance() {
        AccountSettingGuestFragment instance = new AccountSettingGuestFragment();
        instance.setArguments(new Bundle());
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_setting_guest, container, false);

        mGuestNo = (TextView)view.findViewById(R.id.account_setting_guest_no);
        mLogin = (ImageView)view.findViewById(R.id.account_setting_login_btn);
        mSignin = (ImageView)view.findViewById(R.id.account_setting_signin_btn);
        // The number is read once, when the view is created; this class never refreshes it on
        // resume.
        mGuestNo.setText(String.valueOf(GlobalInfoUser.userNo));
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!DrasaviaUtil.enableClickFastCheck()) {
                    return;
                }
                // Passes the host activity to ActivityUtil, while the sign-in button below starts
                // its activity from the fragment itself, each with the same code 401.
                ActivityUtil.startActivityLoginForResult(getActivity(), 401);
            }
        });
        mSignin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DrasaviaUtil.enableClickFastCheck()) {
                    return;
                }
                // 新規登録ボタン
                Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                 startActivityForResult( intent, 401 );

            }
        });

        return view;
    }


}
