// Stand-in for Google Play services' GoogleCloudMessaging. register stands in for Google's server:
// it hands out a new random registration id, and fails for an empty project id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String projectId) throws IOException {
		if (projectId == null || projectId.length() == 0)
			throw new IOException("INVALID_SENDER");
		return UUID.randomUUID().toString();
	}
}
