package com.elrovan.fd;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elrovan.ElrovanProxyActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

/**
 * Service used for receiving GCM messages. Displays a notification.
 * 
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class GCMIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private static final String TAG = "GCMIntentService";

	NotificationCompat.Builder builder;

	/**
	 * Shows a notification titled with the application name.
	 * 
	 * @param msg
	 */
	private void sendNotification(String msg) {
		// The title comes from the "app_name" string looked up by name; getIdentifier returns 0
		// when it is absent and getString then throws.
		sendNotification(
				msg,
				getResources()
						.getString(
								getResources().getIdentifier("app_name",
										"string", getPackageName())));
	}

	/**
	 * Shows a notification that opens the game when tapped.
	 * 
	 * @param message
	 * @param title
	 */
	private void sendNotification(String message, String title) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Tapping opens ElrovanProxyActivity; every notification shares request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, ElrovanProxyActivity.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(
						getResources().getIdentifier("ic_launcher",
								"drawable", getPackageName()))
				.setContentTitle(title)
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message);

		mBuilder.setContentIntent(contentIntent);
		// Fixed NOTIFICATION_ID, so each message replaces the previous one.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private NotificationManager mNotificationManager;

	/**
	 * Intent Service to display notifications
	 */
	public GCMIntentService() {
		super("GCMIntentService");
	}

	private static final String PAYLOAD_FIELD = "payload";

	/**
	 * Creates notification (via System Notifications) when payload received.
	 * 
	 * Chooses the message for the device language (falling back to English)
	 * and uses the matching "<language>_title" entry as title if present.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Send errors and deleted-message notices are ignored; only regular messages with a
		// "payload" extra show anything.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				if (extras.containsKey(PAYLOAD_FIELD)) {
					String message = extras.getString(PAYLOAD_FIELD);
					try {
						JSONObject jsonObject = new JSONObject(message);
						// Example: {"de":"Hallo","de_title":"Hi","en":"Hello"} shows "Hallo"
						// titled "Hi" on a German device; on a French one it shows "Hello" titled
						// with the app name.
						String locale = getResources()
								.getConfiguration().locale.getLanguage();
						if ("".equals(locale)
								|| !jsonObject.has(locale)) {
							locale = "en"; // default locale to English
						}

						// With neither the device language nor "en" present, nothing is shown.
						if (jsonObject.has(locale)) { // message for the
														// system locale
							String title = locale + "_title";
							if (jsonObject.has(title)) {
								sendNotification(jsonObject.getString(locale),
										jsonObject.getString(title));
							} else {
								sendNotification(jsonObject.getString(locale));
							}
						}
					} catch (Throwable t) {
						// A payload that is not JSON is shown verbatim under the app name.
						sendNotification(message);
					}
				}
			}
		}
		// Releases the receiver's wake lock on every path that reaches here, including empty
		// extras.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
}
