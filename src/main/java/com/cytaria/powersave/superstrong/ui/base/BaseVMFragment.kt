/*
 * A base for fragments backed by a BaseViewModel. The layout comes from setLayoutResId, and once
 * the view exists the subclass hooks run in a fixed order.
 */
package com.cytaria.powersave.superstrong.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cytaria.powersave.superstrong.vm.base.BaseViewModel

abstract class BaseVMFragment<VM : BaseViewModel> : Fragment() {

    /**
     * Assigned in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mViewModel: VM

    abstract fun initVM(): VM
    abstract fun setLayoutResId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun startObserve()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(setLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = initVM()
        // Observers are attached before initView and initData, so values those steps produce are
        // already watched.
        startObserve()
        initView()
        initData()
    }
}
