package com.bridaro.businesstreasure.bean

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

/**
 * A case; collection rows carry pictureId instead of id.
 */
class PictureTypeItemRes : Serializable {
    var id: Int? = null
    var pictureId: Int? = null
    var imgName: String? = null
    var classify: String? = null
    var collectCount: Int? = null
    @get:JSONField(name = "isCollect") @set:JSONField(name = "isCollect")
    var isCollect: Int? = null
}
