package com.bridaro.businesstreasure.bean

/**
 * The server's answer to every call: code 200 is success, msg is shown otherwise.
 */
class BaseResp<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
