/*
 * Stand-in for the Tapdaq ad SDK's configuration (the ad service is not rebuilt here).
 */
package com.tapdaq.sdk;

import android.content.Context;

import com.tapdaq.sdk.ads.TapdaqPlacement;

public class TapdaqConfig {

    public TapdaqConfig(Context context) {
    }

    public TapdaqConfig withPlacementTagSupport(TapdaqPlacement... placements) {
        return this;
    }
}
