package com.bridaro.businesstreasure.bean

class PaySignResp {
    var orderInfo: String? = null
}
