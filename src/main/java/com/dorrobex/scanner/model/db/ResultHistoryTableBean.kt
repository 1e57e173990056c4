package com.dorrobex.scanner.model.db

/**
 * One row of the scan history. type is the scan's type code, -1 for an album scan, and result is
 * the whole answer as JSON.
 */
class ResultHistoryTableBean {
    var localPath: String? = null
    var title: String? = null
    var type: Int = 0
    var result: String? = null
    var time: Long = 0
}
