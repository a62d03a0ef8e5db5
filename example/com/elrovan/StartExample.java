// The start: launches the game's activity under Robolectric, as Unity would, then calls the
// statics that the game's scripts call and prints what comes back. Not part of the test run.
package com.elrovan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrovan.utils.GameHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.elrovan.refferal.InstallReferrerParams;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() {
		Robolectric.buildActivity(ElrovanProxyActivity.class).setup();

		System.out.println("getGamePath: " + GameHelper.getGamePath());
		System.out.println("getGamePathDyn: " + GameHelper.getGamePathDyn());
		System.out.println("getGamePathDynTot: " + GameHelper.getGamePathDynTot());
		System.out.println("getGamePathInternal: " + GameHelper.getGamePathInternal());
		System.out.println("getPathForFile(save.dat): " + GameHelper.getPathForFile("save.dat"));
		System.out.println("getOffset: " + GameHelper.getOffset());
		System.out.println("getSignatures: " + Arrays.toString(GameHelper.getSignatures()));
		System.out.println("getAdvertisingId: " + GameHelper.getAdvertisingId());
		System.out.println("isNewVersion: " + GameHelper.isNewVersion());
		// the background registration runs at once; idle() delivers its result
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		System.out.println("getGcmRegId: \"" + GameHelper.getGcmRegId("123456789012") + "\" (registering)");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("getGcmRegId: " + GameHelper.getGcmRegId("123456789012"));
		System.out.println("getMapAsJson: " + InstallReferrerParams.getInstance().getMapAsJson());
	}
}
