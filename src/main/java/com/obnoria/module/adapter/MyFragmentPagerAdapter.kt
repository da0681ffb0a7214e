/*
 * Pages a fixed list of fragments by adding each one once without a container and then attaching
 * its view to the pager by hand. destroyItem detaches only the view, so a returning page reuses
 * the same fragment.
 */
package com.obnoria.module.adapter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

class MyFragmentPagerAdapter(
        val fm: FragmentManager,
        val fragments: List<Fragment>
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = fragments[position]
        if (!fragment.isAdded) { // 如果fragment还没有added
            val ft = fm.beginTransaction()
            ft.add(fragment, fragment.javaClass.name)
            ft.commitAllowingStateLoss()
            // Runs the add at once so that fragment.view exists before it is read below.
            fm.executePendingTransactions()
        }
        if (fragment.view?.parent == null) {
            container.addView(fragment.view)
        }
        return fragment.view!!
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(fragments[position].view)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItemPosition(obj: Any): Int {
        // Marks every page as changed, so notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE
    }

}
