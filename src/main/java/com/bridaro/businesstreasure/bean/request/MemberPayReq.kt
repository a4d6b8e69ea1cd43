package com.bridaro.businesstreasure.bean.request

class MemberPayReq(val appType: String, val uuid: String)
