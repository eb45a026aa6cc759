package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** Prints the device id over an ad, for registering a test device. */
public class DeviceIdView extends TextView {
	public DeviceIdView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.argb(160, 0, 0, 0));
	}

	public void setDeviceId(String deviceId) {
		setText("Device ID: " + deviceId);
	}
}
