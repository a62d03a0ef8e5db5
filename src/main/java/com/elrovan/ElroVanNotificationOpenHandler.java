/*
 * Handles a tapped OneSignal notification by showing a dialog over the current Unity activity with
 * one OK button, built from the message plus any title, pressed button and raw extra data.
 */
package com.elrovan;

import android.app.AlertDialog;

import com.onesignal.OneSignal;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ElroVanNotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
        String messageTitle = "OneSignal Example", messageBody = message;

        // With null extras the dialog keeps the fixed title and the bare message; a JSONException
        // keeps whatever text was appended before it.
        if (additionalData != null) {
            try {
                if (additionalData.has("title"))
                    messageTitle = additionalData.getString("title");
                if (additionalData.has("actionSelected"))
                    messageBody += "\nPressed ButtonID: " + additionalData.getString("actionSelected");
                messageBody += "\n\nFull additionalData:\n" + additionalData.toString();
            } catch (JSONException e) {
                // show whatever was collected so far
            }
        }
        new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(messageTitle).setMessage(messageBody).setCancelable(true).setPositiveButton("OK", null).create().show();
    }
}
