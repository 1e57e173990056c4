package com.dorrobex.scanner.net

import android.app.Activity
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Sends the picture at filePath to a recognition endpoint as the base64 form field image, off the
 * main thread. The JSON answer is parsed into the class given to start. An answer with error_code,
 * an HTTP error or an I/O error goes to onFail instead.
 */
class DetectObjTask(private val activity: Activity, private val filePath: String?, private val endpoint: String) {

    fun <T> start(back: DetectObjBack<T>, clazz: Class<T>) {
        thread {
            var data: T? = null
            var fail: String? = null
            try {
                val image = Base64.encodeToString(File(filePath!!).readBytes(), Base64.NO_WRAP)
                val conn = URL(Url.resolve(endpoint)).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(("image=" + URLEncoder.encode(image, "UTF-8")).toByteArray()) }
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP " + conn.responseCode)
                }
                val json = JsonParser.parseString(conn.inputStream.reader().readText()).asJsonObject
                if (json.has("error_code")) {
                    throw IOException(json["error_msg"]?.asString ?: "error " + json["error_code"])
                }
                data = Gson().fromJson(json, clazz)
            } catch (e: Exception) {
                fail = e.message ?: e.toString()
            }
            activity.runOnUiThread {
                if (fail == null) back.onSuccess(data) else back.onFail(fail)
            }
        }
    }
}
