/*
 * Shows one information item and lets the user submit a written report about it, or shows a report
 * already sent in read-only form. initView reads the item id and a mode flag from the intent
 * extras and attaches a list adapter that draws rows from msgList. initData then starts one of two
 * detail requests, chosen by the mode. On success, each request adds the returned item to msgList
 * and refreshes the adapter. In normal mode, the title bar's right button sends the trimmed input
 * through report, and a confirmation dialog can close the screen. In view mode, the detail request
 * also fills and locks the input and hides that button.
 */
package com.obnoria.hyxad.activity.personal

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseNotEmptyRecyclerAdapter
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_report.*

/**
 * category : 举报界面
 */
class ReportActivity: BaseActivity(), IClickListener {

    private var informationId: String? = null//信息id
    // Bundle.getInt returns 0 when the key is absent, and null extras also fall back to 0, so a
    // caller that passes no type gets normal report mode.
    private var type = 0//type=1查看举报信息，0正常举报信息
    // Holds the item returned by whichever detail request ran, and the adapter draws its rows from
    // this list.
    private val msgList = arrayListOf<InformationBean>()
    private var msgAdapter : BaseNotEmptyRecyclerAdapter<InformationBean>? = null

    override fun layoutID(): Int {
        return R.layout.activity_report
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)
        // May stay null; every request then sends an empty string as the id.
        informationId = intent.extras?.getString("id")
        type = this@ReportActivity.intent?.extras?.getInt("type") ?: 0

        // With nested scrolling off, this list does not take part in nested-scroll dispatch with a
        // scrolling parent.
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(this)
        // The bind callback indexes msgList directly, so an item must be added to msgList before
        // the adapter is notified, or binding would read past the end.
        msgAdapter = BaseNotEmptyRecyclerAdapter<InformationBean>(msgList, R.layout.view_home_msg_list, object : BaseNotEmptyRecyclerAdapter.OnBindViewListener<InformationBean>{
            override fun onItemViewBinding(viewHolder: BaseNotEmptyRecyclerAdapter<InformationBean>.ViewHolder, position: Int) {
                val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                val flVideo = viewHolder.itemView.findViewById<FrameLayout>(R.id.flVideo)
                val rvImg = viewHolder.itemView.findViewById<RecyclerView>(R.id.rvImg)
                val tvTitleSmall = viewHolder.itemView.findViewById<TextView>(R.id.tvTitleSmall)
                val tvGoldCoin = viewHolder.itemView.findViewById<TextView>(R.id.tvGoldCoin)
                val tvRedPacket = viewHolder.itemView.findViewById<TextView>(R.id.tvRedPacket)
                val imgCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCover)
                val imgHead = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgHead)
                val tvNickname = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                val imgPlay = viewHolder.itemView.findViewById<ImageView>(R.id.imgPlay)

                tvNickname.text = msgList[position].nickname
                tvTime.text = msgList[position].createTime
                //头像
                ImageLoader.showImage(this@ReportActivity, msgList[position].headImg, R.drawable.icon_sctx, imgHead)

                //标题
                tvTitle.text = msgList[position].title

                //补贴
                tvRedPacket.text = "%s/%s".format(msgList[position].packetRestNum, msgList[position].packetTotalNum)
                //金币
                tvGoldCoin.text = "%.2f".format(msgList[position].packetMoney)

                //图片、视频
                if (msgList[position].fileType == 1){
                    //视频
                    flVideo.visibility = View.VISIBLE
                    // fileType 1 is drawn as video: the cover frame and play icon are shown from
                    // imgCover, and the image grid is hidden.
                    imgPlay.visibility = View.VISIBLE
                    rvImg.visibility = View.GONE
                    //封面
                    ImageLoader.showImage(this@ReportActivity, msgList[position].imgCover, R.drawable.bg_img_def, imgCover)

                }else{
                    //图片
                    val list = ImageUrlSplit.splitToList(msgList[position].file)
                    // If the file value splits into two or more URLs, the row shows a 3-column
                    // grid. If it splits into one or none, the row shows the first URL in the
                    // cover frame without the play icon. For example, two URLs give the grid, and
                    // one URL gives the cover.
                    if (list!=null && (list.size > 1)) {
                        flVideo.visibility = View.GONE
                        rvImg.visibility = View.VISIBLE
                        imgPlay.visibility = View.GONE
                        rvImg.isNestedScrollingEnabled = false
                        // The layout manager and adapter are set again on every bind, so a
                        // recycled row always shows the current item's images and not a previous
                        // row's.
                        rvImg.layoutManager = GridLayoutManager(this@ReportActivity, 3)
                        rvImg.adapter = ImageListAdapter(this@ReportActivity, list)
                        rvImg.isFocusable = false
                    } else {
                        ImageLoader.showImage(this@ReportActivity, list.firstOrNull(), R.drawable.bg_img_def, imgCover)
                        flVideo.visibility = View.VISIBLE
                        imgPlay.visibility = View.GONE
                        rvImg.visibility = View.GONE
                    }
                }

                linContent.setOnClickListener {

                }
            }
        })
        rvContent.adapter = msgAdapter
    }

    override fun initData() {
        // A type of 1 loads the stored report; any other value loads the plain information detail.
        if (type == 1){
            informationReportDetail()
        }else{
            getInformationDetail()
        }

        // Both title-bar buttons route to onClickView, which tells them apart by view id.
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack ->{
                finish()
            }
            R.id.btnRightText -> {
                // Trimming comes before the empty check so that input made only of spaces, such as
                // "   ", becomes "" and is rejected with a toast instead of being sent.
                var content = etInput.text.toString()
                content = content.trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写您遇到的问题")
                    return
                }
                // A missing id is sent as an empty string rather than blocking the submit.
                report(informationId ?: "", content)
            }
        }
    }

    //提交举报
    private fun report(id: String, content: String){
        HttpRequest<ResultBean<String>>().send(IHttpManager.request().report(id, content),
                object : MyObservableSubscriber<ResultBean<String>>(this@ReportActivity) {
                    override fun onSuccess(data: ResultBean<String>) {
                        // A response that arrives but is not marked successful shows the server's
                        // msg. A transport failure goes to onFailed and shows its message instead.
                        if (data.isSuccess) {
                            CusDialog.showAlert(this@ReportActivity, R.drawable.img_tc2, "提交成功!", object : OnCallback<Int>{
                                override fun callback(t: Int?) {
                                    // Only a callback value of 1 closes the screen; null or any
                                    // other value leaves the user on the report form.
                                    if (t!=null && t==1){
                                        this@ReportActivity.finish()
                                    }
                                }
                            })
                        } else {
                            ToastUtils.showShort(data.msg)
                        }
                    }
                    override fun onFailed(msg: String?) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    //获取资讯详情
    private fun getInformationDetail(){
        HttpRequest<ResultBean<InformationBean>>().send(IHttpManager.request().informationDetail(informationId ?: ""),
                object : MyObservableSubscriber<ResultBean<InformationBean>>(this@ReportActivity) {
                    override fun onSuccess(data: ResultBean<InformationBean>) {
                        if (data.isSuccess) {
                            // A successful response with no data is ignored, so the list stays
                            // empty and no row is drawn.
                            if (data.data!=null) {
                                msgList.add(data.data!!)
                                msgAdapter?.notifyDataSetChanged()
                            }
                        } else {
                            ToastUtils.showShort(data.msg)
                        }
                    }
                    override fun onFailed(msg: String?) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    //获取举报详情
    private fun informationReportDetail(){
        HttpRequest<ResultBean<InformationBean>>().send(IHttpManager.request().informationReportDetail(informationId ?: ""),
                object : MyObservableSubscriber<ResultBean<InformationBean>>(this@ReportActivity) {
                    override fun onSuccess(data: ResultBean<InformationBean>) {
                        if (data.isSuccess) {
                            data.data?.let {
                                // All of these UI changes happen only when data is present. If the
                                // data is null, the input stays editable and the submit button
                                // stays visible even in view mode.
                                etInput.setText(it.reportContent)
                                etInput.isEnabled = false
                                titleView.btnRightText.visibility = View.GONE
                                msgList.add(it)
                                // The report detail uses the same single-row list as normal mode,
                                // so the reported item is drawn by the same bind logic.
                                msgAdapter?.notifyDataSetChanged()
                            }
                        } else {
                            ToastUtils.showShort(data.msg)
                        }
                    }
                    override fun onFailed(msg: String?) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

}
