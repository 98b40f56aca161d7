/*
 * Stand-in for the Tapdaq ad SDK's ad listener (the ad service is not rebuilt here).
 */
package com.tapdaq.sdk.listeners;

public class TMAdListener {

    public void didLoad() {
    }
}
