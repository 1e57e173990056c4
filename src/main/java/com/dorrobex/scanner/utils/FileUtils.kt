package com.dorrobex.scanner.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File

object FileUtils {

    /**
     * Writes bitmap as a JPEG into the public Pictures folder and returns the file's path.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, "ID_" + System.currentTimeMillis() + ".jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }
}
