package com.bridaro.businesstreasure.bean

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

/**
 * A story; collection rows carry creationStoryId instead of id.
 */
class StoryTypeItemRes : Serializable {
    var id: Int? = null
    var creationStoryId: Int? = null
    var title: String? = null
    var content: String? = null
    var label: String? = null
    var collectCount: Int? = null
    @get:JSONField(name = "isCollect") @set:JSONField(name = "isCollect")
    var isCollect: Int? = null
}
