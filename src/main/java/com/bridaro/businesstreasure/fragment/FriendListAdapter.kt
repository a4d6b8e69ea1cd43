/*
 * Binds friend entries to friend_list_item rows showing the avatar, name, post, company and time.
 * Taps are forwarded back to the owning FriendListFragment: the follow button passes the whole
 * entry to followFriend, and the row passes only the entry's id to getCardInfo.
 */
package com.bridaro.businesstreasure.fragment

import com.PouYY.CaeRU.R
import com.bridaro.businesstreasure.adapter.RecyclerViewAdapter
import com.bridaro.businesstreasure.bean.FriendInfoBean

/**
 * 朋友列表
 */
class FriendListAdapter(private val owner: FriendListFragment, list: ArrayList<FriendInfoBean>) :
    RecyclerViewAdapter<FriendInfoBean>(list) {

    override fun getLayoutId(viewType: Int): Int = com.bridaro.businesstreasure.R.layout.friend_list_item

    override fun convert(holder: VH, data: FriendInfoBean, position: Int) {
        holder.bindAvatarImageUrl(R.id.iv_avatar, data.imgUrl)
        holder.setText(R.id.tv_name, data.userName)
        holder.setText(R.id.tv_post, data.postName)
        holder.setText(R.id.tv_company, data.companyName)
        holder.setText(com.bridaro.businesstreasure.R.id.tv_time, data.noticeTime)
        // The follow button is given visibility true only when isNotice is 0. Any other value,
        // null included, passes false.
        holder.setVisibility(com.bridaro.businesstreasure.R.id.tv_follow, data.isNotice == 0)
        holder.setOnClickListener(com.bridaro.businesstreasure.R.id.tv_follow){
            owner.followFriend(data)
        }
        holder.setOnClickListener(com.bridaro.businesstreasure.R.id.cl_item) {
            owner.getCardInfo(data.id)
        }
    }

}
