/*
 * Stand-in for the Tapdaq ad SDK's initialisation listener (the ad service is not rebuilt here).
 */
package com.tapdaq.sdk.listeners;

public class TMInitListener {

    public void didInitialise() {
    }
}
