/*
 * Account settings screen for a signed-in user. It inflates the layout, makes this fragment the
 * click listener for each row, and draws the rows from the static login flags in DrasaviaState and
 * the user fields in GlobalInfoUser. initData runs both at view creation and on every resume, so
 * after the mail, password or login screens close, the rows are repainted from whatever those
 * globals hold at that moment. A tap either launches another screen (web mail flows, login, phone
 * verification, Facebook linking) or calls the server through ApiUtil.getIns(). The server
 * callbacks then redraw rows or update globals. The mail-magazine switch shows the new choice at
 * once, and the server reply either commits it to GlobalInfoUser.mailSend or rolls the switch back
 * to that stored value.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingFragment extends BaseFragment implements View.OnClickListener, DrasaviaCheckBox.OnCheckListener {
    /**
     * Request codes checked in onActivityResult. Code 1 is the one mappingFacebook uses when it
     * launches the Facebook screen; codes 2 and 3 only trigger a full redraw there.
     */
    public static final int REQUEST_CODE_MODIFY_EMAIL = 3;
    public static final int REQUEST_CODE_REGISTRATION_MAIL = 2;
    public static final int REQUEST_CODE_SNS_REGRISTRATION = 1;
    public static String TAG = "AccountSettingFragment";

    private TextView mUserNumber;
    private ImageView mFacebookDeleteButton;
    private TextView mFacebookName, mFacebookRegisterButton;

    private TextView mPassLayout;
    private TextView mEmailText;
    private LinearLayout mMailLayout;
    private DrasaviaCheckBox mCheck;
    private RelativeLayout mMailMagazineLayout;

	/**
	 * Views for the mail login section. The two oauth layouts get this fragment as their click
	 * listener while the matching verification is still pending.
	 */
	private RelativeLayout mTelLoginLayout, mMailLoginLayout;
	private TextView mTelOauthButton, mTelTextView;
	private TextView mMailOauthButton;
	private LinearLayout mMailOauthLayout, mTelOauthLayout;

    private TextView mEmailRegist;

    /**
     * Attaches an empty arguments Bundle so getArguments() returns a Bundle even though no values
     * are passed.
     */
    public static AccountSettingFragment newInstance() {
        AccountSettingFragment instance = new AccountSettingFragment();
        instance.setArguments(new Bundle());
        return instance;
    }

    /**
     * マッピング
     *
     * @param activity
     * @param reqCode
     */
    public static void mappingFacebook(Activity activity, int reqCode) {
        // Launches FacebookLoginActivity in linking mode: the "mapping" extra makes that activity
        // call the mapping API instead of the login API. The launch always uses
        // REQUEST_CODE_SNS_REGRISTRATION (1), the code onActivityResult checks for Facebook
        // results.
        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        intent = new Intent(activity, FacebookLoginActivity.class);
        intent.putExtra("mapping", true);

        activity.startActivityForResult(intent, REQUEST_CODE_SNS_REGRISTRATION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints on every return to this screen, because the flows started from onClick can
        // leave GlobalInfoUser and DrasaviaState changed while this fragment is paused.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_setting, container, false);

	    mMailLoginLayout = (RelativeLayout) view.findViewById(R.id.mail_login_layout);
	    LinearLayout mailLoginLayout = (LinearLayout) view.findViewById(R.id.login_server_layout);

        mUserNumber = (TextView) view.findViewById(R.id.textview_usernumber);
        mFacebookDeleteButton = (ImageView) view.findViewById(R.id.facebook_delete_button);
        mFacebookDeleteButton.setOnClickListener(this);
        mFacebookRegisterButton = (TextView) view.findViewById(R.id.facebook_register_button);
        mFacebookRegisterButton.setOnClickListener(this);
        mFacebookName = (TextView) view.findViewById(R.id.facebook_id_text);
        // メールマガジン受信設定
        mMailMagazineLayout = (RelativeLayout) view.findViewById(R.id.mailmagazine_layout);
        mMailMagazineLayout.setOnClickListener(this);
        // メールアドレス変更
        mMailLayout = (LinearLayout) view.findViewById(R.id.mail_layout);
        mMailLayout.setOnClickListener(this);
        mEmailText = (TextView) view.findViewById(R.id.email_text);

        mPassLayout = (TextView) view.findViewById(R.id.password_layout);
        mPassLayout.setOnClickListener(this);

        mCheck = (DrasaviaCheckBox) view.findViewById(R.id.mailmagazine_switch);
        mCheck.setOncheckListener(this);

	    // 認証済みかどうか
	    // メールアドレス
	    mMailOauthLayout = (LinearLayout) view.findViewById(R.id.mail_oauth_layout);
	    mMailOauthButton = (TextView) view.findViewById(R.id.mail_oauth_button);

	    // 携帯電話
	    mTelOauthLayout = (LinearLayout) view.findViewById(R.id.tel_oauth_layout);
	    mTelOauthLayout.setOnClickListener(this);
	    mTelOauthButton = (TextView) view.findViewById(R.id.tel_oauth_button);
	    mTelTextView = (TextView) view.findViewById(R.id.tel_text);

	    // 新規登録へ
	    mEmailRegist = (TextView) view.findViewById(R.id.login_server_button);
	    mEmailRegist.setOnClickListener(this);

	    // 変更ボタン
        TextView changeTextview = (TextView) view.findViewById(R.id.change_button);
        changeTextview.setOnClickListener(this);

        // The first paint happens here, after every field above is bound, because initData
        // dereferences those fields.
        initData();

        return view;
    }

	// ログイン状態によるUI の変化
    public void initData() {
        // ログイン状態
        if (DrasaviaState.isLogin) {
            // When DrasaviaState.isLogin is false, nothing in this method runs, so the views keep
            // their layout defaults or whatever an earlier call set. Concatenating with an empty
            // string turns userNo into a String, so the CharSequence overload of setText is used.
            mUserNumber.setText(GlobalInfoUser.userNo + "");
            // コミコ登録ログイン
            if (DrasaviaState.isLoginFromDrasavia) {

                mMailMagazineLayout.setVisibility(View.VISIBLE);

                String email = GlobalInfoUser.userID;
                mEmailText.setText(email);

                mMailLoginLayout.setVisibility(View.VISIBLE);
                mMailLayout.setVisibility(View.VISIBLE);
                mPassLayout.setVisibility(View.VISIBLE);
                mMailMagazineLayout.setVisibility(View.VISIBLE);

                String mail = GlobalInfoUser.mailSend;
                // Only the exact value "Y" checks the switch; "N", null or any other value leaves
                // it off.
                if ("Y".equals(mail)) {
                    mCheck.setChecked(true, false);
                } else {
                 mCheck.setChecked(false, false);
                }

                mEmailRegist.setVisibility(View.GONE);

	            // メールアドレス
	            if (GlobalInfoUser.registMail.equals("N")) {
		            // Only registMail "N" makes the mail row tappable and shows the not-registered
		            // label. Any other value removes the listener, so a registered address cannot
		            // start the registration flow again from this row.
		            mMailOauthLayout.setOnClickListener(this);
		            mMailOauthButton.setText(getResources().getString(R.string.setting_regist_ng));
		            mMailOauthButton.setTextColor(getResources().getColor(R.color.comic));
	            } else {
		            mMailOauthLayout.setOnClickListener(null);
		            mMailOauthButton.setText(getResources().getString(R.string.setting_regist_ok));
		            mMailOauthButton.setTextColor(getResources().getColor(R.color.novel_common));
	            }

	            // SMS
	            if (!GlobalInfoUser.isSmsAuth) {
		            // Unverified phone: the number is hidden and the row is tappable. The verified
		            // branch below does not clear the listener an earlier call may have set, which
		            // is why onClick returns early when isSmsAuth is true.
		            mTelTextView.setText("");
		            mTelTextView.setVisibility(View.GONE);
		            mTelOauthLayout.setOnClickListener(this);
		            mTelOauthButton.setText(getResources().getString(R.string.setting_regist_ng));
		            mTelOauthButton.setTextColor(getResources().getColor(R.color.comic));
	            } else {
		            mTelTextView.setText(GlobalInfoUser.phoneNo);
		            mTelTextView.setVisibility(View.VISIBLE);
		            mTelOauthButton.setText(getResources().getString(R.string.setting_regist_ok));
		            mTelOauthButton.setTextColor(getResources().getColor(R.color.novel_common));

	            }

            } else {
                // The user is logged in, but not through Drasavia mail: offer new mail
                // registration and hide the mail login block. snsAccountViewSetting runs next and
                // decides the magazine row's final visibility, so the GONE set here can be undone.
                mEmailRegist.setVisibility(View.VISIBLE);

                mMailLoginLayout.setVisibility(View.GONE);
                mMailMagazineLayout.setVisibility(View.GONE);
            }
            // ログイン状態から共通
            snsAccountViewSetting();

        }
    }

    /**
     * f/tアカウント設定
     */
    private void snsAccountViewSetting() {
        // The Facebook row switches between the register button and the linked name plus delete
        // button. INVISIBLE rather than GONE keeps the row's space in the layout.
        mFacebookRegisterButton.setVisibility(DrasaviaState.isLoginFromFacebook ? View.INVISIBLE : View.VISIBLE);
        mFacebookDeleteButton.setVisibility(DrasaviaState.isLoginFromFacebook ? View.VISIBLE : View.INVISIBLE);
        mFacebookName.setText(DrasaviaState.isLoginFromFacebook ? GlobalInfoUser.facebookName : "Facebook");
        // The magazine rule below, traced: a Drasavia login shows the row; a Twitter or Facebook
        // login without Drasavia hides it; a login with none of the three flags set also shows it.
        mFacebookName.setVisibility(DrasaviaState.isLoginFromFacebook ? View.VISIBLE : View.INVISIBLE);
        //メールマガジンの受信設定はsns登録だけだと変更できない
        mMailMagazineLayout.setVisibility(DrasaviaState.isLoginFromDrasavia || (!DrasaviaState.isLoginFromTwitter && !DrasaviaState.isLoginFromFacebook) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A tap that DrasaviaUtil.enableClickFastCheck() rejects does nothing at all.
        if(!DrasaviaUtil.enableClickFastCheck()){
            return;
        }
        int id = v.getId();
        if (id == R.id.login_server_button) {

            Intent webMailIntent = new Intent(getActivity(), MailAuthActivity.class);
            webMailIntent.putExtra("WEB_TYPE", 2);
            webMailIntent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailRegistAndApprovalURL()));
            // Constant.mailProccess is shared static state set before each mail flow starts: 0 for
            // new registration here, 1 for an address change, 2 for registration from the
            // verification row.
            Constant.mailProccess = 0;

            startActivity(webMailIntent);
        } else if (id == R.id.mail_layout) {
            // メールアドレス変更
            Intent webIntent = new Intent(getActivity(), MailAuthActivity.class);
            webIntent.putExtra("WEB_TYPE", 2);
            webIntent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailChangeURL()));
            Constant.mailProccess = 1;

            startActivity(webIntent);
        } else if (id == R.id.password_layout) {
            // パスワード設定
            ActivityUtil.startActivity(getActivity(), PasswordSettingActivity.class);
        } else if (id == R.id.facebook_delete_button) {
            // facebook解除
            deleteFacebook();
        } else if (id == R.id.facebook_register_button) {
            // facebook登録
            mappingFacebook(getActivity(), REQUEST_CODE_SNS_REGRISTRATION);
        } else if (id == R.id.change_button) {
            // 変更ボタン
            ActivityUtil.startActivityLoginForResult(getActivity(), 401);
        } else if (id == R.id.mail_oauth_layout) {
            // メールアドレス登録
            Constant.mailProccess = 2;
            ActivityUtil.startActivityMailAuth(getActivity(), GlobalInfoPath.mailRegistURL(), 2);
        } else if (id == R.id.tel_oauth_layout) {
            // A verified number needs no action. This guard matters because the verified branch of
            // initData never removes this row's listener.
            if (GlobalInfoUser.isSmsAuth) {
                return;
            }
            ActivityUtil.startActivityWebview(getActivity(), GlobalInfoPath.getURLtoSmsPhoneMsgConfirm(), "");
        } else if (id == R.id.mailmagazine_layout) {
            // メルマガログイン
            mCheck.toggle();
        }
    }

    /**
     * facebook解除
     */
    private void deleteFacebook() {
        // Asks the server to unlink Facebook. On success the Facebook row is redrawn from the
        // current DrasaviaState flags and a toast confirms it; on error only a failure toast shows
        // and the row is left as it was.
        Api.IResponseListener callback = new Api.IResponseListener() {
            @Override
            public void onComplete(String t, Object userInfo) {
                snsAccountViewSetting();
                ToastUtil.show(R.string.acount_setting_sns_cancel_complete);
            }

            @Override
            public void onError(ConnectState connectState, String errorCode, String errorMessage, Object userInfo) {
                ToastUtil.show(R.string.acount_setting_sns_failed, Toast.LENGTH_LONG);
            }
        };

        ApiUtil.getIns().setMappingDelete(true, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with code 1 redraws only the SNS rows; with 2, 3 or 401 it redraws everything.
        // A non-OK result shows the failure toast only for code 1, and only when the result code
        // is not 100. For example, FacebookLoginActivity finishing with RESULT_CANCELED on an
        // empty nickname gives the toast, and so does that activity finishing without setting any
        // result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SNS_REGRISTRATION) {
                snsAccountViewSetting();
            } else if(requestCode == REQUEST_CODE_REGISTRATION_MAIL
                    || requestCode == REQUEST_CODE_MODIFY_EMAIL
                    || requestCode ==401) {
                initData();
            }
        } else if (resultCode != 100 && requestCode == REQUEST_CODE_SNS_REGRISTRATION) {
            ToastUtil.show(R.string.acount_setting_sns_failed, Toast.LENGTH_LONG);
        }
    }

    /**
     * メルマガ配信設定
     */
    private void mailMagazinCheck() {
        DebugUtil.d("//////mainMagazinCheck");
        Api.IResponseListener callback = new Api.IResponseListener() {
            @Override
            public void onComplete(String result, Object userInfo) {
                // Starts as success, so a reply without a "result" key, or one that fails to
                // parse, is treated as accepted. Only a numeric result other than 200, such as
                // {"result":500}, counts as a failure.
                boolean isSuccess = true;
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.has("result")) {
                        int res = resultJson.getInt("result");
                        // 200成功
                        isSuccess = res == 200;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (isSuccess) {
                    ToastUtil.show(mCheck.isChecked() ? R.string.mailmagazin_receive_setting_on : R.string.mailmagazin_receive_setting_off);
                    // Commit: the switch position becomes the stored value that later rollbacks
                    // restore.
                    GlobalInfoUser.mailSend = mCheck.isChecked() ? "Y" : "N";

                } else {
                    // Rollback: the switch returns to the last committed value in
                    // GlobalInfoUser.mailSend.
                    mCheck.setChecked("Y".equals(GlobalInfoUser.mailSend), false);
                    ToastUtil.show(R.string.mailmagazin_receive_setting_failed);
                }
            }

            @Override
            public void onError(ConnectState connectState, String errorCode, String errorMessage, Object userInfo) {
                mCheck.setChecked("Y".equals(GlobalInfoUser.mailSend), false);
                ToastUtil.show(R.string.mailmagazin_receive_setting_failed);
            }

        };

        // Sends the switch's current position rather than a parameter, so the switch must already
        // show the new choice when this runs.
        ApiUtil.getIns().changeMailSend(mCheck.isChecked() ? "Y" : "N",callback);
    }

    @Override
    public void onCheck(boolean checked) {
        // The checked argument is not read, because mailMagazinCheck reads the switch itself. When
        // offline, the switch snaps back to the stored value and no request is sent.
        if (!NetworkState.getIns().isNetworkConnected()) {
            ToastUtil.show(R.string.popup_network_not_available);
            mCheck.setChecked("Y".equals(GlobalInfoUser.mailSend), false);
            return;
        }
        mailMagazinCheck();
    }
}
