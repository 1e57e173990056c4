package com.dorrobex.scanner.net

/**
 * Endpoints of the recognition service. The JVM property scanner.host, when set, replaces the
 * scheme and host of every endpoint, for example with http://127.0.0.1:8080 for a local stand-in.
 */
object Url {
    const val general_basic = "https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic"

    fun resolve(endpoint: String): String =
        endpoint.replace(Regex("^\\w+://[^/]+"), System.getProperty("scanner.host", "https://aip.baidubce.com"))
}
