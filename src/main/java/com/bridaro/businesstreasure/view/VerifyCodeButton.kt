/*
 * Drives its own text and enabled state from a single CountDownTimer. Both finishing and cancel go
 * through reset, so the button always ends enabled with the prompt text.
 */
package com.bridaro.businesstreasure.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The SMS code button: start() counts down 60 s and disables it until the end or cancel().
 */
class VerifyCodeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var timer: CountDownTimer? = null

    fun start() {
        // Stops any running timer first, so two countdowns never write the text. cancel also
        // re-enables the button, which is why disabling comes after it.
        cancel()
        isEnabled = false
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors, so 59400 ms left shows 59.
                text = "${millisUntilFinished / 1000}s后重新获取"
            }

            override fun onFinish() {
                reset()
            }
        }.start()
    }

    fun cancel() {
        timer?.cancel()
        timer = null
        reset()
    }

    private fun reset() {
        isEnabled = true
        text = "获取验证码"
    }
}
