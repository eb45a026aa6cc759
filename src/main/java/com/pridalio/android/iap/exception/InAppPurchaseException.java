package com.pridalio.android.iap.exception;

/** A purchase that did not complete, with its code in IapErrorCodeEnum's table. */
public class InAppPurchaseException extends Exception {
	private final int errorCode;

	public InAppPurchaseException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
