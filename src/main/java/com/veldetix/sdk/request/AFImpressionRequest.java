/*
 * Requests a set of ads for one event index, then prepares each ad's content. start() builds an
 * impression packet and queues it on the shared packet processor. When the packet finishes, the
 * inner handler copies the server's logic and cache flags, records reward campaigns for non-cache
 * requests, and hands the returned AdInfo list to requestContents on the processor's executor.
 * requestContents builds an off-screen WebView on the UI thread for WEB ads, or takes the image
 * from the image cache or a blocking download for NATIVE ads, and reports each ad to the global
 * content listener. cancel() marks the ads CANCELED, and both load paths check that status before
 * reporting.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View.MeasureSpec;
import android.webkit.WebView;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFImageCacheTable;
import com.veldetix.sdk.packet.AFImageDownloadPacket;
import com.veldetix.sdk.packet.AFImpressionPacket;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;

import java.util.ArrayList;
import java.util.List;

public class AFImpressionRequest extends AFRequest {
	
	/**
	 * Copied from the finished packet on success only; stays false until then.
	 */
	private boolean isLogicUsed = false;
	
	private boolean disableCache = false;

	/*
	 * Instance variables
	 */
	private AFImpressionPacket impressionPacket = null;
	/**
	 * Index into getImpressions() that getAdInfo and the getters built on it use; defaults to 0
	 * and is not range-checked here.
	 */
	private int currentViewIndex;
	/**
	 * Sent in the impression packet, and reused when a failed request is queued for a later retry.
	 */
	private int eventIndex = -1;
	/**
	 * When true, requestContents finishes this request itself and the handler skips reward
	 * bookkeeping.
	 */
	private boolean isCache = false;
	/**
	 * Used here only when a failed request is queued for retry.
	 */
	private String userId;
	private boolean contentTimedout;

	/*
	 * Constructor(s)
	 */
	public AFImpressionRequest(int eventIndex, boolean isCache) {
		super();
		
		this.eventIndex = eventIndex;
		this.isCache = isCache;
	}

	/*
	 * Inherited methods
	 * @see com.veldetix.sdk.request.AFRequest#start()
	 */
	@Override
	public void start() {
		super.start();
		
		// A new packet is made on each start, so getImpressions reflects only the latest one.
		impressionPacket = new AFImpressionPacket(getEventIndex(), isCache());
	    impressionPacket.setHttpPacketHandler(new ImpressionPacketHandler());

		impressionPacket.setTimeout(getTimeout());

		// The result is not returned here; it arrives through ImpressionPacketHandler.onFinish.
		AFHttpPacketProcessor.getInstance().addPacket(impressionPacket);
	}
	
	/**
	 * @param isCacheRequest
	 *            if true, it finishes the request after loading ad
	 *            content.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void requestContents(final AFRequest request,
			List<AdInfo> impressions, boolean isCacheRequest) {
		/*
		 * Loads images and creates WebViews with references
		 */
		for (final AdInfo impression : impressions) {

			// Ads of any other view type are skipped and get no content.
			switch (impression.viewData.viewType) {
			case WEB:
				// WebView work has to run on the UI thread, so it is posted to the current
				// activity and may run after this loop, and after request.finish() below, has
				// already returned.
				AFActivityManager.getInstance().getActivity()
						.runOnUiThread(new Runnable() {
							@SuppressLint("SetJavaScriptEnabled")
							public void run() {
								// Create WebView Object.
								WebView bannerWebView = null;

								// Create WebView Client.
								ContentWebViewClient webViewClient = new ContentWebViewClient(
										impression, request);

								// Uses the platform-provided WebView when native impressions are
								// supported; otherwise a plain WebView with JavaScript turned on.
								if (PlatformSpecifics
										.isNativeImpressionSupported()) {
									bannerWebView = PlatformSpecifics
											.getWebView(AFActivityManager
													.getInstance()
													.getActivity());
									bannerWebView
											.setWebViewClient(webViewClient);
								} else {
									bannerWebView = new WebView(
											AFActivityManager.getInstance()
													.getActivity());
									bannerWebView.setWebViewClient(webViewClient);
									bannerWebView.getSettings()
											.setJavaScriptEnabled(true);
								}

								// Load the ad HTML.
								String html = impression.impression.htmlCode;
								String base = null;
								String mimeType = "text/html";
								String encoding = null;
								String historyUrl = null;
								bannerWebView
										.loadDataWithBaseURL(base, html,
												mimeType, encoding, historyUrl);

								Rect rect = impression.viewData.rect;
								// EXACTLY specs at the ad's rect size give the view real
								// dimensions before it is placed in any layout, e.g. a 320x50 rect
								// yields a 320x50 view laid out at 0,0.
								bannerWebView.measure(
										MeasureSpec.makeMeasureSpec(
												rect.width(),
												MeasureSpec.EXACTLY),
										MeasureSpec.makeMeasureSpec(
												rect.height(),
												MeasureSpec.EXACTLY));
								bannerWebView.layout(0, 0, rect.width(),
										rect.height());
								// The ad keeps the WebView; ContentWebViewClient sets its status
								// and notifies the listener once the page finishes or fails.
								impression.content.webView = bannerWebView;
							}
						});
				break;
			case NATIVE:
				// Runs on the calling thread, so a cache miss blocks it for the whole download.
				AFImageCacheTable cacheTable = AFImageCacheTable.getInstance();
				Bitmap bitmap = cacheTable
						.getCache(impression.impression.adImagePath);

				if (bitmap == null) {
					// Download the image.
					AFImageDownloadPacket imageDownloadPacket = new AFImageDownloadPacket(
							impression.impression.adImagePath, isCacheRequest);
					imageDownloadPacket
							.setTimeout(AFConfig.getContentTimeoutInterval());

					// processPacket returns only after the download ends, so getBitmap can be read
					// right after it.
					AFHttpPacketProcessor.getInstance().processPacket(
							imageDownloadPacket);

					// Cache the downloaded image.
					impression.impression.adImage = imageDownloadPacket.getBitmap();
					// Only successful downloads are cached, so a failed image is fetched again on
					// the next request.
					if (impression.impression.adImage != null) {
						cacheTable.setCache(impression.impression.adImagePath,
								impression.impression.adImage);
					}
				} else {
					impression.impression.adImage = bitmap;
				}

				/*
				 * Sets AD content status
				 */
				if (impression.content.status != AdInfo.CONTET_STATUS.CANCELED) {
					// Ads canceled meanwhile are left untouched and not reported; otherwise a null
					// image means ERROR, and the listener is told in both cases.
					if (impression.impression.adImage == null) {
						impression.content.status = AdInfo.CONTET_STATUS.ERROR;
					} else {
						impression.content.status = AdInfo.CONTET_STATUS.DONE;
					}

					AFGlobal.getContentRequestListener().onLoadContent(request,
							impression);
				}
				break;
			default:
				break;
			}
		}

		/*
		 * Finishes the request.
		 */
		if (isCacheRequest) {
			// Only cache requests finish here; for other requests finish() is called elsewhere.
			request.finish();
		}
	}

	
	public void setLogicUsed(boolean isLogicUsed)
	{
		this.isLogicUsed = isLogicUsed;
	}
	
	public void setDisableCache(boolean disableCache)
	{
		this.disableCache = disableCache;
	}



	/*
	 * Inherited methods
	 * @see com.veldetix.sdk.request.AFRequest#cancel()
	 */
	@Override
	public void cancel() {
		super.cancel();

		/* Stops the pending impression packet and cancels its contents. */
		if (impressionPacket != null && impressionPacket.isInitiated()) {
			// Only an already initiated packet is stopped; its ads are then marked CANCELED so
			// pending WebView and image callbacks skip the listener.
			impressionPacket.cancel();
			cancelContents();
		}
	}
	
	/**
	 * Marks every ad of the current packet CANCELED; does nothing before start() has made a
	 * packet.
	 */
	public void cancelContents() {
		if (impressionPacket != null) {
			for (AdInfo ad : impressionPacket.getImpressions()) {
				ad.content.status = AdInfo.CONTET_STATUS.CANCELED;
			}
		}
		
	}

	/*
	 * Methods starts here
	 */

	public int getEventIndex() {
		return eventIndex;
	}

	public long getImageDownloadTime() {
		return 0;
	}

	/**
	 * Returns a fresh empty list before start(), so callers can iterate without a null check.
	 */
	public ArrayList<AdInfo> getImpressions() {
		if (impressionPacket != null) {
			return (impressionPacket.getImpressions());
		} else {
			return (new ArrayList<AdInfo>());
		}
	}

	public AFImpressionPacket getImpressionPacket() {
		return impressionPacket;
	}

	/**
	 * 0 until start() creates a packet.
	 */
	public long getImpressionRequestTime() {
		long impressionRequestTime = 0;
		if (impressionPacket != null) {
			impressionRequestTime = impressionPacket.getProcessTime();
		}
		return impressionRequestTime;
	}

	/**
	 * Returns null when there are no impressions; otherwise the ad at currentViewIndex, which must
	 * be below the list size.
	 */
	public AdInfo getAdInfo() {
		AdInfo adInfo = null;
		if (getImpressions().size() > 0) {
			adInfo = getImpressions().get(currentViewIndex);
		}
		return (adInfo);
	}

	/**
	 * Throws IndexOutOfBoundsException for any index outside the list, which covers every index
	 * before start().
	 */
	public AdInfo getAdInfoAtIndex(int index) {
		AdInfo adInfo = getImpressions().get(index);
		return (adInfo);
	}

	public int getCurrentViewIndex() {
		return currentViewIndex;
	}

	/**
	 * Needs at least one impression; getAdInfo() returns null otherwise.
	 */
	public int getImageSizeIndex() {
		return (getAdInfo().viewData.contentSizeTypeIndex);
	}

	/*
	 * @return Ad image downloaded or from cache
	 */
	public Bitmap getAdImage() {
		return (getAdInfo().impression.adImage);
	}

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.IMPRESSION;
	}
	
	public boolean isLogicUsed() {
		return isLogicUsed;
	}
	
	public boolean isCache() {
		return isCache;
	}

	/**
	 * True only when every ad is present, valid, unexpired, not in test mode and fully loaded
	 * (DONE); an empty list, as before start(), also yields true.
	 */
	public boolean isCacheValid()
	{
		ArrayList<AdInfo> adInfos = this.getImpressions();
		for (AdInfo adInfo: adInfos)
		{
			if (adInfo == null)
			{
				return false;
			}
			
			if (!adInfo.isValied() || adInfo.isExpired() || adInfo.isTestModeEnabled())
			{
				return false;
			}
			
			if (adInfo.content.status != AdInfo.CONTET_STATUS.DONE)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Sets whether this is a cache request and passes it on to the impression packet.
	 */
	public void setCache(boolean isCache) {
		// Before start() only the field is set, and start() passes it into the new packet.
		this.isCache  = isCache;
		if (impressionPacket != null) {
			impressionPacket.setCache(isCache);
		}
	}
	
	
	public boolean isDisableCache() {
		return disableCache;
	}
	
	public void setCurrentViewIndex(int currentViewIndex) {
		this.currentViewIndex = currentViewIndex;
	}


	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * @hide
	 */
	public WebView.WebViewTransport getWebViewTransport() {
		// Needs a WEB ad whose WebView the UI-thread task has already created; otherwise webView
		// is null.
		WebView webView = getAdInfo().content.webView;
		WebView.WebViewTransport transport = webView.new WebViewTransport();
		transport.setWebView(webView);
		return transport;
	}

	
	public boolean isContentTimedout() {
		return contentTimedout;
	}


	public void setContentTimedout(boolean contentTimedout) {
		this.contentTimedout = contentTimedout;
	}

	
	/*
	 * Inner classes
	 */
	@SuppressLint("HandlerLeak")
	class ImpressionPacketHandler extends AFHttpPacketHandler<AFImpressionPacket> {

		@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
		@Override
		public void onFinish(final AFImpressionPacket packet) {
		    // On failure only connection errors of non-cache requests are queued for retry, with
		    // the same query string and this request's user id; then the request ends with no
		    // contents loaded.
		    if (packet.isError() == true) {
		    	if (packet.isConnectionError() && !packet.isCache()) {
		    		AFRequestManager.getInstance().queueImpressionRequest(AFImpressionRequest.this.eventIndex, packet.getQueryString(), AFImpressionRequest.this.userId);
		    	}
				AFImpressionRequest.this.error();
				AFImpressionRequest.this.finish();				
				return;
		    } else {
		    	// Server-provided flags are copied only for a successful packet.
		    	AFImpressionRequest.this.setLogicUsed(packet.isLogicUsed());
		    	AFImpressionRequest.this.setDisableCache(packet.isDisableCache());
		    }
		    // add reward information
		    if (!AFImpressionRequest.this.isCache()) {
			    // Reward campaigns are recorded for each non-null ad, but only on non-cache
			    // requests.
			    for (AdInfo ai : packet.getImpressions()) {
					if (ai != null) {
						if (ai.isRewardCampaign()) {
							Context context = AFActivityManager.getInstance().getApplicationContext();
							AFRewardManager.RewardImpression ri = AFRewardManager.addRewardImpressionAdInfo(context, ai);
							String userId = AFUserProfile.getInstance().getUserId();
							// A missing profile user id becomes the string "null" so compareTo
							// gets a non-null argument; an ad whose user id is "null" then
							// matches.
							if (userId == null) {
								userId = "null";
							}
							// LOGIC_NO_CHECK rewards are checked at once, but only when the ad
							// belongs to the current profile user.
							if (ai.reward.logicType == AdInfo.REWARD_LOGIC_TYPE.LOGIC_NO_CHECK
								&& ai.getUserId().compareTo(userId) == 0) {
								AFRewardManager.checkRewardImpression(context, ri);
							}
						}
					}
				}
		    }
		    
		    // Content loading moves off this callback to the processor's executor, since NATIVE
		    // ads block on image downloads.
		    AFHttpPacketProcessor.getInstance().getExecutorService().execute(new Runnable() {
		    	@Override
		        public void run() {
		        	requestContents(AFImpressionRequest.this, packet.getImpressions(), AFImpressionRequest.this.isCache());
		        }
		      });
			
			// A canceled request is finished here without waiting for contents; the content
			// loading submitted above still runs.
			if (AFImpressionRequest.this.isCanceled()) {
				AFLogger.d(this, "[Load AD Content Skipped]");
				
				AFImpressionRequest.this.finish();
				return;
			}
		}

	}


}
