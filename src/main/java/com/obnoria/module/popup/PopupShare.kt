/*
 * Shows a bottom share sheet with four targets in a grid and starts a share through ShareDialog
 * when one is tapped. The callers set the title, intro, link and either an image URL or an image
 * resource with updateData; the last call picks which image is shared. Each cell's position
 * decides its icon and label, which client must be installed, and the platform code passed on.
 * After a share starts, or after close is tapped, the popup dismisses itself.
 */
package com.obnoria.module.popup

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.module.R
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.custom.ShareDialog
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader

import razerdp.basepopup.BasePopupWindow

class PopupShare : BasePopupWindow {

    /**
     * 0 shares imgUrl and 1 shares imgRes; it starts at 0 and only updateData changes it.
     */
    private var type = 0
    private var list = ArrayList<OtherBean>()
    /**
     * Parallel to names: index i gives the icon, the label and the grid position for one target.
     */
    private val imgs = arrayOf(R.mipmap.icon_wechat, R.mipmap.icon_pyq, R.mipmap.icon_qq, R.mipmap.icon_qzone)
    private val names = arrayOf("微信", "朋友圈", "QQ", "QQ空间")
    /**
     * These defaults are shared if updateData is never called before a tap.
     */
    private var url = "https://www.baidu.com/"
    private var title = "分享"
    private var intro = "我是分享内容"
    private var imgUrl = ""
    private var imgRes = R.drawable.ic_launcher_background

    constructor(context: Activity) : super(context) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * Only h is applied here, as the popup's maximum height.
     */
    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * The string variant sets type 0, so clicks share imgUrl.
     */
    fun updateData(title: String, intro: String, url: String, img: String) {
        this.type = 0
        this.url = url
        this.title = title
        this.intro = intro
        this.imgUrl = img
    }

    /**
     * The resource-id variant sets type 1, so clicks share imgRes. The last updateData call
     * decides which image is used.
     */
    fun updateData(title: String, intro: String, url: String, img: Int) {
        this.type = 1
        this.url = url
        this.title = title
        this.intro = intro
        this.imgRes = img
    }

    private fun init() {
        val rvShare = findViewById<RecyclerView>(R.id.rvShare)
        val rlClose = findViewById<RelativeLayout>(R.id.rlClose)
        // Runs once per constructor call, so the list holds exactly four entries in array order.
        for (i in imgs.indices) {
            val bean = OtherBean()
            bean.img = imgs[i]
            bean.name = names[i]
            list.add(bean)
        }
        // Four columns fit all four targets in one row.
        rvShare.layoutManager = GridLayoutManager(context, 4)
        rvShare.adapter = BaseRecyclerAdapter<OtherBean>(list, R.layout.popup_share_list, object : BaseRecyclerAdapter.OnBindViewListener<OtherBean> {
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val linShare = viewHolder.itemView.findViewById<LinearLayout>(R.id.linShare)
                val imgLogo = viewHolder.itemView.findViewById<ImageView>(R.id.imgLogo)
                val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                ImageLoader.showImage(context, list[position].img, imgLogo)
                tvName.text = list[position].name
                linShare.setOnClickListener {
                    // Positions 0 and 1 need WeChat and 2 and 3 need QQ; if the client is missing,
                    // a toast shows and the popup stays open.
                    when (position) {
                        0 -> {
                            if (!AppUtils.checkWechat()) {
                                ToastUtils.showShort("请先安装微信客户端")
                                return@setOnClickListener
                            }
                        }
                        1 -> {
                            if (!AppUtils.checkWechat()) {
                                ToastUtils.showShort("请先安装微信客户端")
                                return@setOnClickListener
                            }
                        }
                        2 -> {
                            if (!AppUtils.checkQQ()) {
                                ToastUtils.showShort("请先安装QQ客户端")
                                return@setOnClickListener
                            }

                        }
                        3 -> {
                            if (!AppUtils.checkQQ()) {
                                ToastUtils.showShort("请先安装QQ客户端")
                                return@setOnClickListener
                            }
                        }
                    }
                    // The platform code is position plus one; for example, QQ at position 2 passes
                    // 3.
                    if (type == 1) {
                        ShareDialog.showShare(context, position + 1, title, intro, imgRes, url)
                    } else {
                        ShareDialog.showShare(context, position + 1, title, intro, imgUrl, url)
                    }
                    // Dismissal happens only after the share call. The early returns above skip
                    // it, so a failed client check leaves the sheet visible.
                    dismiss()
                }
            }
        })
        // Closing shares nothing and just dismisses.
        rlClose.setOnClickListener { dismiss() }
    }

    override fun onCreateShowAnimation(): Animation {
        // Slides in vertically over 500 ms; the dismiss animation below reverses it.
        return getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 500)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_share)
    }
}
