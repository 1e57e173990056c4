// Stand-in for the picker's path helper.
package com.matisse.ucrop.util

import android.content.Context
import android.net.Uri
import java.io.File

object FileUtils {

    /** A file Uri's path; any other Uri is copied to a cache file, whose path is returned. */
    fun getPath(context: Context?, uri: Uri): String? {
        if (uri.scheme == "file") {
            return uri.path
        }
        val file = File.createTempFile("pick", ".img", context!!.cacheDir)
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }
}
