/*
 * Tests that a GCM message becomes a notification. The broadcast goes to GCMBroadcastReceiver,
 * which starts GCMIntentService. The service is then built and its onHandleIntent run on that
 * intent. A JSON payload maps language codes to texts, with an optional "<lang>_title" key for the
 * title.
 */
package com.elrovan.fd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Notification receive(String payload, String messageType) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("payload", payload).putExtra("message_type", messageType));
		// Delivers the broadcast so that startWakefulService has queued the service intent read on
		// the next line.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Started services do not run by themselves here, so onHandleIntent is called directly
		// with the queued intent.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().get().onHandleIntent(started);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getNotification(GCMIntentService.NOTIFICATION_ID);
		// Clears the notification so that the next call returns null when nothing new is posted.
		manager.cancelAll();
		return notification;
	}

	private static void assertShown(String title, String text, Notification notification) {
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void messageIsShownInTheDeviceLanguage() {
		String payload = "{\"en\":\"Hello\",\"en_title\":\"Hi\",\"de\":\"Hallo\"}";
		// A null message_type counts as an ordinary message.
		assertShown("Hi", "Hello", receive(payload, null));

		RuntimeEnvironment.setQualifiers("de");
		// In German there is no de_title key, so the expected title is the app name Elrovan.
		assertShown("Elrovan", "Hallo", receive(payload, null));
	}

	@Test
	public void textIsShownUnderTheAppNameAndNoticesAreNot() {
		// A payload that is not JSON is shown as it stands, and a deleted_messages notice posts
		// nothing.
		assertShown("Elrovan", "not json", receive("not json", "gcm"));
		assertNull(receive("{\"en\":\"Hello\"}", "deleted_messages"));
	}
}
