/*
 * Decides whether a popup or banner should open when the app moves from one LCS string to another,
 * and launches it. initialize turns a server response into two maps: one from each display LCS to
 * its referer-LCS lists of popup serial numbers, and one from each serial number to that popup's
 * definition. hasPopup and visiblePopup pick a list using the last LCS passed to visiblePopup,
 * falling back to the "none" key. They then check each popup's next allowed time, kept in the
 * "banner.dat" preferences, and visiblePopup stores a new time after launching. Until initialize
 * has loaded data, both maps are empty and nothing is shown.
 */
package jp.drasavia.plus.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.ui.activity.popup.BannerActivity;
import jp.drasavia.plus.ui.common.activity.PopupActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupManager
{
	private static PopupManager instance	= new PopupManager();
	/**
	 * Keyed by display_lcs, then by referer_lcs; each value is that pair's visible_sno array.
	 */
	private HashMap<String, HashMap<String, JSONArray>> jsonDisplay			= new HashMap<String, HashMap<String, JSONArray>>();
	/**
	 * Keyed by sno; each value is the whole banner_info entry, later read for type, repeat, reset,
	 * title and URLs.
	 */
	private HashMap<Integer, JSONObject> jsonPopup			= new HashMap<Integer, JSONObject>();
	/**
	 * Last LCS given to visiblePopup(Activity, String), starting as "none", the same string as the
	 * fallback key.
	 */
	private String refererLCS	= "none";

	private PopupManager()
	{

	}
	public static PopupManager getInstance()
	{
		if(instance == null)
		{
			instance = new PopupManager();
		}
		return instance;
	}
	/**
	 * A string that fails to parse is ignored, and the maps keep whatever they held before.
	 */
	public void initialize(String jsonPopup)
	{
		try
		{
			initialize(new JSONObject(jsonPopup));
		}
		catch(Exception e){}
	}
	public void initialize(JSONObject jsonPopup)
	{
		try
		{
			// Both maps are cleared first, so a response that fails the checks below leaves no
			// popups rather than stale ones.
			this.jsonDisplay.clear();
			this.jsonPopup.clear();
			if(JSONUtil.has(jsonPopup, "result") && JSONUtil.getBoolean(jsonPopup, "result", 200, false))
			{
				if(JSONUtil.has(jsonPopup, "data"))
				{
					// The payload may be wrapped in "data"; without it, the top level is read
					// directly.
					jsonPopup = JSONUtil.getJSONObject(jsonPopup, "data");
				}
				if(JSONUtil.has(jsonPopup, "popup_info"))
				{
					JSONObject jsonPopupInfo = jsonPopup.getJSONObject("popup_info");
					DebugUtil.v("#POPUP###initialize", jsonPopupInfo);
					// Both lcs_index and banner_info must be present, or nothing is loaded.
					if(JSONUtil.has(jsonPopupInfo, "lcs_index", "banner_info"))
					{
						JSONArray jsonDisplayArray = jsonPopupInfo.getJSONArray("lcs_index");
						DebugUtil.v("#POPUP###initialize lcs_index", jsonDisplayArray);
						for(int i = 0; i < jsonDisplayArray.length(); i++)
						{
							final JSONObject json = jsonDisplayArray.getJSONObject(i);
							if(JSONUtil.has(json, "display_lcs", "lcs_info"))
							{
								final String displayLCS = JSONUtil.get(json, "display_lcs", "");
								final HashMap<String, JSONArray> sub = new HashMap<String, JSONArray>();
								final JSONArray lcsinfo = json.getJSONArray("lcs_info");
								for(int idx = 0; idx < lcsinfo.length(); idx++)
								{
									final JSONObject lcsJson  = lcsinfo.getJSONObject(idx);
									if(JSONUtil.has(lcsJson, "referer_lcs", "visible_sno"))
									{
										sub.put(JSONUtil.get(lcsJson, "referer_lcs", ""), lcsJson.getJSONArray("visible_sno"));
									// A display_lcs is stored only once one of its entries is
									// valid; a later duplicate display_lcs replaces the whole
									// inner map, and a duplicate referer_lcs keeps the last array.
									jsonDisplay.put(displayLCS, sub);
									}
								}
							}
						}

						JSONArray jsonPopupArray = jsonPopupInfo.getJSONArray("banner_info");
						DebugUtil.v("#POPUP###initialize banner_info", jsonPopupArray);
						for(int i = 0; i < jsonPopupArray.length(); i++)
						{
							final JSONObject json = jsonPopupArray.getJSONObject(i);
							if(JSONUtil.has(json, "sno"))
							{
								// A duplicate sno keeps the last entry. Any exception stops
								// loading here, but entries already read stay in the maps.
								final int sno = JSONUtil.get(json, "sno", -1);
								this.jsonPopup.put(sno, json);
							}
						}
					}
				}
			}
		}
		catch(Exception e){}
	}

	/**
	 * Stores the next time popup sno may reappear, read from resetValue as HHMM. Example: reset
	 * "0400" at 10:30 is already past today's 04:00, so tomorrow's 04:00 is stored; at 03:00
	 * today's 04:00 is stored.
	 */
	private boolean registPopupTime(String resetValue, int sno)
	{
		final int reset_h;
		final int reset_m;
		try
		{
			// A string shorter than two characters, or a non-numeric part, throws here and takes
			// the catch path.
			reset_h = Integer.parseInt(resetValue.substring(0,2));
			reset_m = Integer.parseInt(resetValue.substring(2));
		}
		catch(RuntimeException e)
		{
			// Without a readable reset time, the current time is stored.
			PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "banner.dat").setLong("popupbanner_" + sno, Calendar.getInstance().getTimeInMillis()).save();
			return true;
		}
		final Calendar cal = Calendar.getInstance();
		final long now = cal.getTimeInMillis();
		// This overload sets hour of day and minute only, so the current seconds and milliseconds
		// carry into the stored time.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), reset_h, reset_m);
		long pref_time = cal.getTimeInMillis();
		if(now > pref_time)
		{
			// Adding one to DATE rolls over the month or year through the lenient Calendar.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) + 1, reset_h, reset_m);
			pref_time = cal.getTimeInMillis();
		}
		PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "banner.dat").setLong("popupbanner_" + sno, pref_time).save();
		return true;
	}
	/**
	 * Runs the same selection as visiblePopup(Activity, String) but launches nothing, stores
	 * nothing and leaves refererLCS unchanged.
	 */
	public boolean hasPopup(String refererLcs)
	{
		try
		{
			if(refererLcs.contains("client://"))
			{
				refererLcs = refererLcs.replaceFirst("client://", "");
			}
			// Asking again for the LCS last passed to visiblePopup always yields false.
			if(refererLcs.equals(this.refererLCS)) return false;

			final String currentLCS = this.refererLCS;
			if(jsonDisplay.containsKey(refererLcs))
			{
				final HashMap<String, JSONArray> subList = jsonDisplay.get(refererLcs);
				JSONArray jsonSubArray = null;
				if(subList.containsKey(currentLCS)) jsonSubArray = subList.get(currentLCS);
				else if(subList.containsKey("none"))	jsonSubArray = subList.get("none");
				else return false;
				for(int i = 0; i < jsonSubArray.length(); i++)
				{
					final int visibleSNO = jsonSubArray.getInt(i);
					if(jsonPopup.containsKey(visibleSNO))
					{
						final JSONObject json = jsonPopup.get(visibleSNO);
						final long limit = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "banner.dat").getLong("popupbanner_" + visibleSNO);
						final long now = Calendar.getInstance().getTimeInMillis();
						final boolean repeat_flag = JSONUtil.getBoolean(json, "repeat", "Y", false);
						// A limit of 0 allows the popup whatever its repeat flag; otherwise only
						// repeat "Y" popups qualify, and only once now is past the stored time.
						if(limit == 0 || (repeat_flag && now > limit))
						{
							final int type = JSONUtil.get(json, "type", -1);
							if(type == 0 || type == 1)
							{
								return true;
							}
						}
					}
				}
			}
		}
		catch(Exception e){ }
		return false;
	}
	public boolean visiblePopup(final Activity activity)
	{
		// Passes an empty LCS, so the lookup uses the "" key.
		return this.visiblePopup(activity, "");
	}
	public boolean visiblePopup(String refererLcs)
	{
		try
		{
			if(BaseActivity.getTopActivity() != null)
			{
				return this.visiblePopup(BaseActivity.getTopActivity(), refererLcs);
			}
		}
		catch(Exception e){ }
		return false;
	}
	public boolean visiblePopup(final Activity activity, String refererLcs)
	{
		try
		{
			if(refererLcs.contains("client://"))
			{
				refererLcs = refererLcs.replaceFirst("client://", "");
			}
			DebugUtil.v("#POPUP###visiblePopup_current/referer", refererLcs, this.refererLCS);
			if(refererLcs.equals(this.refererLCS)) return false;

			final String currentLCS = this.refererLCS;
			// refererLCS is updated before any lookup, so it changes even when nothing is shown or
			// a later step throws.
			this.refererLCS = refererLcs;

			if(jsonDisplay.containsKey(refererLcs))
			{
				final HashMap<String, JSONArray> subList = jsonDisplay.get(refererLcs);
				JSONArray jsonSubArray = null;
				if(subList.containsKey(currentLCS)) jsonSubArray = subList.get(currentLCS);
				else if(subList.containsKey("none"))	jsonSubArray = subList.get("none");
				else return false;
				for(int i = 0; i < jsonSubArray.length(); i++)
				{
					final int visibleSNO = jsonSubArray.getInt(i);
					// Stops at the first popup that actually launches, and later serial numbers in
					// the list are not tried.
					final boolean isVisible = visiblePopup(activity, visibleSNO);
					if(isVisible)
					{
						return true;
					}
				}
			}
		}
		catch(Exception e){}
		return false;
	}
	public boolean visiblePopup(int sno)
	{
		try
		{
			if(BaseActivity.getTopActivity() != null)
			{
				return this.visiblePopup(BaseActivity.getTopActivity(), sno);
			}
		}
		catch(Exception e){ }
		return false;
	}
	/**
	 * Looks up the popup by serial number directly, without the LCS lists or refererLCS.
	 */
	public boolean visiblePopup(final Activity activity, int sno)
	{
		try
		{
			DebugUtil.v("#POPUP###visiblePopup_sno", sno, jsonPopup.containsKey(sno));
			if(jsonPopup.containsKey(sno))
			{
				final JSONObject json = jsonPopup.get(sno);
				final long limit = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "banner.dat").getLong("popupbanner_" + sno);
				final long now = Calendar.getInstance().getTimeInMillis();
				final boolean isVisible = JSONUtil.getBoolean(json, "repeat", "Y", false);
				DebugUtil.v("#POPUP###visiblePopup_visible", isVisible && now > limit);
				if(limit == 0 || (isVisible && now > limit))
				{
					final String registDateTime = JSONUtil.get(json, "reset", "");
					final int type = JSONUtil.get(json, "type", -1);
					final String display_url = JSONUtil.get(json, "display_url", "");
					DebugUtil.v("#POPUP###visiblePopup_info", registDateTime, type, display_url);
					// Type 0 opens display_url in a WebView dialog inside PopupActivity, and type
					// 1 starts BannerActivity. Any other type returns false and stores no time.
					if(type == 0)
					{
						PopupActivity.startActivity(activity
								, JSONUtil.get(json, "title", "")
								, WebViewDialogFragment.newInstance(display_url, true)
								, false
								, true);
						return this.registPopupTime(registDateTime, sno);
					}
					else if(type == 1)
					{
						Intent intent = new Intent(activity, BannerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("sno", ""+sno);
						intent.putExtra("display_url", display_url);
						intent.putExtra("link_url", JSONUtil.get(json, "link_url", ""));
						// The serial number is passed as a string extra, and the activity is
						// started with request code 1.
						activity.startActivityForResult(intent, 1);
						return this.registPopupTime(registDateTime, sno);
					}
				}
			}
		}
		catch(Exception e){ }
		return false;
	}
}
