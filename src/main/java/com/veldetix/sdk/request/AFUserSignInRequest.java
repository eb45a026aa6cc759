/*
 * Runs a user sign-in request by queuing a sign-in packet, with this request's timeout, on the
 * shared packet processor. The packet's handler feeds the outcome back to the request's error()
 * and finish().
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFUserSignInPacket;

public class AFUserSignInRequest extends AFRequest {
    
    private AFUserSignInPacket userSignInPacket = null;
    
    @Override
    public AFRequestType getRequestType() {
        return AFRequestType.USER_SIGN_IN;
    }

    @Override
    public void start() {
        super.start();
        userSignInPacket = new AFUserSignInPacket();
        userSignInPacket.setHttpPacketHandler(new AFUserSignInPacketHandler());
        // The request's timeout is read here, so it must be set on the request before start() is
        // called.
        userSignInPacket.setTimeout(this.getTimeout());
        AFHttpPacketProcessor.getInstance().addPacket(userSignInPacket);
    }
    
    @SuppressLint("HandlerLeak") 
    class AFUserSignInPacketHandler extends AFHttpPacketHandler<AFUserSignInPacket> {

        @Override
        public void onFinish(AFUserSignInPacket packet) {
            // A failed packet marks the request as errored first; finish() runs for both outcomes.
            if (packet.isError()) {
                AFUserSignInRequest.this.error();
            }
            AFUserSignInRequest.this.finish();
        }
    }
}
