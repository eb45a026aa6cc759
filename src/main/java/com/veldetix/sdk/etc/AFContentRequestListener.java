/*
 * Callback that is handed an AFRequest together with the AdInfo loaded for it.
 */
package com.veldetix.sdk.etc;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.request.AFRequest;

public interface AFContentRequestListener {
	void onLoadContent(AFRequest request, AdInfo adInfo);
}
