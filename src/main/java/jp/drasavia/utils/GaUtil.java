/*
 * Sends Google Analytics hits: plain screen views, screen views tagged with login state, gender
 * and birth year, and events. The screen methods fetch the tracker for TRACKING_ID on each call,
 * while eventTrack uses EasyTracker's own tracker.
 */
package jp.drasavia.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;

public class GaUtil {
	/**
	 * Public, mutable, and read on every screen call, so a change affects only hits sent
	 * afterward.
	 */
	public static String TRACKING_ID = "UA-XXXXXXXX-X";
  
	/**
	 * スクリーン track
	 * @param name スクリーン名
	 */
	
	public static void screenTrack(Context context, String name) {
		Tracker t = GoogleAnalytics.getInstance(context).getTracker(TRACKING_ID);  // Replace with actual tracking id.
		t.send(MapBuilder
		  .createAppView()
		  .set("&cd", name)
		  .build()
		);
	}
	public static void screenTrackForUser(Context context, String name) {
		Tracker tracker= GoogleAnalytics.getInstance(context).getTracker(TRACKING_ID);
		
		// Before the screen view, a timing hit is sent with the screen name as its category and
		// the current epoch time in milliseconds as its value.
		tracker.send(new HitBuilders.TimingBuilder()
			.setCategory(name)
			.setValue(System.currentTimeMillis())
			.build()
		);
		// Logged-in users get login_user in dimension 1, gender in dimension 2 and the first four
		// characters of userBirth in dimension 3 (19900101 gives 1990). Everyone else gets only
		// the guest label in dimension 1.
		if( DrasaviaState.isLogin )
		{
			tracker.send(MapBuilder
				.createAppView()
				.set("&cd", name)
				.set(Fields.customDimension(1),"login_user")
				.set(Fields.customDimension(2), GlobalInfoUser.userSex)
				.set(Fields.customDimension(3), GlobalInfoUser.userBirth.equals("")?"":GlobalInfoUser.userBirth.substring(0,4))
				.build()
			);
		}
		else	
		{
			tracker.send(MapBuilder
				.createAppView()
				.set("&cd", name)
				.set(Fields.customDimension(1),"geust_user")
				.build()
			);
		}
		
	}
	public static void screenTrackFromWifi(Context context, String name) {
		Tracker tracker= GoogleAnalytics.getInstance(context).getTracker(TRACKING_ID);
		// Same tagging as screenTrackForUser, but without the timing hit before it.
		if( DrasaviaState.isLogin )
		{
			tracker.send(MapBuilder
				.createAppView()
				.set("&cd", name)
				.set(Fields.customDimension(1),"login_user")
				.set(Fields.customDimension(2), GlobalInfoUser.userSex)
				.set(Fields.customDimension(3), GlobalInfoUser.userBirth.equals("")?"":GlobalInfoUser.userBirth.substring(0,4))
				.build()
			);
		}
		else	
		{
			tracker.send(MapBuilder
				.createAppView()
				.set("&cd", name)
				.set(Fields.customDimension(1),"geust_user")
			    .build()
			);
		}
		
	}
	
	/**
	 * イベント trackトラッキング
	 * @param category カテゴリ名
	 * @param action 項目
	 * @param label Label値 
	 * @param value Value値
	 */
	public static void eventTrack(Context context, String category, String action, String label, Long value) {
		final EasyTracker traker = EasyTracker.getInstance(context);
		traker.send(
				MapBuilder
				.createEvent(category, action, label, value)
				.build()
				);
	}
}
