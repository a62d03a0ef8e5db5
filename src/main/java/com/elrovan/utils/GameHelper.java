/*
 * Static helpers for a Unity player activity keep a small JSON settings file in app-private
 * storage and detect wall-clock changes by comparing them with uptime. They also cache and resolve
 * storage paths, and fetch a GCM registration id, an advertising id and signing-certificate
 * digests. Every stored value goes through getJsonObject and writeToFile, which read and rewrite
 * the whole file, so each caller loads the object, changes keys and writes all of it back. start
 * sets the time baseline and the cached paths. checkForOffset adds clock jumps to an offset in
 * seconds, which getOffset hands out once and then resets to zero.
 */
package com.elrovan.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;

public class GameHelper {
	/**
	 * Kept across calls so registerInBackground can reuse the instance; gcmRegId holds the id read
	 * from the settings file, and a non-empty value makes getGcmRegId return at once.
	 */
	private static GoogleCloudMessaging gcm;
	private static String gcmRegId;

	private static final String TAG = "GameHelper";
	private static final String FILENAME = "settings";
	private static final String TIME = "time";
	private static final String ELAPSED = "elapsed";
	private static final String GCM_REG_ID = "gcm_registration_id";
	private static final String OFFSET = "offset";
	private static final String APP_VERSION = "app_version";

	/**
	 * Tolerance in milliseconds between the wall-clock change and the uptime change before
	 * checkForOffset counts the difference as a clock adjustment.
	 */
	private static final long DELTA = 5000; // 5 seconds

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void start(Context ctx) {
		// Caches the external and internal app directories for the getters below, which return
		// empty strings until this has run with that directory available.
		_gameSaveDir = ctx.getExternalFilesDir(null);
		if (_gameSaveDir != null)
			_gamePath = _gameSaveDir.getAbsolutePath();

		File intDataDir = ctx.getFilesDir();
		if (intDataDir != null)
			_gamePathInt = intDataDir.getAbsolutePath();

		JSONObject json = getJsonObject(ctx);
		try {
			// Saves a new wall-clock and uptime pair as the baseline, keeping any stored offset;
			// elapsedRealtime restarts at boot, so a pair saved before a reboot can't be compared.
			final long currentTime = System.currentTimeMillis();
			final long currentElapsed = SystemClock.elapsedRealtime();

			json.put(TIME, currentTime);
			json.put(ELAPSED, currentElapsed);

			writeToFile(ctx, FILENAME, json.toString());
		} catch (Throwable e) {
		}
	}

	public static void checkForOffset(Context ctx) {
		try {
			JSONObject json = getJsonObject(ctx);

			if (json.has(TIME) && json.has(ELAPSED)) {
				final long savedTimeMillis = json.getLong(TIME);
				final long savedElapsedRealtime = json.getLong(ELAPSED);

				final long currentTime = System.currentTimeMillis();
				final long currentElapsed = SystemClock.elapsedRealtime();

				final long currentTimeDelta = currentTime - savedTimeMillis;
				final long currentElapsedDelta = currentElapsed
						- savedElapsedRealtime;

				// A non-positive uptime delta means the saved pair predates a reboot or no time
				// has passed, so nothing is compared.
				if (currentElapsedDelta > 0) {
					// a wall-clock change not matched by uptime is added to the offset (in seconds)
					if (Math.abs(currentTimeDelta - currentElapsedDelta) > DELTA) {
						int timeOffset = 0;

						if (json.has(OFFSET))
							timeOffset = json.getInt(OFFSET);

						// Example: 60 s of uptime pass while the clock is set forward an hour, so
						// 3,660,000 ms minus 60,000 ms gives 3,600,000 ms, beyond DELTA, and 3600
						// is added; a clock set back adds a negative amount, and the division
						// truncates toward zero.
						timeOffset += (currentTimeDelta - currentElapsedDelta) / 1000;

						json.put(OFFSET, timeOffset);
						// The baseline is reset so the same jump is not counted again on the next
						// check.
						json.put(TIME, System.currentTimeMillis());
						json.put(ELAPSED, SystemClock.elapsedRealtime());

						writeToFile(ctx, FILENAME, json.toString());
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	public static int getOffset() {
		try {
			// Reads the stored offset and writes it back as zero with a new baseline, so each jump
			// is reported by one call only; any failure returns 0.
			JSONObject json = getJsonObject(UnityPlayer.currentActivity);

			int offset = 0;
			if (json.has(OFFSET))
				offset = json.getInt(OFFSET);

			json.put(TIME, System.currentTimeMillis());
			json.put(ELAPSED, SystemClock.elapsedRealtime());
			json.put(OFFSET, 0);

			writeToFile(UnityPlayer.currentActivity, FILENAME, json.toString());

			return offset;
		} catch (Throwable e) {
			return 0;

		}

	}

	private static String _gamePath = null;
	private static String _gamePathInt = null;
	private static File _gameSaveDir = null;

	public static String getGamePath() {
		if (_gamePath != null)
			return _gamePath;
		return "";
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static String getGamePathDynTot() {
		// Asks the context for the directory on every call instead of using what start cached, so
		// it works before start has run but needs UnityPlayer.currentActivity to be set.
		Context ctx = UnityPlayer.currentActivity;
		File saveDir = ctx.getExternalFilesDir(null);

		if (saveDir != null) {
			String path = saveDir.getAbsolutePath();

			if (path != null)
				return path;
		}
		return "";
	}

	public static String getGamePathDyn() {
		// Uses the File cached by start and returns an empty string if start found no external
		// directory.
		if (_gameSaveDir != null) {
			String path = _gameSaveDir.getAbsolutePath();

			if (path != null)
				return path;
		}
		return "";
	}

	public static String getGamePathInternal() {
		if (_gamePathInt != null)
			return _gamePathInt;
		return "";
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static String getPathForFile(String filename) {
		Context ctx = UnityPlayer.currentActivity;

		// Both app directories are created if missing, so the returned path can be written to.
		String extPath = null;
		File extDir = ctx.getExternalFilesDir(null);
		if (extDir != null) {
			if (!extDir.exists())
				extDir.mkdirs();

			extPath = extDir.getAbsolutePath();
		}

		String intPath = null;
		File internalDir = ctx.getFilesDir();
		if (internalDir != null) {
			if (!internalDir.exists())
				internalDir.mkdirs();

			intPath = internalDir.getAbsolutePath();
		}

		// Order: an existing external file, then an existing internal file, then the external path
		// for a new file; with no external directory the internal path is used, and with neither
		// the bare filename comes back. Example: "a.dat" present only internally yields the
		// internal path.
		String path = filename;
		// take external
		if (extPath != null) {
			// exists external
			File extFile = new File(extPath, path);
			if (extFile.exists()) {
				path = extFile.getAbsolutePath();
			} else {
				// take internal
				File intFile = new File(intPath, path);
				if (intFile.exists()) {
					path = intFile.getAbsolutePath();
				} else {
					path = extFile.getAbsolutePath();
				}
			}
		} else if (intPath != null){
			File intFile = new File(intPath, path);
			path = intFile.getAbsolutePath();
		}

		return path;
	}

	public static String getGcmRegId(String projectId) {
		String resultRegId = "";

		// An id already held in memory is returned without touching Play services or the file.
		if (gcmRegId != null && !gcmRegId.equals(""))
			return gcmRegId;

		Context ctx = UnityPlayer.currentActivity;

		if (ctx != null && checkPlayServices(ctx)) {
			gcm = GoogleCloudMessaging.getInstance(ctx);

			JSONObject json = getJsonObject(ctx);
			try {
				if (json.has(GCM_REG_ID)) {
					gcmRegId = json.getString(GCM_REG_ID);
				}

				// A versionCode that differs from the stored one discards the stored id so a new
				// registration is made, and the new version is stored.
				final int appVersion = getAppVersion(ctx);
				if (json.has(APP_VERSION)) {
					final int currVersion = json.getInt(APP_VERSION);

					if (currVersion != appVersion) {
						gcmRegId = null;

						json.put(APP_VERSION, appVersion);
						writeToFile(ctx, FILENAME, json.toString());
					}
				} else {
					json.put(APP_VERSION, appVersion);
					writeToFile(ctx, FILENAME, json.toString());
				}

				// Registration runs asynchronously and this call returns an empty string; the id
				// is saved to the file when it finishes, and a later call reads it from there.
				if (gcmRegId == null || gcmRegId.equals(""))
					registerInBackground(ctx, projectId);
				else {
					resultRegId = gcmRegId;
				}
			} catch (Throwable e) {
			}
		}

		return resultRegId;
	}

	private static boolean checkPlayServices(Context ctx) {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(ctx);

		if (resultCode == ConnectionResult.SUCCESS)
			return true;
		else {
			return false;
		}
	}

	/**
	 * Returns 0 if the package can't be looked up.
	 */
	private static int getAppVersion(Context ctx) {
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String[] getSignatures() {
		Context context = UnityPlayer.currentActivity;

		String[] signaturesString = new String[0];
		try {
			if (context != null) {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_SIGNATURES);
				Signature[] signatures = info.signatures;
				signaturesString = new String[signatures.length];

				int i = 0;
				// Each signature becomes the MD5 digest of its bytes in lowercase hex; BigInteger
				// drops leading zeros, so a digest that starts with a zero nibble has fewer than
				// 32 digits. On failure the array is returned as far as it was filled, or empty.
				for (Signature signature : signatures) {
					MessageDigest md = MessageDigest.getInstance("MD5");
					md.update(signature.toByteArray());
					signaturesString[i++] = new BigInteger(1, md.digest())
							.toString(16);
				}
			}
		} catch (Exception e) {
		}
		return signaturesString;
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private static void registerInBackground(final Context ctx,
			final String projectId) {
		// The network call runs on a background thread; onPostExecute runs on the main thread and
		// stores the result, writing an empty id if registration threw an IOException.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null)
						gcm = GoogleCloudMessaging.getInstance(ctx);
					msg = gcm.register(projectId);
				} catch (IOException ex) {
					msg = "";
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				JSONObject json = getJsonObject(ctx);

				try {
					json.put(GCM_REG_ID, msg);

					writeToFile(ctx, FILENAME, json.toString());
				} catch (Throwable e) {
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Always returns an object: a missing, unreadable or unparsable file gives an empty
	 * JSONObject, so callers can use has and put without null checks.
	 */
	public static JSONObject getJsonObject(Context ctx) {
		JSONObject json = null;

		try {
			String jsonString = readFromFile(ctx, FILENAME);
			json = new JSONObject(jsonString);
		} catch (Throwable e) {
		}

		if (json == null)
			json = new JSONObject();

		return json;
	}

	/**
	 * MODE_PRIVATE replaces the file's content on every write, which is why callers write the
	 * complete object; write errors are ignored.
	 */
	private static void writeToFile(Context ctx, String filename,
			String jsonString) {
		OutputStreamWriter outputStreamWriter = null;
		try {
			outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput(
					filename, Context.MODE_PRIVATE));
			outputStreamWriter.write(jsonString);
		} catch (Throwable ex) {

		} finally {
			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (Throwable e) {
				}
			}

		}
	}

	/**
	 * Returns the lines joined with newlines, or an empty string if the file is missing or can't
	 * be read.
	 */
	private static String readFromFile(Context ctx, String filename) {
		StringBuilder ret = new StringBuilder();
		BufferedReader inputReader = null;
		try {
			InputStream inputStream = ctx.openFileInput(filename);

			inputReader = new BufferedReader(new InputStreamReader(inputStream));

			String inputString;
			while ((inputString = inputReader.readLine()) != null) {
				ret.append(inputString).append("\n");
			}
		} catch (Throwable e) {
		} finally {
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (Throwable e) {
				}
			}
		}

		return ret.toString();
	}

	public static String getAdvertisingId() {
		String advertisingId = "";

		Activity ctx = UnityPlayer.currentActivity;

		if (ctx != null)
			try {
				// getAdvertisingIdInfo blocks while it queries Play services; any exception leaves
				// the empty string.
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);

				if (info != null)
					advertisingId = info.getId();

			} catch (Throwable e) {
			}

		return advertisingId;
	}

	public static boolean isNewVersion() {
		Activity ctx = UnityPlayer.currentActivity;

		if (ctx != null) {
			final int appVersion = getAppVersion(ctx);
			final JSONObject json = getJsonObject(ctx);
			// Without a stored version this reports false; getGcmRegId stores the current version,
			// after which this reports false until the versionCode changes again.
			if (json.has(APP_VERSION)) {
				try {
					final int currVersion = json.getInt(APP_VERSION);

					if (currVersion != appVersion)
						return true;
					
				} catch (Throwable t) {
				}
			}
		}
		return false;
	}
}
