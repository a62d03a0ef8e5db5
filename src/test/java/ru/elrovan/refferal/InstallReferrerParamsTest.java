/*
 * Tests the install-referrer path. The referrer broadcast is stored by InstallReferrerReceiver,
 * and InstallReferrerParams turns it into URL-decoded query pairs, readable as a JSON object. The
 * test also checks how parseQuery splits a query string.
 */
package ru.elrovan.refferal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elrovan.ElrovanProxyActivity;

import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerParamsTest {

	@Before
	public void startGame() {
		Robolectric.buildActivity(ElrovanProxyActivity.class).setup();
	}

	@Test
	public void storedReferrerReachesTheGameDecoded() throws Exception {
		// Before any referrer is stored the map is empty, and its JSON is "{}".
		assertEquals("{}", InstallReferrerParams.getInstance().getMapAsJson());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=google&utm_medium=cpc%20ads"));
		// Delivers the broadcast so the receiver has committed the referrer before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject json = new JSONObject(InstallReferrerParams.getInstance().getMapAsJson());
		assertEquals(2, json.length());
		assertEquals("google", json.getString("utm_source"));
		// %20 is decoded, so the value reads "cpc ads".
		assertEquals("cpc ads", json.getString("utm_medium"));
	}

	@Test
	public void parseQuerySkipsOnlyAPairWithoutEquals() {
		// A pair without "=" (b) is dropped, and "e=" is kept with an empty value. The TreeMap
		// sorts the keys so that the string is stable.
		assertEquals("{a=1, c=2, e=}", new TreeMap<>(InstallReferrerParams.parseQuery("a=1&b&e=&c=2")).toString());
	}
}
