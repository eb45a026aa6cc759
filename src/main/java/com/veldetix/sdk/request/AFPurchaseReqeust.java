/*
 * Sends one purchase record synchronously. The constructor stores the purchase, its index, the
 * valid purchase date and a delay offset; start() builds a purchase packet from them, runs it with
 * processPacket on the calling thread, marks an error if it failed and finishes.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFPurchasePacket;

import java.util.Date;

public class AFPurchaseReqeust extends AFRequest {
    
    
    /*
	 * Instance variables 
	 */
    private AFPurchasePacket packet = null;
    private AFPurchase purchase;
    private int purchaseIndex;
    private Date validPurchasedDate;
    private long delayOffset;

    

	public AFPurchaseReqeust(AFPurchase purchase, int purchaseIndex,
			Date validPurchasedDate, long delayOffset) {
		super();
		this.purchase = purchase;
		this.purchaseIndex = purchaseIndex;
		this.validPurchasedDate = validPurchasedDate;
		this.delayOffset = delayOffset;
	}



	/**
	 * Reads from the packet, so it may be called only after start().
	 */
	public int getPurchaseIndex() {
		return packet.getPurchaseIndex();
	}

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.PURCHASE;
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
		
	    packet = new AFPurchasePacket(purchase, purchaseIndex, validPurchasedDate, delayOffset);
		packet.setTimeout(getTimeout());
		// processPacket returns only when the packet is done, which lets the error check and
		// finish() follow directly.
		AFHttpPacketProcessor.getInstance().processPacket(packet);
		if (packet.isError() == true) {
    		AFPurchaseReqeust.this.error();
	    }
		finish();
	}
}
