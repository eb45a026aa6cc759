/*
 * Drives a floating gift button on the main screen and the full-screen login reward dialog.
 * setLoginEvent stores the server JSON and setLoginFloatingView registers the activity and views
 * in static fields. The open methods then read either the "loginBonus" block (reward mode) or the
 * "loginevent" block (normal mode) into other static fields, and createLoginEventButton shows the
 * button. In normal mode a one-second timer counts remainTime down and then requests fresh
 * application and login info. In reward mode, tapping the button opens this fragment in a
 * DialogActivity; its image starts a video ad, and onAdClose hands the reward to
 * LoginEventManager.
 */
package jp.drasavia.plus.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.reward.VideoReward;
import jp.drasavia.plus.ad.reward.VideoRewardUtil;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.share.WebViewActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.MemoryUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONObject;

public class LoginEventFragment extends BaseFragment implements VideoReward.OnEndListener
{
	private ImageView mImageView;
	private ImageView mImageClose;
	private boolean isResultType = false;
	private boolean isPopupType = false;
	private String imageUrl = "";
	private String message = "";

	/**
	 * Server JSON kept until the next setLoginEvent; every open method returns at once while it is
	 * null.
	 */
	public static JSONObject eventJsonObject = null;
	public static String giftImgUrl = "";
	public static String giftBaseUrl = "";
	public static int giftImgFrame = 1;
	/**
	 * Seconds left in normal mode; each timer completion decrements it, and only an exact 0 lets
	 * the button show immediately.
	 */
	public static int giftRemainTime = -1;
	public static String giftScheme = "";

	/**
	 * True while the loginBonus mode is active; openLoginFloatingView sets it, and the button
	 * check, the click handler and the fallback all branch on it.
	 */
	public static boolean isRewardType = false;
	/**
	 * Whether the floating button is currently shown; createLoginEventButton sets it and each hide
	 * path clears it.
	 */
	public static boolean visibleLoginView = false;
	public static String rewardkey = "";
	public static String rewardInfoUrl = "";

	/**
	 * Filled by setLoginFloatingView; until all four views and the activity are set, the open
	 * methods return without drawing.
	 */
	private static MainActivity mainActivity = null;
	private static RelativeLayout mFloatingGiftLayout = null;
	private static ImageView mFloatingGiftBase = null;
	private static ImageView mFloatingGiftItem = null;
	/**
	 * Single countdown timer, created lazily and reused; reward mode destroys it in
	 * createLoginEventButton, so the next normal-mode open builds a new one.
	 */
	private static TimerManager.TimerObject timerLeftTime = null;
	private static int eventType = 0;					// 0:없음 1:イベント 2:報酬ログイン

	public static void setLoginEvent(JSONObject loginEvent)
	{
		// Resetting the mode to 0 makes the next openLoginFloatingView call redraw even for the
		// same mode, because its duplicate check compares against this value.
		eventType = 0;
		visibleLoginView = false;
		LoginEventFragment.eventJsonObject = loginEvent;
		if(mFloatingGiftLayout != null) mFloatingGiftLayout.setVisibility(View.GONE);
	}

	public static void setLoginFloatingView(MainActivity mainactivity, RelativeLayout loginLayout, ImageView loginBase, ImageView loginItem)
	{
		LoginEventFragment.mainActivity = mainactivity;
		LoginEventFragment.mFloatingGiftLayout = loginLayout;
		LoginEventFragment.mFloatingGiftBase = loginBase;
		LoginEventFragment.mFloatingGiftItem = loginItem;
	}

	public static void openLoginFloatingView(boolean needApplicationInfoUpdate)
	{
		try
		{
			if(eventJsonObject == null) return;
			if(mainActivity == null || mFloatingGiftLayout == null || mFloatingGiftBase == null || mFloatingGiftItem == null) return;

			isRewardType = needApplicationInfoUpdate;

			int newEventType = needApplicationInfoUpdate ? 2 : 1;
			// A repeated call for the mode already drawn returns here, leaving the button and
			// timer untouched.
			if(eventType == newEventType) return;
			eventType = newEventType;

			// Hides the button and releases both images before the new data is applied, so a mode
			// with incomplete data leaves nothing shown.
			mFloatingGiftLayout.setVisibility(View.GONE);
			MemoryUtil.clear(mFloatingGiftBase);
			MemoryUtil.clear(mFloatingGiftItem);

			if(isRewardType)
			{
				if(JSONUtil.has(eventJsonObject, "loginBonus"))
				{
					JSONObject rewardInfo = eventJsonObject.optJSONObject("loginBonus");
					rewardkey = JSONUtil.get(rewardInfo, "rewardKey", "");
					rewardInfoUrl = JSONUtil.get(rewardInfo, "infoImageURL", "");
					giftImgUrl = JSONUtil.get(rewardInfo, "iconImageURL", "");
					giftBaseUrl = JSONUtil.get(rewardInfo, "iconBaseImageURL", "");

					// All four values are required; if any is empty, control falls through to the
					// end of the method and retries in normal mode.
					if(!TextUtils.isEmpty(rewardkey) && !TextUtils.isEmpty(rewardInfoUrl) && !TextUtils.isEmpty(giftImgUrl) && !TextUtils.isEmpty(giftBaseUrl))
					{
						// new Handler() posts to the calling thread's looper; this early return
						// also skips the normal-mode fallback at the end.
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								createLoginEventButton();
							}
						}, 800);
						return;
					}
				}
			}
			else
			{
				if(JSONUtil.has(eventJsonObject, "loginevent"))
				{
					JSONObject jsonLoginObject = eventJsonObject.optJSONObject("loginevent");
					giftImgFrame = jsonLoginObject.optInt("giftImgFrame");
					// optInt yields 0 when remainTime is missing, which the branch below treats
					// like an expired countdown.
					giftRemainTime = jsonLoginObject.optInt("remainTime");
					giftImgUrl = jsonLoginObject.optString("giftImgUrl");
					giftBaseUrl = jsonLoginObject.optString("giftBaseImgUrl");
					giftScheme = jsonLoginObject.optString("resultScheme");

					if(giftRemainTime > 0)
					{
						if(timerLeftTime == null)
						{
							// Each completion decrements the count and restarts the timer. For
							// example, remainTime 3 gives completions that take it 3→2→1→0; the
							// fourth completion finds 0 and requests application and login info
							// instead of restarting.
							timerLeftTime = TimerManager.instance.create().setDuration(1000).setListener(new TimerManager.TimerListener()
							{
								@Override
								public void onComplete(int count)
								{
									if(giftRemainTime > 0)
									{
										--giftRemainTime;
										timerLeftTime.start();
									}
									else
									{
										ApiUtil.getIns().getApplicationInfoAndLoginInfo(null);
									}
								}
							});
						}

						// Stopping first makes the countdown restart from the value just read
						// instead of continuing an older run.
						if(timerLeftTime.isRunning) timerLeftTime.stop(false);
						if(giftRemainTime > 0) timerLeftTime.start();
					}
					else if(!giftImgUrl.isEmpty() && !giftScheme.isEmpty() && giftRemainTime == 0)
					{
						// Reached only when remainTime is exactly 0 and the image and scheme are
						// both non-empty; a negative remainTime shows nothing and starts no timer.
						createLoginEventButton();
					}
				}
			}
		}
		catch(Exception e) {}

		// Reached in reward mode only when the loginBonus data was incomplete or an exception
		// occurred; the recursive call sets isRewardType to false, so it cannot recurse again.
		if(isRewardType) openLoginFloatingView(false);
	}

	/**
	 * Same steps as openLoginFloatingView, but it keeps the current isRewardType and skips the
	 * eventType check, so it rebuilds the button for the current mode whenever the guards pass.
	 */
	public static void openLoginFloatingViewForMainView(boolean needApplicationInfoUpdate)
	{
		try
		{
			if(eventJsonObject == null) return;
			if(mainActivity == null || mFloatingGiftLayout == null || mFloatingGiftBase == null || mFloatingGiftItem == null) return;

			mFloatingGiftLayout.setVisibility(View.GONE);
			MemoryUtil.clear(mFloatingGiftBase);
			MemoryUtil.clear(mFloatingGiftItem);

			if(isRewardType)
			{
				if(JSONUtil.has(eventJsonObject, "loginBonus"))
				{
					JSONObject rewardInfo = eventJsonObject.optJSONObject("loginBonus");
					rewardkey = JSONUtil.get(rewardInfo, "rewardKey", "");
					rewardInfoUrl = JSONUtil.get(rewardInfo, "infoImageURL", "");
					giftImgUrl = JSONUtil.get(rewardInfo, "iconImageURL", "");
					giftBaseUrl = JSONUtil.get(rewardInfo, "iconBaseImageURL", "");
					if(!TextUtils.isEmpty(rewardkey) && !TextUtils.isEmpty(rewardInfoUrl) && !TextUtils.isEmpty(giftImgUrl) && !TextUtils.isEmpty(giftBaseUrl))
					{
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								createLoginEventButton();
							}
						}, 800);
						return;
					}
				}
			}
			else
			{
				if(JSONUtil.has(eventJsonObject, "loginevent"))
				{
					JSONObject jsonLoginObject = eventJsonObject.optJSONObject("loginevent");
					giftImgFrame = jsonLoginObject.optInt("giftImgFrame");
					giftRemainTime = jsonLoginObject.optInt("remainTime");
					giftImgUrl = jsonLoginObject.optString("giftImgUrl");
					giftBaseUrl = jsonLoginObject.optString("giftBaseImgUrl");
					giftScheme = jsonLoginObject.optString("resultScheme");

					if(giftRemainTime > 0)
					{
						if(timerLeftTime == null)
						{
							timerLeftTime = TimerManager.instance.create().setDuration(1000).setListener(new TimerManager.TimerListener()
							{
								@Override
								public void onComplete(int count)
								{
									if(giftRemainTime > 0)
									{
										--giftRemainTime;
										timerLeftTime.start();
									}
									else
									{
										ApiUtil.getIns().getApplicationInfoAndLoginInfo(null);
									}
								}
							});
						}

						if(timerLeftTime.isRunning) timerLeftTime.stop(false);
						if(giftRemainTime > 0) timerLeftTime.start();
					}
					else if(!giftImgUrl.isEmpty() && !giftScheme.isEmpty() && giftRemainTime == 0)
					{
						createLoginEventButton();
					}
				}
			}
		}
		catch(Exception e) {}

		// As above, an incomplete reward block falls back to the normal event.
		if(isRewardType) openLoginFloatingView(false);
	}

	/**
	 * Opens only in reward mode with both reward values set. forcable becomes the popup type,
	 * which decides what the close button does. AD_REWARD_POPUP is the request code.
	 */
	public static void openLoginRewardPopup(Activity activity, boolean forcable)
	{
		try
		{
			if(isRewardType && !rewardInfoUrl.isEmpty() && !rewardkey.isEmpty())
			{
				LoginEventFragment loginFragment = new LoginEventFragment();
				loginFragment.setRewardPopup(forcable, LoginEventFragment.rewardInfoUrl, "");
				DialogActivity.startActivity(activity, loginFragment, true, false, RequestResultCode.AD_REWARD_POPUP);
			}
		}
		catch(Exception e){}
	}
	
	public static void resetRewardPopupTimer()
	{
		// An interval of 0 or less leaves the stored time unchanged.
		if(DrasaviaState.intervalRewardPopup > 0)
		{
			// Stores the earliest next popup time in milliseconds; for example, an interval of 600
			// stores now + 600,000.
			long mils = System.currentTimeMillis() + (DrasaviaState.intervalRewardPopup * 1000);
			PreferenceManager.instance.pref("setting.dat").setLong("rewardpopupinterval", mils).save();	
		}
	}

	/**
	 * Runs either directly or from the delayed reward post, and returns without showing anything
	 * when the current mode's required fields are empty.
	 */
	public static void createLoginEventButton()
	{
		// 報酬ログインの場合のチェック
		if(isRewardType)
		{
			try
			{
				// Reward mode has no countdown, so the timer is discarded; the catch also covers a
				// timer that was never created.
				timerLeftTime.stop(false);
				timerLeftTime.destroy();
				timerLeftTime = null;
			}
			catch (Exception e) {}

			if(TextUtils.isEmpty(rewardkey) || TextUtils.isEmpty(rewardInfoUrl) || TextUtils.isEmpty(giftImgUrl) || TextUtils.isEmpty(giftBaseUrl)) return;
		}
		// 通常イベントの場合のチェック
		else
		{
			// Normal mode needs only the scheme and the item image; an empty base URL falls back
			// to the bundled gift_base drawable below.
			if(TextUtils.isEmpty(giftScheme) || TextUtils.isEmpty(giftImgUrl)) return;
		}

		try
		{
			visibleLoginView = true;
			mFloatingGiftLayout.setVisibility(View.VISIBLE);
			EmptyImageLoader.getInstance().displayImage(giftImgUrl, mFloatingGiftItem);

			if(giftBaseUrl.isEmpty())
			{
				mFloatingGiftBase.setImageResource(R.drawable.gift_base);
			}
			else
			{
				EmptyImageLoader.getInstance().displayImage(giftBaseUrl, mFloatingGiftBase);
			}

			mFloatingGiftLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Debounces taps with an interval of 800.
						if(DrasaviaUtil.enableClickFastCheck(800))
						{
							if(isRewardType)
							{
								// Passing false makes the dialog's close button cancel the reward
								// key instead of counting a dismissed popup.
								openLoginRewardPopup(mainActivity, false);
							}
							else
							{
								NClickUtil.nclick("tw.Home.LoginEventButton", "", "", "", "");
								
								if(mFloatingGiftLayout != null)
								{
									// The normal event button hides before the web view opens.
									visibleLoginView = false;
									mFloatingGiftLayout.setVisibility(View.GONE);
								}

								// WebViewを開く
								Intent intent = new Intent(mainActivity, WebViewActivity.class);
								intent.putExtra("WEB_URL", giftScheme);
								intent.putExtra("WEB_HEADER", DrasaviaUtil.getCertification());
								// The result returns to MainActivity under the LOGIN_EVENT request
								// code.
								mainActivity.startActivityForResult(intent, RequestResultCode.LOGIN_EVENT);
							}
						}
					}
					catch(Exception e) {}
				}
			});

			// ウィジェット用のアニメーションを作成
			TweenManager.instance.create(true)
					.setTarget(mFloatingGiftLayout)
					.setY(200.0f, 0.0f)
					.setScaleX(1.0f, 1.2f, 1.0f)
					.setScaleY(1.0f, 1.2f, 1.0f)
					.setAlpha(0.0f, 1.0f)
					.setInterpolator(new Tween.QuintEaseOut())
					.setOneShot(true)
					.start(500);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Hides the button only; eventType and the gift fields keep their values.
	 */
	public static void removeLoginEventButton(boolean active)
	{
		visibleLoginView = false;
		if(mFloatingGiftLayout != null) mFloatingGiftLayout.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.login_event_fragment, container, false);
		// Only a fresh creation builds the dialog. The fields set through setRewardPopup or
		// setResult are not written to the Bundle, so a recreated instance finishes its activity
		// in the else branch instead.
		if(savedInstanceState == null)
		{
			mImageView = (ImageView)v.findViewById(R.id.login_event_view);
			mImageClose = (ImageView)v.findViewById(R.id.login_event_info_close);

			// imageUrl is the info image in reward mode or the result image after the ad.
			EmptyImageLoader.getInstance().displayImage(imageUrl, mImageView);
			mImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						if(DrasaviaUtil.enableClickFastCheck(800))
						{
							// Result mode only shows the optional message and closes.
							if(isResultType)
							{
								if(!TextUtils.isEmpty(message)) ToastUtil.show(message);
								getActivity().finish();
							}
							else
							{
								NClickUtil.nclick("tw.Home.AD.Request", "", "", "", "Reward");
								// Without a connection the dialog stays open after the toast, so
								// the tap can be repeated.
								if(NetworkState.getIns().isNetworkConnected() == true)
								{
									// タイマーをリセットする
									LoginEventManager.getIns().resetRewardPopupTimer();
									// 広告を表示する
									VideoRewardUtil.showLogin(LoginEventFragment.this);
									// The dialog closes right after the ad request; granting the
									// reward happens later in onAdClose.
									getActivity().finish();
								}
								else
								{
									ToastUtil.show(R.string.network_connect_err_msg);
								}
							}
						}
					}
					catch(Exception e) {}
				}
			});

			if(isResultType)
			{
				// Result mode hides the close button, so tapping the image is what dismisses the
				// dialog.
				mImageClose.setVisibility(View.GONE);
			}
			else
			{
				mImageClose.setVisibility(View.VISIBLE);
				mImageClose.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							if(DrasaviaUtil.enableClickFastCheck(800))
							{
								// ログインボタンを非表示にする
								visibleLoginView = false;
								removeLoginEventButton(true);
								// 閉じるボタン
								if(isPopupType)
								{
									// Popup-type dismissals are counted in setting.dat under
									// rewardpopupcount.
									int cnt = PreferenceManager.instance.pref("setting.dat").getInt("rewardpopupcount");
									PreferenceManager.instance.pref("setting.dat").setInt("rewardpopupcount", ++cnt).save();
								}
								else
								{
									// Otherwise the key goes to setLoginRewardCancel and is
									// cleared, so openLoginRewardPopup will not open again until a
									// new key is read.
									ApiUtil.getIns().setLoginRewardCancel(rewardkey);
									rewardkey = "";
								}
								getActivity().finish();
							}
						}
						catch(Exception e) {}
					}
				});
			}
		}
		else
		{
			try
			{
				if(getActivity() != null) getActivity().finish();
			}
			catch(Exception e){}
		}
		return v;
	}

	/**
	 * Adds nothing to the Bundle, which is why onCreateView finishes a restored instance.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
	}

	// 報酬獲得画面を表示する
	public void setRewardPopup(boolean popupType, String infoURL, String msg)
	{
		// Must be called before the view is created, because onCreateView reads these fields once.
		isResultType = false;
		isPopupType = popupType;
		imageUrl = infoURL;
		message = msg;
	}

	// 広告獲得後の表示
	public void setResult(String resultURL, String msg)
	{
		// In result mode, onCreateView hides the close button, and tapping the image shows msg as
		// a toast when it is not empty.
		isResultType = true;
		imageUrl = resultURL;
		message = msg;
	}

	/**
	 * The ad callbacks before the close need no action here.
	 */
	@Override
	public void onAdRequest(Bundle bndl)
	{
		// 広告表示のリクエスト
	}

	@Override
	public void onAdVideoStart(Bundle bndl)
	{
		// 動画再生の開始
	}

	@Override
	public void onShowClick(Bundle bndl)
	{
		// 動画ボタンのクリック
	}

	@Override
	public void onAdVideoFinish(Bundle bndl)
	{
		// 動画再生の完了
	}

	@Override
	public void onAdClose(boolean itemok, Bundle bndl)
	{
		// アイテムの付与を行う
		LoginEventManager.getIns().showLoginEventReward();
		// The login listener is removed only after the reward has been handed over.
		VideoRewardUtil.removeLogin();
	}
}
