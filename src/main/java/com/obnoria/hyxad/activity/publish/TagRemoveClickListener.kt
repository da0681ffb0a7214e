/*
 * Removes the clicked tag from tagList and, at the same position, from the publish conditions,
 * then reruns the matching search. When no tags are left, the search label goes back to its
 * unselected text.
 */
package com.obnoria.hyxad.activity.publish

import android.view.View
import android.widget.TextView

import com.obnoria.hyxad.R

internal class TagRemoveClickListener(
    private val adapter: ExactPublishActivity.MyTagAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.activity.tagList.removeAt(position)
        adapter.notifyDataChanged()

        // The same index is removed here, so conditions and tagList must stay aligned. A null
        // conditions list is skipped.
        adapter.activity.publishParam.conditions?.removeAt(position)

        adapter.activity.searchCondition(true)

        if (adapter.activity.tagList.isEmpty()) {
            adapter.activity.findViewById<TextView>(R.id.tvSearch).text = "未选择"
        }
    }
}
