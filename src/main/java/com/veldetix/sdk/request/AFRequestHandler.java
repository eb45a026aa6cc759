/*
 * Receives the Messages that AFRequest.Phase posts on each phase change. It maps message.what back
 * to a phase by ordinal and calls onFinish with the request taken from message.obj only when the
 * phase is FINISHED; INITIATED and IN_PROGRESS are ignored. An ordinal outside the enum is logged
 * and the message is dropped.
 */
package com.veldetix.sdk.request;

import android.os.Handler;
import android.os.Message;

import com.veldetix.sdk.util.AFLogger;

/**
 * AFRequestHandler class for handling request result
 */
public abstract class AFRequestHandler<RequestT extends AFRequest> extends Handler {

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
	
		// Parse phase
		AFRequest.Phase.PhaseEnum phase = null;
		try {
			phase = AFRequest.Phase.PhaseEnum.values()[message.what];
		} catch (Exception e) {
			AFLogger.e(this, "[Unknown Phase Ordinal] " + message.what + " - " + message.obj);

			return;
		}
		
		// Parse request
		RequestT request = (RequestT)message.obj;
		
		// Branch off the phase handler
		switch(phase) {
		case FINISHED:
			onFinish(request);
		case IN_PROGRESS:
			break;
		case INITIATED:
			break;
		}
	}
	
	public abstract void onFinish(RequestT request);
}
