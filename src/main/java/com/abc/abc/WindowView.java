package com.abc.abc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view that is made on the game's activity and shown over its content.
 */
public class WindowView extends View {

	public WindowView(Activity activity) {
		super(activity);
		activity.addContentView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
