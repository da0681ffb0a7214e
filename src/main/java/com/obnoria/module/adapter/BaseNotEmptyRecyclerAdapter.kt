/*
 * Generic RecyclerView adapter that inflates one item layout for every row and hands all binding
 * to the caller's listener, which reads its own data by position. Unlike BaseRecyclerAdapter, an
 * empty list yields zero rows and no placeholder.
 */
package com.obnoria.module.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class BaseNotEmptyRecyclerAdapter<T>(private var mDataList: ArrayList<T>, private val itemLayout: Int, private val onBindViewListener:OnBindViewListener<T>) : RecyclerView.Adapter<BaseNotEmptyRecyclerAdapter<T>.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(itemLayout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        onBindViewListener.onItemViewBinding(viewHolder,position)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    interface OnBindViewListener<T> {
        fun onItemViewBinding(viewHolder: BaseNotEmptyRecyclerAdapter<T>.ViewHolder,position: Int)
    }

    /**
     * Swaps in a new list reference and redraws every row; update only redraws, for changes made
     * to the current list in place.
     */
    fun refresh(mDataList:ArrayList<T>) {
        this.mDataList = mDataList
        notifyDataSetChanged()
    }

    fun update(){
        notifyDataSetChanged()
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun updateItem(position: Int) {
            notifyDataSetChanged()
        }
    }
}
