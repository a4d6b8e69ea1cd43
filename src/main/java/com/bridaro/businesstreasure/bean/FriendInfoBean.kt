package com.bridaro.businesstreasure.bean

import com.alibaba.fastjson.annotation.JSONField

class FriendInfoBean {
    /**
     * The friend's card id.
     */
    var id: Int? = null
    var imgUrl: String? = null
    var userName: String? = null
    var postName: String? = null
    var companyName: String? = null
    var noticeTime: String? = null
    @get:JSONField(name = "isNotice") @set:JSONField(name = "isNotice")
    var isNotice: Int? = null
}
