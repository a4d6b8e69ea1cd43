package com.bridaro.businesstreasure.bean

class PayHistoryResp {
    var goodsName: String? = null
    var buyTime: String? = null
    var price: String? = null
    var payStatusName: String? = null
}
