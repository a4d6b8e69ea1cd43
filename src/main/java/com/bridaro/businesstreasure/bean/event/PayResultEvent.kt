package com.bridaro.businesstreasure.bean.event

class PayResultEvent(val msg: String, val success: Boolean)
