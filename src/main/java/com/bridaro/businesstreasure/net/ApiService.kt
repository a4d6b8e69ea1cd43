package com.bridaro.businesstreasure.net

import com.bridaro.businesstreasure.Constants
import com.bridaro.businesstreasure.bean.BaseResp
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.bean.FriendInfoBean
import com.bridaro.businesstreasure.bean.LoginResp
import com.bridaro.businesstreasure.bean.MemberPayResp
import com.bridaro.businesstreasure.bean.PayHistoryResp
import com.bridaro.businesstreasure.bean.PaySignResp
import com.bridaro.businesstreasure.bean.PictureTypeItemRes
import com.bridaro.businesstreasure.bean.StoryTypeItemRes
import com.bridaro.businesstreasure.bean.VipInfoResp
import com.bridaro.businesstreasure.bean.request.LoginReq
import com.bridaro.businesstreasure.bean.request.MemberPayReq
import com.bridaro.businesstreasure.bean.request.SmsCodeReq
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

private const val CARD = "api/mingpian/visitingCard/"

@JvmSuppressWildcards
interface ApiService {
    @POST(Constants.SMS_URL)
    fun sendSmsCodeAsync(@Body req: SmsCodeReq): Deferred<BaseResp<Any>>

    @POST(Constants.LOGIN_URL)
    fun userLoginAsync(@Body req: LoginReq): Deferred<BaseResp<LoginResp>>

    @GET("api/center/appUser/vipInfo")
    fun vipInfoAsync(@Query("uuid") uuid: String): Deferred<BaseResp<VipInfoResp>>

    @POST("api/center/appUser/memberGoods")
    fun memberGoodsAsync(@Body req: MemberPayReq): Deferred<BaseResp<MemberPayResp>>

    @POST("api/center/appUser/paySign")
    fun paySignAsync(@Body map: Map<String, String?>): Deferred<BaseResp<PaySignResp>>

    @GET("api/center/appUser/payHistory")
    fun payHistoryAsync(@Query("uuid") uuid: String): Deferred<BaseResp<List<PayHistoryResp>>>

    @POST(CARD + "uploadImg")
    fun uploadImgAsync(@Body map: Map<String, String>): Deferred<BaseResp<Map<String, String>>>

    @POST(CARD + "appSaveOrUpdate")
    fun appSaveOrUpdateAsync(@Body map: Map<String, Any?>?): Deferred<BaseResp<Any>>

    @GET(CARD + "myList")
    fun myCardListAsync(@Query("uuid") uuid: String): Deferred<BaseResp<List<CardInfoBean>>>

    @GET(CARD + "info")
    fun cardInfoAsync(@Query("id") id: Int?, @Query("uuid") uuid: String): Deferred<BaseResp<CardInfoBean>>

    @GET(CARD + "infoByCode")
    fun cardInfoByCodeAsync(@Query("code") code: String, @Query("uuid") uuid: String): Deferred<BaseResp<CardInfoBean>>

    @POST(CARD + "like")
    fun likeAsync(@Body map: Map<String, Any?>): Deferred<BaseResp<Any>>

    /**
     * path: "add" or "remove".
     */
    @POST("api/mingpian/notice/{path}")
    fun noticeAsync(@Path("path") path: String, @Body map: Map<String, Any?>): Deferred<BaseResp<Any>>

    @GET("api/mingpian/notice/friendList")
    fun friendListAsync(@Query("uuid") uuid: String): Deferred<BaseResp<List<FriendInfoBean>>>

    @GET("api/mingpian/picture/{path}")
    fun pictureListAsync(@Path("path") path: String, @Query("uuid") uuid: String): Deferred<BaseResp<List<PictureTypeItemRes>>>

    @GET("api/mingpian/story/{path}")
    fun storyListAsync(@Path("path") path: String, @Query("uuid") uuid: String): Deferred<BaseResp<List<StoryTypeItemRes>>>

    /**
     * kind: "picture" or "story".
     */
    @POST("api/mingpian/{kind}/collect")
    fun collectAsync(@Path("kind") kind: String, @Body map: Map<String, String?>): Deferred<BaseResp<Any>>
}
