/*
 * Shows a popup banner whose image is loaded from the "display_url" extra. The close button
 * finishes the activity. Tapping the banner, when "link_url" is non-empty, logs a click tagged
 * with "sno" if present. It then opens the link, in a browser for http or https and as a URL
 * scheme otherwise, and closes the popup. Any exception during click handling also closes the
 * popup.
 */
package jp.drasavia.plus.ui.activity.popup;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

public class BannerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced in onCreate by the screen's pixel size, so 400 by 800 holds only until then.
     */
    protected int windowWidth = 400;
    protected int windowHeight = 800;
    private ImageView mBanner;
    private ImageView btnClose;

    private String sno = "";
    private String displayUrl = "";
    private String linkUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        windowWidth = metrics.widthPixels;
        windowHeight = metrics.heightPixels;

        // An absent extra gives null. A null link_url makes the length check in onClick throw, and
        // the catch then closes the popup.
        sno = getIntent().getStringExtra("sno");
        displayUrl = getIntent().getStringExtra("display_url");
        linkUrl = getIntent().getStringExtra("link_url");

        setContentView(R.layout.popup_banner_activity);

        mBanner = (ImageView)findViewById(R.id.popup_banner_image);
        mBanner.setOnClickListener(this);

        btnClose = (ImageView)findViewById(R.id.popup_banner_close_button);
        btnClose.setOnClickListener(this);

        EmptyImageLoader.getInstance().displayImage(displayUrl, mBanner);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A false result drops the tap entirely, so a quick second tap does not open the link
        // twice.
        if (!DrasaviaUtil.enableClickFastCheck()) return;
        try {
            int id = v.getId();
            if (id == R.id.popup_banner_close_button) {
                finish();
            } else if (id == R.id.popup_banner_image) {
                // An empty link makes the banner tap do nothing, and the popup stays open.
                if(linkUrl.length() > 0) {
                    if(!TextUtils.isEmpty(sno)) {
                        NClickUtil.nclick("tw.Launch.PopupBanner", "", "", "" + sno, NClickUtil.referer);
                    }

                    // リンクする
                    if(linkUrl.startsWith("http://") || linkUrl.startsWith("https://")){
                        ActivityUtil.startActivityWebviewNoAuthOutBrowser(this, linkUrl);
                    } else {
                        ActivityUtil.startUrlScheme(this,linkUrl);
                    }

                    finish();
                }
            }
        } catch (Exception e) {
            // Any failure while logging or launching closes the popup instead of leaving it stuck.
            finish();
        }
    }
}
