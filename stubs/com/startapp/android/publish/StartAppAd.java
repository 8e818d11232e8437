// Stand-in for the StartApp interstitial, which is not rebuilt here: it loads and shows nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void showAd() {
	}

	public void loadAd() {
	}
}
