package com.dorrobex.scanner.ad

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTAdNative

/**
 * Asks the ad SDK for ads.
 */
class AdSdk private constructor() {
    companion object {
        private val instance = AdSdk()

        fun getInstance() = instance
    }

    /**
     * Loads one interstitial express ad for activity and hands it to listener.
     */
    fun showInterAd(activity: Activity, listener: TTAdNative.NativeExpressAdListener, flag: Boolean) {
        TTAdNative(activity).loadInteractionExpressAd(listener)
    }
}
