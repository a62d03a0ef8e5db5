/*
 * Checks what starting ElrovanProxyActivity wires up. The activity becomes
 * UnityPlayer.currentActivity and the only push listener, OneSignal gets its open handler, and the
 * window view is made on the activity. The test also checks how an opened OneSignal notification
 * is shown as an alert dialog.
 */
package com.elrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.abc.abc.ListenerManager;
import com.onesignal.OneSignal;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ElrovanProxyActivityTest {

	@Test
	public void startRegistersTheGameWithUnityPushAndOneSignal() {
		// The list is static, so it is cleared first to make the count of one meaningful.
		ListenerManager.notificationListener.clear();
		ActivityController<ElrovanProxyActivity> controller = Robolectric.buildActivity(ElrovanProxyActivity.class).setup();
		ElrovanProxyActivity activity = controller.get();

		// UnityPlayerActivity.onCreate makes a UnityPlayer, whose constructor sets
		// currentActivity.
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals(1, ListenerManager.notificationListener.size());
		assertSame(activity, ListenerManager.notificationListener.get(0));
		assertTrue(OneSignal.notificationOpenedHandler instanceof ElroVanNotificationOpenHandler);
		assertSame(activity, ElrovanProxyActivity.windowView.getContext());

		// After recreation the list must hold only the new activity, so the old one must leave the
		// list and the new one must join it.
		assertEquals(Collections.singletonList(controller.recreate().get()), ListenerManager.notificationListener);
	}

	@Test
	public void openedOneSignalNotificationShowsItsDataInADialog() throws Exception {
		Robolectric.buildActivity(ElrovanProxyActivity.class).setup();
		JSONObject data = new JSONObject().put("title", "T").put("actionSelected", "b1");

		// With additionalData, the title comes from its title field, and the message adds the
		// pressed button id and the whole JSON after the body.
		OneSignal.notificationOpenedHandler.notificationOpened("Body", data, true);
		ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("T", dialog.getTitle().toString());
		assertEquals("Body\nPressed ButtonID: b1\n\nFull additionalData:\n" + data, dialog.getMessage().toString());

		// With null data the dialog falls back to the title OneSignal Example and shows the body
		// alone.
		OneSignal.notificationOpenedHandler.notificationOpened("Body", null, false);
		dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("OneSignal Example", dialog.getTitle().toString());
		assertEquals("Body", dialog.getMessage().toString());
	}
}
