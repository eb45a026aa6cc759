/*
 * Runs a timed "gacha" draw shown as a dialog, and keeps a countdown until the next draw is
 * allowed. The countdown lives in static fields so it survives between dialogs: setGachaRemainTime
 * stores it, schedules a wake-up notification alarm and restarts the one-second ticker that
 * setGachaFloatingView creates. visibleGacha reads the countdown and either opens the dialog or
 * shows a toast with the time left. Inside the dialog, a looping idle sprite plays until the
 * button is tapped. A one-shot draw sprite then plays, and when it ends the result is requested
 * from the server and shown with a fade.
 */
package jp.drasavia.plus.ui.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.push.GachaAlarmReceive;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.SpriteView;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.SequenceView;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.MemoryUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONObject;

public class GachaEventFragment extends BaseFragment {

	private ImageView mEffectCircle;
	private ImageView mEffectLight;
	private ImageView mEffectLight2;
	private ImageView mTitle;

	private SpriteView mSequenceView;

	private ImageView btnGache;
	private RelativeLayout mResultTransitionLayout;
	private RelativeLayout mResultLayout;
	private ImageView mResultFrame;
	private SpriteView mResultItem;
	private TextView mResultTitle;
	private TextView mResultSub;

	private TimerManager.TimerObject timer;

	/**
	 * Shared by every instance. It is null until setGachaFloatingView runs, and before then the
	 * countdown never ticks.
	 */
	private static TimerManager.TimerObject timerLeftTime;
    /**
     * Milliseconds until the next draw. It can drop a little below zero, because it is reduced in
     * whole seconds, and any value of zero or less counts as ready.
     */
    private static long gachaRemainTime;
    private static MainActivity mainActivity;
    public static String pushTitle = "";
    public static String pushMessage = "";

	/**
	 * An empty path means the bundled drawable is used. A non-empty path is loaded through
	 * EmptyImageLoader instead.
	 */
	public static String pathGacha1 = "";
	public static String pathGacha2 = "";
	public static String pathTitle = "";
	public static String pathButton = "";
	/**
	 * Frame counts of the idle sprite (1) and the draw sprite (2). Each is also multiplied by 125
	 * to give the width argument passed to setBitmap.
	 */
	public static int frameCacha1 = 4;
	public static int frameCacha2 = 6;

	private TweenManager.TweenObject tw01on;
	private TweenManager.TweenObject tw01off;
	private TweenManager.TweenObject tw02on;
	private TweenManager.TweenObject tw02off;

	public GachaEventFragment(){

	}

	/**
	 * ガチャが引けるかどうかを確認
	 * @param activity
	 * @return
	 */
	public static boolean visibleGacha(Activity activity){
		try{
			// Ready: opens this fragment in a DialogActivity and returns true. Otherwise a toast
			// shows the time left and the method returns false. Any exception also yields false.
			if(gachaRemainTime <= 0){
				NClickUtil.nclick("tw.Home.gacha.enabled","","","");
				DialogActivity.startActivity(activity, new GachaEventFragment(), true, false);
				return true;
			}else{
				// nextInt(2) returns 0 or 1, so each of the two toast wordings is picked about
				// half the time. Both are formatted with the same HH:mm string.
				Random rnd = new Random();
				int randomInt = rnd.nextInt(2);
				if(randomInt > 0){
		        	ToastUtil.show(activity.getResources().getString(R.string.toast_gacha_message_02, getGachaTime()));
				}else{
		        	ToastUtil.show(activity.getResources().getString(R.string.toast_gacha_message_01, getGachaTime()));
				}
				NClickUtil.nclick("tw.Home.gacha.disabled","","","");
				return false;
			}
		}catch(Exception e){}
		return false;
	}

    /**
     * ガチャ待ち時間セット
     * @param time
     */
    public static void setGachaRemainTime(long time){
	    try {

			// The alarm is only scheduled when an activity can supply a Context and there is a
			// real wait. The stored time below is updated either way.
			if(BaseActivity.hasActivity()&&time>0) {
				Activity a = BaseActivity.getTopActivity();
				long alarmTime = System.currentTimeMillis()+time;

				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(alarmTime);
				// Alarms due before 07:00 are moved to 07:00 on the same day. For example, a 3 h
				// wait at 02:30 gives 05:30, which becomes 07:00. The five-argument set leaves
				// seconds and milliseconds as they were.
				if(c.get(Calendar.HOUR_OF_DAY) < 7) {
					c.set(
							c.get(Calendar.YEAR),
							c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH),
							7,
							0
					);
				}

				AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);

				Intent gachanotification = new Intent(a, GachaAlarmReceive.class);
				gachanotification.putExtra("pushTitle", pushTitle);
				gachanotification.putExtra("pushMessage", pushMessage);
				// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
				// with refreshed title and message extras. Cancelling and then setting it
				// therefore replaces any earlier alarm instead of adding a second one.
				PendingIntent operation = PendingIntent.getBroadcast(a, 0, gachanotification, PendingIntent.FLAG_UPDATE_CURRENT);

				if (operation != null) {
					am.cancel(operation);
				}

				am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), operation);
			}
		} catch (Exception e) {}

    	// gachaEnableTime keeps the absolute wall-clock time. setGachaTimer then takes one second
    	// off straight away when logged in, so after a call the stored value is time − 1000.
    	gachaRemainTime = time;
    	DrasaviaState.gachaEnableTime = System.currentTimeMillis() + time;
    	setGachaTimer();
        // Restarts the ticker if it has stopped, so a new wait starts counting down.
        if(timerLeftTime != null){
        	if(!timerLeftTime.isRunning){
        		timerLeftTime.start();
        	}
        }
    }

    /**
     * フローティングガチャ状態表示
     * @param activity
     * @param sequence
     * @param title
     * @param button
     */
    public static void setGachaFloatingView(MainActivity activity, SequenceView sequence, ImageView title, TextView button){
    	mainActivity = activity;
        // Makes a self-rescheduling 1 s timer: each completion takes one second off and starts the
        // same timer again. A later call replaces the static reference, and the listener restarts
        // whichever timer the field holds at that moment. The view arguments are not read.
        timerLeftTime = TimerManager.instance.create().
        		setDuration(1000).
        		setListener(new TimerManager.TimerListener() {
					@Override
					public void onComplete(int position) {
						setGachaTimer();
						timerLeftTime.start();
					}
				}).start();
    }

    /**
     * フローティングガチャ状態
     * @param activity
     */
    public static void setGachaFloatingView(MainActivity activity){
    	// Same 1 s countdown loop as the overload above, for callers that have no views to pass.
    	mainActivity = activity;
        timerLeftTime = TimerManager.instance.create().
        		setDuration(1000).
        		setListener(new TimerManager.TimerListener() {
					@Override
					public void onComplete(int position) {
						setGachaTimer();
						timerLeftTime.start();
					}
				}).start();
    }

    /**
     * ガチャカウントタイマー
     */
    private static void setGachaTimer(){
		try{
	        // The countdown only moves while positive and while DrasaviaState.isLogin is true.
	        // While logged out, the remaining time is frozen.
	        if(gachaRemainTime>0){
		        if(DrasaviaState.isLogin){
		        	gachaRemainTime = gachaRemainTime - 1000;
		        }
	        }
		}catch(Exception e){}
    }

    /**
     * ガチャの残り時間を表示
     * @return
     */
    private static String getGachaTime(){
        // Produces "HH:mm" within one day: whole days are dropped and seconds are ignored. For
        // example, 90061000 ms → 90061 s: hours 25 − 24 = 1 and minutes 1501 − 1500 = 1, giving
        // "01:01".
        long seconds = gachaRemainTime / 1000;
        TimeUnit.SECONDS.toDays(seconds);
        long hour = TimeUnit.SECONDS.toHours(seconds) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(seconds));
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds));
        long second = TimeUnit.SECONDS.toSeconds(seconds) % 60;

        String time = String.format("%02d", hour) + ":";
        time = time + String.format("%02d", minute);
        return time;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.gacha_event_fragment, container, false);
        mEffectCircle = (ImageView)root.findViewById(R.id.gacha_effect_circle);
        mEffectLight = (ImageView)root.findViewById(R.id.gacha_effect_light);
        mEffectLight2 = (ImageView)root.findViewById(R.id.gacha_effect_light2);
        mTitle = (ImageView)root.findViewById(R.id.gacha_title);
        mSequenceView = (SpriteView)root.findViewById(R.id.gacha_sequence_view);
        btnGache = (ImageView)root.findViewById(R.id.gacha_button);
        mResultTransitionLayout = (RelativeLayout)root.findViewById(R.id.gacha_transition_layout);
        mResultLayout = (RelativeLayout)root.findViewById(R.id.gacha_result_layout);
        mResultFrame = (ImageView)root.findViewById(R.id.gacha_result_frameimg);
        mResultItem = (SpriteView) root.findViewById(R.id.gacha_result_itemimg);
        mResultTitle = (TextView)root.findViewById(R.id.gacha_result_title);
        mResultSub = (TextView)root.findViewById(R.id.gacha_result_sub);

        // The result panel stays hidden and the second light stays invisible until the tween loop
        // fades it in.
        mResultLayout.setVisibility(View.GONE);
        mEffectLight2.setAlpha(0f);
        // Without a custom path, the bundled idle sprite loops at once. With a path, it only
        // starts if the remote load succeeds; on failure or cancel the view stays empty.
        if(pathGacha1.isEmpty()) {
			mSequenceView.setBitmap(R.drawable.gacha_1_sprite, 125 * frameCacha1, frameCacha1, 1);
			mSequenceView.isLoop = true;
			mSequenceView.play();
		} else {
			EmptyImageLoader.getInstance().loadImage(pathGacha1, new ImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mSequenceView.setBitmap(loadedImage, 125 * frameCacha1, frameCacha1, 1);
					mSequenceView.isLoop = true;
					mSequenceView.play();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

				@Override
				public void onLoadingStarted(String imageUri, View view) {}
			});
		}
        if(!pathTitle.isEmpty()) {
			EmptyImageLoader.getInstance().displayImage(pathTitle, mTitle);
		}
        if(!pathButton.isEmpty()) {
			EmptyImageLoader.getInstance().displayImage(pathButton, btnGache);
		}

        final Random rnd = new Random();
        // Spins the circle effect by 50 degrees every 100 ms by starting the same timer again from
        // its own listener.
        timer = TimerManager.instance.create().setListener(new TimerManager.TimerListener() {
			@Override
			public void onComplete(int position) {
				super.onComplete(position);
				mEffectCircle.setRotation(mEffectCircle.getRotation() + 50);
				timer.start(100);
			}
		}).start(100);

        // tw01on fades mEffectLight out and then schedules tw01off, which fades it back in and
        // schedules tw01on, giving an endless flicker with random gaps. The listener reads tw01off
        // when it fires, after a delay of at least 500 ms, by which time the next statement has
        // assigned it.
        tw01on = TweenManager.instance.create(true).setTarget(mEffectLight).setListener(new TweenManager.TweenListener() {
			@Override
			public boolean onComplete(String name, float value) {
				tw01off.start(rnd.nextInt(2000)+500);
				return super.onComplete(name, value);
			}
		}).
        setAlpha(1f, 0f).start(rnd.nextInt(2000)+500);
        tw01off = TweenManager.instance.create(true).setTarget(mEffectLight).setListener(new TweenManager.TweenListener() {
			@Override
			public boolean onComplete(String name, float value) {
				tw01on.start(rnd.nextInt(1000)+500);
				return super.onComplete(name, value);
			}
		}).
        setAlpha(0f, 1f);
        // The second pair mirrors the first, but it starts with tw02off (fade in), because
        // mEffectLight2 begins at alpha 0.
        tw02on = TweenManager.instance.create(true).setTarget(mEffectLight2).setListener(new TweenManager.TweenListener() {
			@Override
			public boolean onComplete(String name, float value) {
				tw02off.start(rnd.nextInt(1000)+500);
				return super.onComplete(name, value);
			}
		}).
        setAlpha(1f, 0f);
        tw02off = TweenManager.instance.create(true).setTarget(mEffectLight2).setListener(new TweenManager.TweenListener() {
			@Override
			public boolean onComplete(String name, float value) {
				tw02on.start(rnd.nextInt(1000)+500);
				return super.onComplete(name, value);
			}
		}).
        setAlpha(0f, 1f).start(rnd.nextInt(1000)+500);


        EffectUtil.addButtonClickEffect(btnGache, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled and the listener is attached before the non-looping draw
				// sprite plays. That way the draw runs once and its end triggers the server
				// request in sequenceListener.
				if(DrasaviaUtil.enableClickFastCheck(1500)){
					NClickUtil.nclick("tw.gacha.gachaBT","","","");
					btnGache.setEnabled(false);
					btnGache.setClickable(false);
					mSequenceView.stop();
					mSequenceView.listener = sequenceListener;

					if(pathGacha2.isEmpty()) {
						mSequenceView.setBitmap(R.drawable.gacha_2_sprite, 125*frameCacha2, frameCacha2, 1);
						mSequenceView.isLoop = false;
						mSequenceView.play();
					} else {
						EmptyImageLoader.getInstance().loadImage(pathGacha2, new ImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								mSequenceView.setBitmap(loadedImage, 125*frameCacha2, frameCacha2, 1);
								mSequenceView.isLoop = false;
								mSequenceView.play();
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

							@Override
							public void onLoadingStarted(String imageUri, View view) {}
						});

					}
				}
			}
		});

        return root;
	}

	@Override
	public void onResume() {
		super.onResume();
    }

	private void ready(){
	}

    /**
     * Fires when the draw sprite finishes and asks the server for the result. Only a response with
     * "result" equal to 200 and a non-null "data" updates the screen.
     */
    private SpriteView.SequenceViewListener sequenceListener = new SpriteView.SequenceViewListener(){

		@Override
		public void onError(String mess) {}

		@Override
		public void onComplete() {
			ApiUtil.getIns().getURLToGachaResult(new Api.IResponseListener() {
				@Override
				public void onComplete(String response, Object extra) {
					try {
						final JSONObject json = new JSONObject(response);
						if(!json.isNull("data") && !json.isNull("result") && json.getInt("result") == 200){
							JSONObject data = json.optJSONObject("data");

							//	ガチャ時間セット
							setGachaRemainTime(data.optLong("remainTime"));

							// Each text view is shown only when its field is present and
							// non-empty, so a missing name or detail leaves no empty gap.
							mResultTitle.setVisibility(View.GONE);
							if(!data.isNull("itemName") && !data.optString("itemName").isEmpty()) {
								mResultTitle.setText(data.optString("itemName"));
								mResultTitle.setVisibility(View.VISIBLE);
							}
							mResultSub.setVisibility(View.GONE);
							if(!data.isNull("itemDetail") && !data.optString("itemDetail").isEmpty()) {
								mResultSub.setText(data.optString("itemDetail"));
								mResultSub.setVisibility(View.VISIBLE);
							}

							// Both default to 1. A repeat count of 0 means the item animation
							// loops forever.
							final int frame = data.optInt("itemImgFrameNum", 1);
							final int repeat = data.optInt("itemImgRepeatCnt", 1);
							EmptyImageLoader.getInstance().displayImage(data.optString("frameImg"), mResultFrame);
							EmptyImageLoader.getInstance().loadImage(data.optString("itemImg"), new ImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									int frames = frame;
									// A square image is always one frame. When the server says 1
									// frame for a wider image, the count comes from the aspect
									// ratio: for example, 500×125 gives round(4.0) = 4 frames.
									if(loadedImage.getWidth() == loadedImage.getHeight()) {
										frames = 1;
									} else if(frames == 1) {
										frames = Math.round(loadedImage.getWidth() * 1.0f / loadedImage.getHeight());
									}
									mResultItem.setBitmap(loadedImage, 125*frames, frames, 1);
									mResultItem.isLoop = (repeat == 0);
									mResultItem.repeatCount = repeat;
									mResultItem.play();
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

								@Override
								public void onLoadingStarted(String imageUri, View view) {}
							});

							// Tapping the result opens the server-supplied URL scheme and then
							// closes the dialog activity.
							final String scheme = data.optString("scheme");
			        		EffectUtil.addButtonClickEffect(mResultLayout, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(DrasaviaUtil.enableClickFastCheck()){
										NClickUtil.nclick("tw.gacha.confirmBT","","","");
										ActivityUtil.startUrlScheme(getActivity(), scheme);
					        			try{getActivity().finish();}catch(Exception e){}
									}
								}
			        		});

			        		// Fades a cover layer in over 500 ms, swaps the draw views for the
			        		// result panel while it is opaque, and then fades the cover out over
			        		// 500 ms, so the swap is hidden.
			        		mResultTransitionLayout.setVisibility(View.VISIBLE);
			        		TweenManager.instance.create(true).setTarget(mResultTransitionLayout).setInterpolator(new Tween.QuintEaseIn()).setListener(new TweenManager.TweenListener() {
								@Override
								public boolean onComplete(String name, float value) {
									mResultLayout.setVisibility(View.VISIBLE);
									mSequenceView.setVisibility(View.GONE);
									btnGache.setVisibility(View.GONE);
									TweenManager.instance.create(true).setTarget(mResultTransitionLayout).setInterpolator(new Tween.QuintEaseIn()).setListener(new TweenManager.TweenListener() {
										@Override
										public boolean onComplete(String name, float value) {
											return super.onComplete(name, value);
										}
									}).setAlpha(1f,0f).start(500);
									return super.onComplete(name, value);
								}
							}).setAlpha(0f,1f).start(500);
						}
					} catch (Exception e) {}
				}

				@Override
				public void onError(ConnectState state, String path, String response, Object extra) {
					try {
						final JSONObject json = new JSONObject(response);
						if(!json.isNull("remainTime")){
							//	ガチャ時間セット
							setGachaRemainTime(json.optLong("remainTime"));
						}
						if(!json.isNull("message")){
							ToastUtil.showJsonMessage(json.optString("message"));
						}
					} catch (Exception e) {}
					try{getActivity().finish();}catch(Exception e){}
				}
			});
		}
    };

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			timer.destroy();
		}catch(Exception e){}
		try{
			tw01on.destroy();
			tw01off.destroy();
			tw02on.destroy();
			tw02off.destroy();
		}catch(Exception e){}
		try{
			mSequenceView.destroy();
			mResultItem.destroy();
			MemoryUtil.clear(mEffectCircle, mEffectLight, mEffectLight2, mTitle, mSequenceView, btnGache, mResultFrame, mResultItem);
		}catch(Exception e){}
	}
}
