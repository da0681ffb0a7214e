/*
 * Shows a dropdown-style list of names and reports the index of the tapped row. nameList is the
 * same list instance handed to the adapter, so updateData refills it in place and notifies the
 * adapter rather than replacing it. Each row binds its own position into a click listener that
 * calls onItemClickListener and dismisses. On show the list slides down from above, and on dismiss
 * it slides back up.
 */
package com.obnoria.hyxad.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obnoria.hyxad.R
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.callback.OnCallback

import razerdp.basepopup.BasePopupWindow

class PopupSingleName : BasePopupWindow {

    private var singleAdapter: BaseRecyclerAdapter<String>? = null
    /**
     * Never reassigned: the adapter keeps this reference, so updates must change its contents
     * instead.
     */
    internal val nameList = arrayListOf<String>()
    private var selectIndex = 0
    var onItemClickListener: OnCallback<Int>? = null
        private set

    fun setOnItemClickListener(listener: OnCallback<Int>?) {
        onItemClickListener = listener
    }

    constructor(context: Context) : super(context) {
        isBackPressEnable = true
        isAlignBackground = true
        setBackgroundColor(Color.parseColor("#00000000"))
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        isBackPressEnable = true
        isAlignBackground = true
        init()
    }

    fun updateData(list: ArrayList<String>) {
        // Copies the caller's items, so later changes to list are not seen until the next
        // updateData; an empty list leaves no rows.
        nameList.clear()
        nameList.addAll(list)
        singleAdapter?.notifyDataSetChanged()
    }

    private fun init() {
        val rvSingle = findViewById<RecyclerView>(R.id.rvSingle)
        rvSingle.layoutManager = LinearLayoutManager(context)

        singleAdapter = BaseRecyclerAdapter(nameList, R.layout.popup_single_name_list, object : BaseRecyclerAdapter.OnBindViewListener<String> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val vSplit = viewHolder.itemView.findViewById<View>(R.id.vSplit)
                val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)


                // Hides the divider under the final row only; for example, with three names rows 0
                // and 1 show it and row 2 does not.
                if (position == nameList.size - 1) {
                    vSplit.visibility = View.GONE
                } else {
                    vSplit.visibility = View.VISIBLE
                }

                tvName.text = nameList[position]
                tvName.setOnClickListener {
                    // position is captured at bind time; notifyDataSetChanged rebinds every row,
                    // so it matches nameList after updateData.
                    onItemClickListener?.callback(position)
                    dismiss()
                }
            }
        })
        rvSingle.adapter = singleAdapter
    }

    override fun onCreateShowAnimation(): Animation {
        // Starts one own height above (Y -1) and settles at 0 over 450 ms; dismiss reverses this.
        val anim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        )
        anim.setDuration(450)
        return anim
    }

    override fun onCreateDismissAnimation(): Animation {
        val anim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f
        )
        anim.setDuration(450)
        return anim
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_single_name)
    }
}
