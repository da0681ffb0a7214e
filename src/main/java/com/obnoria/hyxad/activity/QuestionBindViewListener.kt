package com.obnoria.hyxad.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.module.adapter.BaseRecyclerAdapter

/**
 * Binds a quiz question of InformationActivity: its numbered title, then one row per answer item.
 * Tapping an item records it in answerMap under the question's id, replacing an earlier choice for
 * that question.
 */
class QuestionBindViewListener(private val activity: InformationActivity) : BaseRecyclerAdapter.OnBindViewListener<QuestionBean> {
    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val question = activity.questionList[position]
        val tvQuestion = viewHolder.itemView.findViewById<TextView>(R.id.tvQuestion)
        // Questions are numbered from 1, so position 0 with title "A" shows "1.A".
        tvQuestion.text = String.format("%s.%s", position + 1, question.title)

        // The row is recycled, so the item rows of the question it showed before are removed
        // first; the title stays as the first child.
        val row = viewHolder.itemView as ViewGroup
        row.removeViews(1, row.childCount - 1)
        val questionId = question.id ?: ""
        question.items?.forEach { answer ->
            val itemView = LayoutInflater.from(activity).inflate(R.layout.view_questionnaire_subject_list, row, false)
            val tvName = itemView.findViewById<TextView>(R.id.tvName)
            tvName.text = answer.item
            if (activity.answerMap[questionId] === answer) {
                tvName.setTextColor(ContextCompat.getColor(activity, R.color.white))
                tvName.setBackgroundResource(R.drawable.bg_arc_yellow_20)
            } else {
                tvName.setTextColor(ContextCompat.getColor(activity, R.color.black_999))
                tvName.setBackgroundResource(R.drawable.bg_arc_trans_20)
            }
            tvName.setOnClickListener {
                activity.answerMap[questionId] = answer
                // Rebinding redraws the previously chosen item of this question as unselected.
                activity.questionnaireAdapter?.notifyItemChanged(position)
            }
            row.addView(itemView)
        }
    }
}
