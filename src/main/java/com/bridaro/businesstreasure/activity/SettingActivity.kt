package com.bridaro.businesstreasure.activity

import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bridaro.businesstreasure.Constants
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.utils.PrefUtils

class SettingActivity : BaseActivity() {
    override fun initView() = R.layout.activity_setting

    override fun setupViews() {
        findViewById<AppCompatTextView>(R.id.tv_title_left).text = "设置"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<LinearLayoutCompat>(R.id.ll_about).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        findViewById<AppCompatTextView>(R.id.tv_logout).setOnClickListener {
            PrefUtils.putString(Constants.TOKEN_KEY, "")
            PrefUtils.putString(Constants.USER_INFO_KEY, "")
            finish()
        }
    }
}
