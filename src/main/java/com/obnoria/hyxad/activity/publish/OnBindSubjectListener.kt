/*
 * Rebuilds the editable part of a question card on every bind. It finds or creates the tagged
 * container, clears it, then adds the title field, one row per answer and an action row. Text
 * edits are written into the beans as they happen. Adding or deleting an answer, or deleting a
 * question, changes the shared lists first and then asks the adapter to rebind, so the views are
 * always rebuilt from the data. markCorrect only decides whether each answer row gets a check box.
 */
package com.obnoria.hyxad.activity.publish

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.SubjectBean
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.OtherBean

/**
 * Binds one question of the subject list (view_subject_setting_list): a title field, one row per
 * answer (with a "正确" mark when markCorrect is set), "添加答案", and "删除题目" while more than one
 * question is listed. Every edit is written straight into the SubjectBean, so the submit check
 * reads the current text.
 */
class OnBindSubjectListener(
    private val subList: ArrayList<SubjectBean>,
    private val markCorrect: Boolean
) : BaseRecyclerAdapter.OnBindViewListener<SubjectBean> {

    /**
     * The activity's own subList is passed in, so the activity and this listener work on the same
     * list, and correct answers can be marked.
     */
    constructor(activity: SubjectSettingActivity) : this(activity.subList, true)

    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val root = viewHolder.itemView as LinearLayout
        val context = root.context
        // The bean is looked up by position in the shared list. The delete actions change that
        // list, so positions must always match the adapter's current data.
        val bean = subList[position]
        // A new question starts with two blank answers.
        if (bean.answers == null) {
            bean.answers = arrayListOf(OtherBean(), OtherBean())
        }
        // Taps on the card outside its fields do nothing.
        root.setOnClickListener(NoOpClickListener)

        // The item layout only holds its two header texts. The editable part is built below them
        // and rebuilt on every bind, so no listener of a recycled row stays attached.
        var content = root.findViewWithTag<LinearLayout>(CONTENT_TAG)
        // The container is created only on the first bind of this item view. Later binds of the
        // recycled view find it by CONTENT_TAG.
        if (content == null) {
            content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            content.tag = CONTENT_TAG
            root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        content.removeAllViews()

        //题目标题
        val editTitle = createEdit(context, String.format("请输入第%d题题目", position + 1))
        editTitle.setText(bean.title)
        // The watcher is added after setText, so filling the field with the stored title does not
        // write back. From then on every keystroke is copied into bean.title.
        editTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bean.title = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        content.addView(editTitle, fieldParams(ViewGroup.LayoutParams.MATCH_PARENT, 0f))

        //答案
        val answers = bean.answers!!
        // answers is the list held by the bean, so the add and delete clicks below change the bean
        // itself.
        for ((index, answer) in answers.withIndex()) {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL

            val editAnswer = createEdit(context, String.format("请输入答案%d", index + 1))
            editAnswer.setText(answer.content)
            // The watcher is attached after setText, so filling in the stored content does not
            // trigger it.
            editAnswer.addTextChangedListener(AnswerTextWatcher(index, answer))
            row.addView(editAnswer, fieldParams(0, 1f))

            if (markCorrect) {
                val cbCorrect = CheckBox(context)
                cbCorrect.text = "正确"
                cbCorrect.setTextColor(ContextCompat.getColor(context, R.color.black_666))
                // A null isCheck counts as unchecked. The change listener is set after this line,
                // so restoring the state writes nothing back.
                cbCorrect.isChecked = answer.isCheck == true
                cbCorrect.setOnCheckedChangeListener { _, isChecked -> answer.isCheck = isChecked }
                row.addView(cbCorrect)
            }

            val tvDelete = createAction(context, "删除", R.color.black_999)
            tvDelete.setOnClickListener {
                // The position is read when the click happens, not taken from the bind, because
                // deleting a question shifts the rows. NO_POSITION means the row no longer has an
                // adapter position, and the click is dropped.
                val pos = viewHolder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                answers.remove(answer)
                // Only this question's row is rebound, so the remaining answers get new numbers.
                // For example, deleting the first of three answers makes the hints read 请输入答案1 and
                // 请输入答案2.
                viewHolder.bindingAdapter?.notifyItemChanged(pos)
            }
            row.addView(tvDelete)
            content.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        val actions = LinearLayout(context)
        actions.orientation = LinearLayout.HORIZONTAL
        val tvAddAnswer = createAction(context, "+ 添加答案", R.color.yellow)
        tvAddAnswer.setOnClickListener {
            val pos = viewHolder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            // A blank answer is added at the end and the row is rebound, so after two answers the
            // new field's hint reads 请输入答案3.
            answers.add(OtherBean())
            viewHolder.bindingAdapter?.notifyItemChanged(pos)
        }
        actions.addView(tvAddAnswer)
        // The last remaining question cannot be removed, so the list never becomes empty.
        if (subList.size > 1) {
            val tvDeleteSubject = createAction(context, "删除题目", R.color.red)
            tvDeleteSubject.setOnClickListener {
                val pos = viewHolder.bindingAdapterPosition
                // The size is checked again at click time, because the button was added based on
                // the list size when the row was bound.
                if (pos == RecyclerView.NO_POSITION || subList.size <= 1) return@setOnClickListener
                subList.removeAt(pos)
                // All rows are rebound, so the numbering in the hints and the delete buttons
                // follow the new list.
                viewHolder.bindingAdapter?.notifyDataSetChanged()
            }
            actions.addView(tvDeleteSubject)
        }
        content.addView(actions, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Builds a single-line text field with the shared input background, showing the hint and
     * number passed in by the caller.
     */
    private fun createEdit(context: Context, hint: String): EditText {
        val edit = EditText(context)
        edit.hint = hint
        edit.setSingleLine(true)
        edit.inputType = InputType.TYPE_CLASS_TEXT
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        edit.setTextColor(ContextCompat.getColor(context, R.color.black_333))
        edit.setHintTextColor(ContextCompat.getColor(context, R.color.black_999))
        edit.setBackgroundResource(R.drawable.shape_input_bg)
        val padding = SizeUtils.dp2px(15f)
        edit.setPadding(padding, SizeUtils.dp2px(8f), padding, SizeUtils.dp2px(8f))
        return edit
    }

    /**
     * color is a color resource id, resolved through ContextCompat, and the text gets 10 dp of
     * padding on every side.
     */
    private fun createAction(context: Context, text: String, color: Int): TextView {
        val tv = TextView(context)
        tv.text = text
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        tv.setTextColor(ContextCompat.getColor(context, color))
        val padding = SizeUtils.dp2px(10f)
        tv.setPadding(padding, padding, padding, padding)
        return tv
    }

    /**
     * Width 0 with weight 1 lets an answer field take the space left beside the check box and 删除.
     * MATCH_PARENT with weight 0 gives the title the full width, and both get a 10 dp top margin.
     */
    private fun fieldParams(width: Int, weight: Float): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, weight)
        params.topMargin = SizeUtils.dp2px(10f)
        return params
    }

    companion object {
        /**
         * Marks the container built in onItemViewBinding, so a rebind finds and reuses it instead
         * of adding a second one.
         */
        private const val CONTENT_TAG = "subjectContent"
    }
}
