/*
 * Shows one banner image in the inbox header, scaled to the full display width while keeping the
 * banner's aspect ratio, and logs a click event with the banner's sno when it is tapped. The
 * constructor inflates the layout and finds the image view, and displayBannerView relies on that
 * view already being there.
 */
package jp.drasavia.plus.ui.inbox.views;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class InboxHeaderView extends LinearLayout {

    public ImageView mBannerImageView;
    private Context mContext;

    public InboxHeaderView(final Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater linflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linflater.inflate(R.layout.inbox_header_view_layout, this);
        mBannerImageView = (ImageView) findViewById(R.id.inbox_banner_view);
    }

    public void displayBannerView(final BannerVO vo) {
        mBannerImageView.setVisibility(VISIBLE);
        DefaultImageLoader.getInstance().displayImage(vo.imageUrl, mBannerImageView);
        final WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final Display disp = wm.getDefaultDisplay();
        // Scale factor is display width over the banner's own width, for example a 1080 pixel
        // display and a 540 by 200 banner give x = 2.0 and a height of 400.
        final float x = ((float) disp.getWidth() / (float) vo.width);
        final int height = (int) (vo.height * x);
        // Width is the full display width and height the scaled banner height, so the image keeps
        // the banner's proportions.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(disp.getWidth(), height);
        mBannerImageView.setLayoutParams(layoutParams);

        mBannerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the banner's sno varies in the logged event; the other two arguments are
                // always empty strings.
                NClickUtil.nclick(NClickUtil.INBOX_BANNER, "", "", "" + vo.sno);
            }
        });
    }
}
