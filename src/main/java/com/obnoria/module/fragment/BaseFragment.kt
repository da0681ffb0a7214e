/*
 * Supplies the fragment skeleton: the view is inflated from layoutID() without being attached to
 * the container, and once it exists initView() and then initData() run, so both can use
 * requireView(). finishRefresh ends both the pull-to-refresh and the load-more states of a
 * SmartRefreshLayout, and does nothing for null.
 */
package com.obnoria.module.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * A tab or page: its view is inflated from layoutID(), then initView() and initData() run, as in
 * BaseActivity.
 */
abstract class BaseFragment : Fragment() {

    abstract fun layoutID(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutID(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and listeners are set up first, so data loaded in initData has somewhere to go.
        initView()
        initData()
    }

    fun finishRefresh(smartRefreshLayout: SmartRefreshLayout?) {
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
    }
}
