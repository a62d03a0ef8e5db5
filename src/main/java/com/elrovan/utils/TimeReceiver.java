/*
 * Forwards clock events to GameHelper: time, timezone and date changes run checkForOffset, while
 * boot completion and ACTION_USER_PRESENT call start to save a new wall-clock and uptime baseline.
 */
package com.elrovan.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class TimeReceiver extends BroadcastReceiver {
	public static final String TAG = "ElrovanUtils::TimeReceiver";
	
	public static final IntentFilter FILTER = new IntentFilter();
	static {
		FILTER.addAction(Intent.ACTION_TIME_CHANGED);
		FILTER.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		FILTER.addAction(Intent.ACTION_DATE_CHANGED);     
	}
	
	public static final IntentFilter BOOT_FILTER = new IntentFilter();
	static {
		BOOT_FILTER.addAction(Intent.ACTION_BOOT_COMPLETED);
		BOOT_FILTER.addAction(Intent.ACTION_USER_PRESENT);
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
        	Log.d(TAG, "Got intent: " + intent.getAction());
        	if (FILTER.hasAction(intent.getAction()))
        		GameHelper.checkForOffset(context);
        	
        	// After boot, uptime has restarted, so start records a new pair that later offset
        	// checks can compare against.
        	if (BOOT_FILTER.hasAction(intent.getAction()))
        		GameHelper.start(context);
        }
    }
}
