package com.bridaro.businesstreasure.bean

import com.alibaba.fastjson.annotation.JSONField

class VipInfoResp {
    var phone: String? = null
    var headPicUrl: String? = null
    var uuid: String? = null
    var levelName: String? = null
    var svipExpireDate: String? = null
    @get:JSONField(name = "isSvip") @set:JSONField(name = "isSvip")
    var isSvip: Boolean = false
}
