package com.abc.abc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Started by a tapped push notification: opens the push's url.
 */
public class ClickReceiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		if (url != null && url.length() > 0)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		finish();
	}
}
