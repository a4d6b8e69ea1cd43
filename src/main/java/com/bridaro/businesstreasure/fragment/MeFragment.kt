/*
 * Shows the user profile tab. Each time it resumes, it reads the cached "user_info" string from
 * PrefUtils and chooses between a logged-out header and a logged-in one. For a logged-in user,
 * getVipLevel fetches member data through the load/thenGetData extensions, writes a new LoginResp
 * back under the same key, then fills the phone, ID, membership texts and avatar. setListener
 * connects each row to an activity, and navigationToH5 opens a policy URL in WebViewActivity.
 */
package com.bridaro.businesstreasure.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.alibaba.fastjson.JSON
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.activity.CollectionActivity
import com.bridaro.businesstreasure.activity.ConnectActivity
import com.bridaro.businesstreasure.activity.LoginActivity
import com.bridaro.businesstreasure.activity.MemberCenterActivity
import com.bridaro.businesstreasure.activity.SettingActivity
import com.bridaro.businesstreasure.activity.WebViewActivity
import com.bridaro.businesstreasure.base.BaseFragment
import com.bridaro.businesstreasure.bean.LoginResp
import com.bridaro.businesstreasure.utils.GlideUtil
import com.bridaro.businesstreasure.utils.PrefUtils
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.thenGetData

class MeFragment : BaseFragment(){
    /**
     * Raw JSON read in onResume and used only for the empty check; the local of the same name in
     * getVipLevel shadows it.
     */
    var userInfo : String?=null

    override fun initView(): Int {
        return R.layout.fragment_me
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume rather than once, so a login or logout done in another activity
        // shows when this tab comes back; the empty-string default counts as logged out.
        userInfo = PrefUtils.getString("user_info", "")
        if (TextUtils.isEmpty(userInfo)){
            GlideUtil.setCircleImage(context,R.mipmap.icon_head,requireView().findViewById(R.id.iv_head))
            requireView().findViewById<AppCompatTextView>(R.id.tv_phone).text = "未登录"
            requireView().findViewById<AppCompatTextView>(R.id.tv_id).text = "ID："
            requireView().findViewById<AppCompatTextView>(R.id.tv_login).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_login).text = "登录/注册"
            requireView().findViewById<AppCompatTextView>(R.id.member_level).text = "开通会员无限看"
            requireView().findViewById<AppCompatTextView>(R.id.member_content).text = "精彩案例·创业故事·无限更新"
            requireView().findViewById<AppCompatTextView>(R.id.tv_member).text = "开通会员"
            // INVISIBLE keeps the button's layout space but hides it, so a logged-out user only
            // sees the login entry.
            requireView().findViewById<AppCompatTextView>(R.id.tv_member).visibility = View.INVISIBLE
        }else{
            // Logged-in path: the cached JSON is not parsed here, so the header text stays as it
            // was until the request below returns.
            requireView().findViewById<AppCompatTextView>(R.id.tv_login).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_member).visibility = View.VISIBLE
            // Texts and avatar for a logged-in user are set only inside this request's callback.
            getVipLevel()
        }
    }

    private fun getVipLevel() {
        // The callback value can be null; in that case nothing is cached or redrawn.
        load(this) { vipInfoLoader() }.thenGetData {
                it?.let {
                    val model = LoginResp()
                    model.phone = it.phone
                    model.headPicUrl = it.headPicUrl
                    model.uuid = it.uuid
                    model.levelName = it.levelName
                    // The expiry shown comes from svipExpireDate, not from any other date field.
                    model.expireDate = it.svipExpireDate
                    model.isSvip = it.isSvip

                    val userInfo = JSON.toJSONString(model)
                    // Overwrites the cache with just these six fields, so the next onResume sees a
                    // non-empty value and takes the logged-in path again.
                    PrefUtils.putString("user_info", userInfo)
                    //填充页面
                    requireView().findViewById<AppCompatTextView>(R.id.tv_phone).text = model.phone
                    requireView().findViewById<AppCompatTextView>(R.id.tv_id).text = "ID：${model.uuid}"
                    // isSvip picks the labels: for example, true shows levelName, "有效期至：" plus the
                    // date, and "续费"; false restores the same defaults as the logged-out state.
                    if (model.isSvip){
                        requireView().findViewById<AppCompatTextView>(R.id.member_level).text = model.levelName
                        requireView().findViewById<AppCompatTextView>(R.id.member_content).text = "有效期至：${model.expireDate}"
                        requireView().findViewById<AppCompatTextView>(R.id.tv_member).text = "续费"
                    }else{
                        requireView().findViewById<AppCompatTextView>(R.id.member_level).text = "开通会员无限看"
                        requireView().findViewById<AppCompatTextView>(R.id.member_content).text = "精彩案例·创业故事·无限更新"
                        requireView().findViewById<AppCompatTextView>(R.id.tv_member).text = "开通会员"
                    }
                    // The avatar is replaced with headPicUrl on every successful load, so the
                    // default icon is shown only when logged out.
                    GlideUtil.setCircleImage(context,model.headPicUrl,requireView().findViewById(R.id.iv_head))
                }

        }
    }

    override fun setListener() {
        //联系我们
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_connect).setOnClickListener {
            startActivity(Intent(activity,ConnectActivity::class.java))
        }
        //用户协议
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_policy_user).setOnClickListener {
            navigationToH5("http://app.example/policy/user_policy.html")
        }
        //隐私协议
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_policy_privacy).setOnClickListener {
            navigationToH5("http://app.example/policy/privacy_policy.html")
        }

        //设置
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_setting).setOnClickListener {
            startActivity(Intent(activity,SettingActivity::class.java))
        }
        //开通会员
        requireView().findViewById<AppCompatTextView>(R.id.tv_member).setOnClickListener {
            startActivity(Intent(activity,MemberCenterActivity::class.java))
        }
        //登录注册
        requireView().findViewById<AppCompatTextView>(R.id.tv_login).setOnClickListener {
            startActivity(Intent(activity,LoginActivity::class.java))
        }
        //收藏
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_collect).setOnClickListener {
            startActivity(Intent(activity,CollectionActivity::class.java))
        }
    }

    /**
     * Passes the page address under the "h5Url" extra key, which the receiving activity has to
     * read with that exact name.
     */
    private fun navigationToH5(h5Url:String){
        val intent = Intent(activity,WebViewActivity::class.java)
        intent.putExtra("h5Url",h5Url)
        startActivity(intent)
    }
}
