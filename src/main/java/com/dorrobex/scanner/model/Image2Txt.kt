package com.dorrobex.scanner.model

import java.io.Serializable

/**
 * A recognition endpoint and the title of the scan that uses it.
 */
class Image2Txt(val url: String, val title: String) : Serializable
