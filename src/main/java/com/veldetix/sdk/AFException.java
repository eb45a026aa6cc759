package com.veldetix.sdk;

import com.veldetix.sdk.etc.AFExceptionCode;

/**
 * An SDK error: a type (AFExceptionCode's number, the server's error type, or UNKNOWN_ERROR's for a wrapped
 * exception) and its message.
 */
public class AFException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int type;

	public AFException(AFExceptionCode code, Object... args) {
		super(code.getMessage(args));
		this.type = code.getType();
	}

	public AFException(int type, String message) {
		super(message);
		this.type = type;
	}

	public AFException(Throwable cause) {
		super(String.valueOf(cause.getMessage()), cause);
		this.type = AFExceptionCode.UNKNOWN_ERROR.getType();
	}

	public int getType() {
		return type;
	}
}
