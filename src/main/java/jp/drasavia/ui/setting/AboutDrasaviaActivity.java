/*
 * Shows the about screen and routes its rows to other screens. onCreate calls initViews once,
 * which loads the layout, points every tappable row at this activity's onClick and fills in the
 * installed and store version strings. The version and update rows are shown or hidden only at
 * that moment: the update row appears when the two version strings differ, and a later block hides
 * all version rows when the build flag or device brand check matches. Key presses go through
 * onKeyDown, which swallows menu, search and D-pad keys and sends back presses to onBackPressed.
 */
package jp.drasavia.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.util.EmailValidator;
import jp.drasavia.util.Logger;
import jp.drasavia.util.Navigator;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class AboutDrasaviaActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout guideLayout; // ガイドレイアウト
    private RelativeLayout policyLayout; // ポリシーレイアウト
    private RelativeLayout inquiryLayout; // お問い合わせレイアウト
    private RelativeLayout helpLayout; // ヘルプ
    private RelativeLayout licenseInfoLayout; // ライセンス情報

    private TextView userVersionText; // ユーザーバージョンテキスト
    private RelativeLayout userVersionLayout;
    private TextView storeVersionText; // ストアバージョンテキスト
    private RelativeLayout storeVersionLayout;
    private View updateLineAbove; // アップデートレイアウト線上
    private View userVersionLineAbove; // ユーザーバージョンレイアウト線上
    private View storeVersionLineAbove; // ストアバージョンレイアウト線上
    private View storeVersionLineBelow; // ストアバージョンレイアウト線下
    private View updateLineBelow; // アップデートレイアウト線下
    private RelativeLayout updateLayout; // アップデートレイアウト

    // レイアウト初期化
    private void initViews() {
        setPageName(R.string.pages_aboutcomico);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null and the listener calls would throw.
        setContentView(R.layout.drawer_aboutcomico);

        // 利用規約の画面へ遷移
        guideLayout = (RelativeLayout) findViewById(R.id.guide_layout);
        guideLayout.setOnClickListener(this);
        // プライバシーポリシーの画面へ遷移
        policyLayout = (RelativeLayout) findViewById(R.id.policy_layout);
        policyLayout.setOnClickListener(this);
        // お問い合わせの画面へ遷移
        inquiryLayout = (RelativeLayout) findViewById(R.id.inquiry_layout);
        inquiryLayout.setOnClickListener(this);
        // 使い方の画面へ遷移
        helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
        helpLayout.setOnClickListener(this);
        // ライセンス情報にの画面へ遷移
        licenseInfoLayout = (RelativeLayout) findViewById(R.id.license_info_layout);
        licenseInfoLayout.setOnClickListener(this);

        // ユーザーバージョン情報設定
        userVersionLayout = (RelativeLayout) findViewById(R.id.user_version_layout);
        userVersionText = (TextView) findViewById(R.id.user_version);
        // The same string is shown to the user and used in the comparison below, and that
        // comparison calls equals on it, so it is expected to be non-null.
        String userVer = EmailValidator.getAppVersion(this);
        userVersionText.setText(userVer);
        userVersionLineAbove = findViewById(R.id.user_version_layout_line_above);
        // ストアバージョン情報設定
        storeVersionLayout = (RelativeLayout) findViewById(R.id.store_version_layout);
        storeVersionText = (TextView) findViewById(R.id.store_version);
        storeVersionText.setText(AppConfig.storeVersion);
        storeVersionLineAbove = findViewById(R.id.store_version_layout_line_above);
        storeVersionLineBelow = findViewById(R.id.store_version_layout_line_below);
        // アップデート情報
        updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(this);
        updateLineAbove = findViewById(R.id.update_layout_line_above);
        updateLineBelow = findViewById(R.id.update_layout_line_below);
        // バージョン表示
        if (userVer.equals(AppConfig.storeVersion)) {
            // アップデートなし
            updateLayout.setVisibility(View.GONE);
            updateLineAbove.setVisibility(View.GONE);
            updateLineBelow.setVisibility(View.GONE);
        } else {
            // Any difference between the strings shows the update row, not only a newer store
            // version: for example "2.1.0" against "2.0.9" shows it, and so would the reverse.
            updateLayout.setVisibility(View.VISIBLE);
            updateLineAbove.setVisibility(View.VISIBLE);
            updateLineBelow.setVisibility(View.VISIBLE);
        }
        // This runs after the update check, so it wins over it: the update row and its separators
        // are hidden here even when the versions differ, along with both version rows and their
        // lines.
        if (AppConfig.isAmazonBuild || Build.BRAND.equals("Amazon")) {
            // Amazon版はバージョンを取り除く
            userVersionLineAbove.setVisibility(View.GONE);
            userVersionLayout.setVisibility(View.GONE);
            storeVersionLineAbove.setVisibility(View.GONE);
            storeVersionLayout.setVisibility(View.GONE);
            storeVersionLineBelow.setVisibility(View.GONE);
            updateLineAbove.setVisibility(View.GONE);
            updateLayout.setVisibility(View.GONE);
            updateLineBelow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 端末のバックボタンを押したときの動作
    @Override
    public void onBackPressed() {
        // RESULT_OK is reported no matter what the user did on this screen.
        finish();
        setResult(Activity.RESULT_OK);
    }

    // 画面で押したときの動作
    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; a click from any other view does nothing.
        int id = v.getId();
        if (id == R.id.guide_layout) {
            // Each web page passes its own integer as the last argument (0, 1, 6 and 11 here); its
            // meaning is handled inside Navigator.
            Navigator.openWebView(this, ServerUrls.getTermsUrl(), getResources().getString(R.string.terms_and_conditions), 0);
        } else if (id == R.id.policy_layout) {
            Navigator.openWebView(this, ServerUrls.getPrivacyPolicyUrl(), getResources().getString(R.string.privacy_policy), 1);
        } else if (id == R.id.inquiry_layout) {
            Navigator.openFormWebView(this, ServerUrls.getInquiryUrl(), getResources().getString(R.string.inquiry), 6);
        } else if (id == R.id.help_layout) {
            Navigator.startActivity(this, HelpActivity.class);
        } else if (id == R.id.license_info_layout) {
            Navigator.openWebView(this, ServerUrls.getLicenseInfoUrl(), getResources().getString(R.string.license_info), 11);
        } else if (id == R.id.update_layout) {
            // Only reachable while the update row is visible, which means only when the installed
            // and store versions differ.
            Navigator.openStorePage(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and version visibility are set up only here, so a change to AppConfig.storeVersion
        // after creation is not shown until the activity is created again.
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Stays false for the back key, so that branch returns false after handling it.
        boolean isActionDone = false;

        Logger.debug("onKeyDown:" + keyCode);

        switch (keyCode) {
            // These keys are consumed: the method returns true without calling super and without
            // any other action.
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
                Logger.debug("onKeyDown() !!");

                isActionDone = true;
                break;

            case KeyEvent.KEYCODE_BACK:
                Logger.debug("onKeyDown() !! : KEYCODE_BACK");
                // Back is routed through onBackPressed so the result is set the same way as for
                // the system back gesture.
                this.onBackPressed();
                break;

            // Home is only logged here and then handled by the default branch.
            case KeyEvent.KEYCODE_HOME:
                Logger.debug("onKeyDown() !! : HOME BUTTON");
                // fall through
            default:
                isActionDone = super.onKeyDown(keyCode, event);
                break;
        }

        return isActionDone;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
