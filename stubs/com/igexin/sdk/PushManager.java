// Stand-in for the Getui push SDK's PushManager: no push service; feedback is logged.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Log.d("PushManager", "initialize " + context.getPackageName());
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.d("PushManager", "feedback " + taskid + " " + messageid + " " + actionid);
		return true;
	}
}
