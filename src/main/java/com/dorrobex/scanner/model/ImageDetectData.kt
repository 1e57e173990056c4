package com.dorrobex.scanner.model

import java.io.Serializable

/**
 * The recognition service's answer: the keywords found in a picture, best first.
 */
class ImageDetectData(val result: List<Item>?) : Serializable {

    class Item(val keyword: String?, val score: Double) : Serializable
}
