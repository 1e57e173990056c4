package com.dorrobex.scanner.net

/**
 * Receives the outcome of a DetectObjTask on the main thread.
 */
abstract class DetectObjBack<T> {

    abstract fun onSuccess(data: T?)

    abstract fun onFail(msg: String?)
}
