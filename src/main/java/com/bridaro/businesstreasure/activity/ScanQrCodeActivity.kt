package com.bridaro.businesstreasure.activity

import android.widget.ImageView
import android.widget.TextView
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.thenGetData
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Scans a card's QR (its code, or a link ending in code=<code>) and opens that card.
 */
class ScanQrCodeActivity : BaseActivity() {
    private val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        val contents = result.contents ?: return@registerForActivityResult finish()
        load { cardByCodeRequest(contents.substringAfterLast("code=")) }.thenGetData {
            startCardInfoActivity(this, it, "other")
            finish()
        }
    }

    override fun initView() = R.layout.activity_scan_qr_code

    override fun setupViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_scan).setOnClickListener { scan() }
    }

    override fun loadData() = scan()

    private fun scan() = scanLauncher.launch(ScanOptions().setPrompt("扫描名片二维码").setBeepEnabled(false))
}
