package com.obnoria.hyxad.fragment

import android.view.ViewGroup
import android.widget.TextView
import com.obnoria.module.adapter.BaseNotEmptyRecyclerAdapter

/**
 * Binds the three filter cells of HomeFragment (信息类别, 默认时间, 红包金额). A cell shows its
 * label from cateList and opens its filter popup when tapped: 0 the category list, 1 the date
 * range, 2 the amount order.
 */
class CategoryBindListener(private val fragment: HomeFragment) : BaseNotEmptyRecyclerAdapter.OnBindViewListener<String> {
    override fun onItemViewBinding(viewHolder: BaseNotEmptyRecyclerAdapter<String>.ViewHolder, position: Int) {
        // The cell layout holds a single TextView, its first child.
        val tvName = (viewHolder.itemView as ViewGroup).getChildAt(0) as TextView
        tvName.text = fragment.cateList[position]
        viewHolder.itemView.setOnClickListener {
            when (position) {
                0 -> {
                    // typeNameList is filled by categoryList(), so it is passed on every opening.
                    fragment.popupSingleName?.updateData(fragment.typeNameList)
                    fragment.popupSingleName?.showPopupWindow()
                }
                1 -> fragment.popupTime?.showPopupWindow()
                2 -> {
                    fragment.popupPrice?.updateData(fragment.priceNameList)
                    fragment.popupPrice?.showPopupWindow()
                }
            }
        }
    }
}
