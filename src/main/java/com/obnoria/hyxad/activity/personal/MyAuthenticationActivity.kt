/*
 * Shows and submits a user's real-name identity verification. initView reads "status" from the
 * launching intent. A value of 0 gives an editable form with a submit button. Any other value
 * locks the rows, hides the button and loads the saved verification from the server. The name and
 * ID rows open EditNameActivity for a result, and onActivityResult writes the returned text back
 * into the field chosen by request code. Submitting checks that both fields are non-empty before
 * posting them. Success marks the cached user as verified and closes the screen, while code 423
 * offers an appeal screen.
 */
package com.obnoria.hyxad.activity.personal

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_my_authentication.*

class MyAuthenticationActivity : BaseActivity(), IClickListener {
    // Read once in initView from the intent. 0 selects editable mode and any other value selects
    // read-only mode.
    private var status = 0

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            // The submit button's id comes from the module's R class, not this app's R, so it must
            // match the id used in the layout.
            com.obnoria.module.R.id.btnSubmit -> {
                // Both values are trimmed, so input of only spaces counts as empty and stops the
                // request with a toast.
                val name = tvName.text.toString().trim()
                val cardNo = tvCardNo.text.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort("请输入真实姓名")
                    return
                }
                if (TextUtils.isEmpty(cardNo)) {
                    ToastUtils.showShort("请输入身份证号")
                    return
                }
                serUserCer(cardNo, name)
            }
            // Request codes 2 (name) and 3 (card number) must match the branches in
            // onActivityResult. The current text is passed as "content" so the editor opens
            // prefilled.
            R.id.rlName -> startActivityForResult(Intent(this@MyAuthenticationActivity, EditNameActivity::class.java).putExtra("type", 1).putExtra("content", tvName.text.toString()), 2)
            R.id.rlCardNo -> startActivityForResult(Intent(this@MyAuthenticationActivity, EditNameActivity::class.java).putExtra("type", 2).putExtra("content", tvCardNo.text.toString()), 3)
        }
    }

    override fun layoutID(): Int = R.layout.activity_my_authentication

    override fun initView() {
        MyBarUtils.setTitleRL(this, false, titleView)
        // Defaults to 0 when the extra is missing, so a caller that passes nothing gets the
        // editable form.
        status = intent.getIntExtra("status", 0)
        if (status == 0) {
            linAuth.visibility = View.GONE
            btnSubmit.visibility = View.VISIBLE
        } else {
            // Disabling the rows stops them from opening the editor in read-only mode. Clearing
            // the compound drawables removes the icons beside both fields.
            rlName.isEnabled = false
            rlCardNo.isEnabled = false
            tvCardNo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            linAuth.visibility = View.VISIBLE
            btnSubmit.visibility = View.GONE
            getUserInfo()
        }
    }

    override fun initData() {
        rlName.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        rlCardNo.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled editor usually returns no Intent, which leaves both fields unchanged.
        if (data == null) return
        if (Activity.RESULT_OK == resultCode) {
            // A missing extra becomes "", and the isEmpty checks below then skip it, so an editor
            // can never blank a field.
            val content = data.getStringExtra("content") ?: ""
            when (requestCode) {
                2 -> if (!TextUtils.isEmpty(content)) tvName.text = content
                3 -> if (!TextUtils.isEmpty(content)) tvCardNo.text = content
            }
        }
    }

    private fun getUserInfo() {
        HttpRequest<ResultBean<UserBean>>().send(
                IHttpManager.request().getUserCer(),
                object : MyObservableSubscriber<ResultBean<UserBean>>() {
                    override fun onSuccess(t: ResultBean<UserBean>) {
                        // The fields are filled only on a success response with non-null data.
                        // Otherwise they keep their layout defaults.
                        if (t.isSuccess()) {
                            val bean = t.data
                            if (bean != null) {
                                tvName.text = bean.name
                                tvCardNo.text = bean.idNo
                                tvBirthDay.text = AppUtils.splitTime(bean.birthday)
                                // Only the exact string "1" shows the first label. Any other
                                // value, including null, shows the second.
                                tvSex.text = if (bean.sex == "1") "男" else "女"
                            }
                        }
                    }

                    // Network failures are ignored here, so the read-only screen just stays
                    // unfilled.
                    override fun onFailed(t: String) {

                    }
                }
        )
    }

    private fun serUserCer(idNo: String, name: String) {
        HttpRequest<ResultBean<String>>().send(
                IHttpManager.request().serUserCer(idNo, name),
                object : MyObservableSubscriber<ResultBean<String>>(this) {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess()) {
                            ToastUtils.showShort(t.msg)
                            // The safe call means that with no cached user nothing is flagged, but
                            // the activity still finishes.
                            MyApp.userBean?.perfectCert = true
                            finish()
                        } else {
                            // 423: the identity is already bound to another account
                            if (t.code == 423) {
                                CusDialog.showAlert(this@MyAuthenticationActivity,
                                        R.drawable.img_tc4,
                                        "当前身份信息已被使用，是否进行申诉？",
                                        1,
                                        object : OnCallback<Int> {
                                            override fun callback(t: Int?) {
                                                // Only a callback value of 1 opens the appeal
                                                // screen, passing the name and card number as shown
                                                // at that moment. null or any other value closes the
                                                // dialog with no further action.
                                                if (t != null && t == 1)
                                                    startActivity(Intent(this@MyAuthenticationActivity, AuthenticationFailActivity::class.java)
                                                            .putExtra("name", tvName.text.toString())
                                                            .putExtra("cardNo", tvCardNo.text.toString()))
                                            }
                                        }
                                )
                            } else {
                                ToastUtils.showShort(t.msg)
                            }
                        }
                    }

                    override fun onFailed(t: String) {
                        // Transport-level failures show the subscriber's message text directly.
                        ToastUtils.showShort(t)
                    }
                }
        )
    }
}
