// Stand-in for the Unity engine's player view: a blank view. Making it sets currentActivity,
// which the plug-in's statics read as the game's activity.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}
}
