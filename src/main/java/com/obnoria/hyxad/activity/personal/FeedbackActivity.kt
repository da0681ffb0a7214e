/*
 * Implements a feedback form where the user picks one category, writes a description and attaches
 * up to six images, which are uploaded to OSS before the text is submitted. `selectList` holds the
 * image paths to upload, and `selectListMedia` mirrors it for pre-checking the picker. `picList`
 * is rebuilt from `selectList` whenever message 0 reaches `handler`. Submitting validates the
 * input, then `uploadFile` runs. Once every name comes back it stores them in `imgs` and sends
 * message 1, which calls `feedback` with the trimmed text and the chosen category index.
 */
package com.obnoria.hyxad.activity.personal

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.obnoria.module.activity.BaseActivityPermissionsDispatcher
import com.obnoria.module.activity.PreviewPicActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.callback.OssMultiCallbackListener
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageSelector
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.OssUtils
import kotlinx.android.synthetic.main.activity_feedback.*
import permissions.dispatcher.PermissionUtils

// 意见反馈
class FeedbackActivity : BaseActivity(), IClickListener {

    var listAdapter: BaseRecyclerAdapter<String>? = null
    /**
     * Position in `list` of the checked category, sent as the feedback type; it starts at 0, so
     * the first category is chosen until the user taps another.
     */
    var selectIndex = 0
    var list = arrayListOf<String>("投诉及建议", "功能建议", "购买遇到问题", "性能建议", "其他")

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightText -> {
                val etInput = findViewById<EditText>(R.id.etInput)
                val content = etInput.text.toString()
                // Blank or whitespace-only text is rejected, and so is a form with no image path,
                // so every submission uploads at least one file.
                if (TextUtils.isEmpty(content.trim())) {
                    ToastUtils.showShort("请填写您遇到的问题")
                    return
                }
                if (selectList.isEmpty()) {
                    ToastUtils.showShort("至少上传一张图片")
                    return
                }
                uploadFile(selectList)
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this@FeedbackActivity, true, titleView)
        recycleView.isNestedScrollingEnabled = false
        recycleView.layoutManager = GridLayoutManager(this, 3)

        rvList.isNestedScrollingEnabled = false
        rvList.layoutManager = LinearLayoutManager(this)
        listAdapter = BaseRecyclerAdapter(list, R.layout.view_feedback_list, object : BaseRecyclerAdapter.OnBindViewListener<String> {

            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                val checkBox = viewHolder.itemView.findViewById<CheckBox>(R.id.cbSelect)
                checkBox.text = list[position]
                // Only the row at `selectIndex` is checked, and a tap refreshes the whole list, so
                // the rows act as a single choice.
                checkBox.isChecked = selectIndex == position
                linContent.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        selectIndex = position
                        listAdapter?.notifyDataSetChanged()
                    }
                })
            }
        })
        rvList.adapter = listAdapter

        // The 6 passed here matches the cap the handler applies when it appends the empty entry
        // and the limit given to the image picker.
        imgAdapter = ImageListAdapter(this, picList, 6)
        recycleView.adapter = imgAdapter
        recycleView.isFocusable = false
        imgAdapter?.setOnItemClickListener(object : OnCallback<OtherBean> {
            override fun callback(t: OtherBean?) {
                // The adapter reports the action in `x`: 1 opens the picker, 2 previews, and 3
                // deletes the image at position `y`.
                when (t?.x) {
                    1 -> {
                        // The picker opens only when every permission in `cameraPermiss` is
                        // already granted; otherwise the permission flow is started and the user
                        // must tap again.
                        if (PermissionUtils.hasSelfPermissions(this@FeedbackActivity, *cameraPermiss)) {
                            //如果已经获得权限
                            ImageSelector.selectImg(this@FeedbackActivity, selectListMedia, 6, object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: MutableList<LocalMedia>?) {
                                    // A null or empty result leaves both lists unchanged. Any
                                    // other result replaces the whole selection rather than adding
                                    // to it.
                                    if (result != null && result.isNotEmpty()) {
                                        selectList.clear()
                                        selectListMedia.clear()
                                        for (media in result) {
                                            selectListMedia.add(media)
                                            // Only compressed media contribute a path, so an
                                            // uncompressed pick stays in `selectListMedia` but is
                                            // neither shown nor uploaded.
                                            if (media.isCompressed) {
                                                selectList.add(media.compressPath)
                                            }
                                            // This is sent once per picked item, but each run of
                                            // message 0 rebuilds from the full `selectList`, so
                                            // the last run shows the final state.
                                            handler.sendEmptyMessage(0)
                                        }
                                    }
                                }

                                override fun onCancel() {
                                }
                            })
                        } else {
                            BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this@FeedbackActivity)
                        }
                    }
                    2 -> {
                        // The preview gets the tapped index and all selected paths, joined into
                        // one string by `AppUtils.splitImg`.
                        startActivity(Intent(this@FeedbackActivity, PreviewPicActivity::class.java)
                                .putExtra("index", t.y)
                                .putExtra("path", AppUtils.splitImg(selectList))
                        )
                    }
                    3 -> {
                        // If y is null, the first image is removed. Its picker entry goes too, so
                        // the picker does not offer it pre-checked again.
                        val path = selectList.removeAt(t.y ?: 0)
                        // The entry is matched by `compressPath`, the same value that was stored
                        // in `selectList` when the image was picked.
                        selectListMedia.removeAll { it.compressPath == path }
                        handler.sendEmptyMessage(0)
                    }
                }
            }

        })

    }

    var selectList = java.util.ArrayList<String>()
    var selectListMedia = java.util.ArrayList<LocalMedia>()

    private var imgAdapter: ImageListAdapter? = null

    private var picList = java.util.ArrayList<String>()

    override fun initData() {
        // Starts the grid with just the empty entry, which the handler also appends while fewer
        // than six images are selected.
        picList.add("")
        imgAdapter?.notifyDataSetChanged()
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    override fun layoutID(): Int {
        return R.layout.activity_feedback
    }

    /**
     * Comma-joined names of the uploaded images, filled in by `uploadFile` before message 1
     * triggers `feedback`.
     */
    private var imgs: String = ""
    private fun feedback(content: String, type: String) {
        HttpRequest<ResultBean<String>>().send(IHttpManager.request().feedback(content, imgs, type), object : MyObservableSubscriber<ResultBean<String>>(this) {
            override fun onSuccess(t: ResultBean<String>) {
                // A successful result closes the screen, while a rejected one shows the server's
                // `msg` and keeps the form for another try.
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

    private fun uploadFile(files: java.util.ArrayList<String>) {
        // `uploadCount` takes the count reported by `onNum`, is lowered on each failure, and is
        // only logged.
        var uploadCount = 0
        var imgNames = ""
        showLoading()

        OssUtils.get().uploadMultiFile(files, object : OssMultiCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onNum(num: Int?) {
                uploadCount = num ?: 0
            }

            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
            }

            // `imgNames` keeps growing across calls, each name followed by a comma. For example,
            // names a and b give "a,b,", and the final substring trims it to "a,b".
            override fun onResultData(data: MutableList<String>?) {
                LogUtils.e("===上传了几次==" + uploadCount)
                if (data == null) {
                    return
                }
                for (name in data) {
                    imgNames += "$name,"
                }
                // Submission continues only once at least as many names as input files have
                // arrived, so a partial result leaves the loading dialog open and sends nothing.
                if (data.size >= files.size) {
                    dismissDialog()
                    imgs = imgNames.substring(0, imgNames.length - 1)
                    handler.sendEmptyMessage(1)
                }
            }

            // A failed upload closes the dialog without setting `imgs` or sending message 1, so
            // the user has to tap submit again, which starts a new upload of the full
            // `selectList`.
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                dismissDialog()
                uploadCount--
                ToastUtils.showShort("上传失败,请重新上传")
            }

            override fun onProgress(progress: Int?) {

            }

        })

    }

    /**
     * The handler is built during field initialisation, so it binds to the Looper of the thread
     * creating the activity. List rebuilding and submission triggered from the picker and upload
     * callbacks therefore run on that thread.
     */
    val handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            when (msg?.what) {
                0 -> {
                    picList.clear()
                    for (path in selectList) {
                        picList.add(path)
                    }
                    // Three selected paths give four entries (three paths plus one empty), while
                    // six paths give exactly six with no empty entry.
                    if (picList.size < 6) {
                        picList.add("")
                    }
                    imgAdapter?.notifyDataSetChanged()
                }
                1 -> {
                    val etInput = findViewById<EditText>(R.id.etInput)
                    val content = etInput.text.toString()
                    // The type is the category's index as text, so choosing "功能建议" sends "1".
                    feedback(content.trim(), selectIndex.toString())
                }
            }
            // Returning false lets the Handler's own `handleMessage` run as well, and for a plain
            // `Handler` that does nothing.
            return false
        }

    })
}
