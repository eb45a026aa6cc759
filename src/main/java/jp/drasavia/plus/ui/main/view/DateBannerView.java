/*
 * Shows the first banner of a list as one full-width image whose height is scaled to keep the
 * banner's aspect ratio, and opens the banner's link on tap. Taps on manga banners are also
 * logged.
 */
package jp.drasavia.plus.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.ui.common.imageloader.BannerImageLoader;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class DateBannerView extends FrameLayout{
    /**
     * Fallback size, used when a banner reports a width of 0.
     */
    public static final int IMAGE_BASE_WIDTH = 640;
    public static final int IMAGE_BASE_HEIGHT = 144;

    ImageView mImageView1;

    LinearLayout mLayout;

    public boolean isManga;

    /**
     * isManga is read only when setData installs the click listener, so it must be set before
     * setData. The XML constructor leaves it false.
     */
    public DateBannerView(Context context,boolean isManga) {
        super(context);
        initView();
        this.isManga=isManga;
    }

    public DateBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.date_page_banner_view, this);


        mLayout = (LinearLayout)v.findViewById(R.id.date_page_banner_layout);
        mImageView1 = (ImageView)v.findViewById(R.id.date_page_banner1);
    }

    public void setData(List<BannerVO> banners){
        // A null or empty list leaves the view unchanged; only index 0 is ever shown.
        if(banners == null || banners.isEmpty()){ return; }

        BannerVO banner = banners.get(0);
        // A width of 0 would make the division below meaningless, so the banner object's own
        // fields are overwritten with the 640x144 base size.
        if (banner.width == 0 ){
            banner.width = IMAGE_BASE_WIDTH;
            banner.height = IMAGE_BASE_HEIGHT;
        }
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // For example, a 1080 px wide display and a 640x144 banner give a magnification of 1.6875
        // and a height of 243 px.
        float magnification = ((float) disp.getWidth()) / ((float)banner.width);
        int layoutHeight = (int)(banner.height * magnification);

        ViewGroup.LayoutParams layout1 = mImageView1.getLayoutParams();
        layout1.width = disp.getWidth();

        layout1.height = layoutHeight;
        mImageView1.setLayoutParams(layout1);

        BannerImageLoader.getInstance().displayImage(banner.imageUrl, mImageView1);

        setOnclickListener(mImageView1, banner, isManga);

        mImageView1.setVisibility(View.VISIBLE);
    }

    /**OnClickListenerの設定
     */
    private void setOnclickListener( View view, final BannerVO bannerVO, final boolean isManga ){
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only manga banners log an nclick with the banner's sno; the link opens in either
                // case.
                if(isManga){
                    NClickUtil.nclick("tw.weekList.Banner", "", "", ""+bannerVO.sno);
                }
                ActivityUtil.startBannerLink(getContext(), bannerVO);
            }
        });
    }
}
