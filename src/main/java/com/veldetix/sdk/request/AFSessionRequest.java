package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFSessionPacket;

/**
 * Sends one session packet through the shared packet processor and finishes when the packet's
 * handler reports completion.
 */
public class AFSessionRequest extends AFRequest {
    
    private AFSessionPacket sessionPacket = null;
    
    @Override
    public AFRequestType getRequestType() {
        return AFRequestType.SESSION;
    }

    @Override
    public void start() {
        super.start();
        // Each start builds a fresh packet carrying this request's timeout.
        sessionPacket = new AFSessionPacket();
        sessionPacket.setHttpPacketHandler(new AFSessionPacketHandler());
        sessionPacket.setTimeout(this.getTimeout());
        AFHttpPacketProcessor.getInstance().addPacket(sessionPacket);
    }
    
    @SuppressLint("HandlerLeak") 
    class AFSessionPacketHandler extends AFHttpPacketHandler<AFSessionPacket> {

        @Override
        public void onFinish(AFSessionPacket packet) {
            // If the packet failed, error() runs first, then finish() runs for both outcomes, so
            // the request always ends.
            if (packet.isError()) {
                AFSessionRequest.this.error();
            }
            AFSessionRequest.this.finish();
        }
    }
}
