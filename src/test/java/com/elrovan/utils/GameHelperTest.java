/*
 * Tests GameHelper's statics that the game's scripts call. A GCM registration runs in the
 * background: the first call returns "" and a later call returns the stored id, which a new app
 * version renews. Clock changes are measured against a "settings" file, and the tests also cover
 * save paths, signature hashes and the advertising id.
 */
package com.elrovan.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;

import com.elrovan.ElrovanProxyActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
	private Application app;

	@Before
	public void startGame() throws Exception {
		// a new process: nothing cached from another test
		java.lang.reflect.Field cached = GameHelper.class.getDeclaredField("gcmRegId");
		cached.setAccessible(true);
		// Clears the private static cache, so each test starts registration from scratch.
		cached.set(null, null);
		Robolectric.buildActivity(ElrovanProxyActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		// AsyncTask work then runs at once, and only its result waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private String registrationId(String projectId) {
		String id = GameHelper.getGcmRegId(projectId);
		// Idling delivers the finished registration, but the value returned is the one from before
		// idling.
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	@Test
	public void registrationIdIsStoredAndRenewedForANewVersion() throws Exception {
		// The first call only starts registration and returns "". The second returns the stored
		// id, and the third returns the same id.
		assertEquals("", registrationId("123"));
		String id = registrationId("123");
		assertFalse(id.isEmpty());
		assertEquals(id, registrationId("123"));

		startGame();
		// Raising versionCode to 2 makes the stored id stale, so the next call must register
		// again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertTrue(GameHelper.isNewVersion());
		assertEquals("", registrationId("123"));
		// Once the renewed registration has run, the version no longer counts as new.
		assertFalse(GameHelper.isNewVersion());
		String renewed = registrationId("123");
		assertFalse(renewed.isEmpty());
		// Each registration yields a fresh random id, so the renewed id differs from the old one.
		assertNotEquals(id, renewed);
	}

	@Test
	public void failedRegistrationIsTriedAgain() {
		// An empty project id makes register fail. Nothing is stored, so the next call starts a
		// new registration and returns "" again.
		assertEquals("", registrationId(""));
		assertEquals("", registrationId("123"));
		assertFalse(registrationId("123").isEmpty());
	}

	private void clockSince(long wallMillis, long uptimeMillis) throws Exception {
		try (OutputStream out = app.openFileOutput("settings", Context.MODE_PRIVATE)) {
			// Writes a wall time and an elapsed-realtime reading that lie wallMillis and
			// uptimeMillis in the past, as if they had been saved that long ago.
			out.write(new JSONObject().put("time", System.currentTimeMillis() - wallMillis)
					.put("elapsed", SystemClock.elapsedRealtime() - uptimeMillis).toString().getBytes());
		}
	}

	private int offsetAfter(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		return GameHelper.getOffset();
	}

	@Test
	public void clockChangeIsReportedOnce() throws Exception {
		// The wall clock moved 3610 s while the device ran for 10 s, which gives a 3600 s offset.
		// It is reported once, and the next getOffset returns 0.
		clockSince(3610000, 10000);
		assertEquals(3600, offsetAfter(Intent.ACTION_TIME_CHANGED));
		assertEquals(0, GameHelper.getOffset());

		// Here the wall clock moved 14 s in 10 s of uptime, and the expected offset is 0.
		clockSince(14000, 10000);
		assertEquals(0, offsetAfter(Intent.ACTION_DATE_CHANGED));

		clockSince(3610000, 10000);
		// With a USER_PRESENT broadcast handled first, the following TIME_CHANGED reports 0 for
		// the same 3600 s jump.
		offsetAfter(Intent.ACTION_USER_PRESENT);
		assertEquals(0, offsetAfter(Intent.ACTION_TIME_CHANGED));
	}

	@Test
	public void savePathsAreTheAppsFolders() throws Exception {
		String external = app.getExternalFilesDir(null).getAbsolutePath();
		File internal = new File(app.getFilesDir(), "save.dat");
		assertEquals(external, GameHelper.getGamePath());
		assertEquals(external, GameHelper.getGamePathDyn());
		assertEquals(external, GameHelper.getGamePathDynTot());
		assertEquals(app.getFilesDir().getAbsolutePath(), GameHelper.getGamePathInternal());

		// With no save.dat yet the path is external. With only the internal file it is internal,
		// and when both exist the external file wins.
		assertEquals(new File(external, "save.dat").getAbsolutePath(), GameHelper.getPathForFile("save.dat"));
		assertTrue(internal.createNewFile());
		assertEquals(internal.getAbsolutePath(), GameHelper.getPathForFile("save.dat"));
		assertTrue(new File(external, "save.dat").createNewFile());
		assertEquals(new File(external, "save.dat").getAbsolutePath(), GameHelper.getPathForFile("save.dat"));
	}

	@Test
	public void signaturesAreMd5Hex() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("abcd") };
		// Expects the lowercase hex MD5 of the signature's bytes, one string per signature.
		assertArrayEquals(new String[] { "7838496fd0586421bbb500bb6f472f13" }, GameHelper.getSignatures());
	}

	@Test
	public void advertisingIdIsTheDevicesOne() {
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), GameHelper.getAdvertisingId());
		// Without a current activity there is no context, and the id is "".
		UnityPlayer.currentActivity = null;
		assertEquals("", GameHelper.getAdvertisingId());
	}
}
