/*
 * Stand-in for the Tapdaq ad SDK (the ad service is not rebuilt here): initialising reports done
 * at once; an interstitial never loads.
 */
package com.tapdaq.sdk;

import android.app.Activity;

import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

public class Tapdaq {

    private static final Tapdaq instance = new Tapdaq();

    public static Tapdaq getInstance() {
        return instance;
    }

    public void initialize(Activity activity, String applicationId, String clientKey, TapdaqConfig config,
            TMInitListener listener) {
        listener.didInitialise();
    }

    public void loadInterstitial(Activity activity, String placementTag, TMAdListener listener) {
    }

    public void showInterstitial(Activity activity, String placementTag, TMAdListener listener) {
    }
}
