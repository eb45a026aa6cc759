/*
 * Sends a session request. start() creates a session packet, attaches a handler and the request's
 * timeout, and queues the packet on the shared packet processor. The handler's onFinish callback
 * then reports the error and finish back to this request. create() fixes the user type before the
 * caller invokes request() or start().
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFSessionPacket;

public class AFSessionRequest extends AFRequest {
    
    public static final int REQUEST_TYPE_NEW_USER = 0;
    public static final int REQUEST_TYPE_OLD_USER = 1;

    private AFSessionPacket sessionPacket = null;
    private int requestType = REQUEST_TYPE_OLD_USER;

    /**
     * This is the only shown way to set requestType; a plain constructor leaves it at
     * REQUEST_TYPE_OLD_USER.
     */
    public static AFSessionRequest create(int requestType) {
        AFSessionRequest request = new AFSessionRequest();
        request.requestType = requestType;
        return request;
    }

    /** Starts this request with the manager's timeout, as AFRequestManager.requestSession does. */
    public void request() {
        setTimeout(AFConfig.getConnectionTimeoutInterval());
        start();
    }
    
    @Override
    public AFRequestType getRequestType() {
        return AFRequestType.SESSION;
    }

    @Override
    public void start() {
        super.start();
        sessionPacket = new AFSessionPacket();
        sessionPacket.setHttpPacketHandler(new AFSessionPacketHandler());
        // The timeout is copied when start() runs, so it must be set beforehand, as request()
        // does. Each start() queues a separate new packet.
        sessionPacket.setTimeout(this.getTimeout());
        AFHttpPacketProcessor.getInstance().addPacket(sessionPacket);
    }
    
    @SuppressLint("HandlerLeak") 
    class AFSessionPacketHandler extends AFHttpPacketHandler<AFSessionPacket> {

        @Override
        public void onFinish(AFSessionPacket packet) {
            if (packet.isError()) {
                AFSessionRequest.this.error();
            }
            AFSessionRequest.this.finish();
        }
    }
}
