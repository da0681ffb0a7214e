/*
 * Shows the signed-in user's saved posts in a pull-to-refresh list, fetched 20 at a time from the
 * collect-list endpoint. The page number is kept in the shared PageBean.DEF_NUM counter. A refresh
 * resets it to 1 and replaces the list, while load-more advances it and appends. A failed load
 * rolls the counter back. Each row shows an image grid, a single image or a video cover depending
 * on the post's file data, and tapping a row opens InformationActivity with the post id.
 */
package com.obnoria.hyxad.activity.personal

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.InformationActivity
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.PageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils

/**
 * 我的收藏
 */
class MyCollectActivity : BaseActivity(), IClickListener {
    override fun layoutID(): Int {
        return R.layout.activity_my_collect
    }

    /**
     * Backing list for the adapter. It is only filled by getCollectList, and the row binder reads
     * it by adapter position, so it must be changed before notifyDataSetChanged is called.
     */
    private val msgList = ArrayList<InformationBean>()
    private var msgAdapter: BaseRecyclerAdapter<InformationBean>? = null

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView))

        findViewById<RecyclerView>(R.id.rvCollect).layoutManager = LinearLayoutManager(this)
        // Binds each row from msgList[position], where views are found again on every bind. Every
        // visibility is set in both branches because recycled rows keep the state left by an
        // earlier item.
        msgAdapter = BaseRecyclerAdapter(
                msgList,
                R.layout.view_my_publish_msg_list,
                object : BaseRecyclerAdapter.OnBindViewListener<InformationBean> {
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        val linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                        val flVideo = viewHolder.itemView.findViewById<FrameLayout>(R.id.flVideo)
                        val rvImg = viewHolder.itemView.findViewById<RecyclerView>(R.id.rvImg)
                        val tvState = viewHolder.itemView.findViewById<TextView>(R.id.tvStatus)
                        val tvGoldCoin = viewHolder.itemView.findViewById<TextView>(R.id.tvGoldCoin)
                        val tvScale = viewHolder.itemView.findViewById<TextView>(R.id.tvRedPacket)
                        val imgImage = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgImage)
                        val imgAvatar = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgAvatar)
                        val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
                        val tvDate = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                        val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                        val imgPlay = viewHolder.itemView.findViewById<ImageView>(R.id.imgPlay)
                        tvName.text = msgList[position].nickname
                        tvDate.text = msgList[position].createTime
                        ImageLoader.showImage(
                                this@MyCollectActivity,
                                msgList[position].headImg,
                                R.drawable.icon_sctx,
                                imgAvatar
                        )
                        tvTitle.text = msgList[position].title
                        // Shows remaining over total packets, e.g. 3 left of 10 gives "3/10",
                        // while the money line below always has two decimals, e.g. 5.5 becomes
                        // "5.50".
                        tvScale.text = String.format("%s/%s", msgList[position].packetRestNum, msgList[position].packetTotalNum)
                        tvGoldCoin.text = String.format("%.2f", msgList[position].packetMoney)
                        // A fileType of 1 is treated as video, and null or any other value is
                        // treated as image posts whose file field holds image URLs.
                        if (msgList[position].fileType == null || msgList[position].fileType != 1) {
                            val list = ImageUrlSplit.splitToList(msgList[position].file)
                            // Two or more URLs go into a three-column grid. Nested scrolling is
                            // turned off so the outer collect list does the scrolling.
                            if (list != null && list.size > 1) {
                                flVideo.visibility = View.GONE
                                rvImg.visibility = View.VISIBLE
                                imgPlay.visibility = View.GONE
                                rvImg.setNestedScrollingEnabled(false)
                                rvImg.setLayoutManager(GridLayoutManager(this@MyCollectActivity, 3))
                                rvImg.setAdapter(ImageListAdapter(this@MyCollectActivity, list))
                                rvImg.isFocusable = false
                            } else {
                                // With one URL or none, the first URL, if any, is shown in the
                                // single-image frame, with bg_img_def as placeholder and the play
                                // icon hidden.
                                ImageLoader.showImage(this@MyCollectActivity, list.firstOrNull(), R.drawable.bg_img_def, imgImage)
                                flVideo.visibility = View.VISIBLE
                                imgPlay.visibility = View.GONE
                                rvImg.visibility = View.GONE
                            }
                        } else {
                            // Video posts reuse the same frame to show the cover image, with the
                            // play icon on top.
                            flVideo.visibility = View.VISIBLE
                            imgPlay.visibility = View.VISIBLE
                            rvImg.visibility = View.GONE
                            ImageLoader.showImage(this@MyCollectActivity, msgList[position].imgCover, R.drawable.bg_img_def, imgImage)
                        }
                        // Only an expireState of exactly 1 marks the post as closed. It shows the
                        // red status label and hides the coin and packet counts; null or other
                        // values show the counts.
                        if (msgList[position].expireState != null && msgList[position].expireState == 1) {
                            tvState.visibility = View.VISIBLE
                            tvState.text = "已截止"
                            tvState.setTextColor(ContextCompat.getColor(this@MyCollectActivity, R.color.red))
                            tvGoldCoin.visibility = View.GONE
                            tvScale.visibility = View.GONE
                        } else {
                            tvState.visibility = View.GONE
                            tvGoldCoin.visibility = View.VISIBLE
                            tvScale.visibility = View.VISIBLE
                        }
                        // The position captured at bind time picks which post id is passed to
                        // InformationActivity.
                        linContent.setOnClickListener { v: View? ->
                            startActivity(Intent(this@MyCollectActivity, InformationActivity::class.java)
                                    .putExtra("id", msgList[position].id)
                            )
                        }
                    }
                })
        findViewById<RecyclerView>(R.id.rvCollect).adapter = msgAdapter
    }

    override fun initData() {
        // Load-more starts off and is turned on only after a successful response shows fewer items
        // held than the reported total.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getCollectList(false)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getCollectList(true)
            }
        })

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Page 1 is reloaded on every resume, including the first show and each return from
        // InformationActivity, so the list is rebuilt from scratch each time.
        getCollectList(false)
    }

    /**
     * Computes the page to ask for before the request. isLoad true moves to the next page, e.g.
     * from 2 to 3, and false resets to 1. The page size is fixed at "20".
     */
    private fun getCollectList(isLoad: Boolean) {
        if (isLoad) {
            PageBean.DEF_NUM++
        } else {
            PageBean.DEF_NUM = 1
        }
        val observable = IHttpManager.request().getCollectList(PageBean.DEF_NUM.toString(), "20")
        HttpRequest<Any>().send(observable, object : MyObservableSubscriber<ResultBean<BaseResultBean<List<InformationBean>>>>(this) {
            override fun onFailed(t: String) {
                finishRefresh(findViewById(R.id.refresh))
                // Undoes the increment so a retried load-more asks for the same page again.
                if (isLoad) PageBean.DEF_NUM--
                ToastUtils.showShort(t)
            }

            override fun onSuccess(t: ResultBean<BaseResultBean<List<InformationBean>>>) {
                finishRefresh(findViewById(R.id.refresh))
                if (t.isSuccess) {
                    // A refresh replaces the content, while a load-more keeps what is there and
                    // appends the new page.
                    if (!isLoad) {
                        msgList.clear()
                    }
                    if (t.data != null && t.data?.list != null) {
                        msgList.addAll(t.data?.list!!)
                    }
                    msgAdapter?.notifyDataSetChanged()
                    // Compares items held with the server total. For example, with a total of 45,
                    // the first page gives 20 items, so load-more stays on. After pages 2 and 3
                    // the list holds 45, which equals the total, so it is turned off.
                    if (msgList.size != t.data?.total) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    }
                } else {
                    // A reply that is not a success also rolls back the load-more page, then shows
                    // the server message.
                    if (isLoad) PageBean.DEF_NUM--
                    ToastUtils.showShort(t.msg)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        super<IClickListener>.onClick(v)
    }


    override fun interceptViewClick(): Boolean {
        return super<IClickListener>.interceptViewClick()
    }

    /**
     * Handles the title bar back button, which initData registers with this listener, by closing
     * the screen.
     */
    override fun onClickView(v: View?) {
        when (v?.getId()) {
            R.id.btnBack -> {
                finish()
            }
        }
    }
}
