/*
 * Shows up to three banner images from a list, loaded through WishImageLoader. Any extra entries
 * are ignored, and unused slots are hidden. Clicks are wired only when enableClick is true: they
 * log a tracking event and open the banner through Navigator. enableClick is read in setData, so
 * it must be set before setData is called. The XML constructor leaves it false.
 */
package jp.drasavia.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import jp.drasavia.data.BannerInfo;
import jp.drasavia.ui.wishevent.loader.WishImageLoader;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.TrackingLogger;

import tw.drasavia.R;

public class DateBannerView extends FrameLayout{

	LinearLayout bannerLayout;
	ImageView banner1;
	ImageView banner2;
	ImageView banner3;

	/**
	 * Public and mutable. Changing it only takes effect on the next setData.
	 */
	public boolean enableClick = false;
	public DateBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public DateBannerView(Context context, boolean enableClick) {
		super(context);
		initViews();
		this.enableClick = enableClick;
	}
	/**
	 * When clicks are disabled, any earlier listener is removed, so calling setData again cannot
	 * leave a stale click behind.
	 */
	private void bindClick(View v,final BannerInfo info,boolean isActivity)
	{
		if(!isActivity){
			v.setOnClickListener(null);
			v.setClickable(false);
			return;
		}
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// The banner id is sent as the event's label string.
				TrackingLogger.trackEvent("tw.weekList.Banner", "", "", info.bannerId+"");

				Navigator.openBanner(getContext(), info);
			}
		});
	}
	public void initViews(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout inside the FrameLayout.
		View view = layoutInflater.inflate(R.layout.date_page_banner_view, this);
		bannerLayout = ( LinearLayout )view.findViewById(R.id.date_page_banner_layout);
		banner1 = (ImageView)view.findViewById(R.id.date_page_banner1);
		banner2 = (ImageView)view.findViewById(R.id.date_page_banner2);
		banner3 = (ImageView)view.findViewById(R.id.date_page_banner3);
	}
	public void setData(List<BannerInfo> data){
		// A null list leaves every banner as it was.
		if(data != null){
			// Capped at three; for example, five banners show only data.get(0) to data.get(2).
			int size = data.size()>3?3:data.size();
			if(size == 0){
				banner1.setVisibility(View.GONE);
				banner2.setVisibility(View.GONE);
				banner3.setVisibility(View.GONE);
			}else if(size == 1){
				BannerInfo info = data.get(0);
				WishImageLoader.getInstance().displayImage(info.imageUrl, banner1);
				bindClick(banner1,info,enableClick);
				banner1.setVisibility(View.VISIBLE);
				banner2.setVisibility(View.GONE);
				banner3.setVisibility(View.GONE);
			}else if(size == 2){
				BannerInfo info = data.get(0);
				WishImageLoader.getInstance().displayImage(info.imageUrl, banner1);
				bindClick(banner1,info,enableClick);
				banner1.setVisibility(View.VISIBLE);

				info = data.get(1);
				WishImageLoader.getInstance().displayImage(info.imageUrl, banner2);
				bindClick(banner2,info,enableClick);
				banner2.setVisibility(View.VISIBLE);

				banner3.setVisibility(View.GONE);
			}else if(size == 3){
				BannerInfo info = data.get(0);
				WishImageLoader.getInstance().displayImage(info.imageUrl, banner1);
				bindClick(banner1,info,enableClick);
				banner1.setVisibility(View.VISIBLE);

				info = data.get(1);
				WishImageLoader.getInstance().displayImage(info.imageUrl, banner2);
				bindClick(banner2,info,enableClick);
				banner2.setVisibility(View.VISIBLE);

				info = data.get(2);
				WishImageLoader.getInstance().displayImage(info.imageUrl, banner3);
				bindClick(banner3,info,enableClick);
				banner3.setVisibility(View.VISIBLE);
			}
		}
	}
}
