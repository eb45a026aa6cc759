/*
 * Holds the SDK's process-wide settings in one lazily created instance that static methods read
 * and write: test mode, API key, the restore flag, user custom parameters with per-day change
 * totals ("stickiness"), the server-sent configuration, and the purchase count. Writers update
 * memory first, then persist to shared preferences when an application context exists; otherwise
 * they mark the change as pending so that a later restore call reapplies it over stored data. A
 * change to a custom parameter also starts a one-shot timer that may send a new-user or old-user
 * session request. Configuration getters fall back to built-in defaults when no configuration is
 * loaded or a field is zero.
 */
package com.veldetix.sdk.etc;

import com.veldetix.sdk.request.AFSessionRequest;

import android.annotation.SuppressLint;
import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.packet.AFSessionPacket;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.veldetix.sdk.util.AFTimer;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every public method is static and works on the single instance from getInstance(), so all
 * callers share one set of maps and counters.
 */
@SuppressLint("UseSparseArrays")
public class AFConfig {
    /**
     * Shared-preference keys under which the configuration JSON, restore flag, custom parameters,
     * stickiness totals and purchase count are stored.
     */
    private static final String CONFIG_KEY = "fresca_config";
	private static final String NEED_RESTORE_FLAG_KEY = "restore_flag";
	private static final String CUSTOM_PARAM_KEY = "custom_parameters";
	private static final String STICKINESS_CUSTOM_PARAM_KEY = "stickiness_custom_parameters";
	private static final String PURCHASE_COUNT_KEY = "purchase_count";

    /**
     * Fallback durations, used when no configuration is loaded or the configuration gives zero for
     * the matching field.
     */
    private static final long kDefaultDelayAnimationDuration = 250;  // milliseconds
    private static final long kDefaultShowAnimationDuration = 300;  // milliseconds
    private static final long kDefaultCloseAnimationDuration = 300;  // milliseconds

    /**
     * Fallback timeouts and timer delay, chosen by the getters below under the same rule: no
     * configuration, or a value of zero.
     */
    private static final long kDefaultConnectionTimeoutInterval = 11000;  // milliseconds
    private static final long kDefaultContentTimeoutInterval = 5000;  // milliseconds
    private static final long kDefaultMessageTimeoutInterval = 10000;  // milliseconds
    private static final long kDefaultCustomParamsTimerInterval = 10000;  // milliseconds

	private static AFConfig instance = null;
	
	private String apiKey = null;
	private boolean isTestMode;
	/**
	 * Set by setNeedRestore() or computed in restoreCustomParameters(Context); true there when no
	 * custom parameters are stored yet or the stored restore flag is set.
	 */
	private boolean needRestore = false;

	/**
	 * Values are read back as numbers only when they are Long or Integer, and as flags only when
	 * they are Boolean; anything else reads as 0 or false.
	 */
	private Map<String, Object> customParameters = new HashMap<String, Object>();
	/**
	 * One-shot timer started by setCustomParameterObject(); while it runs, further changes do not
	 * restart it.
	 */
	AFTimer customParameterTimer = new AFTimer();

	/**
	 * Receives entries only when a parameter changes while no application context exists;
	 * restoreCustomParameters(Context) drains them into customParameters, and the timer sends a
	 * session request only while it is non-empty.
	 */
	private Map<String, Object> changedCustomParameters = new HashMap<String, Object>();

	/**
	 * StickinessCustomParameters
	 */
	private Map<String, HashMap<Integer, Long>> stickinessCustomParameters = new HashMap<String, HashMap<Integer, Long>>(); 

	/**
	 * AFNet Configuration 
	 */
	private AFSessionPacket.SessionJson.Config config = null;

	/**
	 * AFPurchase Index
	 */
	private int inAppPurchaseCount = 0;
	/**
	 * Set when setInAppPurchaseCount() cannot save for lack of a context, so
	 * restoreInAppPurchaseCount() saves the in-memory count instead of loading the stored one.
	 */
	private boolean changedInAppPurchaseCountFlag = false; // for the case, when inAppPurchaseCountis changed without context 

	/**
	 * AFPurchase isInAppPurchaseUser
	 */
	@Deprecated private boolean isInAppPurchasedUser = false; // deprecated - use inAppPurchaseCount

	private AFConfig() {
	}

	/**
	 * Creates the instance on first use; every static accessor goes through here.
	 */
	public static AFConfig getInstance() {
		if (instance == null) {
			instance = new AFConfig();
		}
		return instance;
	}

    public static void setTestMode(boolean b) {
        getInstance().isTestMode = b;
    }
	
    public static boolean isTestMode() {
        return getInstance().isTestMode;
    }
    
	public static void setApiKey(String apikey) {
		getInstance().apiKey = apikey;
	}
	
	public static String getApiKey() {
		return getInstance().apiKey;
	}
	
	/**
	 * The flag is kept in memory even when no context exists, but it is persisted only when one
	 * does.
	 */
	public static void setNeedRestore(boolean needRestore){
		getInstance().needRestore = needRestore;
		Context application = AFActivityManager.getInstance().getApplicationContext();
		
		if(application!=null){
			AFSharedPreference.putBoolean(application, NEED_RESTORE_FLAG_KEY, needRestore);
		}
	}
	
	public static boolean needRestore(){
		return getInstance().needRestore;
	}

	/**
	 * Central writer behind every setCustomParameter and incrCustomParameter overload: it updates
	 * the map, adds the numeric delta to today's stickiness total, persists or marks the key
	 * pending, notifies AFGlobal, and starts the session timer if it is idle.
	 */
	public static synchronized void setCustomParameterObject(String key, Object data) {
		
		// 1. check changed
		Object previousValue = null;
		
		if(getInstance().customParameters.get(key) != null) {
			previousValue = getInstance().customParameters.get(key);
			
			// Comparison is by reference, so only the very same object returns early; an equal
			// value in a different boxed object goes on through the steps below.
			if(previousValue == data) {
				return;
			}
		}
		
		// 2. update hash map
		getInstance().customParameters.put(key, data);
		
		// 3. update STICKINESS
		long changed = 0;
		
		// Only numeric values feed stickiness; a Boolean value is stored and saved but adds no
		// daily total.
		if(data instanceof Long || data instanceof Integer) {
			// set default previousValue
			if(previousValue == null || !(previousValue instanceof Long || previousValue instanceof Integer)) {
				// A missing or non-numeric previous value counts as 0, so the first numeric write
				// records the whole value as its delta.
				previousValue = 0L;
			}
			
			// For example, a previous value of 3 and a new value of 5 add 2 to today's total;
			// going from 5 down to 3 adds -2.
			changed = ((Number) data).longValue() - ((Number) previousValue).longValue();
			
			List<String> sticikinessCustomParameters = getStickinessCustomParameters();
			
			// With no stickiness list in the configuration, every numeric key is tracked; with a
			// list, only the keys it names are tracked.
			if(sticikinessCustomParameters == null){
				// if config is null, stickiness all custom params.
				putStickinessCustomParameter(key, changed);
			}else{
				if(sticikinessCustomParameters.contains(key)) {
					putStickinessCustomParameter(key, changed);
				}
			}
		}
		
		// 4. save
		Context application = AFActivityManager.getInstance().getApplicationContext();
		
		// Without a context nothing is written to storage; the key and value wait in
		// changedCustomParameters until restoreCustomParameters(Context) applies them.
		if(application != null) {
			saveCustomParameters(application);
		} else {
			getInstance().changedCustomParameters.put(key, data);
		}

		// 5. notify to check condition
		AFGlobal.onLogicValueChanged();

		// 6. setup Timer for newuser & olduser
		if(!getInstance().customParameterTimer.isRunning()) {
			AFLogger.d("customParameterTimer is starting :: " + AFUserProfile.getInstance().getDeviceMarketAppId());
			// The listener runs once after the configured interval and sends one request for all
			// changes pending at that time; a new-user request clears the new-user mark, otherwise
			// an old-user request clears the old-user mark, and pending changes are then cleared.
			getInstance().customParameterTimer.start(getCustomParamsTimerInterval(), new AFTimer.AFTimerListener() {
				@Override
				public void onTimerFinished() {
					if(getInstance().changedCustomParameters.size() > 0) {
						AFLogger.d("customParameterTimer is finished :: " + AFUserProfile.getInstance().getDeviceMarketAppId());

						if (AFUserProfile.isNewUser()) {
							AFSessionRequest sessionRequest = AFSessionRequest.create(AFSessionRequest.REQUEST_TYPE_NEW_USER);
							sessionRequest.request();
							AFUserProfile.setNewUser(false);

						} else {
							AFSessionRequest sessionRequest = AFSessionRequest.create(AFSessionRequest.REQUEST_TYPE_OLD_USER);
							sessionRequest.request();
							AFUserProfile.setOldUser(false);
						}
						getInstance().changedCustomParameters.clear();

					} else {
						AFLogger.d("customParameterTimer is ignored :: " + AFUserProfile.getInstance().getDeviceMarketAppId());
					}
				}
			});
		} else {
			AFLogger.d("customParameterTimer is ignored :: " + AFUserProfile.getInstance().getDeviceMarketAppId());
		}
	}

	/**
	 * Keeps, for each key, a map from an integer day key to the summed deltas of that day; stale
	 * days are pruned by checkStickinessCustomParameters(). The map is changed only in memory and
	 * is persisted by the caller's save.
	 */
	public static synchronized void putStickinessCustomParameter(String key, long value) {
		AFLogger.d("putStickinessCustomParameter: key = " + key + ", changedValue = " + value);
		
		// 1. get today value
		Date today = new Date();
		SimpleDateFormat todayFt = new SimpleDateFormat ("yyMMdd", new Locale("en_US"));
		// The day key is the six-digit yyMMdd text parsed as an integer, so each calendar day gets
		// its own bucket.
		Integer nToday = Integer.parseInt(todayFt.format(today));
		
		// 2. get daily value map
		// STICKINESS_CUSTOM_PARAM_KEY
		// 	-> daily key1
		// 	-> daily key2
		// 	-> daily key3
		HashMap<Integer, Long> dailyValues = getInstance().stickinessCustomParameters.get(key);
		
		// 3. get today value
		long todayValue = 0;
		
		// A key seen for the first time gets a new day map, which is put back into the outer map
		// below.
		if(dailyValues == null) {
			dailyValues = new HashMap<Integer, Long>();
		}
		
		if(dailyValues.containsKey(nToday)) {
			todayValue = dailyValues.get(nToday);
		}
		
		// 4. add value
		todayValue = todayValue + value;
		
		// 5. save
		dailyValues.put(nToday, todayValue);
		getInstance().stickinessCustomParameters.put(key, dailyValues);
	}
	
	/**
	 * Missing or non-numeric values start from 0, so incrementing an absent key by 4 stores 4; the
	 * sum is stored as a Long through setCustomParameterObject().
	 */
	public static synchronized void incrCustomParameter(String k, long v) {
		Object data = getInstance().customParameters.get(k);
		long curData = 0;
		
		if(data != null && (data instanceof Long || data instanceof Integer)) {
			curData = ((Number) getInstance().customParameters.get(k)).longValue();
		}
		
		curData += v;
		
		setCustomParameterObject(k, curData);
		
		if(isTestMode()) {
			AFLogger.i_ex("incrCustomParameter(" + k + "," + v + "), currentValue = " + curData);
		}
	}

	public static synchronized void incrCustomParameter(int k, long v) {
		incrCustomParameter("" + k, v);
	}		
	
	/**
	 * Integer keys are turned into their decimal text, so key 7 and key "7" name the same
	 * parameter.
	 */
	public static synchronized void setCustomParameter(int k, long v) {
		String key = "" + k;
		long value = v;

		setCustomParameterObject(key, value);

		if (isTestMode()) {
			AFLogger.i_ex("setCustomParameter(" + key + "," + value + ")");
		}
	}

	/**
	 * Boolean values are stored and saved but add nothing to stickiness totals.
	 */
	public static void setCustomParameter(int k, boolean v) {
		String key = "" + k;
		boolean value = v;

		setCustomParameterObject(key, value);

		if (isTestMode()) {
			AFLogger.i_ex("setCustomParameter(" + key + "," + value + ")");
		}
	}
	
	public static void setCustomParameter(String k, long v) {
		String key = k;
		long value = v;

		setCustomParameterObject(key, value);

		if (isTestMode()) {
			AFLogger.i_ex("setCustomParameter(" + key + "," + value + ")");
		}
	}

	public static void setCustomParameter(String k, boolean v) {
		String key = k;
		boolean value = v;

		setCustomParameterObject(key, value);

		if (isTestMode()) {
			AFLogger.i_ex("setCustomParameter(" + key + "," + value + ")");
		}
	}

	/**
	 * True only when a non-null value is stored under the key, whatever its type.
	 */
	public static boolean hasCustomParameter(int k) {
		String key = "" + k;
		return hasCustomParameter(key);
	}

	public static boolean hasCustomParameter(String k) {
		return getInstance().customParameters.get(k) != null? true : false;
	}

	/**
	 * Returns 0 both when the key is absent and when its value is not Long or Integer, so a stored
	 * 0 cannot be told apart from a missing key here.
	 */
	public static long getLongCustomParameter(String k) {
		return (getInstance().customParameters.get(k) != null
				&& (getInstance().customParameters.get(k) instanceof Long || getInstance().customParameters.get(k) instanceof Integer))
					? ((Number) getInstance().customParameters.get(k)).longValue()
					: 0;
	}

	/**
	 * Returns false when the key is absent or holds a non-Boolean value.
	 */
	public static boolean getBooleanCustomParameter(String k) {
		return (getInstance().customParameters.get(k) != null
				&& (getInstance().customParameters.get(k) instanceof Boolean))
				? (boolean) getInstance().customParameters.get(k)
				: false;
	}

	public static long getCustomParameter(int k) {
		return getCustomParameter("" + k);
	}

	public static long getCustomParameter(String k) {
		return getLongCustomParameter(k);
	}

	public static boolean getBooleanCustomParameter(int k) {
		return getBooleanCustomParameter("" + k);
	}

	/**
	 * Hands back the live map rather than a copy, so changes by the caller bypass saving and
	 * notification.
	 */
	public static Map<String, Object> getCustomParameterMap() {
		return getInstance().customParameters;
	}

	public static Map<String, HashMap<Integer, Long>> getStickinessCustomParameterMap() {
		return getInstance().stickinessCustomParameters;
	}
	
	/**
	 * Replaces both in-memory maps with what is stored for the current user; unlike
	 * restoreCustomParameters(Context), it neither applies pending changes nor saves.
	 */
	public static void initializeCustomParameters() {
		Context application = AFActivityManager.getInstance().getApplicationContext();
		getInstance().customParameters.clear();
		Map<String, Object> customParameterStrings = AFSharedPreference.getMapWithUser(application, CUSTOM_PARAM_KEY);
		
		if(customParameterStrings != null)
			getInstance().customParameters.putAll(customParameterStrings);
		
		getInstance().stickinessCustomParameters.clear();
		Map<String, HashMap<Integer, Long>> customParameterStickinessStrings = AFSharedPreference.get2DepthMapWithUser(application, STICKINESS_CUSTOM_PARAM_KEY);
		
		if(customParameterStickinessStrings != null)
			getInstance().stickinessCustomParameters.putAll(customParameterStickinessStrings);
	}
	/**
	 * Restore and Save
	 */
	public static void resetCustomParameters(Context application) {
		// Clears pending changes as well, so the timer finds nothing to send; stickiness totals
		// are kept.
		getInstance().customParameters.clear();
		getInstance().changedCustomParameters.clear();

		if(application != null)
			saveCustomParameters(application);
		
		AFGlobal.onLogicValueChanged();
	}
	
	/**
	 * Reloads stored parameters, reapplies changes made while no context existed (these win over
	 * stored values), and saves the merged result so memory and storage match.
	 */
	public static void restoreCustomParameters(Context application) {
		synchronized (AFConfig.class) {
			// Computed before any reload: true when nothing is stored under the custom-parameter
			// key yet, or when the stored restore flag is set.
			getInstance().needRestore = !AFSharedPreference.hasKeyWithUser(application, CUSTOM_PARAM_KEY) || AFSharedPreference.getBoolean(application, NEED_RESTORE_FLAG_KEY);
			getInstance().customParameters.clear();
			getInstance().stickinessCustomParameters.clear();
			
			Map<String, Object> customParameterStrings = AFSharedPreference.getMapWithUser(application, CUSTOM_PARAM_KEY);
			Map<String, HashMap<Integer, Long>> stickinessCustomParameterStrings = AFSharedPreference.get2DepthMapWithUser(application, STICKINESS_CUSTOM_PARAM_KEY);
			
			getInstance().customParameters.putAll(customParameterStrings);
			getInstance().stickinessCustomParameters.putAll(stickinessCustomParameterStrings);
			
			if (getInstance().changedCustomParameters.size() > 0) {
				Iterator<Map.Entry<String, Object>> i = getInstance().changedCustomParameters.entrySet().iterator();
				
				while (i.hasNext()) {
					Map.Entry<String, Object> entry = i.next();
					
					getInstance().customParameters.put(entry.getKey(), entry.getValue());
					AFLogger.d("recover - changedCustomParameters = " + entry.getKey() + " : " + entry.getValue());
					
					i.remove();
				}
				
				getInstance().changedCustomParameters.clear();
			}
			
			saveCustomParameters(application);
		}
	}

	/**
	 * called with custom parameters received from the server
	 *
	 * @param customParams
	 */
	public static void restoreCustomParameters(Map<String, Object> customParams) {

		// A null or empty map returns here without saving.
		if(customParams == null || customParams.size() == 0) {
			AFLogger.d("restoreCustomParameters : nothing to restore");
			return;
		}

		synchronized (AFConfig.class) {

			// only add data that does not exist in local storage.
			for(Map.Entry<String, Object> entry : customParams.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				Object data = getInstance().customParameters.get(key);

				// Server values only fill keys missing or null locally; an existing local value is
				// never overwritten.
				if(data == null) {
					getInstance().customParameters.put(key, value);
					AFLogger.d("restoreCustomParameters from server : key = " + key + ", value = " + value);
				}
			}

			Context context = AFActivityManager.getInstance().getApplicationContext();
			if (context != null) {
				saveCustomParameters(context);
			}

		}
	}
	
	/**
	 * Writes both maps under the current user; callers decide whether a context is present.
	 */
	public static void saveCustomParameters(Context application) {
		AFSharedPreference.putMapWithUser(application, CUSTOM_PARAM_KEY, getInstance().customParameters);
		AFSharedPreference.put2DepthMapWithUser(application, STICKINESS_CUSTOM_PARAM_KEY, getInstance().stickinessCustomParameters);
	}

	/**
	 * Stickiness
	 */
	public static void checkStickinessCustomParameters() {
		// Prunes stickiness totals so only keys named in the configuration remain, and for those
		// keys only today's bucket; storage is rewritten only when something was removed.
		synchronized (AFConfig.class) {
			// 1. get sticikiness custom parameters
			List<String> keyArray = getStickinessCustomParameters();

			// Without a configured list nothing is pruned, matching setCustomParameterObject(),
			// which then tracks every numeric key.
			if(keyArray == null) {
				AFLogger.d("checkStickinessCustomParameters skipped");
				return;
			}

			AFLogger.d("stickinessCustomParameters = " + keyArray + ", size = " + keyArray.size());

			boolean isDirty = false;

			// 2. get today key
			Date today = new Date();
			SimpleDateFormat todayFt = new SimpleDateFormat ("yyMMdd", new Locale("en_US"));
			// Uses the same yyMMdd integer as putStickinessCustomParameter(), so today's bucket
			// matches the key written there.
			Integer todayKey = Integer.parseInt(todayFt.format(today));

			AFLogger.d("checkStickinessCustomParameter Start : todayKey = " + todayKey + ", size = " + getInstance().stickinessCustomParameters.entrySet().size());

			// 3. delete unused keys and values of other days
			Iterator<Map.Entry<String, HashMap<Integer, Long>>> iter1 = getInstance().stickinessCustomParameters.entrySet().iterator();
			while (iter1.hasNext()) {

				String key = iter1.next().getKey();

				// For a listed key, each day bucket other than today's is removed through the
				// inner iterator.
				if(keyArray.contains(key)) {
					HashMap<Integer, Long> dateTimeList = getInstance().stickinessCustomParameters.get(key);

					if(dateTimeList == null)
						continue;

					Iterator<Map.Entry<Integer, Long>> iter2 = dateTimeList.entrySet().iterator();
					while (iter2.hasNext()) {
						Integer dateKey = iter2.next().getKey();

						if (!dateKey.equals(todayKey)) {
							// else, delete
							AFLogger.d("Remove daily vlaue : key = " + key + " dateKey = " + dateKey);
							iter2.remove();
							isDirty = true;
						}
					}
				} else {
					// delete
					AFLogger.d("Remove key = " + key);
					// Removing through the iterator lets the loop drop keys no longer listed
					// without breaking iteration.
					iter1.remove();
					isDirty = true;
				}
			}

			if(isDirty) {
				Context application = AFActivityManager.getInstance().getApplicationContext();

				if(application != null) {
					saveCustomParameters(application);
				}
			}

			AFLogger.d("checkStickinessCustomParameter Done : todayKey = " + todayKey + ", size = " + getInstance().stickinessCustomParameters.entrySet().size());
		}
	}

	/**
	 * AFNet Configurations
	 */
	public static void restoreConfig (Context application) {
		try {
			String json = AFSharedPreference.getString(application, CONFIG_KEY);
			
			if(json != null) {
				// Any parse failure is caught below, leaving no configuration, so every getter
				// falls back to its default.
				getInstance().config = new Gson().fromJson(json, AFSessionPacket.SessionJson.Config.class);
			} else {
				getInstance().config = null;
			}
		} catch (Exception e) {
			getInstance().config = null;
		}
	}
	
	/**
	 * Persists the new configuration as JSON, makes it current, then prunes stickiness totals
	 * against its key list.
	 */
	public static void updateConfig (Context application, AFSessionPacket.SessionJson.Config newConfig) {
		synchronized (AFConfig.class) {
			try {
				String json = new Gson().toJson(newConfig);
				AFSharedPreference.putString(application, CONFIG_KEY, json);

				getInstance().config = newConfig;

				// check stickiness custom parameter
				checkStickinessCustomParameters();

			} catch (Exception e) {
				// A failure at any step leaves no configuration loaded, even if the JSON was
				// already saved.
				getInstance().config = null;
			}
		}
	}

	/**
	 * Returns null when there is no configuration or it carries no list; callers read null as "no
	 * list" rather than "empty list".
	 */
	public static List<String> getStickinessCustomParameters() {
		if (getInstance().config == null) return null;
		else if (getInstance().config.stickiness_custom_parameters == null) return null;
		else return getInstance().config.stickiness_custom_parameters;
	}

	public static long getConnectionTimeoutInterval() {
		// A zero from the server means "not set", so the built-in default is used instead.
		if (getInstance().config == null) return kDefaultConnectionTimeoutInterval;
		else if (getInstance().config.request_data.connection_timeout_milliseconds == 0 ) return kDefaultConnectionTimeoutInterval;
		else return getInstance().config.request_data.connection_timeout_milliseconds;
	}
	
	public static long getContentTimeoutInterval() {
		if (getInstance().config == null) return kDefaultContentTimeoutInterval;
		else if (getInstance().config.request_data.content_timeout_milliseconds == 0 ) return kDefaultContentTimeoutInterval;
		else return getInstance().config.request_data.content_timeout_milliseconds;
	}
	
	public static long getMessageTimeoutInterval() {
		if (getInstance().config == null) return kDefaultMessageTimeoutInterval;
		else if (getInstance().config.request_data.message_timeout_milliseconds == 0) return kDefaultMessageTimeoutInterval;
		else return getInstance().config.request_data.message_timeout_milliseconds;
	}

	public static long getCustomParamsTimerInterval() {
		if (getInstance().config == null) return kDefaultCustomParamsTimerInterval;
		else if (getInstance().config.request_data.custom_params_timer_milliseconds == 0) return kDefaultCustomParamsTimerInterval;
		else return getInstance().config.request_data.custom_params_timer_milliseconds;
	}
	
	public static long getDelayAnimationDuration() {
		if (getInstance().config == null) return kDefaultDelayAnimationDuration;
		else if (getInstance().config.view_data.delay_animation_duration_milliseconds == 0) return kDefaultDelayAnimationDuration;
		else return getInstance().config.view_data.delay_animation_duration_milliseconds;
	}
	
	public static long getShowAnimationDuration() {
		if (getInstance().config == null) return kDefaultShowAnimationDuration;
		else if (getInstance().config.view_data.show_animation_duration_milliseconds == 0) return kDefaultShowAnimationDuration;
		else return getInstance().config.view_data.show_animation_duration_milliseconds;
	}
	
	public static long getCloseAnimationDuration() {
		if (getInstance().config == null) return kDefaultCloseAnimationDuration;
		else if (getInstance().config.view_data.close_animation_duration_milliseconds == 0) return kDefaultCloseAnimationDuration;
		else return getInstance().config.view_data.close_animation_duration_milliseconds;
	}

	/**
	 * AFPurchase Index
	 */
	public static void resetInAppPurchaseCount(Context application) {
		// Clears the pending flag too, so a later restore loads the stored value rather than
		// re-saving an older count.
		getInstance().inAppPurchaseCount = 0;
		getInstance().changedInAppPurchaseCountFlag = false;

		if(application != null)
			saveInAppPurchaseCount(application);

		AFGlobal.onLogicValueChanged();
	}

	public static void restoreInAppPurchaseCount(Context application) {
		synchronized (AFConfig.class) {
			// A count changed without a context wins over the stored one and is saved now.
			if (getInstance().changedInAppPurchaseCountFlag) {
				AFLogger.d("recover - changedInAppPurchaseCountFlag = " + getInstance().inAppPurchaseCount);
				saveInAppPurchaseCount(application);
				getInstance().changedInAppPurchaseCountFlag = false;
			}
			else {
				// Otherwise the stored count replaces the in-memory one.
				getInstance().inAppPurchaseCount = AFSharedPreference.getInt(application, PURCHASE_COUNT_KEY);
			}
		}
	}

	public static void saveInAppPurchaseCount(Context application){
		AFSharedPreference.putInt(application, PURCHASE_COUNT_KEY, getInstance().inAppPurchaseCount);
	}

	/**
	 * Unchanged counts return at once, without saving or notifying.
	 */
	public static synchronized void setInAppPurchaseCount(int purchaseCount) {
		if(getInAppPurchaseCount() != purchaseCount) {
			getInstance().inAppPurchaseCount = purchaseCount;
			Context application = AFActivityManager.getInstance().getApplicationContext();

			if(application!=null) {
				saveInAppPurchaseCount(application);
			}
			else {
				// With no context the count stays in memory only until restoreInAppPurchaseCount()
				// saves it.
				getInstance().changedInAppPurchaseCountFlag = true;
			}

			AFGlobal.onLogicValueChanged();
		}
	}

	public static int getInAppPurchaseCount(){
		return getInstance().inAppPurchaseCount;
	}

	@Deprecated
	public static void setIsInAppPurchasedUser(boolean isInAppPurchaseUser) {
		getInstance().isInAppPurchasedUser = isInAppPurchaseUser;
	}

	@Deprecated
	public static boolean isInAppPurchasedUser() {
		return getInstance().isInAppPurchasedUser;
	}

	/**
	 * Stops the pending timer, so changes made before it fired send no session request unless a
	 * later change starts it again.
	 */
	public static void stopCustomParameterTimer() {
		AFLogger.d("customParameterTimer is stopped :: " + AFUserProfile.getInstance().getDeviceMarketAppId());
		getInstance().customParameterTimer.stop();
	}
}
