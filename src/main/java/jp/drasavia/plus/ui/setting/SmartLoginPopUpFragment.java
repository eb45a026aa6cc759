/*
 * Runs the stored-account smart login inside a popup fragment. Results are set on, and finish is
 * called on, the host activity obtained through getActivity(). The login button sends guests
 * through LoginAlertFragment first and then to smartLogin. smartLogin writes the stored id and
 * token into login.dat and calls the login-info API. It then upgrades the account, restores the
 * guest login, offers mail registration or asks for consent to the terms. Screens started here
 * with request code 200 close the host when they return, whatever their result.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Differs from SmartLoginActivity in three ways: guests log in without the purchase-history check,
 * a close button finishes the host, and a failed login-info request also deletes the stored
 * account.
 */
public class SmartLoginPopUpFragment extends BaseFragment implements View.OnClickListener {

    /**
     * View references filled in onCreateView; they are package-private and carry no state across
     * the login.
     */
    ImageView mLoginBtn;
    TextView mNickName;
    TextView mOther;
    ImageView mCloseBtn;

    /**
     * The fragment takes no arguments; the empty bundle is only attached so that getArguments is
     * non-null.
     */
    public static SmartLoginPopUpFragment newInstance() {
        SmartLoginPopUpFragment fragment = new SmartLoginPopUpFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();

        NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.EasyLogin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_login_pop_up, container, false);
        mLoginBtn = (ImageView) view.findViewById(R.id.smartlogin_popup_btn);
        mNickName = (TextView) view.findViewById(R.id.smartlogin_popup_account);
        mOther = (TextView) view.findViewById(R.id.smartlogin_popup_other);
        mCloseBtn = (ImageView) view.findViewById(R.id.smartlogin_popup_close);
        // Closing logs the event and finishes the host activity without setting a result.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NClickUtil.nclick("tw.Intro.EasyLogin.CloseBT", "", "", "");
                getActivity().finish();
            }
        });
        mOther.setOnClickListener(this);

        // When getUserData returns null, the nickname stays blank and the login button does
        // nothing; close and the other-login link still work.
        final Bundle userdata = DrasaviaAccountManager.getInstance(getActivity()).getUserData();
        if (userdata != null) {
            mNickName.setText(userdata.getString("nicknamekey"));
            mLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DrasaviaUtil.enableClickFastCheck()) {
                        return;
                    }

                    // Unlike the activity version, confirming here goes straight to smartLogin
                    // with no purchase-history check, and onCancel logs a close event.
                    if (GlobalInfoUser.isGuest) {
                        DialogActivity.startActivity(getActivity(), LoginAlertFragment.newInstance("loginAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                            @Override
                            public void onBtn1() {
                                // Offline, only a short toast is shown and the popup stays open.
                                if (NetworkState.getIns().isNetworkConnected()) {
                                    NClickUtil.nclick("tw.DialogChangeAccount.doneBT", "", "", "");
                                    smartLogin(userdata);
                                } else {
                                    ToastUtil.showShort(R.string.popup_network_not_available);
                                }
                            }

                            @Override
                            public void onBtn2() {
                                NClickUtil.nclick("tw.DialogChangeAccount.cancelBT", "", "", "");
                                // Cancelling finishes the whole host activity, not just this
                                // fragment.
                                getActivity().finish();
                            }

                            @Override
                            public void onBtn3() {
                            }

                            @Override
                            public void onCancel() {
                                NClickUtil.nclick("tw.DialogChangeAccount.closeBT", "", "", "");
                            }
                        }), false, false, 9);
                    } else {
                        smartLogin(userdata);
                    }
                    // Logged for each accepted tap, whether the user is a guest or not.
                    NClickUtil.nclick("tw.Intro.EasyLogin.LoginBT", "", "", "");
                }
            });
        }

        return view;
    }


    /**
     * login.dat is marked as logged in with the stored idkey and tokenkey before the login-info
     * request is made. The outcomes below either keep that state through upGradeAccount or call
     * recoverGuestLoginFromFile.
     */
    private void smartLogin(final Bundle userdata) {
        NClickUtil.nclick("tw.smart.loginbtn", "", "", "");

        // Runs before login.dat is overwritten; the failure branches below return to the guest
        // login through recoverGuestLoginFromFile.
        LoginManager.instance.makeEncryptLoginFile();
        PreferenceManager.instance.pref("login.dat").setBoolean("islogin", true)
                .setString("neoid", userdata.getString("idkey"))
                .setString("token", userdata.getString("tokenkey"))
                .save();
        ApiUtil.getIns().getApplicationInfoAndLoginInfo(new Api.IResponseListener() {
            @Override
            public void onComplete(String realUrl, Object postParam) {
                try {
                    // A reply without a data object throws here and ends in the catch, which
                    // restores the guest login.
                    org.json.JSONObject data = new org.json.JSONObject(realUrl);
                    JSONObject result = data.getJSONObject("data");
                    String regist = result.optString("neoIdNo");
                    // If neoIdNo is missing or empty, the stored account is removed and the guest
                    // login restored, and the host stays open with no toast.
                    if (TextUtils.isEmpty(regist)) {
                        DrasaviaAccountManager.getInstance(getActivity()).allremove();
                        LoginManager.instance.recoverGuestLoginFromFile();
                        return;
                    }
                    // This branch undoes the login before it finishes the host.
                    if (TextUtils.isEmpty(GlobalInfoUser.userNeoID)) {
                        ToastUtil.show(R.string.toast_smartlogin_fail);
                        DrasaviaAccountManager.getInstance(getActivity()).allremove();
                        LoginManager.instance.recoverGuestLoginFromFile();
                        getActivity().finish();
                        return;
                    }
                    // userID is read from GlobalInfoUser. The guest login is restored before the
                    // mail-registration popup appears, and only OK leads anywhere.
                    if (TextUtils.isEmpty(GlobalInfoUser.userID)) {
                        LoginManager.instance.recoverGuestLoginFromFile();
                        PopupDialog.create(getActivity())
                                .setEnableCancel(true, true, true)
                                .setContent(DrasaviaApplication.getIns().getResources().getString(R.string.smart_login_cation))
                                .setButtonCancle(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .setButton(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // accessToken is read when OK is tapped, after
                                        // recoverGuestLoginFromFile has run.
                                        startEmailRegistActivity(GlobalInfoUser.accessToken);
                                    }
                                })
                                .setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                }).show();
                        return;
                    }
                    // Consent sets isPolicyAgree before the agree request, so a dismiss that
                    // follows does not restore the guest login.
                    if (!DrasaviaState.isPolicyAgree) {
                        //利用規約未同意の場合
                        WebView webView = new WebView(getActivity());
                        webView.loadUrl(GlobalInfoPath.getURLtoGuidePage());
                        PopupDialog.create(getActivity())
                                .setContent(webView)
                                .setTitleText(R.string.terms_and_conditions)
                                .setEnableCancel(true, true, true)
                                .setButton(getResources().getString(R.string.consent), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DrasaviaState.isPolicyAgree = true;
                                        ApiUtil.getIns().getPolicyAgreeUrl(new Api.IResponseListener() {
                                            @Override
                                            public void onComplete(String realUrl, Object postParam) {
                                                ToastUtil.show(R.string.toast_login);
                                                LoginManager.instance.upGradeAccount();
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                                // Asked only after the login has completed and the
                                                // host is finishing; no listener receives the reply.
                                                ApiUtil.getIns().getMessageCountUrl(null);
                                            }

                                            @Override
                                            public void onError(ConnectState result, String apiName, String msg, Object postParam) {
                                                ToastUtil.show(apiName);
                                                // On failure, the flag is reset, the guest login
                                                // restored and the host finished without a result.
                                                DrasaviaState.isPolicyAgree = false;
                                                LoginManager.instance.recoverGuestLoginFromFile();
                                                getActivity().finish();
                                            }
                                        });
                                    }
                                }).setButtonCancle(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LoginManager.instance.recoverGuestLoginFromFile();
                            }
                        }).setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closing the terms popup before consent is given restores the
                                // guest login.
                                if (!DrasaviaState.isPolicyAgree) {
                                    LoginManager.instance.recoverGuestLoginFromFile();
                                }
                            }
                        }).show();
                        // Logged once the terms popup is on screen.
                        NClickUtil.lcs(getContext(), NClickUtil.LcsParamerter.TermsDialog);
                        return;
                    }
                    // Reached only when all three values are non-empty and the terms are already
                    // agreed; RESULT_OK is set on the host before it finishes.
                    ToastUtil.show(R.string.toast_login);
                    LoginManager.instance.upGradeAccount();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } catch (Exception e) {
                    // Any exception in the checks restores the guest login but keeps the stored
                    // account.
                    e.printStackTrace();
                    LoginManager.instance.recoverGuestLoginFromFile();
                }
            }

            @Override
            public void onError(ConnectState connectState, String s, String s1, Object o) {
                // A failed request shows s as a toast, restores the guest login and also removes
                // the stored account.
                ToastUtil.show(s);
                LoginManager.instance.recoverGuestLoginFromFile();
                DrasaviaAccountManager.getInstance(getActivity()).allremove();
            }
        });
    }

    /**
     * Started through the fragment's own startActivityForResult, so the result arrives in this
     * fragment's onActivityResult. WEB_URL is built the same way as in SmartLoginActivity.
     */
    private void startEmailRegistActivity(String accessToken) {
        try {
            Intent i = new Intent(getActivity(), MailAuthActivity.class);
            i.putExtra("WEB_TYPE", 2);
            i.putExtra("SMART_FLAG", "Y");

            String newsUrl = "";
            String encodeURL = URLEncoder.encode(GlobalInfoPath.mailRegistAndApprovalURLForStamrt(), "UTF-8");
            newsUrl = GlobalInfoPath.getSmartLoginEmailRegist(encodeURL, accessToken);

            i.putExtra("WEB_URL", newsUrl);
            this.startActivityForResult(i, 200);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // login and mail registration both use request code 200
        switch (requestCode) {
            case 200:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!DrasaviaUtil.enableClickFastCheck()) {
            return;
        }
        NClickUtil.nclick("tw.Intro.EasyLogin.OtherBT", "", "", "");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("ACTIVATE_MODE", 1);
        startActivityForResult(intent, 200);
    }
}
