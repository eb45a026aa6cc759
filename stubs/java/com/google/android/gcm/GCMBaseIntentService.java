// Stand-in for the GCM client library's GCMBaseIntentService (gcm.jar, not served here): an IntentService that hands
// the push service's broadcasts to the app's callbacks. Here the host (the device driver) delivers those intents.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id"), error = intent.getStringExtra("error");
			if (id != null) {
				GCMRegistrar.setRegistrationId(context, id);
				onRegistered(context, id);
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context, GCMRegistrar.getRegistrationId(context));
				GCMRegistrar.setRegistrationId(context, "");
			} else if (error != null && !onRecoverableError(context, error)) {
				onError(context, error);
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				onDeletedMessages(context, intent.getIntExtra("total_deleted", 0));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
