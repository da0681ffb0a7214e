/*
 * Lets the user resubmit a failed identity verification: name and ID number arrive prefilled from
 * the intent and cannot be edited, the phone is edited in EditNameActivity, and two ID photos are
 * picked with ImageSelector. Submit validates the form and then runs a strict chain: upload the
 * portrait side to OSS, let the handler upload the emblem side on message 0, then send the appeal
 * on message 1. paramMap is shared by every step: submit fills the text fields and each upload
 * callback adds its object key. The loading dialog opened by uploadFile is closed by uploadFile2
 * or by either failure callback.
 */
package com.obnoria.hyxad.activity.personal

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.activity.showPermissionCAMERAWithPermissionCheck
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.listener.OssCallbackListener
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageSelector
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.OssUtils

import kotlinx.android.synthetic.main.activity_authentication_fail.*

import permissions.dispatcher.PermissionUtils

/**
 * 描述: 认证失败
 */
class AuthenticationFailActivity : BaseActivity(), IClickListener {
    /**
     * Only index 0 is uploaded; the list is refilled on each pick, and a pick with no compressed
     * items leaves it empty, which blocks submit.
     */
    private var card1List = ArrayList<String>()
    private var card2List = ArrayList<String>()
    /**
     * Request body for userCerAppeal with keys name, contact, idNo, imgPerson and imgEmblem.
     */
    private var paramMap = HashMap<String, String>()

    // 0: 人面像已上传,继续上传国徽像; 1: 两张都已上传,提交申诉
    private val handler: Handler = Handler(Handler.Callback {
        // The OSS callbacks post here instead of calling the next step directly, so each next step
        // runs on the thread whose looper this Handler was bound to when the activity was built.
        when (it.what) {
            0 -> uploadFile2(card2List[0])
            1 -> userCerAppeal()
        }
        false
    })

    /**
     * Request codes 2, 3 and 4 must match the branches in onActivityResult; the "type" extra tells
     * EditNameActivity which field it is editing.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            //姓名
            R.id.rlName -> startActivityForResult(Intent(this@AuthenticationFailActivity, EditNameActivity::class.java).putExtra("type", 1)
                    .putExtra("content", tvName.text.toString()), 2)
            //身份证号
            R.id.rlCardNo -> startActivityForResult(Intent(this@AuthenticationFailActivity, EditNameActivity::class.java).putExtra("type", 2)
                    .putExtra("content", tvCardNo.text.toString()), 3)
            //手机号
            R.id.rlPhone -> startActivityForResult(Intent(this@AuthenticationFailActivity, EditNameActivity::class.java).putExtra("type", 4)
                    .putExtra("content", tvPhone.text.toString()), 4)
            R.id.btnSubmit -> {
                val name = tvName.text.toString().trim()
                val cardNo = tvCardNo.text.toString().trim()
                val phone = tvPhone.text.toString().trim()
                // Cleared before validation so image keys from an earlier, half-finished attempt
                // are not sent again.
                paramMap.clear()
                // Checks run in this order and stop at the first failure, so an empty phone with
                // no photos shows only the phone message.
                when {
                    TextUtils.isEmpty(name) -> {
                        ToastUtils.showShort("请输入真实姓名")
                        return
                    }
                    TextUtils.isEmpty(cardNo) -> {
                        ToastUtils.showShort("请输入身份证号")
                        return
                    }
                    TextUtils.isEmpty(phone) -> {
                        ToastUtils.showShort("请输入电话号码")
                        return
                    }
                    card1List.isEmpty() -> {
                        ToastUtils.showShort("请上传身份证人面像")
                        return
                    }
                    card2List.isEmpty() -> {
                        ToastUtils.showShort("请上传身份证国徽像")
                        return
                    }
                }
                paramMap["name"] = name
                paramMap["contact"] = phone
                paramMap["idNo"] = cardNo
                // Starts the upload chain; the appeal is sent only after both uploads succeed.
                uploadFile(card1List[0])
            }
            //身份证人面像
            R.id.imgCard1 -> {
                // Without the camera permissions the picker is not opened here, and the request
                // goes to showPermissionCAMERAWithPermissionCheck instead.
                if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
                    ImageSelector.selectSingle(this, object : OnResultCallbackListener<LocalMedia> {
                        override fun onCancel() {

                        }

                        override fun onResult(result: MutableList<LocalMedia>?) {
                            if (result != null && result.isNotEmpty()) {
                                // Only compressed items are kept, and a null compressPath is
                                // stored as an empty string, which still counts as a selected
                                // photo.
                                card1List.clear()
                                for (localMedia in result) {
                                    if (localMedia.isCompressed) {
                                        card1List.add(localMedia.compressPath ?: "")
                                        ImageLoader.showImage(this@AuthenticationFailActivity, localMedia.compressPath
                                                ?: "", findViewById(R.id.imgCard1))
                                        LogUtils.e("===选择的图片--" + localMedia.compressPath)
                                    }
                                }
                            }

                        }

                    })
                } else {
                    showPermissionCAMERAWithPermissionCheck()
                }
            }
            //身份证国徽像
            R.id.imgCard2 -> {
                if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {

                    ImageSelector.selectSingle(this, object : OnResultCallbackListener<LocalMedia> {
                        override fun onCancel() {

                        }

                        override fun onResult(result: MutableList<LocalMedia>?) {
                            if (result != null && result.isNotEmpty()) {
                                // Same handling as the portrait side, but it fills card2List and
                                // the imgCard2 preview.
                                card2List.clear()
                                for (localMedia in result) {
                                    if (localMedia.isCompressed) {
                                        card2List.add(localMedia.compressPath ?: "")
                                        ImageLoader.showImage(this@AuthenticationFailActivity, localMedia.compressPath
                                                ?: "", findViewById(R.id.imgCard2))
                                        LogUtils.e("===选择的图片--" + localMedia.compressPath)
                                    }
                                }
                            }

                        }

                    })
                } else {
                    showPermissionCAMERAWithPermissionCheck()
                }
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, false, titleView)
    }

    /**
     * Name and ID number come only from the intent, and their rows are disabled, so only the phone
     * can be changed through EditNameActivity.
     */
    override fun initData() {
        val name = intent.getStringExtra("name") ?: ""
        val cardNo = intent.getStringExtra("cardNo") ?: ""
        tvName.text = name
        tvCardNo.text = cardNo
        rlName.isEnabled = false
        rlCardNo.isEnabled = false
        titleView.btnBack.setOnClickListener(this)
        rlName.setOnClickListener(this)
        rlCardNo.setOnClickListener(this)
        rlPhone.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        imgCard1.setOnClickListener(this)
        imgCard2.setOnClickListener(this)
    }

    /**
     * A null data Intent, as on a cancel, returns early, and an empty "content" keeps the old
     * text; for example, request code 4 with "13800000000" replaces tvPhone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        if (Activity.RESULT_OK == resultCode) {
            val content = data.getStringExtra("content") ?: ""
            when (requestCode) {
                2 -> {
                    if (!TextUtils.isEmpty(content)) {
                        tvName.text = content
                    }
                }
                3 -> {
                    if (!TextUtils.isEmpty(content)) {
                        tvCardNo.text = content
                    }
                }
                4 -> {
                    if (!TextUtils.isEmpty(content)) {
                        tvPhone.text = content
                    }
                }
            }
        }

    }

    /**
     * Last step of the chain: it sends the paramMap built by submit and both uploads. On success
     * it finishes the activity; otherwise the server's msg is shown and the form stays filled, so
     * the next submit uploads both images again.
     */
    private fun userCerAppeal() {
        HttpRequest<ResultBean<String>>().send(IHttpManager.request().userCerAppeal(paramMap), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    ToastUtils.showShort("提交成功")
                    finish()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

        })
    }

    /**
     * Opens the loading dialog for the whole chain and stores the uploaded object key as
     * imgPerson; on failure the chain stops and the dialog closes.
     */
    private fun uploadFile(file: String) {
        showLoading()
        OssUtils.get().uploadFile(file, object : OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                paramMap["imgPerson"] = request?.objectKey ?: ""
                handler.sendEmptyMessage(0)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                dismissDialog()
                ToastUtils.showShort("上传失败,请重新上传")
            }

            override fun onProgress(progress: Int?) {

            }

        })
    }

    /**
     * Opens no dialog, since the one from uploadFile is still showing; it closes that dialog on
     * both outcomes before the appeal is posted.
     */
    private fun uploadFile2(file: String) {
        OssUtils.get().uploadFile(file, object : OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                paramMap["imgEmblem"] = request?.objectKey ?: ""
                dismissDialog()
                handler.sendEmptyMessage(1)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                dismissDialog()
                ToastUtils.showShort("上传失败,请重新上传")
            }

            override fun onProgress(progress: Int?) {

            }

        })
    }

    override fun layoutID(): Int {
        return R.layout.activity_authentication_fail
    }
}
