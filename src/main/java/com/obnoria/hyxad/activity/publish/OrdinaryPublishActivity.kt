package com.obnoria.hyxad.activity.publish

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.MyPublishActivity
import com.obnoria.hyxad.activity.personal.safety.PayPwdSettingActivity
import com.obnoria.hyxad.activity.personal.wallet.CouponBuyActivity
import com.obnoria.hyxad.activity.personal.wallet.RechargeActivity
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.activity.PreviewPicActivity
import com.obnoria.module.activity.showPermissionCAMERAWithPermissionCheck
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.callback.OnPermissionCallback
import com.obnoria.module.enumer.Constance
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.popup.PopupChooseCamera
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.FileUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageSelector
import com.obnoria.hyxad.popup.PopupPwd
import permissions.dispatcher.PermissionUtils

class OrdinaryPublishActivity : BaseActivity() {

    /**
     * A non-empty id_2 switches picking to append mode, and LocalMedia is then no longer tracked
     * in imgSelectMedia.
     */
    private var id_2: String? = ""

    //图片选择
    private var imgList = ArrayList<String>()
    private var imgSelectList = ArrayList<String>()
    private var imgSelectMedia = ArrayList<LocalMedia>()
    private var imgAdapter: ImageListAdapter? = null

    //视频选择
    private var videoCoverList = ArrayList<String>()

    private var cameraType = 0 //0：弹出选择框，1：选择单张封面图片
    private var popupPwd: PopupPwd? = null
    private var popupChooseCamera: PopupChooseCamera? = null

    private val handler = Handler(HandlerCallback(this))

    /**
     * Handles grid item events. x = 1 picks images, x = 2 previews and x = 3 deletes, with y as
     * the item index. Any other x is ignored.
     */
    private class OtherBeanCallback(private val activity: OrdinaryPublishActivity) : OnCallback<OtherBean> {
        override fun callback(t: OtherBean?) {
            val x = if (t != null) t.getX() else null
            if (x == null || x!!.toInt() != 1) {
                if (x == null || x!!.toInt() != 2) {
                    if (x != null && x!!.toInt() == 3) {
                        //删除更新
                        if (TextUtils.isEmpty(activity.id_2)) {
                            // When id_2 is empty, the entry at position y is also removed from
                            // imgSelectMedia, so the picker's preselection matches what is shown.
                            // A null y removes index 0.
                            activity.imgSelectMedia.removeAt(t!!.getY() ?: 0)
                        }
                        activity.imgSelectList.removeAt(t!!.getY() ?: 0)
                        activity.handler.sendEmptyMessage(0)
                    }
                } else {
                    //预览（放大查看）
                    activity.startActivity(Intent(activity, PreviewPicActivity::class.java)
                            .putExtra("index", t!!.getY())
                            .putExtra("path", AppUtils.splitImg(activity.imgSelectList)))
                }
            } else {
                //获取图片
                if (PermissionUtils.hasSelfPermissions(activity, *activity.cameraPermiss)) {
                    if (!TextUtils.isEmpty(activity.id_2)) {
                        // Edit mode appends to the list. The picker limit is the free slots, so
                        // with 4 images it allows 5 more and the total stays at 9.
                        ImageSelector.selectImg(activity, 9 - activity.imgSelectList.size, object : OnResultCallbackListener<LocalMedia> {
                            public override fun onResult(result: List<LocalMedia>?) {
                                if (result != null && !result.isEmpty()) {
                                    for (media in result) {
                                        // Only compressed media get a path in the list.
                                        // Uncompressed picks are skipped.
                                        if (media.isCompressed) {
                                            activity.imgSelectList.add(media.getCompressPath())
                                        }
                                        // A refresh is posted for every media item, so the grid is
                                        // rebuilt once per item.
                                        activity.handler.sendEmptyMessage(0)
                                    }
                                }
                            }

                            public override fun onCancel() {}
                        })
                    } else {
                        // New-publish mode passes the earlier media so the picker opens with them
                        // preselected. The result replaces the previous selection instead of
                        // adding to it.
                        ImageSelector.selectImg(activity, activity.imgSelectMedia, 9, object : OnResultCallbackListener<LocalMedia> {
                            public override fun onResult(result: List<LocalMedia>?) {
                                if (result != null && !result.isEmpty()) {
                                    //删除以原path开头的数据
                                    val it = activity.imgSelectList.iterator()
                                    while (it.hasNext()) {
                                        val s = it.next()
                                        if (s.startsWith(FileUtils.root)) {
                                            it.remove()
                                        }
                                    }
                                    activity.imgSelectMedia.clear()
                                    for (media in result) {
                                        activity.imgSelectMedia.add(media)
                                        if (media.isCompressed) {
                                            activity.imgSelectList.add(media.getCompressPath())
                                        }
                                        activity.handler.sendEmptyMessage(0)
                                    }
                                }
                            }

                            public override fun onCancel() {}
                        })
                    }

                } else {
                    // Without camera permission, a permission request is made instead.
                    // CameraPermissionCallback resumes the action after it is granted.
                    activity.showPermissionCAMERAWithPermissionCheck()
                }
            }
        }
    }

    internal class HandlerCallback(private val activity: OrdinaryPublishActivity) : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                0 -> {
                    //更新图片adapter
                    activity.imgList.clear()
                    for (i in activity.imgSelectList) {
                        activity.imgList.add(i)
                    }
                    // The empty string is the add-image slot shown after the pictures. For
                    // example, 3 images give 4 grid items, while 9 images give 9 items and no
                    // slot.
                    if (activity.imgList.size < 9) {    // 空白项
                        activity.imgList.add("")
                    }
                    if (activity.imgAdapter != null)
                        activity.imgAdapter!!.notifyDataSetChanged()
                }
                // The password popup only opens when a pay password is set and the popup is not
                // already showing. Otherwise the user is asked to set a password.
                1 -> {
                    val userBean = MyApp.userBean
                    if (userBean != null && userBean.isPerfectPayPassword()) {
                        if (!activity.popupPwd?.isShowing!!) {
                            activity.popupPwd?.showPopupWindow()
                            activity.popupPwd?.updateView()
                        }
                    } else {
                        CusDialog.showAlert(activity, R.drawable.img_tc4,
                                "还未设置支付密码，\n是否去设置?", 1, object : OnCallback<Int> {
                            override fun callback(tClass: Int?) {
                                if (tClass != null && tClass == 1) {
                                    activity.startActivity(Intent(activity, PayPwdSettingActivity::class.java))
                                }
                            }
                        })
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false
        }
    }

    private class CameraPermissionCallback(internal val activity: OrdinaryPublishActivity) : OnPermissionCallback {

        override fun success(constance: Constance) {
            when (constance) {
                Constance.PERMISSION_CAMERA -> if (activity.cameraType == 0) {
                    if (!activity.popupChooseCamera?.isShowing!!) {
                        activity.popupChooseCamera?.showPopupWindow()
                    }
                } else if (activity.cameraType == 1) {
                    ImageSelector.selectSingle(activity, object : OnResultCallbackListener<LocalMedia> {
                        public override fun onResult(result: List<LocalMedia>?) {
                            if (result != null && !result.isEmpty()) {
                                // Only the latest cover choice is kept.
                                activity.videoCoverList.clear()
                                for (media in result) {
                                    if (media.isCompressed) {
                                        // A null compress path is stored and shown as an empty
                                        // string.
                                        activity.videoCoverList.add(if (media.getCompressPath() == null) "" else media.getCompressPath())
                                        ImageLoader.showImage(activity, if (media.getCompressPath() == null) "" else media.getCompressPath(), activity.findViewById(R.id.imgCover))
                                        LogUtils.e("===选择的图片--" + media.getCompressPath())
                                    }
                                }
                            }
                        }

                        public override fun onCancel() {

                        }
                    })
                } else {
                    val i = activity.cameraType
                }
                else -> {
                }
            }
        }

        override fun fail() {
            ToastUtils.showShort("拒绝权限后不能使用相机")
        }

    }

    /**
     * Used where a dialog's result needs no handling.
     */
    private class NoopIntegerCallback : OnCallback<Int> {
        override fun callback(t: Int?) {

        }
    }

    private class PublishSubscriber(private val activity: OrdinaryPublishActivity, context: Activity) : MyObservableSubscriber<ResultBean<String>>(context) {

        public override fun onSuccess(t: ResultBean<String>) {
            if (t.isSuccess) {
                ToastUtils.showShort("发布成功")
                // Any open MyPublishActivity is closed before a new one starts on tab 0, so only
                // one stays in the stack.
                MyPublishActivity.instance?.finish()
                activity.startActivity(Intent(activity, MyPublishActivity::class.java)
                        .putExtra("index", 0))
                activity.finish()
            } else {
                // Code 430 offers a recharge and code 431 offers to buy search coupons. Any other
                // failure only shows its message.
                if (430 == t.getCode()) {
                    CusDialog.showAlert(activity, R.drawable.img_tc4,
                            "余额不足，请先充值！", 1, object : OnCallback<Int> {
                        override fun callback(tClass: Int?) {
                            // Only dialog result 1 leads on to the next screen. Any other result,
                            // including null, does nothing.
                            if (tClass != null && tClass == 1) {
                                activity.startActivity(Intent(activity, RechargeActivity::class.java))
                            }
                        }
                    })
                } else if (431 == t.getCode()) {
                    CusDialog.showAlert(activity, R.drawable.img_tc4,
                            "搜索券不足，请先购买！", 1, object : OnCallback<Int> {
                        override fun callback(tClass: Int?) {
                            if (tClass != null && tClass == 1) {
                                activity.startActivity(Intent(activity, CouponBuyActivity::class.java))
                            }
                        }
                    })
                } else {
                    ToastUtils.showShort(t.getMsg())
                }
            }
        }

        public override fun onFailed(t: String?) {
            ToastUtils.showShort(t)
        }
    }
}
