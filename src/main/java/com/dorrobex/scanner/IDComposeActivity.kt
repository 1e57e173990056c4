/*
 * Shows two picked images, lets each be rotated by tapping it, and saves the combined layout as
 * one gallery image. The front and back paths arrive as FRONT and BACK extras and Glide displays
 * them first. The first tap on an image decodes its file into frontBitmap or backBitmap, and each
 * tap turns it a further 90 degrees. Composing captures paper_view as a bitmap, saves it and has
 * the media scanner index the file. An interstitial ad is requested at startup and shown once it
 * renders.
 */
package com.dorrobex.scanner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.dorrobex.scanner.ad.AdSdk
import com.dorrobex.scanner.utils.FileUtils
import com.dorrobex.scanner.v2.util.ToastUtil
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File

class IDComposeActivity : AppCompatActivity(), TTAdNative.NativeExpressAdListener {
    companion object {
        /**
         * Intent extra keys for the two image paths; HomeFragment uses them when it starts this
         * screen.
         */
        const val BACK = "BACK"
        const val FRONT = "FRONT"
    }

    /**
     * Null until the first tap on the matching image; after that it holds the latest rotated
     * bitmap for that side.
     */
    var frontBitmap: Bitmap? = null
    var backBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_compose_layout)
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton()
            .setOnClickListener {
                finish()
            }
        val frontPath = intent.getStringExtra(FRONT)
        val backPath = intent.getStringExtra(BACK)
        Glide.with(this).load(frontPath).into(findViewById<ImageView>(R.id.iv_front))
        Glide.with(this).load(backPath).into(findViewById<ImageView>(R.id.iv_back))

        findViewById<ImageView>(R.id.iv_front).setOnClickListener {
            if (frontBitmap == null) {
                frontBitmap = BitmapFactory.decodeFile(frontPath)
            }
            // Each tap adds another 90 degrees, so four taps bring the image back to its starting
            // orientation.
            frontBitmap = rotateBitmap(frontBitmap, 90F)
            findViewById<ImageView>(R.id.iv_front).setImageBitmap(frontBitmap)
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if (backBitmap == null) {
                backBitmap = BitmapFactory.decodeFile(backPath)
            }
            backBitmap = rotateBitmap(backBitmap, 90F)
            findViewById<ImageView>(R.id.iv_back).setImageBitmap(backBitmap)
        }

        findViewById<Button>(R.id.btn_compose).setOnClickListener {
            // The drawing cache captures paper_view as it is currently shown, including any
            // rotations, as a single bitmap.
            findViewById<LinearLayout>(R.id.paper_view).isDrawingCacheEnabled = true
            val bp = findViewById<LinearLayout>(R.id.paper_view).drawingCache
            val path = FileUtils.saveBitmap(this, bp)
            ToastUtil.showToast(this, "保存到相册")
            // Scanning the saved file lets gallery apps find it.
            scanFile(File(path))
        }

        AdSdk.getInstance().showInterAd(this, this, true)
    }

    private fun scanFile(file: File) {
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        MediaScannerConnection.scanFile(
            applicationContext, arrayOf(file.absolutePath), arrayOf(mimeType)
        ) { _, _ ->

        }
    }

    /**
     * Rotates a copy by alpha degrees through a Matrix; a 90 degree turn swaps the sides, e.g.
     * 400x300 becomes 300x400. A null input gives null.
     */
    private fun rotateBitmap(origin: Bitmap?, alpha: Float): Bitmap? {
        if (origin == null) {
            return null
        }
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        matrix.setRotate(alpha)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        // createBitmap can hand back the same object; the source is recycled only when a distinct
        // bitmap was made, so the returned bitmap stays usable.
        if (newBM == origin) {
            return newBM
        }
        origin.recycle()
        return newBM
    }

    override fun onError(code: Int, msg: String?) {

    }

    /**
     * Only the first ad in the list is used; it is rendered here and shown once onRenderSuccess
     * reports that rendering finished.
     */
    override fun onNativeExpressAdLoad(adList: MutableList<TTNativeExpressAd>?) {
        if (adList != null && adList.size > 0) {
            adList[0].setExpressInteractionListener(object :
                TTNativeExpressAd.AdInteractionListener {
                override fun onAdClicked(view: View?, type: Int) {

                }

                override fun onAdShow(view: View?, type: Int) {

                }

                override fun onRenderFail(view: View?, msg: String?, code: Int) {

                }

                override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                    adList[0].showInteractionExpressAd(this@IDComposeActivity)
                }

                override fun onAdDismiss() {

                }

            })
            adList[0].render()
        }
    }
}
