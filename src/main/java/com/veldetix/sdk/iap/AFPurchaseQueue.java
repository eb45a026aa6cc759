/*
 * Holds purchases waiting to be sent, kept as a JSON list in shared preferences so they survive
 * restarts, along with the last purchase index, which is stored per user. Each add or remove
 * rewrites the whole stored list. When the queue is first created without a context, the list and
 * index stay unloaded. They are then read from storage lazily by size, add, remove and
 * getPurhcaseIndex.
 */
package com.veldetix.sdk.iap;

import android.content.Context;

import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AFPurchaseQueue {

    /**
     * AFPurchaseManager treats -1 as no retry and 0 as use RETRY_DEFAULT_TIMER, which is in
     * milliseconds.
     */
    public static final long RETRY_TIMER_NONE = -1;
    public static final long RETRY_TIMER_NULL = 0;
    public static final long RETRY_DEFAULT_TIMER = 10000;
    /**
     * -1 marks that no index is known and one must be fetched from the server; -2 marks that the
     * stored value has not been read yet.
     */
    public static final int PURCHASE_DEFAULT_INDEX = -1;
    private static final int PURCHASE_INDEX_NULL = -2;
    private static final String PURCHASE_LIST_KEY = "fresca_purhcase_list";
    private static final String PURCHASE_INDEX_KEY = "fresca_purhcase_index";
    private static AFPurchaseQueue instance = null;
    private Context context = null;
    private ArrayList<AFPurchase> purchaseList = null;
    private int purhcaseIndex = -2;

    private AFPurchaseQueue(Context context) {
        this.context = context;
        if (context != null) {
            restorePurhcaseIndex();
            restoreList();
        }
    }

    /**
     * Each call replaces the stored context, so later storage reads and writes use the most recent
     * one.
     */
    public static AFPurchaseQueue getInstance(Context context) {
        if (instance == null) {
            instance = new AFPurchaseQueue(context);
        } else {
            instance.context = context;
        }

        return instance;
    }

    /**
     * Missing or unreadable JSON leaves an empty list rather than null.
     */
    private synchronized void restoreList() {
        synchronized (AFPurchaseQueue.class) {
            String json = null;
            try {
                json = AFSharedPreference.getString(context, PURCHASE_LIST_KEY);
                Type type = new TypeToken<List<AFPurchase>>() {}.getType();
                purchaseList = new Gson().fromJson(json, type);
                AFLogger.d("AFPurchaseQueue.restoreList() :: json = " + json);
            } catch (Exception e) {
                AFLogger.d("AFPurchaseQueue.restoreList() Error = " + e.getMessage());
            } finally {
                if (purchaseList == null)
                    purchaseList = new ArrayList<AFPurchase>();
            }
        }
    }

    /**
     * Falls back to PURCHASE_DEFAULT_INDEX when nothing is stored for the current user.
     */
    private synchronized void restorePurhcaseIndex() {
        purhcaseIndex = AFSharedPreference.getIntWithUser(context, PURCHASE_INDEX_KEY, PURCHASE_DEFAULT_INDEX);
    }

    private synchronized void syncList() {
        synchronized (AFPurchaseQueue.class) {
            String json = null;
            try {
                json = new Gson().toJson(purchaseList);
                AFSharedPreference.putString(context, PURCHASE_LIST_KEY, json);
                AFLogger.d("AFPurchaseQueue.syncList() :: json = " + json);
            } catch (Exception e) {
                AFLogger.d("AFPurchaseQueue.syncList() Error = " + e.getMessage());
            }
        }
    }

    public boolean add(AFPurchase purchase) {
        synchronized (AFPurchaseQueue.class) {
            AFLogger.i(this, "[AFPurchaseQueue Added] :: " + purchase);
            if (purchaseList == null) {
                restoreList();
            }
            purchaseList.add(purchase);
            syncList();
        }
        return true;
    }

    /**
     * Returns null for an empty queue. It does not load the list itself; AFPurchaseManager calls
     * size first, which loads it.
     */
    public AFPurchase getFirst() {
        AFPurchase purchase = null;
        if (purchaseList.size() > 0) {
            purchase = purchaseList.get(0);
        }
        return purchase;
    }

    public int getPurhcaseIndex() {
        if (purhcaseIndex == PURCHASE_INDEX_NULL) {
            restorePurhcaseIndex();
        }
        return purhcaseIndex;
    }

    /**
     * List.remove drops the first element equal to purchase by equals, and the list is then
     * written back to storage.
     */
    public boolean remove(AFPurchase purchase) {
        synchronized (AFRewardManager.class) {
            AFLogger.i(this, "[AFPurchaseQueue removed] :: " + purchase);
            if (purchaseList == null) {
                restoreList();
            }
            purchaseList.remove(purchase);
            syncList();
        }
        return true;
    }


    /**
     * Sets the in-memory value and the per-user stored value together, so a restart resumes from
     * the same index.
     */
    public void setPurhcaseIndex(int index) {
        synchronized (AFPurchaseQueue.class) {
            AFLogger.i(this, "[AFPurchaseQueue setPurhcaseIndex] :: " + index);
            purhcaseIndex = index;
            AFSharedPreference.putIntWithUser(context, PURCHASE_INDEX_KEY, purhcaseIndex);
        }
    }

    public int size() {
        if (purchaseList == null)
            restoreList();
        return purchaseList.size();
    }

}
