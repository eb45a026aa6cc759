/*
 * Keeps one live request per event index in requestTable, along with a separate list of pending
 * requests, and builds and starts each kind of SDK request with a timeout from AFConfig. load()
 * decides whether a stored cache impression can be turned into an active request or must be
 * replaced by a fresh impression request. Impression requests can also be persisted as a JSON map
 * in SharedPreferences: queueImpressionRequest adds an entry, sendQueuedRequests replays the
 * entries on the packet executor, and dequeueImpressionRequest removes each entry whose replay
 * reports success. The queue and dequeue methods change the map under the class lock.
 */
package com.veldetix.sdk.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * AFRequestManager class for managing AFRequests
 */
public class AFRequestManager {
    /**
     * Gson serializes this record into the stored map, so renaming a field changes the stored JSON
     * keys.
     */
    private static class QueuedImpressionRequest {
        public Date date;
        public String query;
        public int eventIndex;
        public String userId;        

        public String getHashKey() {
            // The key combines event index and creation time: event 3 created at 5000 ms gives
            // "3-5000", so two queued requests for one event stay distinct unless created in the
            // same millisecond.
            return eventIndex + "-" + date.getTime();
        }
    }

    private static final String QUEUED_HASH_KEY = "fresca_queued_requests";

	private static AFRequestManager instanse = null;

	// - - - - - - - UNDERLYING DATATYPES AND VARIABLES
	
	// A class for implementing for each requests
	public interface ForeachCodeFragment {
		public void run(Integer index, AFRequest request);
	}
	
	// local variables	
	private Hashtable<Integer /* Event Index */, AFRequest> requestTable = new Hashtable<Integer, AFRequest>();
	private ArrayList<AFRequest> pedingRequestList = new ArrayList<AFRequest>();
	private long timeout = 0;
		
	
	// - - - - - - - INTERFACES METHODS
	
	private void dequeueImpressionRequest(String hashKey) {
        // Needs the application context to be available from AFActivityManager before the call.
        Context context = AFActivityManager.getInstance()
                .getApplicationContext();

        // The stored map is read, changed and written back as one step under the class lock, which
        // queueImpressionRequest also takes, so within this process the two do not overwrite each
        // other's changes.
        synchronized (AFRequestManager.class) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "fresca_document", Context.MODE_PRIVATE);
            String jsonStr = preferences.getString(QUEUED_HASH_KEY, "{}");

            Gson gson = new Gson();
            Map<String, QueuedImpressionRequest> hashMap = gson.fromJson(
                    jsonStr, new TypeToken<Map<String, QueuedImpressionRequest>>() {
                    }.getType());

            // Removing a key that is absent leaves the map unchanged, and it is still written
            // back.
            hashMap.remove(hashKey);

            String newJsonStr = gson.toJson(hashMap);
            SharedPreferences.Editor e = preferences.edit();
            e.putString(QUEUED_HASH_KEY, newJsonStr);
            // commit() writes synchronously, so the entry is gone from storage before the lock is
            // released.
            e.commit();
        }
    }

	public static AFRequestManager getInstance() {
		if (instanse == null) {
			instanse = new AFRequestManager();
		}
		
		return instanse;
	}
	
	
	public void addPedingRequest(AFRequest request) {		
		try {
			pedingRequestList.add(request);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Each pending request is canceled and removed, leaving the list empty.
	 */
	public void cancelAllPendingRequests() {
		Iterator<AFRequest> iter = pedingRequestList.iterator();
		while(iter.hasNext()) {
			AFRequest request = iter.next();
			request.cancel();
			iter.remove();
		}
	}

	public void cancelAllRequests() {
		Iterator<AFRequest> iter = requestTable.values().iterator();
		
		while(iter.hasNext()) {
			AFRequest request = iter.next();
			// Cancels everything except cache impression requests, which stay in the table; for
			// example, of a cache impression and an active request, only the active one is
			// removed.
			if (request.getRequestType() != AFRequestType.IMPRESSION) {
				request.cancel();
				iter.remove();
			} else {
				if (!((AFImpressionRequest)request).isCache()) {
					request.cancel();
					iter.remove();
				}
			}
		}

		cancelAllPendingRequests();
	}

	/**
	 * The opposite of cancelAllRequests: only cache impression requests are canceled and removed,
	 * and every other entry stays.
	 */
	public void clearCache() {
        Iterator<Map.Entry<Integer, AFRequest>> iter = requestTable.entrySet().iterator();	
		
		while(iter.hasNext()) {
			Map.Entry<Integer, AFRequest> entry = iter.next();
			
			AFRequest request = entry.getValue();
			
			if (request != null) {
			    if (request.getRequestType() != AFRequestType.IMPRESSION) {
			        continue;
			    }
			    
			    if (((AFImpressionRequest)request).isCache() == false) {
			        continue;
			    }
			    
			    request.cancel();
			    
				iter.remove();
			}
		}
	}
	
	/**
	 * Removes a cache impression request only when it has ad info and its logic was used; all
	 * other entries stay.
	 */
	public void clearCacheByLogics() {
        Iterator<Map.Entry<Integer, AFRequest>> iter = requestTable.entrySet().iterator();	
		
		while(iter.hasNext()) {
			Map.Entry<Integer, AFRequest> entry = iter.next();
			
			AFRequest request = entry.getValue();
			
			if (request != null) {
			    if (request.getRequestType() != AFRequestType.IMPRESSION) {
			        continue;
			    }
			    
			    AFImpressionRequest impressionRequest = (AFImpressionRequest)request;
			    
			    if (impressionRequest.isCache() == false) {
			        continue;
			    }
			    
			    AdInfo adInfo = ((AFImpressionRequest)request).getAdInfo();
			    if (adInfo == null) {
			        continue;
			    }
			    
			    if (impressionRequest.isLogicUsed() == false) {
			        continue;
			    }
			    
			    request.cancel();
			    
				iter.remove();
			}
		}
	}
	
	/**
	 * Applies the same filter as clearCacheByLogics, but without skipping null values.
	 */
	public void clearCacheByUserChanging() {
        Iterator<Map.Entry<Integer, AFRequest>> iter = requestTable.entrySet().iterator();	
		
		while(iter.hasNext()) {
			Map.Entry<Integer, AFRequest> entry = iter.next();
			
			AFRequest request = entry.getValue();
			
            if (request.getRequestType() != AFRequestType.IMPRESSION) {
                continue;
            }
            
            AFImpressionRequest impressionRequest = (AFImpressionRequest)request;
            
            if (impressionRequest.isCache() == false) {
                continue;
            }
            
            AdInfo adInfo = ((AFImpressionRequest)request).getAdInfo();
            if (adInfo == null) {
                continue;
            }
            
            if (impressionRequest.isLogicUsed() == false) {
                continue;
            }
            
            request.cancel();
            
            iter.remove();
		}
	}
	
	/**
	 * Runs the fragment for each entry and then removes that entry, so the table is empty
	 * afterwards.
	 */
	public void foreach(ForeachCodeFragment fragment) {
        Iterator<Map.Entry<Integer, AFRequest>> iter = requestTable.entrySet().iterator();	
		
		while(iter.hasNext()) {
			Map.Entry<Integer, AFRequest> entry = iter.next();
			fragment.run(entry.getKey(), entry.getValue());
			iter.remove();
		}
	}

	public AFRequest getRequest(int eventIndex) {
		return requestTable.get(eventIndex);
	}
	
	public long getTimeout() {
		return timeout;
	}
	
	/**
	 * With no stored request, a new impression request is started. A stored cache impression
	 * request is reused only if it finished without error and its cache is still valid; otherwise
	 * it is canceled and replaced. A stored active request is always replaced by a new impression
	 * request.
	 */
	public void load(int eventIndex) {
		AFRequest request = requestTable.get(eventIndex);
		
		if (request == null) {
			requestImpression(eventIndex);
		} else {
			switch(request.getRequestType()) {
				case IMPRESSION:
					AFImpressionRequest impressionRequest = (AFImpressionRequest)request;
					boolean validCache = impressionRequest.isCache() && impressionRequest.isFinished() && !impressionRequest.isError() && impressionRequest.isCacheValid();

					if (validCache) {
						// Removing the entry first is not strictly needed, because requestActive
						// stores the active request under the same index and the put would replace
						// the entry.
						requestTable.remove(eventIndex);
						requestActive(impressionRequest);
					} else {
						impressionRequest.cancel();
						requestTable.remove(eventIndex);
						requestImpression(eventIndex);
					}
						
					break;
                case ACTIVE:
					request.cancel();
					requestTable.remove(eventIndex);
					requestImpression(eventIndex);
					break;
				default:
					AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.UNKNOWN_REQUEST_TYPE));
					break;
			}
			
		}
	}

    /**
     * Records the request with the current time, so that sendQueuedRequests can later report how
     * long it waited.
     */
    public void queueImpressionRequest(final int eventIndex, final String query,
            final String userId) {
        Context context = AFActivityManager.getInstance()
                .getApplicationContext();

        final QueuedImpressionRequest queuedRequest = new QueuedImpressionRequest();
        queuedRequest.userId = userId;
        queuedRequest.date = new Date();
        queuedRequest.query = query;
        queuedRequest.eventIndex = eventIndex;

        synchronized (AFRequestManager.class) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "fresca_document", Context.MODE_PRIVATE);
            String jsonStr = preferences.getString(QUEUED_HASH_KEY, "{}");

            Gson gson = new Gson();
            Map<String, QueuedImpressionRequest> hashMap = gson.fromJson(
                    jsonStr, new TypeToken<Map<String, QueuedImpressionRequest>>() {
                    }.getType());

            hashMap.put(queuedRequest.getHashKey(), queuedRequest);

            String newJsonStr = gson.toJson(hashMap);
            SharedPreferences.Editor e = preferences.edit();
            e.putString(QUEUED_HASH_KEY, newJsonStr);
            e.commit();
        }
    }

	
	/**
	 * Removes the first occurrence of the request, if any.
	 */
	public void removePedingRequest(AFRequest request) {		
		try {
			pedingRequestList.remove(request);
		} catch (Exception e) {
			
		}
	}
	public void requesUpdateProfile() {
		AFProfileRequest request = new AFProfileRequest();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}
	
	/**
	 * The active request is started before it is stored, so it is already IN_PROGRESS when it
	 * appears in the table.
	 */
	public void requestActive(AFImpressionRequest impressionRequest) {
		AFGlobal.onStartLoad();
		
		int eventIndex = impressionRequest.getEventIndex();
		AFActiveRequest request = new AFActiveRequest(impressionRequest);
		// Active and plain impression requests use the message timeout interval; every other
		// request here uses the connection timeout interval.
		request.setTimeout(AFConfig.getMessageTimeoutInterval());
		request.start();
		requestTable.put(eventIndex, request);
	}
	
	public void requestCache(int eventIndex) {	
		// The true argument marks this impression as a cache request, which cancelAllRequests
		// keeps and clearCache removes.
		AFImpressionRequest request = new AFImpressionRequest(eventIndex, true);
		request.setUserId(AFUserProfile.getInstance().getUserId());
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		requestTable.put(eventIndex, request);
	}
	
	public void requestClick(AdInfo adInfo) {
		AFClickRequest request = new AFClickRequest(adInfo);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}
	
	public void requestDisplay(AFImpressionRequest impressionRequest) {		
		AFDisplayRequest request = new AFDisplayRequest(impressionRequest);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}
	
	public void requestImpression(int eventIndex) {
		AFGlobal.onStartLoad();
		
		AFImpressionRequest request = new AFImpressionRequest(eventIndex, false);
		request.setUserId(AFUserProfile.getInstance().getUserId());
		request.setTimeout(AFConfig.getMessageTimeoutInterval());
		request.start();
		requestTable.put(eventIndex, request);
	}
	
	public AFPurchaseReqeust requestPurchase(AFPurchase purchase, int eventIndex, Date impressionDate, long impressionClickCount) {
		AFPurchaseReqeust request = new AFPurchaseReqeust(purchase, eventIndex, impressionDate, impressionClickCount);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		return request;
	}
	
	public AFPurchaseIndexReqeust requestPurchaseIndex() {
		AFPurchaseIndexReqeust request = new AFPurchaseIndexReqeust();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		
		return request;
	}
	
	public void requestPushRegistration() {
		AFPushRegistrationRequest request = new AFPushRegistrationRequest();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}
	
	public void requestPushRun(AFPushManager.AFPushToken pushToken) {
		AFPushRunRequest request = new AFPushRunRequest(pushToken);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}


    /**
     * Returns isDone() as read right after start(); sendQueuedRequests uses this result to decide
     * whether to drop the stored entry.
     */
    public boolean requestQueued(String query, int elapsedTime, String userId) {
        AFQueuedImpressionRequest request = new AFQueuedImpressionRequest(query,
                elapsedTime, userId);
        request.setTimeout(AFConfig.getConnectionTimeoutInterval());
        request.start();

        return request.isDone();
    }
	
	public AFRewardRequest requestReward(AFRewardManager.RewardImpression rewardImpression) {
		AFRewardRequest request = new AFRewardRequest(rewardImpression);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		return request;
	}
	
	public void requestSession() {
		AFSessionRequest request = new AFSessionRequest();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}
	
	public void requestUserSignIn() {
		AFUserSignInRequest request = new AFUserSignInRequest();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		
	}

	public void sendQueuedRequests() {
        Context context = AFActivityManager.getInstance()
                .getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences(
                "fresca_document", Context.MODE_PRIVATE);
        // An empty preference yields "{}", which parses to an empty map, so nothing is sent.
        String jsonStr = preferences.getString(QUEUED_HASH_KEY, "{}");

        Gson gson = new Gson();
        final Map<String, QueuedImpressionRequest> hashMap = gson.fromJson(jsonStr,
                new TypeToken<Map<String, QueuedImpressionRequest>>() {
                }.getType());

        // The map is read on the calling thread, while the loop runs later on the packet executor.
        final Set<String> keys = hashMap.keySet();

        AFHttpPacketProcessor.getInstance().getExecutorService()
                .execute(new Runnable() {

                    public void run() {
                        for (String key : keys) {
                            QueuedImpressionRequest queuedRequest = hashMap.get(key);

                            Date now = new Date();
                            long milis = now.getTime() - queuedRequest.date.getTime();

                            // Integer division truncates to whole seconds: 90500 ms gives 90.
                            int elapsedTime = (int) (milis / 1000);

                            boolean success = requestQueued(queuedRequest.query,
                                    elapsedTime, queuedRequest.userId);

                            if (success) {
                                // Only successful entries are removed from storage; a failed entry
                                // stays and is tried again on the next call.
                                dequeueImpressionRequest(key);
                            }
                        }
                    }
                });

	}
	
	public void setTimeout(long timeout) {
		// Clamps to a minimum of 1000: for example, 200 becomes 1000.
		this.timeout = Math.max(timeout, 1000);
	}

}
