/*
 * Provides login by phone number and SMS code. If a token is already stored, setup jumps straight
 * to MainActivity. Otherwise the policy links open WebViewActivity, and shake-guarded clicks run
 * getSms and login. getSms validates the phone, starts the button countdown and requests a code;
 * only a successful reply sets isSendSms, which login requires before it checks the code and the
 * agreement box and sends LoginReq. On a non-null reply, login stores the token and the
 * JSON-serialized response in PrefUtils, then replaces itself with MainActivity.
 */
package com.bridaro.businesstreasure.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.fastjson.JSON
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.bean.LoginResp
import com.bridaro.businesstreasure.bean.request.LoginReq
import com.bridaro.businesstreasure.bean.request.SmsCodeReq
import com.bridaro.businesstreasure.utils.PrefUtils
import com.bridaro.businesstreasure.utils.RegexUtils
import com.bridaro.businesstreasure.utils.extensions.load
import com.bridaro.businesstreasure.utils.extensions.setShakeClick
import com.bridaro.businesstreasure.utils.extensions.thenGetData
import com.bridaro.businesstreasure.view.VerifyCodeButton

class LoginActivity : BaseActivity() {

    /**
     * Set only in getSms's success callback and never reset, so one successful code request
     * unlocks login for the rest of this activity's life.
     */
    private var isSendSms = false
    override fun initView(): Int {
        return R.layout.activity_login
    }

    override fun setupViews() {
        // Already logged in: go straight to the main screen
        if (!TextUtils.isEmpty(PrefUtils.getString("token", ""))) {
            startActivity(Intent(this,MainActivity::class.java))
            finish()
        }

        findViewById<AppCompatTextView>(R.id.tv_policy_user).setOnClickListener {
            navigationToH5("http://policy.example/policy/user_policy.html")
        }

        findViewById<AppCompatTextView>(R.id.tv_policy_privacy).setOnClickListener {
            navigationToH5("http://policy.example/policy/privacy_policy.html")
        }

        // Both buttons use setShakeClick with method references, so getSms and login run through
        // that extension instead of a plain click listener.
        findViewById<VerifyCodeButton>(R.id.btn_sms).setShakeClick(this,action = ::getSms)
        findViewById<AppCompatTextView>(R.id.tv_login).setShakeClick(this,action = ::login)

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * WebViewActivity receives the page address under the "h5Url" extra key, the same key
     * MemberCenterActivity uses.
     */
    private fun navigationToH5(url: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("h5Url", url)
        startActivity(intent)
    }

    private fun getSms(){
        val phone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
        if (!RegexUtils.isTel(phone)){
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            return
        }

        // The countdown starts before the request is sent, so it runs even if the request fails.
        // In that case isSendSms stays false and login keeps refusing.
        findViewById<VerifyCodeButton>(R.id.btn_sms).start()
        val req = SmsCodeReq(phone)
        // The request runs inside load(this), and thenGetData invokes the trailing lambda with its
        // result. Only that lambda marks the code as sent.
        thenGetData(load(this) { smsRequest(req) }) {
            isSendSms = true
            Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show()
        }
    }

    private fun login(){
        val phone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
        val sms = findViewById<AppCompatEditText>(R.id.et_sms).text.toString()
        if (!RegexUtils.isTel(phone)){
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            return
        }

        // Checks run in a fixed order: phone format, then code requested, then code non-empty,
        // then agreement box. The first failure shows its toast and returns. For example, a valid
        // phone with no code requested stops here even if the code field is filled.
        if (!isSendSms){
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(sms)){
            Toast.makeText(this, "验证码不可为空", Toast.LENGTH_SHORT).show()
            return
        }

        if (!findViewById<AppCompatCheckBox>(R.id.cb_agree).isChecked){
            Toast.makeText(this, "请勾选权益", Toast.LENGTH_SHORT).show()
            return
        }

        val req = LoginReq(phone,sms,"shengyb")
        // A null response falls through silently: no toast, nothing stored, and the user stays on
        // this screen.
        thenGetData(load(this) { loginRequest(req) }){resp: LoginResp? ->
            if (resp != null){
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                // The server's uuid becomes the "token" that setupViews checks on the next launch
                // and that MemberCenterActivity sends with its plan request.
                PrefUtils.putString("token",resp.uuid)
                val userStr = JSON.toJSONString(resp)
                PrefUtils.putString("user_info",userStr)

                startActivity(Intent(this,MainActivity::class.java))
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the SMS countdown so it does not keep ticking after the activity is destroyed.
        findViewById<VerifyCodeButton>(R.id.btn_sms).cancel()
    }

}
