package com.bridaro.businesstreasure.bean

import com.alibaba.fastjson.annotation.JSONField

class LoginResp {
    var uuid: String? = null
    var phone: String? = null
    var headPicUrl: String? = null
    var levelName: String? = null
    var expireDate: String? = null
    @get:JSONField(name = "isSvip") @set:JSONField(name = "isSvip")
    var isSvip: Boolean = false
}
