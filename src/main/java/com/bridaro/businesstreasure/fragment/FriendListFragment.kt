package com.bridaro.businesstreasure.fragment

import com.bridaro.businesstreasure.activity.startCardInfoActivity
import com.bridaro.businesstreasure.bean.FriendInfoBean
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.thenGetData

/**
 * 好友名片: the people one follows and one's followers.
 */
class FriendListFragment : ItemListFragment<FriendInfoBean>() {
    override val adapter by lazy { FriendListAdapter(this, list) }

    override suspend fun listRequest() = friendListRequest()

    fun followFriend(friend: FriendInfoBean) {
        load { followRequest(friend.id) }.thenGetData { reload() }
    }

    fun getCardInfo(id: Int?) {
        load { cardInfoRequest(id) }.thenGetData {
            startCardInfoActivity(mactivity, it, "other")
        }
    }
}
