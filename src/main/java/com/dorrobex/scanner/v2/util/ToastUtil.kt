/*
 * Shows a text as a short toast on the given context, one call per message.
 */
package com.dorrobex.scanner.v2.util

import android.content.Context
import android.widget.Toast

/**
 * Shows short toasts.
 */
object ToastUtil {

    fun showToast(context: Context?, text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
