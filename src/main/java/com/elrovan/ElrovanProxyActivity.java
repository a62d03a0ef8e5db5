/*
 * Receives push messages and shows them as system notifications. onCreate starts the game helper,
 * initializes the push manager, creates the shared window view and adds this activity to the
 * static listener list. The push receiver then calls onNotificationReceive, which builds a
 * notification that opens ClickReceiver when tapped. onDestroy takes the activity back out of the
 * list.
 */
package com.elrovan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.abc.abc.ClickReceiver;
import com.abc.abc.ListenerManager;
import com.abc.abc.PushDemoReceiver;
import com.abc.abc.PushModel;
import com.abc.abc.WindowView;
import com.abc.abc.util.Util;
import com.facebook.R;
import com.elrovan.utils.GameHelper;
import com.elrovan.webview.AndroidPlugin;
import com.igexin.sdk.PushManager;

public class ElrovanProxyActivity extends AndroidPlugin implements PushDemoReceiver.NotificationListener {

	/**
	 * Static, so it holds the view made by the most recent onCreate; each call to setView replaces
	 * it.
	 */
	public static WindowView windowView;

	public void setView() {
		PushManager.getInstance().initialize(getApplicationContext());
		windowView = new WindowView(this);
	}

	public void showNotification(String title, String content,
			String srcurl, String subtype, PushModel pushModel) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		Intent clickReceiver = new Intent(this, ClickReceiver.class);
		clickReceiver.putExtra("url", srcurl);
		clickReceiver.putExtra("getTaskid", pushModel.getTaskid());
		clickReceiver.putExtra("getMessageid", pushModel.getMessageid());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new
		// notification overwrites the URL and ids that the earlier one carried.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				clickReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.messenger_bubble_large_blue)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(title).setContentText(content);
		Notification notification = builder.getNotification();
		// Assigning the field replaces every default with sound alone.
		notification.defaults = Notification.DEFAULT_SOUND;

		// "box" messages are left to the 4399 game center when it is installed
		if (Util.checkApkExist(this, "com.m4399.gamecenter")&&subtype.equals("box")) {
		} else {
			// Feedback code 90002 is reported for this task and message before posting; the fixed
			// id 110 makes each notification replace the previous one.
			PushManager.getInstance().sendFeedbackMessage(this,pushModel.getTaskid(),pushModel.getMessageid(),90002);
			notificationManager.notify(110, notification);
		}
	}

	private void registNotification() {
		// The check keeps this instance from being added twice; onDestroy removes it from the
		// static list.
		if (!ListenerManager.notificationListener.contains(this)) {
			ListenerManager.notificationListener.add(this);
		}
	}

	@Override
	public void onNotificationReceive(String title, String content,
			String srcurl, String subtype, PushModel pushModel) {
		showNotification(title, content, srcurl, subtype, pushModel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameHelper.start(this);
		setView();
		// Registration comes last, after the push manager and window view are set up.
		registNotification();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removal comes before super.onDestroy so the static list stops referencing this activity.
		ListenerManager.notificationListener.remove(this);
		super.onDestroy();
	}

}
