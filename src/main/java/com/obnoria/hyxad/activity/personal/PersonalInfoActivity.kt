/*
 * Lets the user view and edit their profile, filled from MyApp.userBean. Edits collect in param: a
 * new nickname comes back from EditNameActivity, and a picked avatar is held as a local path in
 * imgList. The save button either uploads the avatar with OssUtils and sends the profile after the
 * upload succeeds, or sends the profile straight away. On a successful reply, the changed fields
 * are copied into MyApp.userBean and the screen closes.
 */
package com.obnoria.hyxad.activity.personal

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.activity.BaseActivityPermissionsDispatcher
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.listener.OssCallbackListener
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageSelector
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.OssUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_personal_info.*
import kotlinx.android.synthetic.main.view_personal_tag_list.view.*
import permissions.dispatcher.PermissionUtils

class PersonalInfoActivity : BaseActivity(), IClickListener {

    /**
     * Compressed path of the picked avatar; when it is non-empty, saving uploads imgList[0] first.
     */
    private var imgList = ArrayList<String>()
    /**
     * Fields sent to changeUserInfo; this class only ever sets "nickname" and "headImg", and the
     * map is sent even when it is empty.
     */
    private var param = HashMap<String, String>()
    /**
     * The same list object is given to MyTagAdapter, so filling it and calling notifyDataChanged
     * is enough to show the tags.
     */
    private var tagList = ArrayList<String>()
    private var tagAdapter: MyTagAdapter? = null


    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.linNickname -> {
                // Request code 1 is matched in onActivityResult; the current nickname is passed as
                // "content" for editing.
                startActivityForResult(
                    Intent(this, EditNameActivity::class.java).putExtra("type", 3).putExtra("content", tvNickname.text.toString()),
                    1
                )
            }
            R.id.imgHead -> {
                // If the permissions are missing, it only asks for them through the dispatcher,
                // and this tap does not open the picker.
                if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
                    ImageSelector.selectSingle(this, object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>?) {
                            if (!result.isNullOrEmpty()) {
                                // Clears the earlier pick; if no returned item is compressed,
                                // imgList stays empty and saving skips the upload.
                                imgList.clear()
                                for (localMedia in result) {
                                    if (localMedia.isCompressed) {
                                        // A null compressPath is stored as an empty string.
                                        imgList.add(localMedia.compressPath ?: "")
                                        ImageLoader.showImage(
                                            this@PersonalInfoActivity,
                                            localMedia.compressPath,
                                            imgHead
                                        )
                                        LogUtils.e("===选择的图片--" + localMedia.compressPath)
                                    }
                                }
                            }
                        }

                        override fun onCancel() {
                        }
                    })
                } else
                    BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
            }
            R.id.btnRightText -> {
                // An upload comes first so that param holds "headImg" before the profile is sent.
                if (imgList.isNotEmpty()) {
                    uploadFile()
                } else {
                    changeUserInfo()
                }
            }
            R.id.btnBack -> finish()
        }
    }


    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        tagAdapter = MyTagAdapter()
        flowLayout.adapter = tagAdapter
    }

    override fun initData() {
        ImageLoader.showImage(
            this,
            MyApp.userBean?.headImg,
            R.drawable.icon_sctx,
            imgHead
        )
        tvNickname.text = MyApp.userBean?.nickname
        tvPhone.text = MyApp.userBean?.phone
        tvInvitationCode.text = MyApp.userBean?.shareCode
        //个人标签
        val tags = MyApp.userBean?.tags
        // When userBean or its tags are null, the tag list stays empty.
        if (tags != null) {
            this.tagList.addAll(tags)
            tagAdapter?.notifyDataChanged()
        }
        imgHead.setOnClickListener(this)
        linNickname.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }


    override fun layoutID(): Int {
        return R.layout.activity_personal_info
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing result Intent is ignored even with RESULT_OK, so the nickname stays unchanged.
        if (data == null) return
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                1 -> {
                    val content = data.getStringExtra("content")
                    tvNickname.text = content
                    // Only stored here; nothing is sent until the save button is tapped.
                    param["nickname"] = content
                }
            }
        }
    }


    private fun changeUserInfo() {
        HttpRequest<ResultBean<String>>()
            .send(IHttpManager.request().changeUserInfo(param), object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    t.let {
                        if (it.isSuccess) {
                            // Copies only the fields present in param, so the local user cache
                            // matches what was sent.
                            if (param["nickname"] != null)
                                MyApp.userBean?.nickname = param["nickname"]
                            if (param["headImg"] != null)
                                MyApp.userBean?.headImg = param["headImg"]
                            ToastUtils.showShort("操作成功")
                            finish()
                        } else
                            ToastUtils.showShort(it.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Created with the activity, so it runs on that thread's looper; the upload callback posts
     * message 0 here to move on to changeUserInfo.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0) {
                // Closes the loading dialog opened by uploadFile before the profile request
                // starts.
                dismissDialog()
                changeUserInfo()
            }
        }
    }

    //上传
    private fun uploadFile() {
        showLoading()
        // Only the first path is uploaded; on success its object key, not a URL, becomes
        // "headImg".
        OssUtils.get().uploadFile(imgList[0], object : OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onProgress(progress: Int?) {
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // param and imgList are left as they were, so tapping save again retries the
                // upload.
                dismissDialog()
                ToastUtils.showShort("上传失败,请重新上传")
            }

            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // Set before the message is posted, so changeUserInfo sees it; a null request
                // stores an empty string.
                param["headImg"] = request?.objectKey ?: ""
                LogUtils.e("上传成功===" + request?.objectKey)
                handler.sendEmptyMessage(0)
            }
        })

    }

    /**
     * Inner class so it shares tagList and the activity context; getView reads tagList[position],
     * the same list passed to the superclass.
     */
    inner class MyTagAdapter : TagAdapter<String>(tagList) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val convertView = LayoutInflater.from(this@PersonalInfoActivity)
                .inflate(R.layout.view_personal_tag_list, parent, false)
            convertView.tvTag.text = tagList[position]
            return convertView
        }

    }
}
