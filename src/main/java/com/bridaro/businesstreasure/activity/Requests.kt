package com.bridaro.businesstreasure.activity

import com.bridaro.businesstreasure.bean.request.LoginReq
import com.bridaro.businesstreasure.bean.request.MemberPayReq
import com.bridaro.businesstreasure.bean.request.SmsCodeReq
import com.bridaro.businesstreasure.net.ServiceAPI

suspend fun smsRequest(req: SmsCodeReq) = ServiceAPI.apiService.sendSmsCodeAsync(req).await()

suspend fun loginRequest(req: LoginReq) = ServiceAPI.apiService.userLoginAsync(req).await()

suspend fun memberPayRequest(req: MemberPayReq) = ServiceAPI.apiService.memberGoodsAsync(req).await()

suspend fun loadPayHistory() = ServiceAPI.apiService.payHistoryAsync(ServiceAPI.token).await()

suspend fun uploadImageRequest(map: Map<String, String>) = ServiceAPI.apiService.uploadImgAsync(map).await()

suspend fun cardByCodeRequest(code: String) = ServiceAPI.apiService.cardInfoByCodeAsync(code, ServiceAPI.token).await()

/**
 * Asks for the opposite of the card's current like state.
 */
suspend fun likeCardRequest(token: String, activity: CardInfoActivity) = ServiceAPI.apiService.likeAsync(
    mapOf("uuid" to token, "id" to activity.cardInfo?.id, "isLike" to if (activity.cardInfo?.isLike == 1) 0 else 1)
).await()

suspend fun addFollowRequest(token: String, activity: CardInfoActivity) =
    ServiceAPI.apiService.noticeAsync("add", mapOf("uuid" to token, "id" to activity.cardInfo?.id)).await()

suspend fun removeFollowRequest(token: String, activity: CardInfoActivity) =
    ServiceAPI.apiService.noticeAsync("remove", mapOf("uuid" to token, "id" to activity.cardInfo?.id)).await()
