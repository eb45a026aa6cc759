/*
 * Facebook sign-in screen used both for logging in and for linking Facebook to an existing
 * account; the boolean "mapping" intent extra chooses between them. onCreate clears any Facebook
 * session, then wires the SDK login button and the share dialog to one CallbackManager.
 * onActivityResult must feed that manager for the SDK callbacks to fire. Each onResume checks for
 * a current access token: with none it logs out again and waits, with one it sends the token to
 * the server through ApiUtil. The server reply decides the activity result (RESULT_OK,
 * RESULT_CANCELED, or none set) before the activity finishes, and the launching screen reads that
 * result.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;

public class FacebookLoginActivity extends FragmentActivity {
    private CallbackManager callbackManager;
    private static final String PERMISSION = "public_profile";
    private ShareDialog shareDialog;

    /**
     * Static, so the value outlives this activity instance. The login callback and
     * handlePendingAction overwrite it before any API call reads it.
     */
    private static String facebookAccessToken;

      /**
       * Registered with the share dialog. It only logs and shows alerts, and never sets a result
       * or finishes the activity.
       */
      private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
            String title = "error";
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
          }

          @Override
          public void onSuccess(Sharer.Result result) {
              Log.d("HelloFacebook", "Success!");
              // A successful share without a post id shows no alert.
              if (result.getPostId() != null) {
                  String title = "error";
                  String id = result.getPostId();
                  String alertMessage = getString(R.string.successfully_posted_post, id);
                  showResult(title, alertMessage);
              }
        }

        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(FacebookLoginActivity.this)
                      .setTitle(title)
                      .setMessage(alertMessage)
                      .setPositiveButton(R.string.ok, null)
                      .show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_fragment_activity);

        FacebookSdk.fullyInitialize();

        //KeyHash生成
        try {
            // Logs a Base64 SHA digest of each signing certificate of the named package. A missing
            // package or digest algorithm is only printed, and onCreate continues.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "tw.drasavia",  //package name
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // facebookセッションをクリアし、ログインさせる
        LoginManager.getInstance().logOut();

        // The session was just cleared, so the first onResume finds no token and waits. A token
        // appears only after the login button flow returns through onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        LoginButton loginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        loginButton.setReadPermissions(Arrays.asList("email", PERMISSION));

        // Success only stores the token; the API call happens in onResume, which Android runs
        // after onActivityResult when the Facebook UI returns. Cancel does nothing and leaves the
        // screen open.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookAccessToken = loginResult.getAccessToken().getToken();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("HelloFacebook1 onError", exception.toString());
                // Only authorization failures get an alert; any other error is only logged.
                if (exception instanceof FacebookAuthorizationException) {
                    showAlert();
                }
            }

            private void showAlert() {
                new AlertDialog.Builder(FacebookLoginActivity.this)
                        .setTitle(R.string.cancelled)
                        .setMessage(R.string.permission_not_granted)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handlePendingAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what makes the registered login and share callbacks run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handlePendingAction() {
        // Reads the SDK's current token instead of relying only on the callback. With no token it
        // logs out again and leaves the screen open for the login button.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean enableButtons = (accessToken != null);

        Profile profile = Profile.getCurrentProfile();
        if (enableButtons) {
            facebookAccessToken = accessToken.getToken();
            callFacebookApiAndMoveNext();
        } else {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * facebook連携WEBAPIコール
     */
    private void callFacebookLoginApi() {
        Api.IResponseListener callback = new Api.IResponseListener(){
            @Override
            public void onComplete(String t, Object obj) {
                // Marks the app as logged in before looking at the nickname. A null or empty
                // nickname finishes with RESULT_CANCELED. A nickname equal to the fixed escaped
                // literal is replaced with the Facebook profile name through changeNickname, which
                // finishes the activity later. Any other nickname finishes with RESULT_OK.
                Intent data = new Intent();
                DrasaviaState.isLogin = true;

                if("".equals(GlobalInfoUser.userNickname) || GlobalInfoUser.userNickname == null) {
                    setResult(Activity.RESULT_CANCELED, data);
                    finish();
                }else {
                    if (TextUtils.equals(GlobalInfoUser.userNickname, "\u8a2a\u5ba2")) {
                        changeNickname(Profile.getCurrentProfile().getName());
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onError(ConnectState connectState, String errorCode, String errorMessage, Object obj) {
                // The popup shows the error code as its content, and dismissing it finishes the
                // activity without setting a result, so the caller receives RESULT_CANCELED. An
                // exception while building or showing the popup is printed and swallowed, which
                // leaves the activity open.
                try {
                    PopupDialog.create(FacebookLoginActivity.this)
                        .setEnableCancel(true, true, false)
                        .setContent(errorCode)
                        .setButton(R.string.ok)
                        .setDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        ApiUtil.getIns().loginUsingFacebook(facebookAccessToken, callback);

    }

    /**
     * facebookマッピングAPIをコール
     */
    private void callFacebookMappingApi() {
        Api.IResponseListener callback = new Api.IResponseListener(){
            @Override
            public void onComplete(String t, Object obj) {
                // A successful link returns RESULT_OK, and the account screen then redraws its SNS
                // rows.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(ConnectState connectState, String errorCode, String errorMessage, Object obj) {
                try {
                    PopupDialog.create(FacebookLoginActivity.this)
                        .setEnableCancel(true, true, false)
                        .setContent(errorCode)
                        .setButton(R.string.ok)
                        .setDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // A failed link also reports RESULT_OK once the popup is
                                // dismissed, so AccountSettingFragment redraws instead of showing
                                // its failure toast.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        })
                        .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
           }
        };

        ApiUtil.getIns().mappingWithFacebook(facebookAccessToken, callback);
    }

    /**
     * WEB APIコール->次に進む
     */
    private void callFacebookApiAndMoveNext() {
        // A null or empty token finishes with no result set, which Android delivers as
        // RESULT_CANCELED. Otherwise the "mapping" extra, false by default, chooses linking over
        // login.
        if (!"".equals(facebookAccessToken) && facebookAccessToken != null) {
            if (getIntent().getBooleanExtra("mapping", false)) {
                //sns連携
                callFacebookMappingApi();
            } else {
                //sns ログイン
                callFacebookLoginApi();
            }
        } else {
            finish();
        }
    }



    /**
     * ニックネームの編集
     */
    private void changeNickname(final String	facebookNickName) {
        String nickNameSub = facebookNickName;

        // A name longer than 15 characters is cut to its first 14: a 20-character name becomes 14
        // characters, while one of exactly 15 is kept whole.
        if(facebookNickName.length() > 15){
			nickNameSub = TextUtils.substring(facebookNickName, 0, 14);
        }

        final String changenickname = nickNameSub;

        Api.IResponseListener callback  = new Api.IResponseListener() {
            @Override
            public void onComplete(String t, Object obj) {
                // The account registration step runs only for non-guest users, and the local
                // nickname changes only after the server accepts the new one.
                if (!GlobalInfoUser.isGuest) {
                    //ゲストでない場合のみ実行
                    DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
                }
                GlobalInfoUser.userNickname = changenickname;
                setResult(Activity.RESULT_OK);
                finish();

            }

            @Override
            public void onError(ConnectState connectState, String errorCode, String errorMessage, Object obj) {
                // A failed nickname change still finishes with RESULT_OK, and
                // GlobalInfoUser.userNickname keeps its old value.
                setResult(Activity.RESULT_OK);
                finish();
            }
        };

        // Sends the current nickname together with the shortened replacement.
        ApiUtil.getIns().setModifyNickname(GlobalInfoUser.userNickname,changenickname,callback);

    }
}
