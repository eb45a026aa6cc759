package com.veldetix.sdk.request;

/**
 * Enumeration to select request type
 */
public enum AFRequestType {
	/**
	 * AFRequest starts a timeout timer only for IMPRESSION and ACTIVE.
	 */
	SESSION,
	IMPRESSION,
	DISPLAY,
	CLICK,
	ACTIVE,
	PUSH_RUN,
	REWARD,
	PUSH_REG,
	PURCHASE,
	PURCHASE_INDEX,
	QUEUE_IMPRESSION,
	PROFILE,
	USER_SIGN_IN;
}
