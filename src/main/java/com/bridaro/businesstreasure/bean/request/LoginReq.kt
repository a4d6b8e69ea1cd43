package com.bridaro.businesstreasure.bean.request

class LoginReq(val phone: String, val code: String, val appType: String)
