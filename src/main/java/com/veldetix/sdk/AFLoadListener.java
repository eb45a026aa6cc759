/*
 * A one-method callback, onStart, with no arguments or result.
 */
package com.veldetix.sdk;

public interface AFLoadListener {
	void onStart();
}
