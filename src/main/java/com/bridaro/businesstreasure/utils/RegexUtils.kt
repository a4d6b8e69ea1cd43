/*
 * Checks phone numbers against one fixed mobile pattern.
 */
package com.bridaro.businesstreasure.utils

object RegexUtils {
    /**
     * Example: "13900000001" matches, while "12000000001" fails on its second digit.
     */
    private val TEL = Regex("^1[3-9]\\d{9}$")

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    fun isTel(phone: String?): Boolean = phone != null && TEL.matches(phone)
}
