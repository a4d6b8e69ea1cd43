/*
 * Holds the shared keys, request paths, server host, web page addresses and intent extra name that
 * the activities read, including the preference keys for the host, token and user info, plus the
 * terms, privacy and VIP policy pages.
 */
package com.bridaro.businesstreasure

object Constants {
    const val WECHAT_PAY_ID = ""
    const val SERVER_HOST_KEY = "host"
    const val TOKEN_KEY = "token"
    const val USER_INFO_KEY = "user_info"
    const val LOGIN_URL = "api/center/appUser/userLogin"
    const val SMS_URL = "api/center/appUser/sendSmsCode"
    const val SERVER_HOST = "cards-api.example"

    const val H5_URL = "h5Url"
    /**
     * Callers append a card code directly after the trailing query parameter to form the QR image
     * address.
     */
    const val QR_CODE = "http://cards-api.example/api/mingpian/visitingCard/createQRImg?code="
    const val POLICY_USER =
        "http://cards-policy.example/policy/bbmingpian/bbmp_user_policy.html"
    const val POLICY_PRIVACY =
        "http://cards-policy.example/policy/bbmingpian/bbmp_privacy_policy.html"
    const val POLICY_VIP =
        "http://cards-policy.example/policy/bbmingpian/bbmp_vip_policy.html"
}
