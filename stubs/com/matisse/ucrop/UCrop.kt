// Stand-in for the picker's crop screen: its request code and the output Uri of its result.
package com.matisse.ucrop

import android.content.Intent
import android.net.Uri

object UCrop {
    const val REQUEST_CROP = 27
    const val EXTRA_OUTPUT_URI = "output"

    fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
}
