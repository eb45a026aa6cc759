/*
 * Signs the user in with Facebook, then either logs in to the app server or links the existing
 * account, depending on the "mapping" intent extra. onCreate starts the SDK, logs signing-key
 * hashes, signs out of any earlier Facebook session, starts a read-permission login and registers
 * callbacks on one CallbackManager. Results reach that manager through onActivityResult. The token
 * ends up in the static accessToken field, and checkAccessToken, which runs from onResume and from
 * the cancel and error callbacks, passes it to processAccessToken. That method chooses server
 * login or account linking, and each path sets the activity result and finishes.
 */
package jp.drasavia.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import jp.drasavia.core.ApiCallbacks.ApiCallback;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.UserInfo;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Logger;

import org.json.JSONObject;

import tw.drasavia.R;

/**
 * Facebookログインを担当するActivity
 */
public class FacebookLoginActivity extends FragmentActivity  {

    /**
     * Static, so these values are shared by every instance and survive between the login callback
     * and the later server call.
     */
    private static String userId;
    private static String accessToken;

    private CallbackManager callbackManager;
    public static String lastResult = "";
    private ShareDialog shareDialog;
    /**
     * Only the error path gives visible feedback, an alert dialog; cancel and success are just
     * logged.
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
            if (result.getPostId() != null) {
            }
        }

        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(FacebookLoginActivity.this).setTitle(title).setMessage(alertMessage)
                    .setPositiveButton(R.string.ok, null).show();
        }

    };

    /**
     * Facebooの持ち主 存在するかどうかをチェック
     */
    private void checkAccessToken() {
        // When no token is current, the else branch signs out of the SDK and leaves the activity
        // open, waiting for a login result.
        AccessToken facebookAccessToken = AccessToken.getCurrentAccessToken();
        boolean enableLogIn = (facebookAccessToken != null) ? true : false;

        Profile profile = null;
        profile = Profile.getCurrentProfile();

        if (enableLogIn) {
            // Copies the token into the static field that processAccessToken and both server calls
            // read.
            accessToken = facebookAccessToken.getToken();
            Logger.debugWithLabel("!!!!!!! facebookAccessToken", "***");
            processAccessToken();

        } else {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Facebookログイン（サーバログイン＝サーバに自動アカウント作成）
     */
    private void loginWithFacebook() {

        // Uses the static token; on success the result code reports which profile data the server
        // returned.
        AccountApi.loginWithFacebookToken(accessToken, new ApiCallback() {
            @Override
            public void onSuccess() {
                Intent result = new Intent();

                // Marked logged in before the result is chosen, so every success path leaves the
                // app logged in.
                AppConfig.isLoggedIn = true;

                // Result codes: a nickname gives RESULT_OK; no nickname but birthday and name with
                // a nonzero gender gives 2; gender 0 gives 0, the same value as RESULT_CANCELED; a
                // missing birthday or name also gives RESULT_CANCELED. The "".equals check is
                // null-safe, so a null nickname takes the same branch as an empty one.
                if ("".equals(UserInfo.nickname) || UserInfo.nickname == null) {
                    // ニックネームが存在しない場合
                    if (!"".equals(UserInfo.birthday) && UserInfo.birthday != null &&
                        !"".equals(UserInfo.name) && UserInfo.name != null) {
                        // 基本情報が存在する場合
                        if (UserInfo.gender != 0) {
                            // 基本情報(性別)が存在する場合 RESULT_2
                            setResult(2, result);
                        } else {
                            // 基本情報(性別)が存在しない場合 RESULT_CANCELED
                            setResult(0, result);
                        }
                    } else {
                        // 基本情報が存在しない場合
                        setResult(RESULT_CANCELED, result);
                    }
                } else {
                    // ニックネームが存在する場合 RESULT_OK
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void onFailure(String errorMessageID) {

                // No result is set, so the caller gets the default RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * アカウントをFacebookアカウントと連動
     */
    private void mapFacebookAccount() {
        AccountApi.linkFacebookAccount(accessToken, new ApiCallback() {
            @Override
            public void onSuccess() {
                // Linking success reports RESULT_OK with no data intent.
                setResult(RESULT_OK);
                finish();

            }

            @Override
            public void onFailure(String errorMessageID) {
                // Failure reports RESULT_CANCELED, so the caller can tell it apart from success.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * FacebookのAccessTokenが存在する場合
     */
    private void processAccessToken() {
        // With no token the activity finishes without setting a result, so the caller sees
        // RESULT_CANCELED.
        if ("".equals(accessToken) || accessToken == null) {
            // FacebookAccessTokenが存在しない場合
            finish();
        } else {
            // FacebookAccessTokenが存在する場合
            Intent inLogin = getIntent();
            // A missing extra defaults to false and takes the server login path.
            boolean mapping = inLogin.getBooleanExtra("mapping", false);
            if (mapping) {
                // アカウントと連動
                mapFacebookAccount();
            } else {
                // Facebookログイン（サーバログイン＝サーバに自動アカウント作成）
                loginWithFacebook();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login and share callbacks registered in onCreate run only because results are
        // forwarded here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is started before any LoginManager, AccessToken or ShareDialog call below.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // KeyHash取得
        try {
            // Only logs a SHA digest of each signing certificate, Base64-encoded; nothing else
            // reads the result, and failures are only printed.
            PackageInfo info = getPackageManager().getPackageInfo("tw.drasavia",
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
        // 1．Facebookサインアウト
        LoginManager.getInstance().logOut();

        // The manager must exist before the callbacks are registered. The login result comes back
        // later through onActivityResult, after onCreate has returned, so registering the callback
        // after starting the login is still in time.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance()
                .logInWithReadPermissions(this,
                        Arrays.asList("public_profile", "user_birthday"));

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("HelloFacebook1 onError", exception.toString());
                        if (exception instanceof FacebookAuthorizationException) {
                            alertFacebookError();
                        }
                        // After an error, any current token is still used; with none the activity
                        // finishes.
                        checkAccessToken();
                        if (AccessToken.getCurrentAccessToken() == null) {
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // The server call is not made here. onActivityResult runs before onResume,
                        // so the following checkAccessToken in onResume finds the current token
                        // and continues from there.
                        accessToken = loginResult.getAccessToken().getToken();
                        userId = loginResult.getAccessToken().getUserId();
                        UserInfo.facebookAccessToken = accessToken;

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {

                                        // A null profile object is skipped, but the user id is
                                        // still saved.
                                        if (object != null) {
                                            Log.d("test", " GraphRequest =========== object:" + object.toString());

                                            UserInfo.setFacebookProfile(object);
                                        }
                                        // 自分のFacebook IDを保持
                                        UserInfo.setFacebookUserId(userId);
                                    }
                                });

                        Bundle parameters = new Bundle();
                        // Limits the Graph response to these profile fields, which
                        // setFacebookProfile then reads.
                        parameters.putString("fields",
                                "id,name,first_name,birthday,gender,link");
                        request.setParameters(parameters);
                        // The request runs asynchronously, so the profile may arrive after the
                        // server login has started.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {

                        Log.d("HelloFacebook onCancel", "");
                        // On cancel a token that is already current is still used; with none the
                        // activity finishes.
                        checkAccessToken();
                        if (AccessToken.getCurrentAccessToken() == null) {
                            finish();
                        }
                    }

                    private void alertFacebookError() {
                    }
                });

        // Shares the same CallbackManager, so share results are also delivered through
        // onActivityResult.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);
        setContentView(R.layout.login_fragment_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with activateApp in onResume so app events are tracked only while this screen is
        // in the foreground.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

        // On the first resume, the logOut in onCreate has cleared the token, so this just signs
        // out again and the activity keeps waiting for the login result.
        checkAccessToken();
    }


}
