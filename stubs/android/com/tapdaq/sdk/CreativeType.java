/*
 * Stand-in for the Tapdaq ad SDK's ad formats (the ad service is not rebuilt here).
 */
package com.tapdaq.sdk;

public enum CreativeType {
    INTERSTITIAL_PORTRAIT, INTERSTITIAL_LANDSCAPE
}
