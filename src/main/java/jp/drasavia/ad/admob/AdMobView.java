/*
 * Wraps one AdMob native express ad in a full-width layout that blocks focus for its children. The
 * load overloads work out the ad's width and height in dp and pass them to the five-argument
 * method. That method sets up muted video and logging, turns the gender and a dot-separated
 * birthday into request targeting, and loads the ad. It then swaps the new ad in for whatever the
 * layout held.
 */
package jp.drasavia.ad.admob;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.drasavia.type.EnumGender;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.DebugUtil;

public class AdMobView extends RelativeLayout
{
	/**
	 * Height-to-width ratio used when the caller gives a width in dp but no rate.
	 */
	private float defaultRate = 0.8888889f;

	public AdMobView(Context context)
	{
		super(context);
		this.initView();
	}

	public AdMobView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		this.initView();
	}

	/**
	 * Both constructors call this, so the layout is full width with wrapped height however it is
	 * built.
	 */
	private void initView()
	{
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Stops the ad view and its children from taking focus.
		this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * The rate passed here is a float, so this picks the screen-width overload, not the int-width
	 * one.
	 */
	public NativeExpressAdView load(String tag, EnumGender gender, String birthday)
	{
		return load(tag, gender, birthday, this.defaultRate);
	}

	/**
	 * Height follows the width through the default rate, for example 360 dp gives (int)(360 *
	 * 0.8888889) = 320 dp.
	 */
	public NativeExpressAdView load(String tag, EnumGender gender, String birthday, int wdp)
	{
		int hdp = (int)(wdp * this.defaultRate);
		return load(tag, gender, birthday, wdp, hdp);
	}

	/**
	 * Reads the screen width in pixels, scales it by rate to get the height, then turns both into
	 * dp, cutting off any fraction.
	 */
	public NativeExpressAdView load(String tag, EnumGender gender, String birthday, float rate)
	{
		int wf = DisplayUtil.getDiscplayWidth(getContext());
		int hf = (int)(wf * rate);

		int wdp = (int)DisplayUtil.dpFromPx(getContext(), wf);
		int hdp = (int)DisplayUtil.dpFromPx(getContext(), hf);

		return load(tag, gender, birthday, wdp, hdp);
	}

	/**
	 * Builds and starts loading a new ad view on each call, and returns it so the caller can keep
	 * a handle on it.
	 */
	public NativeExpressAdView load(String tag, EnumGender gender, String birthday, final int widthDp, final int heightDp)
	{
		final NativeExpressAdView adView = new NativeExpressAdView(getContext());

		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();

		adView.setVideoOptions(videoOptions);

		final VideoController mVideoController = adView.getVideoController();
		mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
		{
			@Override
			public void onVideoEnd()
			{
				DebugUtil.v("NativeExpressAdView Video playback is finished.");
				super.onVideoEnd();
			}
		});

		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				if(mVideoController.hasVideoContent()) {
					DebugUtil.v("NativeExpressAdView Received an ad that contains a video asset.");
				} else {
					DebugUtil.v("NativeExpressAdView Received an ad that does not contain a video asset.");
				}
			}});

		adView.setAdUnitId(tag);
		adView.setAdSize(new AdSize(widthDp, heightDp));
		final AdRequest.Builder builder = new AdRequest.Builder();
		try {
			// A null gender or any value other than MALE or FEMALE is sent as unknown.
			int consumer_gender = AdRequest.GENDER_UNKNOWN;
			if(gender == EnumGender.MALE/*男性*/) {
				consumer_gender = AdRequest.GENDER_MALE;
			} else if(gender == EnumGender.FEMALE/*女性*/) {
				consumer_gender = AdRequest.GENDER_FEMALE;
			}
			builder.setGender(consumer_gender);
		} catch(Exception e) {
			// 設定しない
		}
		try{
			// A null birthday throws here and is caught below, so no birthday is sent.
			if(!birthday.isEmpty()) {
				final String[] birthdays = birthday.split("\\.");
				if(birthdays.length > 0) {
					Calendar calendar;
					int birthday_year = Integer.parseInt(birthdays[0]);
					int birthday_month = 1;
					int birthday_day = 1;
					// Month and day are read only when there are exactly three parts: "1990.5.20"
					// gives 20 May 1990, while "1990" or "1990.5" gives 1 January 1990.
					if(birthdays.length == 3) {
						birthday_month = Integer.parseInt(birthdays[1]);
						birthday_day = Integer.parseInt(birthdays[2]);
					}
					// GregorianCalendar months are zero-based
					calendar = new GregorianCalendar(birthday_year, birthday_month - 1, birthday_day);
					builder.setBirthday(calendar.getTime());
				}
			}
		} catch(Exception e) {
			// 設定しない
		}

		adView.loadAd(builder.build());

		// Removes any earlier ad so the layout never holds more than one.
		this.removeAllViews();
		this.addView(adView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		return adView;
	}
}
