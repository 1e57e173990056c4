// Stand-in for the Matisse image picker (not served): it opens the system picker instead.
package com.matisse

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.matisse.engine.ImageEngine

/**
 * Builds a picker request from a fragment; forResult opens the system picker (ACTION_GET_CONTENT),
 * allowing several picks when maxSelectable is above 1. The result comes back to the fragment.
 */
class Matisse private constructor(private val fragment: Fragment) {
    companion object {
        fun from(fragment: Fragment) = Matisse(fragment)

        /** The picked Uris of a picker result: its clip data, or else its data. */
        fun obtainResult(data: Intent): List<Uri> {
            val clip = data.clipData ?: return listOfNotNull(data.data)
            return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        }
    }

    private var mimeType = "*/*"
    private var max = 1

    fun choose(mimeType: String, mediaTypeExclusive: Boolean) = apply { this.mimeType = mimeType }

    fun countable(countable: Boolean) = this

    fun maxSelectablePerMediaType(maxImages: Int, maxVideos: Int) = this

    fun gridExpectedSize(size: Int) = this

    fun restrictOrientation(orientation: Int) = this

    fun thumbnailScale(scale: Float) = this

    fun imageEngine(engine: ImageEngine) = this

    fun maxSelectable(max: Int) = apply { this.max = max }

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE)
        fragment.startActivityForResult(intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1), requestCode)
    }
}

object MimeTypeManager {
    fun ofImage() = "image/*"
}
