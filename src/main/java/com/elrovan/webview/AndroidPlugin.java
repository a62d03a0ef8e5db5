/*
 * Starts the Unity player activity, then registers with OneSignal using the project number and app
 * id from string resources. An ElroVanNotificationOpenHandler receives opened notifications.
 */
package com.elrovan.webview;

import android.os.Bundle;

import com.elrovan.ElroVanNotificationOpenHandler;
import com.elrovan.R;
import com.onesignal.OneSignal;
import com.unity3d.player.UnityPlayerActivity;

public class AndroidPlugin extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OneSignal.init(this, getString(R.string.onesignal_google_project_number),
				getString(R.string.onesignal_app_id), new ElroVanNotificationOpenHandler());
	}
}
