// Stand-in for Google Play services' advertising-id service: one random id for the device, made
// once and kept.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String DEVICE_ID = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}

	public static class Info {
		public String getId() {
			return DEVICE_ID;
		}
	}
}
