package com.bridaro.businesstreasure.bean.request

class SmsCodeReq(val phone: String)
