/*
 * Wraps the pay-sign request so that Java code passes a plain callback instead of suspending.
 */
package com.bridaro.businesstreasure.utils

import androidx.lifecycle.LifecycleOwner
import com.bridaro.businesstreasure.bean.PaySignResp
import com.bridaro.businesstreasure.net.ServiceAPI
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.thenGetData

/**
 * The coroutine requests in a shape that Java callers can use.
 */
class Kt2JavaApi(private val owner: LifecycleOwner) {
    fun paySign(token: String, goodsType: String?, callback: (PaySignResp?) -> Unit) {
        owner.load {
            // The callback only runs on code 200. Other codes and failed requests end in a toast
            // without calling it.
            ServiceAPI.apiService.paySignAsync(mapOf("uuid" to token, "goodsType" to goodsType)).await()
        }.thenGetData(callback)
    }
}
