// Stand-in for play-services-gcm's GcmPubSub (not served here): topic subscriptions are kept in the app's
// preferences; there is no push service to tell.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {
	private final Context context;

	private GcmPubSub(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GcmPubSub getInstance(Context context) {
		return new GcmPubSub(context);
	}

	public void subscribe(String registrationToken, String topic, Bundle extras) {
		if (!topic.startsWith("/topics/")) throw new IllegalArgumentException("Invalid topic name: " + topic);
		Set<String> topics = new HashSet<>(context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE)
				.getStringSet(registrationToken, new HashSet<String>()));
		topics.add(topic);
		context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE).edit().putStringSet(registrationToken, topics).apply();
	}
}
