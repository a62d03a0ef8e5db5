/*
 * Tests the push path end to end. A push is broadcast to PushDemoReceiver with a JSON payload, and
 * the test expects notification 110 to be posted and a feedback line logged by PushManager.
 * Tapping that notification must start ClickReceiver, which in turn opens the push's url. Each
 * test starts the game activity first so that a listener is registered.
 */
package com.abc.abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.elrovan.ElrovanProxyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {
	private Application app;

	@Before
	public void startGame() {
		// The listener list is static, so listeners left from earlier setups would otherwise also
		// handle this push.
		ListenerManager.notificationListener.clear();
		Robolectric.buildActivity(ElrovanProxyActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
	}

	private Notification push(String url, String subtype, String taskid) throws Exception {
		String payload = new JSONObject().put("title", "Title").put("content", "Text")
				.put("url", url).put("subtype", subtype).toString();
		app.sendBroadcast(new Intent(app, PushDemoReceiver.class).putExtra("payload", payload.getBytes("UTF-8"))
				.putExtra("taskid", taskid).putExtra("messageid", "m-" + taskid));
		// Idling the main looper delivers the broadcast, so the notification exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when nothing was posted under id 110.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(110);
	}

	private Intent tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pushPostsNotificationWhoseTapOpensItsUrl() throws Exception {
		Notification notification = push("http://example.com/a", "", "t1");

		assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
		// Expects sendFeedbackMessage to be called with the push's taskid, its messageid "m-t1"
		// and action id 90002.
		assertTrue(ShadowLog.getLogsForTag("PushManager").toString().contains("feedback t1 m-t1 90002"));

		Intent click = tap(notification);
		assertEquals(ClickReceiver.class.getName(), click.getComponent().getClassName());
		// Runs ClickReceiver on the tap's intent so that the activity it starts can be read.
		ClickReceiver receiver = Robolectric.buildActivity(ClickReceiver.class, click).setup().get();
		Intent view = shadowOf(receiver).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/a"), view.getData());
	}

	@Test
	public void eachTapCarriesItsOwnPush() throws Exception {
		push("http://example.com/a", "", "t1");
		// Both pushes post under the same id 110, so tapping the second notification must carry
		// the second push's url and task id rather than the first's.
		Intent click = tap(push("http://example.com/b", "", "t2"));

		assertEquals("http://example.com/b", click.getStringExtra("url"));
		// The task id travels in an extra keyed getTaskid.
		assertEquals("t2", click.getStringExtra("getTaskid"));
	}

	@Test
	public void boxPushIsLeftToTheGameCenter() throws Exception {
		PackageInfo gameCenter = new PackageInfo();
		gameCenter.packageName = "com.m4399.gamecenter";
		shadowOf(app.getPackageManager()).installPackage(gameCenter);

		// With the game-center package installed, a box push posts no notification and sends no
		// feedback.
		assertNull(push("http://example.com/a", "box", "t1"));
		assertTrue(ShadowLog.getLogsForTag("PushManager").toString().indexOf("feedback") < 0);
	}
}
