/*
 * Generic RecyclerView adapter that shows caller-bound rows from one item layout, or a single
 * R.layout.view_empty placeholder row when the list is empty. getItemViewType and getItemCount
 * both branch on the list size, and onBindViewHolder forwards only data holders to the listener,
 * so the placeholder is never bound.
 */
package com.obnoria.module.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.module.R

open class BaseRecyclerAdapter<T>(private var mDataList: ArrayList<T>, private val itemLayout: Int, private val onBindViewListener:OnBindViewListener<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TYPE_EMPTY = 1
    val TYPE_DATA = 2

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_EMPTY) {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_empty, viewGroup, false)
            EmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(viewGroup.context).inflate(itemLayout, viewGroup, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is BaseRecyclerAdapter<*>.ViewHolder) {
            onBindViewListener.onItemViewBinding(viewHolder,position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An empty list makes every position the placeholder type, and because getItemCount then
        // returns 1, only position 0 exists.
        return if (mDataList.size <= 0) {
            TYPE_EMPTY
        } else TYPE_DATA
    }

    override fun getItemCount(): Int {
        // Size 0 gives 1 row, the placeholder; size 3 gives 3 data rows.
        return if (mDataList.size <= 0) {
            1
        } else mDataList.size
    }

    /**
     * The listener gets the base RecyclerView.ViewHolder type, but only this adapter's ViewHolder
     * instances are ever passed to it.
     */
    interface OnBindViewListener<T> {
        fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder,position: Int)
    }

    fun refresh(mDataList:ArrayList<T>) {
        this.mDataList = mDataList
        notifyDataSetChanged()
    }

    fun update(){
        notifyDataSetChanged()
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
