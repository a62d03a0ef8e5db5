/*
 * Turns a push broadcast into listener calls. The payload bytes are read as JSON text. Its title,
 * content, url and subtype fields, with a PushModel built from the intent's taskid and messageid
 * extras, go to each listener in ListenerManager.notificationListener, in list order.
 */
package com.abc.abc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pushes that the push service broadcasts to the app and hands each to every
 * listener in ListenerManager.notificationListener.
 */
public class PushDemoReceiver extends BroadcastReceiver {

	public interface NotificationListener {
		void onNotificationReceive(String title, String content, String srcurl, String subtype, PushModel pushModel);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra("payload");
		// A broadcast without a payload extra is dropped before any parsing.
		if (payload == null)
			return;
		try {
			// new String(payload) decodes with the platform default charset, and optString returns
			// "" for a missing field.
			JSONObject json = new JSONObject(new String(payload));
			PushModel pushModel = new PushModel(intent.getStringExtra("taskid"), intent.getStringExtra("messageid"));
			for (NotificationListener listener : ListenerManager.notificationListener) {
				listener.onNotificationReceive(json.optString("title"), json.optString("content"),
						json.optString("url"), json.optString("subtype"), pushModel);
			}
		} catch (JSONException e) {
			// A payload that is not JSON is only logged, so no listener is called for it.
			Log.e("PushDemoReceiver", "Bad push payload", e);
		}
	}
}
