package com.bridaro.businesstreasure.base

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

abstract class BaseActivity : AppCompatActivity() {

    val mactivity: BaseActivity get() = this

    /**
     * Layout id of this screen.
     */
    abstract fun initView(): Int

    open fun setupViews() {}

    open fun loadData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(initView())
        setupViews()
        loadData()
    }

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(requestCode: Int, permission: String) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }
}
