package com.veldetix.sdk.push;

/** The server's answer to a push registration; on STATUS_FAIL a retry timer of 0 or more asks for another try. */
public class AFPushRegistrationResult {
	public enum PUSH_REG_STATUS {
		STATUS_SUCCESS, STATUS_FAIL
	}

	public PUSH_REG_STATUS status = PUSH_REG_STATUS.STATUS_FAIL;
	public long retryTimerMilliseconds = -1;
}
