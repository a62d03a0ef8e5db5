// Stand-in for the OneSignal push SDK: init keeps the handler, where the service (in a run, the
// test) hands it an opened notification.
package com.onesignal;

import android.app.Activity;

import org.json.JSONObject;

public class OneSignal {
	public static NotificationOpenedHandler notificationOpenedHandler;

	public interface NotificationOpenedHandler {
		void notificationOpened(String message, JSONObject additionalData, boolean isActive);
	}

	public static void init(Activity context, String googleProjectNumber, String oneSignalAppId,
			NotificationOpenedHandler handler) {
		notificationOpenedHandler = handler;
	}
}
