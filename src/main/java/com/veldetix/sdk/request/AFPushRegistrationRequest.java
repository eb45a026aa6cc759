/*
 * Registers the device for push and schedules retries through the push manager. start() queues a
 * registration packet and the handler chooses. A transport error retries after a fixed delay, a
 * STATUS_FAIL reply with a non-negative retry timer retries after that timer, and any other reply
 * is only logged. Each retry raises the manager's retry count first, and the request finishes on
 * every path.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFPushRegistrationPacket;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushRegistrationResult;
import com.veldetix.sdk.util.AFLogger;

public class AFPushRegistrationRequest extends AFRequest {
	
	// Instance variables
    private AFPushRegistrationPacket pushRegistrationPacket = null;
    
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.PUSH_REG;
	}
	
	/*
	 * Inherited methods
	 * @see com.veldetix.sdk.request.AFRequest#start()
	 */
	@Override
	public void start() {
		super.start();
		
	    pushRegistrationPacket = new AFPushRegistrationPacket();
	    pushRegistrationPacket.setHttpPacketHandler(new PushRegistrationPacketHandler());
	    pushRegistrationPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(pushRegistrationPacket);
	}
	
	@SuppressLint("HandlerLeak")
	class PushRegistrationPacketHandler  extends AFHttpPacketHandler<AFPushRegistrationPacket> {

		@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
		@Override
		public void onFinish(final AFPushRegistrationPacket packet) {
		    if (packet.isError() == true) {
	    		AFPushRegistrationRequest.this.error();
	    		AFLogger.d("PushRegistrationPacketHandler = Error + Enqueue with default timer");
				AFPushManager.getInstance().increaseRetryCount();
				// Same unit as retryTimerMilliseconds below, so the fixed retry comes after 10
				// seconds.
				AFPushManager.getInstance().requestRegistrationAfter(10000L);
		    } else {
				AFPushRegistrationResult result = packet.getAFPushRegistrationResult();
				// A negative timer such as -1 means no retry even on STATUS_FAIL, while a timer of
				// 0 still schedules one.
				if (result.status == AFPushRegistrationResult.PUSH_REG_STATUS.STATUS_FAIL && result.retryTimerMilliseconds >= 0) {
					AFLogger.d("PushRegistrationPacketHandler = STATUS_FAIL + enqueue after " + result.retryTimerMilliseconds + "ms");
					AFPushManager.getInstance().increaseRetryCount();
					AFPushManager.getInstance().requestRegistrationAfter(result.retryTimerMilliseconds);
				} else { 
					AFLogger.d("PushRegistrationPacketHandler = Else (" + result.status + ", " + result.retryTimerMilliseconds + ")");
				}
				
		    }
		    AFPushRegistrationRequest.this.finish();
		}

	}
}
