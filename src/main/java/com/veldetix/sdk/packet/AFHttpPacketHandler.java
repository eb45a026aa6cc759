/*
 * Receives on an Android Handler the phase messages a packet posts. It turns msg.what back into a
 * phase and calls onFinish with the packet, cast to the subclass's packet type, only for FINISHED;
 * other phases are ignored.
 */
package com.veldetix.sdk.packet;

import android.os.Handler;
import android.os.Message;

import com.veldetix.sdk.util.AFLogger;

public abstract class AFHttpPacketHandler<PacketType extends AFHttpPacket> extends Handler {

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		AFHttpPacket.Phase.PhaseEnum phase;

		try {
			// An ordinal outside the enum throws here, and that message is logged and dropped.
			phase = AFHttpPacket.Phase.PhaseEnum.values()[msg.what];
		} catch (Exception ex) {
			AFLogger.e(this, "[Unknown Phase Ordinal] " + msg.what + " - " + msg.obj);
			return;
		}

		// The cast to PacketType is unchecked, so a packet of another type would fail only inside
		// the subclass's onFinish.
		AFHttpPacket packet = (AFHttpPacket) msg.obj;

		switch (phase) {
		case FINISHED:
			onFinish((PacketType) packet);
			break;
		default:
			break;
		}
	}

	public abstract void onFinish(PacketType packet);

}
