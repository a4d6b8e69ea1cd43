package com.bridaro.businesstreasure.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.activity.startCardInfoActivity
import com.bridaro.businesstreasure.base.BaseFragment
import com.bridaro.businesstreasure.bean.FriendInfoBean
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.refreshData
import com.bridaro.businesstreasure.utils.extensions.thenGetData

/**
 * 好友名片: the people one follows and one's followers.
 */
class FriendListFragment : BaseFragment() {
    private val friends = arrayListOf<FriendInfoBean>()
    private val adapter = FriendListAdapter(this, friends)

    override fun initView() = R.layout.fragment_item_list

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        loadFriends()
    }

    private fun loadFriends() {
        load { friendListRequest() }.thenGetData {
            friends.refreshData(it)
            adapter.notifyDataSetChanged()
        }
    }

    fun followFriend(friend: FriendInfoBean) {
        load { followRequest(friend.id) }.thenGetData { loadFriends() }
    }

    fun getCardInfo(id: Int?) {
        load { cardInfoRequest(id) }.thenGetData {
            startCardInfoActivity(mactivity, it, "other")
        }
    }
}
