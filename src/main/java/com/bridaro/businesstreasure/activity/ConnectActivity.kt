/*
 * Shows a contact page with two actions: saving a bundled QR code image to device storage, and
 * copying the displayed email address to the clipboard. setupViews wires the back, save and copy
 * handlers. The save handler checks the storage-write permission first. When the permission is
 * missing, that click only requests it and saves nothing, so the user has to tap again once it is
 * granted.
 */
package com.bridaro.businesstreasure.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bridaro.businesstreasure.R
import com.bridaro.businesstreasure.base.BaseActivity
import com.bridaro.businesstreasure.utils.PictureStorageUtils

class ConnectActivity : BaseActivity() {

    /**
     * Request code handed to the base class's requestPermission together with the permission
     * string below, so a permission result can be matched to this request.
     */
    private val requestCode = 101
    private val permission = "android.permission.WRITE_EXTERNAL_STORAGE"
    override fun initView(): Int {
        return R.layout.activity_connect
    }

    override fun setupViews() {
        findViewById<AppCompatTextView>(R.id.tv_title_left).text = "联系我们/商业咨询"

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<AppCompatTextView>(R.id.tv_save).setOnClickListener {
            //检查权限
            val hasPermission = hasPermission(permission)
            if (!hasPermission) {//权限未授予，进行授权
                requestPermission(requestCode, permission);
            }else{
                // The bitmap is decoded from resources on every tap. The Boolean from
                // PictureStorageUtils.isSaveImage alone picks the success or failure toast.
                val qrCode = BitmapFactory.decodeResource(resources, R.mipmap.icon_qrcode)
                if (PictureStorageUtils.isSaveImage(this,qrCode,"扮伴名片")){
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                }

            }
        }

        findViewById<AppCompatTextView>(R.id.tv_save_email).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Reads tv_email's text at click time, so the clipboard gets whatever the layout
            // currently shows. The "Label" argument is only the clip's description, not its
            // content.
            val clipData = ClipData.newPlainText("Label", findViewById<AppCompatTextView>(R.id.tv_email).text.toString())
            clipboard.setPrimaryClip(clipData)
            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }
}
