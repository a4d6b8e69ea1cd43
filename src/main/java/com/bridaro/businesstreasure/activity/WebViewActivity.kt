package com.bridaro.businesstreasure.activity

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.bridaro.businesstreasure.Constants
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity

/**
 * Shows the page passed as the Constants.H5_URL extra.
 */
class WebViewActivity : BaseActivity() {
    override fun initView() = R.layout.activity_webview

    override fun setupViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun loadData() {
        findViewById<WebView>(R.id.web_view).run {
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra(Constants.H5_URL) ?: return)
        }
    }
}
