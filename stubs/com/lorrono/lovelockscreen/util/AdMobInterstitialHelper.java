/*
 * Stand-in for the ad service, which is not rebuilt here: it logs the interstitial request.
 */
package com.lorrono.lovelockscreen.util;

import android.content.Context;
import android.util.Log;

public class AdMobInterstitialHelper {

    public AdMobInterstitialHelper(Context context, boolean showWhenLoaded) {
    }

    public void load() {
        Log.i("AdMobInterstitialHelper", "interstitial requested");
    }
}
