package com.bridaro.businesstreasure.bean

/**
 * The map that Alipay's payV2 answers.
 */
class AlipayResultBean(result: Map<String, String>?) {
    val resultStatus: String? = result?.get("resultStatus")
}
