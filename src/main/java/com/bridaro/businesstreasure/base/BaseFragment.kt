package com.bridaro.businesstreasure.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

abstract class BaseFragment : Fragment() {

    lateinit var mactivity: FragmentActivity

    private var loaded = false

    /**
     * Layout id of this page.
     */
    abstract fun initView(): Int

    open fun setupViews() {}

    open fun setListener() {}

    /**
     * Runs the first time the page is shown.
     */
    open fun lazyLoadData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(initView(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mactivity = requireActivity()
        setupViews()
        setListener()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyLoadData()
        }
    }
}
