package com.bridaro.businesstreasure.bean

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class CardInfoBean : Serializable, Cloneable {
    var id: Int? = null
    /**
     * The card's code, which its QR image carries.
     */
    var code: String? = null
    var uuid: String? = null
    var imgUrl: String? = null
    var userName: String? = null
    var postName: String? = null
    var phone: String? = null
    var email: String? = null
    var companyName: String? = null
    var wxName: String? = null
    var details: String? = null
    /**
     * "1".."9"
     */
    var background: String? = null
    /**
     * "1".."4"
     */
    var surface: String? = null
    @get:JSONField(name = "isNotice") @set:JSONField(name = "isNotice")
    var isNotice: Int? = null
    @get:JSONField(name = "isLike") @set:JSONField(name = "isLike")
    var isLike: Int? = null

    public override fun clone(): CardInfoBean = super.clone() as CardInfoBean

    fun setBackground(background: String): CardInfoBean = apply { this.background = background }

    fun setSurface(surface: String): CardInfoBean = apply { this.surface = surface }

    fun toMap(): Map<String, Any?> = JSON.parseObject(JSON.toJSONString(this))
}
