package com.bridaro.businesstreasure.fragment

import com.bridaro.businesstreasure.net.ServiceAPI

suspend fun uploadImageRequest(map: Map<String, String>) = ServiceAPI.apiService.uploadImgAsync(map).await()

suspend fun getCardListRequest(token: String) = ServiceAPI.apiService.myCardListAsync(token).await()

suspend fun vipInfoLoader() = ServiceAPI.apiService.vipInfoAsync(ServiceAPI.token).await()

suspend fun friendListRequest() = ServiceAPI.apiService.friendListAsync(ServiceAPI.token).await()

suspend fun cardInfoRequest(id: Int?) = ServiceAPI.apiService.cardInfoAsync(id, ServiceAPI.token).await()

suspend fun followRequest(id: Int?) =
    ServiceAPI.apiService.noticeAsync("add", mapOf("uuid" to ServiceAPI.token, "id" to id)).await()
