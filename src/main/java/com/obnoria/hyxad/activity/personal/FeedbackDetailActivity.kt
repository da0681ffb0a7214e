/*
 * Shows one feedback entry, fetched by the id passed in the launching intent. initView reads the
 * id, and initData sets up a three-column grid and starts the request. The success callback fills
 * the reply, content and type text, then hands the image string to updateInfo. updateInfo splits
 * that string into picList and binds an ImageListAdapter whose clicks open a picture preview.
 * Server-side and request failures are only reported as short toasts.
 */
package com.obnoria.hyxad.activity.personal

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.FeedbackBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.activity.PreviewPicActivity
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_feedback_detail.*

class FeedbackDetailActivity : BaseActivity(), IClickListener {
    private var imgAdapter: ImageListAdapter? = null
    private var id = ""
    private var picList = ArrayList<String>()
    // Labels indexed by the numeric feedback type from the server; for example, type 2 is shown as
    // 类型:购买遇到问题.
    private var types = arrayOf("投诉及建议", "功能建议", "购买遇到问题", "性能建议", "其他")
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_feedback_detail
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // A missing extra becomes an empty id, and that id is still sent by getFeedbackDetail.
        id = intent.getStringExtra("id") ?: ""
    }

    override fun initData() {
        // The grid is set before the request so the adapter bound later in updateInfo lays images
        // out three per row.
        rvPics.layoutManager = GridLayoutManager(this, 3)
        getFeedbackDetail()
        titleView.btnBack.setOnClickListener(this)

    }

    /**
     * 获取详情
     * */
    private fun getFeedbackDetail() {
        HttpRequest().send(IHttpManager.request().getFeedbackDetail(id),
                object : MyObservableSubscriber<ResultBean<FeedbackBean>>(this) {
                    override fun onSuccess(t: ResultBean<FeedbackBean>) {
                        if (t.isSuccess) {
                            t.data?.let {
                                tvBackContent.text = it.reply
                                tvContent.text = String.format("内容:%s", it.content)
                                tvType.text =
                                    String.format("类型:%s", types[it.type ?: 0])
                                updateInfo(it.imgs)
                            }
                        } else
                            ToastUtils.showShort(t.msg)
                    }

                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                })
    }


    private fun updateInfo(imgs: String?) {
        if (!imgs.isNullOrEmpty()) {
            var list = ArrayList<String>()
            // For example, "a.jpg,b.jpg" yields two entries and a string without commas is added
            // whole; a null or empty string skips this block and leaves the grid without an
            // adapter.
            if (imgs.contains(","))
                list.addAll(imgs.split(","))
            else list.add(imgs)
            // Kept as a field so the click callback below builds the preview from the list of the
            // latest response.
            picList = list

            //绑定adapter
            val adapter = ImageListAdapter(this, list)
            rvPics.adapter = adapter
            adapter.setOnItemClickListener(object : OnCallback<OtherBean> {
                override fun callback(t: OtherBean?) {
                    // Only x == 2 opens the preview, starting at position y; any other value is
                    // ignored.
                    when (t?.x) {
                        2 -> startActivity(
                            Intent(
                                this@FeedbackDetailActivity,
                                PreviewPicActivity::class.java
                            )
                                .putExtra("index", t.y)
                                .putExtra("path", AppUtils.splitImg(picList))
                        )
                    }
                }
            })
            rvPics.isFocusable = false
        }
    }


}
