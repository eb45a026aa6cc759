/*
 * Tracks rewarded-ad impressions as one Gson-serialized list in shared preferences, moving each
 * through INCOMPLETED, COMPLETED and ARCHIVED. addRewardImpressionAdInfo records an impression,
 * and the check methods ask the server on a background executor to confirm it; complete marks it
 * COMPLETED unless a stored copy has already moved on. deliver then gathers COMPLETED items
 * through getAvailableRewardItems, which archives them, and posts the items to the global listener
 * on the main thread. Completed and archived impressions also feed the campaign checks
 * hasdImpression and getBlockedCampaignIds.
 */
package com.veldetix.sdk.reward;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFImpressionPacket;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.request.AFRewardRequest;
import com.veldetix.sdk.util.AFSharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward impressions of rewarded ads, kept in the SDK's preferences until the server confirms them
 * (PUT impression/<id>/rewarded) and their items have been handed to the AFRewardItemListener.
 */
public class AFRewardManager {
	/**
	 * Every impression is kept under this one key as a single JSON string.
	 */
	private static final String REWARD_IMPRESSIONS_KEY = "fresca_reward_impressions";

	/**
	 * Gson persists every non-transient field, including the package-private ones, by name, so
	 * renaming a field loses its stored value.
	 */
	public static class RewardImpression {
		public String adImpressionId;
		public String rewardToken;
		public String testToken;
		String rewardIdentifier;
		String installIdentifier;
		AdInfo.REWARD_LOGIC_TYPE logicType;
		AdInfo.REWARD_CHECK_PHASE status = AdInfo.REWARD_CHECK_PHASE.INCOMPLETED;
		long expireMillis;
		List<AFRewardItem> items = new ArrayList<AFRewardItem>();
	}

	/**
	 * Reads the list fresh on each call. A missing key or a JSON null yields an empty mutable
	 * list, so callers can add to the result and save it.
	 */
	private static synchronized List<RewardImpression> load(Context context) {
		String json = AFSharedPreference.getString(context, REWARD_IMPRESSIONS_KEY, null);
		List<RewardImpression> list = json == null ? null
				: new Gson().<List<RewardImpression>>fromJson(json, new TypeToken<List<RewardImpression>>() {}.getType());
		return list == null ? new ArrayList<RewardImpression>() : list;
	}

	private static synchronized void save(Context context, List<RewardImpression> list) {
		AFSharedPreference.putString(context, REWARD_IMPRESSIONS_KEY, new Gson().toJson(list));
	}

	/**
	 * Replaces by adImpressionId: stored entries with the same id are dropped and ri is appended,
	 * so ri's fields win. An ri with a null id removes nothing and is only appended.
	 */
	private static synchronized void update(Context context, RewardImpression ri) {
		List<RewardImpression> list = load(context);
		// Walks backward, so removing index i does not shift the entries still to visit.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).adImpressionId != null && list.get(i).adImpressionId.equals(ri.adImpressionId)) list.remove(i);
		}
		list.add(ri);
		save(context, list);
	}

	public static RewardImpression addRewardImpressionAdInfo(Context context, AdInfo ai) {
		RewardImpression ri = new RewardImpression();
		ri.adImpressionId = ai.impression.adImpressionId;
		ri.rewardToken = ai.reward.token;
		ri.testToken = ai.test == null ? null : ai.test.testToken;
		ri.rewardIdentifier = ai.reward.rewardIdentifier;
		ri.installIdentifier = ai.impression.installIdentifier;
		ri.logicType = ai.reward.logicType;
		// Expiry is an absolute wall-clock time, and 0 means it never expires. For example,
		// expireSeconds 3600 at now 1,000,000 ms gives 4,600,000.
		ri.expireMillis = ai.reward.expireSeconds > 0 ? System.currentTimeMillis() + ai.reward.expireSeconds * 1000 : 0;
		ri.items = ai.reward.items;
		update(context, ri);
		return ri;
	}

	/** Asks the server to confirm the reward (an install-check reward only once its app is installed), off the main thread. */
	public static void checkRewardImpression(final Context context, final RewardImpression ri) {
		// An install-check reward waits until its package is installed; until then nothing is sent
		// and the impression stays INCOMPLETED for a later check.
		if (ri.logicType == AdInfo.REWARD_LOGIC_TYPE.LOGIC_INSTALL_CHECK && !checkPackage(context, ri.installIdentifier)) return;
		AFHttpPacketProcessor.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				AFRewardRequest request = AFRequestManager.getInstance().requestReward(ri);
				// Only an answer without error whose AdInfo marks the reward valid moves the
				// impression on; any other answer leaves it INCOMPLETED.
				if (!request.isError() && request.getAdInfo() != null && request.getAdInfo().reward.valid) {
					// Delivers without archived items, so the listener receives only the newly
					// completed rewards.
					if (complete(context, ri)) deliver(context, false);
				}
			}
		});
	}

	/**
	 * Holds the same class lock as update and getAvailableRewardItems, so two confirmations of one
	 * impression cannot both pass: the second sees a stored status past INCOMPLETED and returns
	 * false.
	 */
	private static synchronized boolean complete(Context context, RewardImpression ri) {
		for (RewardImpression stored : load(context)) {
			if (stored.adImpressionId != null && stored.adImpressionId.equals(ri.adImpressionId)
					&& stored.status != AdInfo.REWARD_CHECK_PHASE.INCOMPLETED) return false;
		}
		// Sets the status on the caller's object and saves that object over the stored copy with
		// the same id.
		ri.status = AdInfo.REWARD_CHECK_PHASE.COMPLETED;
		update(context, ri);
		return true;
	}

	/** Checks the rewards still waiting, and hands the confirmed items (with archived ones too: those handed before) to the listener. */
	public static void checkRewardItems(Context context, boolean isCheckArchivedItems) {
		long now = System.currentTimeMillis();
		for (RewardImpression ri : load(context)) {
			// Only impressions that are still INCOMPLETED and not expired are rechecked. For
			// example, expireMillis 5,000 is skipped once now reaches 5,000, while 0 is always
			// rechecked.
			if (ri.status == AdInfo.REWARD_CHECK_PHASE.INCOMPLETED && (ri.expireMillis == 0 || ri.expireMillis > now)) {
				checkRewardImpression(context, ri);
			}
		}
		// Runs at once with whatever is already COMPLETED, because the checks above are
		// asynchronous and deliver again when they finish.
		deliver(context, isCheckArchivedItems);
	}

	private static void deliver(Context context, boolean withArchived) {
		final AFRewardItemListener listener = AFGlobal.getRewardItemListener();
		// With no listener set, getAvailableRewardItems is never reached, so nothing is archived
		// and the items stay COMPLETED for a later call.
		if (listener == null) return;
		final List<AFRewardItem> items = new ArrayList<AFRewardItem>();
		// Archived items are collected before this call archives the current COMPLETED ones, so a
		// withArchived call does not list the new items twice.
		if (withArchived) {
			for (RewardImpression ri : load(context)) {
				if (ri.status == AdInfo.REWARD_CHECK_PHASE.ARCHIVED) items.addAll(ri.items);
			}
		}
		items.addAll(getAvailableRewardItems(context));
		// An empty batch is not posted, so the listener never receives an empty list.
		if (items.isEmpty()) return;
		// Posted to the main looper, so the listener runs on the UI thread even when delivery
		// starts on the executor.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRewardItems(items);
			}
		});
	}

	/** The items of confirmed rewards not handed out yet; they count as handed out (archived) from here on. */
	public static synchronized List<AFRewardItem> getAvailableRewardItems(Context context) {
		// Marks the impressions and saves them under the class lock, so a COMPLETED impression's
		// items are returned by one call only.
		List<RewardImpression> list = load(context);
		List<AFRewardItem> items = new ArrayList<AFRewardItem>();
		for (RewardImpression ri : list) {
			if (ri.status == AdInfo.REWARD_CHECK_PHASE.COMPLETED) {
				items.addAll(ri.items);
				ri.status = AdInfo.REWARD_CHECK_PHASE.ARCHIVED;
			}
		}
		save(context, list);
		return items;
	}

	private static boolean isRewarded(RewardImpression ri) {
		return ri.status == AdInfo.REWARD_CHECK_PHASE.COMPLETED || ri.status == AdInfo.REWARD_CHECK_PHASE.ARCHIVED;
	}

	/** Whether the reward of this ad's campaign has been received already. */
	public static boolean hasdImpression(Context context, AdInfo ai) {
		for (RewardImpression ri : load(context)) {
			// Matches by campaign (rewardIdentifier), not by impression, so any earlier rewarded
			// impression of the same campaign counts.
			if (isRewarded(ri) && ri.rewardIdentifier != null && ri.rewardIdentifier.equals(ai.reward.rewardIdentifier)) return true;
		}
		return false;
	}

	/** The campaigns whose reward was received, comma-separated, so the server sends them no more. */
	public static String getBlockedCampaignIds(Context context) {
		StringBuilder ids = new StringBuilder();
		for (RewardImpression ri : load(context)) {
			// Joins without a trailing comma: identifiers a and b give "a,b". A campaign rewarded
			// twice appears twice.
			if (isRewarded(ri) && ri.rewardIdentifier != null) ids.append(ids.length() > 0 ? "," : "").append(ri.rewardIdentifier);
		}
		return ids.toString();
	}

	/**
	 * Maps the server's snake_case reward items onto AFRewardItem fields; a null list gives an
	 * empty list.
	 */
	public static List<AFRewardItem> convertJsonToRewardItem(List<AFImpressionPacket.RewardItemJson> json) {
		List<AFRewardItem> items = new ArrayList<AFRewardItem>();
		if (json == null) return items;
		for (AFImpressionPacket.RewardItemJson j : json) {
			AFRewardItem item = new AFRewardItem();
			item.name = j.name;
			item.quantity = j.quantity;
			item.securityToken = j.security_token;
			item.uniqueValue = j.unique_value;
			items.add(item);
		}
		return items;
	}

	/** Whether the app of this package is installed. */
	public static boolean checkPackage(Context context, String packageName) {
		// A null or empty package name counts as not installed.
		if (packageName == null || packageName.length() == 0) return false;
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which becomes the
			// false answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
