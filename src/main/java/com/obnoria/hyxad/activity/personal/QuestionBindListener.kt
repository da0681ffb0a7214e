/*
 * Sets the numbered title of each question row on ExactSurveyDetailActivity, reading the question
 * from the activity's questionList by row position; it binds no answer items and no click
 * handling.
 */
package com.obnoria.hyxad.activity.personal

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.module.adapter.BaseRecyclerAdapter

/**
 * Binds the question rows of ExactSurveyDetailActivity; they are shown read-only.
 */
class QuestionBindListener(private val activity: ExactSurveyDetailActivity) : BaseRecyclerAdapter.OnBindViewListener<QuestionBean> {
    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
        //问卷题目
        val tvQuestion = viewHolder.itemView.findViewById<TextView>(R.id.tvQuestion)
        // Numbering starts at 1: position 0 titled "Age" shows "1.Age". The position indexes the
        // activity's questionList directly, so that list must hold the adapter's rows in the same
        // order.
        tvQuestion.text = String.format("%s.%s", position + 1, activity.questionList[position].title)
    }
}
