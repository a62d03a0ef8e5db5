/*
 * Saves the broadcast's referrer extra under the key referrer in the private referrer preferences.
 * commit writes synchronously, so the value is stored before onReceive returns.
 */
package ru.elrovan.refferal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the install referrer where InstallReferrerParams.getMap reads it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit()
                .putString("referrer", intent.getStringExtra("referrer")).commit();
    }
}
