/*
 * Waits for the Tapdaq SDK to report that it has initialised, then requests an interstitial for
 * the "default" placement and shows it as soon as it loads, using the same activity for both
 * calls.
 */
package com.telrono.skineditorcreatorminecraft;

import android.app.Activity;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

public class InterstitialLoader extends TMInitListener {
    private Activity activity;

    public InterstitialLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void didInitialise() {
        super.didInitialise();

        Tapdaq.getInstance().loadInterstitial(activity, "default", new TMAdListener() {
            @Override
            public void didLoad() {
                super.didLoad();
                Tapdaq.getInstance().showInterstitial(activity, "default", new TMAdListener());
            }
        });
    }
}
