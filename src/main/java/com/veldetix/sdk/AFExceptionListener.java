/*
 * Callback interface for receiving an AFException that the SDK caught.
 */
package com.veldetix.sdk;

public interface AFExceptionListener {
	void onExceptionCaught(AFException e);
}
