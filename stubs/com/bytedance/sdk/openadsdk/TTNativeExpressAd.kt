// Plain stand-in for the ad SDK's express ad: render always succeeds and the ad is a placeholder dialog.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.app.AlertDialog
import android.view.View

class TTNativeExpressAd {

    interface AdInteractionListener {
        fun onAdClicked(view: View?, type: Int)

        fun onAdShow(view: View?, type: Int)

        fun onRenderFail(view: View?, msg: String?, code: Int)

        fun onRenderSuccess(view: View?, width: Float, height: Float)

        fun onAdDismiss()
    }

    private var listener: AdInteractionListener? = null

    fun setExpressInteractionListener(listener: AdInteractionListener) {
        this.listener = listener
    }

    /**
     * This stub calls onRenderSuccess at once with a null view and zero size, whereas the SDK
     * renders an ad view first.
     */
    fun render() {
        listener?.onRenderSuccess(null, 0f, 0f)
    }

    fun showInteractionExpressAd(activity: Activity) {
        AlertDialog.Builder(activity).setMessage("广告").setPositiveButton("关闭") { _, _ -> listener?.onAdDismiss() }.show()
        listener?.onAdShow(null, 0)
    }
}
