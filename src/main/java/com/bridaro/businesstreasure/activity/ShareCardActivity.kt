package com.bridaro.businesstreasure.activity

import android.widget.ImageView
import com.bridaro.businesstreasure.Constants
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.bean.CardInfoBean
import com.bridaro.businesstreasure.utils.PrefUtils
import com.bridaro.businesstreasure.view.CardView
import com.bumptech.glide.Glide

/**
 * The card and its QR image, which the server makes from the card's code.
 */
class ShareCardActivity : BaseActivity() {
    override fun initView() = R.layout.activity_share_card

    override fun setupViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun loadData() {
        val card = intent.getSerializableExtra("cardInfo") as? CardInfoBean
        findViewById<CardView>(R.id.cardview).setData(card)
        Glide.with(this).load(qrCodeUrl(card?.code)).into(findViewById(R.id.iv_qr))
    }

    /**
     * Constants.QR_CODE on the server that the "host" setting names.
     */
    fun qrCodeUrl(code: String?) = Constants.QR_CODE.replace(
        Constants.SERVER_HOST, PrefUtils.getString(Constants.SERVER_HOST_KEY, Constants.SERVER_HOST)
    ) + code
}
