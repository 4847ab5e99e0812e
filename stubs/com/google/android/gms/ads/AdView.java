package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner view: the app only declares a field of this type, and no
 * ads are served here.
 */
public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}
}
