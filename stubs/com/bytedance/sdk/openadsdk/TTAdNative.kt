// Plain stand-in for the ad SDK's loader (an ad service is not rebuilt): it delivers one ad.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class TTAdNative(context: Context) {

    interface NativeExpressAdListener {
        fun onError(code: Int, msg: String?)

        fun onNativeExpressAdLoad(adList: MutableList<TTNativeExpressAd>?)
    }

    /** Hands listener one interstitial express ad on the main thread. */
    fun loadInteractionExpressAd(listener: NativeExpressAdListener) {
        Handler(Looper.getMainLooper()).post { listener.onNativeExpressAdLoad(mutableListOf(TTNativeExpressAd())) }
    }
}
