/*
 * Fetches a purchase index synchronously: start() builds the packet, runs it to completion through
 * processPacket, marks an error if it failed and finishes.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFPurchaseIndexPacket;

public class AFPurchaseIndexReqeust extends AFRequest {
    
    
    /*
	 * Instance variables 
	 */
    private AFPurchaseIndexPacket packet;

	/*
	 * Methods
	 */

	public int getPurchaseIndex() {
		// Reads from the packet, so it is valid only after start(); the field is null before that.
		return packet.getPurchaseIndex();
	}

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.PURCHASE_INDEX;
	}

	public long getRetryTimerMilliseconds() {
		return packet.getRetryTimerMilliseconds();
	}
	
	/*
	 * Inherited methods
	 * @see com.veldetix.sdk.request.AFRequest#start()
	 */
	@Override
	public void start() {
		super.start();

	    packet = new AFPurchaseIndexPacket();
		packet.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().processPacket(packet);
		if (packet.isError() == true) {
    		AFPurchaseIndexReqeust.this.error();
	    }
		finish();
	}

}
