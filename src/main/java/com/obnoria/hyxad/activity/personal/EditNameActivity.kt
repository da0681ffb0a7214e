/*
 * Lets the user edit one profile value, chosen by the launching Intent, and returns the edited
 * text as the activity result. initView reads the "type" and "content" extras, sets the title and
 * input limits, and pre-fills the field. initData points the delete, back and confirm buttons at
 * onClickView. On confirm, the code trims and checks the text, then returns it under "content"
 * with RESULT_OK. Back finishes without setting a result here.
 */
package com.obnoria.hyxad.activity.personal

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.util.RegexUtils
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_edit_name.*

class EditNameActivity : BaseActivity(), IClickListener {
    private var type = 0 //1-真实姓名，2-身份证号，3-修改昵称，4-手机号码
    private var content = ""//初始值
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {//返回
                finish()
            }
            R.id.imgDel -> {//清除
                editContent.setText("")
            }
            R.id.btnRightText -> {//确认
                // Trimming makes input of only spaces count as empty, and the returned value never
                // has leading or trailing whitespace.
                val text = editContent.text.toString().trim()
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showShort("请填写内容")
                    return
                }
                if (type == 4) {
                    if (!RegexUtils.isPhone(text)) {
                        ToastUtils.showShort("请输入正确的电话号码")
                        return
                    }
                } else if (type == 2) {
                    // The ID is accepted if any one of the 15-digit, 18-digit or exact 18-digit
                    // checks passes; the error shows only when all three reject it.
                    if (!com.blankj.utilcode.util.RegexUtils.isIDCard15(text) && !com.blankj.utilcode.util.RegexUtils.isIDCard18(text) && !com.blankj.utilcode.util.RegexUtils.isIDCard18Exact(
                            text
                        )
                    ) {
                        ToastUtils.showShort("请输入正确的身份证号码")
                        return
                    }
                }
                val intent = Intent()
                intent.putExtra("content", text)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }


    override fun layoutID(): Int {
        return R.layout.activity_edit_name
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // A missing extra leaves type 0, which matches no branch below, so no title is set and
        // confirm skips both format checks.
        type = intent.extras?.getInt("type") ?: 0
        content = intent.extras?.getString("content") ?: ""
        when (type) {
            1 -> {//真实姓名
                titleView.tvTitle.text = "真实姓名"
            }
            2 -> {//身份证号
                titleView.tvTitle.text = "身份证号"
                // This caps input at 18 characters, the longest form the confirm check accepts.
                AppUtils.setFilterMaxNum(editContent, 18)
            }
            3 -> {//修改昵称
                titleView.tvTitle.text = "修改昵称"
            }
            4 -> {//手机号码
                titleView.tvTitle.text = "手机号码"
                editContent.inputType = InputType.TYPE_CLASS_PHONE
                AppUtils.setFilterMaxNum(editContent, 11)
            }
        }
        editContent.setText(content)
    }

    override fun initData() {
        imgDel.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }
}
