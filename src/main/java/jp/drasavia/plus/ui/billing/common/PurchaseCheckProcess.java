/*
 * Runs the checks that come before an in-app purchase as a chain of static methods, each handing
 * on to the next. The hand-off often comes from a dialog button or a network callback rather than
 * a return. checkProcess enters purchaseCheck, which may show a one-time notice to guests;
 * adultPopup may ask the user's age; verify may show the terms of use and record consent;
 * getUserCheckInfo asks the server about the product; purchase starts the store payment. Nothing
 * is stored here: each step reads or writes shared user fields and the login.dat preferences, and
 * passes on the same Activity and product serial number.
 */
package jp.drasavia.plus.ui.billing.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import jp.drasavia.libs.purchase.billing.configuration.IapConfiguration;
import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

public class PurchaseCheckProcess {
    /**
     * isFast equal to the exact string "true" skips the age question; any other value, including
     * null or "TRUE", goes through adultPopup.
     */
    public static void checkProcess(Activity act, String isFast, Long productSn) {
        purchaseCheck(act, isFast, productSn);
    }

    private static void purchase(Activity act, Long productSn) {
        try {
            // A user number of 0 means no valid user key, so the store is not opened and a popup
            // with only a confirm button is shown.
            if (GlobalInfoUser.userNo == 0) {
                PopupDialog.create(act).setContent(act.getResources().getString(R.string.userkey_invalid)).setButton(act.getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            } else {
                // The IAP library is set up with the app key and debug flag on every call, and the
                // login is checked before payment. The payment only starts when the library's user
                // id matches the current user number as a string.
                IapConfiguration.INSTANCE.initializeToastIap(act, act.getString(R.string.toast_iap_appkey), DebugUtil.isDebugMode);
                IapConfiguration.INSTANCE.checkLogin(String.valueOf(GlobalInfoUser.userNo));
                if (IapConfiguration.INSTANCE.checkToastUserIdAndDrasaviaId(String.valueOf(GlobalInfoUser.userNo))) {
                    IAPServiceProvider.purchase(act, GlobalInfoPath.getPurchaseConsumeUrl(), productSn, DrasaviaUtil.getCertification(), GlobalInfoUser.accessToken);
                }
            }
        } catch (Exception e) {
            // Exceptions from setup or the purchase call end the flow here; they are printed and
            // not rethrown.
            e.printStackTrace();
        }
    }

    private static void purchaseCheck(final Activity act, final String isFast, final Long productSn) {
        // Guests see the purchase notice until they press its first button, which stores
        // purchasepopup as true; registered users go straight on.
        if (GlobalInfoUser.isGuest) {
            if (!PreferenceManager.instance.pref("login.dat").getBoolean("purchasepopup", false)) {
                DialogActivity.startActivity(act, LoginAlertFragment.newInstance("purchaseAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                    @Override
                    public void onBtn1() {
                        NClickUtil.nclick("tw.DialogPurchase.purchaseBT","","", "");
                        // The flag is saved before going on, so this guest is not shown the notice
                        // on later purchases.
                        PreferenceManager.instance.pref("login.dat").setBoolean("purchasepopup", true).save();
                        if (!(TextUtils.equals(isFast, "true"))) {
                            adultPopup(act, productSn);
                        }
                        else {
                            verify(act, productSn);
                        }
                    }

                    @Override
                    public void onBtn2() {
                        NClickUtil.nclick("tw.DialogPurchase.loginBT","","", "");
                        // Login is opened with request code 100 and this purchase does not
                        // continue from here; closing the dialog also ends the flow.
                        ActivityUtil.startActivityLoginForResult(act, 100);
                    }

                    @Override
                    public void onBtn3() {

                    }

                    @Override
                    public void onCancel() {
                        NClickUtil.nclick("tw.DialogPurchase.closeBT","","", "");
                    }
                }), false, false, 9);
            } else {
                if (!(TextUtils.equals(isFast, "true"))) {
                    adultPopup(act, productSn);
                }
                else {
                    verify(act, productSn);
                }
            }
        } else {
            if (!(TextUtils.equals(isFast, "true"))) {
                adultPopup(act, productSn);
            }
            else {
                verify(act, productSn);
            }
        }
    }

    private static void adultPopup(final Activity act, final Long productSn) {
        // A known birth date, meaning non-empty and not the "未設定" placeholder, skips the age
        // question entirely.
        if (!TextUtils.isEmpty(GlobalInfoUser.userBirth) && !TextUtils.equals(GlobalInfoUser.userBirth, "未設定")) {
            verify(act, productSn);
        }
        else {
            // Otherwise the saved answer decides: "Y" skips the dialog, while an empty value or
            // "N" shows it again, so an under-age answer is asked on every purchase.
            String isUnder = PreferenceManager.instance.pref("login.dat").getString("adultpopup");
            if (!TextUtils.isEmpty(isUnder) && !TextUtils.equals(isUnder, "N")) {
                verify(act, productSn);
            }
            else {
                DialogActivity.startActivity(act, LoginAlertFragment.newInstance("adultAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                    @Override
                    public void onBtn1() {
                        NClickUtil.nclick("tw.DialogCheckAge.underBT","","", "");
                        // Button one stores N and button two stores Y; both then continue to
                        // verify, and closing the dialog saves nothing and stops.
                        PreferenceManager.instance.pref("login.dat").setString("adultpopup", "N").save();
                        verify(act, productSn);
                    }

                    @Override
                    public void onBtn2() {
                        NClickUtil.nclick("tw.DialogCheckAge.overBT","","", "");
                        PreferenceManager.instance.pref("login.dat").setString("adultpopup", "Y").save();
                        verify(act, productSn);
                    }

                    @Override
                    public void onBtn3() {

                    }

                    @Override
                    public void onCancel() {
                        NClickUtil.nclick("tw.DialogCheckAge.closeBT","","", "");
                    }
                }), false, false, 9);

            }
        }
    }

    private static void verify(final Activity act, final Long productSn) {
        try {
            // Terms are only shown to logged-in users whose DrasaviaState.isPolicyAgree is still
            // false; guests and users who already agreed go straight to getUserCheckInfo.
            if (!GlobalInfoUser.isGuest && !DrasaviaState.isPolicyAgree) {
                WebView webview = new WebView(act);
                String url = GlobalInfoPath.getURLtoGuidePage();

                // The guide page is loaded into a WebView that becomes the popup's content.
                webview.loadUrl(url);
                PopupDialog.create(act).setContent(webview).setTitleText(R.string.terms_and_conditions).setButton(act.getResources().getString(R.string.consent), new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                NClickUtil.nclick("drasaviaCommonApp.TermsDialog.agree", "", "", "");
                                ToastUtil.show(R.string.agree_terms);
                                // Consent is sent to the server, and only when that request
                                // completes is the flag set and the purchase continued.
                                ApiUtil.getIns().getPolicyAgreeUrl(new Api.IResponseListener() {
                                    @Override
                                    public void onComplete(String str, Object data) {
                                        DrasaviaState.isPolicyAgree = true;
                                        getUserCheckInfo(act, productSn);
                                    }

                                    @Override
                                    public void onError(ConnectState state, String message, String title, Object data) {
                                    }
                                });
                            }
                        }
                ).show();
                NClickUtil.lcs( act, NClickUtil.LcsParamerter.TermsDialog );
            } else {
                getUserCheckInfo(act, productSn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void getUserCheckInfo(final Activity act, final Long productSn) {
        // Server check for this product, with "2" passed as given. Success continues to purchase;
        // an error shows the server's message in a popup without a cancel button, and the flow
        // ends there.
        ApiUtil.getIns().getPurchasedUserCheck(productSn, "2", new Api.IResponseListener() {
            @Override
            public void onComplete(String result, final Object data) {
                try {
                    purchase(act, productSn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ConnectState state, String msg, String title, Object data) {
                PopupDialog.create(act).setContent(msg).enableCancleButton(false).setButton(act.getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });
    }

}
