/*
 * Lets the user compose a paid red-packet post: title, content, category, contact, end date,
 * amount per packet and packet count, plus either up to nine images or one video with a cover, and
 * optional quiz questions. Pressing pay checks the form and fills baseParam. Local files are
 * uploaded to OSS, and then message 1 goes to the handler, which opens the pay-password popup; its
 * callback calls publish(). When started with an "id" extra, the activity loads that post, fills
 * the form from it and sets remakeId. Server config codes fetched at start set the commission
 * percentage, the rule text and the date range.
 */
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
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.FileUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageSelector
import com.obnoria.hyxad.popup.PopupPwd
import permissions.dispatcher.PermissionUtils
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.UriUtils
import com.obnoria.hyxad.activity.WebActivity
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.CategoryBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.bean.SubjectBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OssMultiCallbackListener
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.listener.OssCallbackListener
import com.obnoria.module.utils.ClickUtils
import com.obnoria.module.utils.DateUtils
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.OssUtils
import com.obnoria.module.utils.picker.PickerUtils
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements IClickListener, so every view registered at the end of initData reaches onClickView.
 */
class OrdinaryPublishActivity : BaseActivity(), IClickListener {

    //图片选择
    private var imgList = ArrayList<String>()
    /**
     * Paths shown in the image grid and later uploaded. It mixes local files, which start with
     * FileUtils.root, and stored names taken from an existing post; only the local ones are
     * uploaded.
     */
    private var imgSelectList = ArrayList<String>()
    /**
     * LocalMedia handed back to the picker as its preselection in new-post mode. Deletion by index
     * depends on it staying in step with imgSelectList.
     */
    private var imgSelectMedia = ArrayList<LocalMedia>()
    /**
     * Created in initView over the same imgList instance that message 0 refills, so
     * notifyDataSetChanged shows the rebuilt list.
     */
    private var imgAdapter: ImageListAdapter? = null

    //视频选择
    private var videoCoverList = ArrayList<String>()

    /**
     * onClickView sets this just before checkPermission, and CameraPermissionCallback reads it
     * once the permission is granted.
     */
    private var cameraType = 0 //0：弹出选择框，1：选择单张封面图片
    /**
     * Built in initView. Message 1 dereferences its isShowing with !!, so initView must run before
     * that message is handled.
     */
    private var popupPwd: PopupPwd? = null
    /**
     * Built in initData; the camera permission callback shows it when cameraType is 0.
     */
    private var popupChooseCamera: PopupChooseCamera? = null

    /**
     * Message 0 rebuilds the image grid from imgSelectList. Message 1 opens the pay-password
     * popup, which is the only path to publish(), or offers to set a pay password when none is
     * set. Upload callbacks post here instead of touching views directly, so that work runs on
     * the looper of the thread that built the activity.
     */
    private val handler = Handler(HandlerCallback(this))

    /**
     * Item click listener for the image grid. The value of getX() picks the action: 1 opens the
     * picker, 2 opens the preview at position getY(), and 3 deletes the entry at getY().
     */
    private class OtherBeanCallback(private val activity: OrdinaryPublishActivity) : OnCallback<OtherBean> {
        override fun callback(t: OtherBean?) {
            // A null event gives a null x, and then none of the branches below runs.
            val x = if (t != null) t.getX() else null
            // The nesting reads inside out: x == 1 falls to the outer else (picking), x == 2 to
            // the middle else (preview), and only x == 3 reaches the delete block.
            if (x == null || x != 1) {
                if (x == null || x != 2) {
                    if (x != null && x == 3) {
                        //删除更新
                        if (TextUtils.isEmpty(activity.infoId)) {
                            // When infoId is empty, the entry at position y is also removed from
                            // imgSelectMedia, so the picker's preselection matches what is shown.
                            // A null y removes index 0.
                            activity.imgSelectMedia.removeAt(t!!.getY() ?: 0)
                        }
                        // A null y deletes index 0 here as well. Message 0 then rebuilds the grid
                        // from the shortened list.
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
                    if (!TextUtils.isEmpty(activity.infoId)) {
                        // Edit mode appends. The limit is the number of free slots, e.g. 6 images
                        // already shown allow 3 more. Only compressed results are added, so an
                        // uncompressed pick adds nothing.
                        ImageSelector.selectImg(activity, 9 - activity.imgSelectList.size, object : OnResultCallbackListener<LocalMedia> {
                            public override fun onResult(result: List<LocalMedia>?) {
                                if (result != null && !result.isEmpty()) {
                                    for (media in result) {
                                        if (media.isCompressed) {
                                            activity.imgSelectList.add(media.getCompressPath())
                                        }
                                        // A message is sent for every result item, but each
                                        // rebuild reads the whole list, so the last one shows the
                                        // full selection.
                                        activity.handler.sendEmptyMessage(0)
                                    }
                                }
                            }

                            public override fun onCancel() {}
                        })
                    } else {
                        // New-post mode passes the current LocalMedia as the preselection with a
                        // limit of 9, and the picker returns the whole selection, not only the
                        // additions.
                        ImageSelector.selectImg(activity, activity.imgSelectMedia, 9, object : OnResultCallbackListener<LocalMedia> {
                            public override fun onResult(result: List<LocalMedia>?) {
                                if (result != null && !result.isEmpty()) {
                                    //删除以原path开头的数据
                                    val iterator = activity.imgSelectList.iterator()
                                    while (iterator.hasNext()) {
                                        val path = iterator.next()
                                        if (path.startsWith(FileUtils.root)) {
                                            iterator.remove()
                                        }
                                    }
                                    // Replaced wholesale so the next picker call starts from
                                    // exactly the current selection.
                                    activity.imgSelectMedia.clear()
                                    for (media in result) {
                                        activity.imgSelectMedia.add(media)
                                        // Every media item gets a path, so imgSelectList stays
                                        // aligned with imgSelectMedia for deletion by index.
                                        activity.imgSelectList.add(if (media.isCompressed) media.getCompressPath() else media.getRealPath())
                                        activity.handler.sendEmptyMessage(0)
                                    }
                                }
                            }

                            public override fun onCancel() {}
                        })
                    }

                } else {
                    // Asks for the camera permission. The outcome is reported to the callback set
                    // with setPermissionCallback in initData.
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
                    if (activity.imgList.size < 9) {    // 空白项
                        activity.imgList.add("")
                    }
                    // The adapter is null until initView has run, so an early message 0 only
                    // refreshes the list.
                    if (activity.imgAdapter != null)
                        activity.imgAdapter!!.notifyDataSetChanged()
                }
                1 -> {
                    // A null cached user is treated the same as a user without a pay password.
                    val userBean = MyApp.userBean
                    if (userBean != null && userBean.isPerfectPayPassword()) {
                        // Only shows the popup when it is not already open, so a repeated message
                        // 1 does not show it twice. updateView runs after it is shown.
                        if (!activity.popupPwd?.isShowing!!) {
                            activity.popupPwd?.showPopupWindow()
                            activity.popupPwd?.updateView()
                        }
                    } else {
                        // Choosing option 1 in the dialog opens PayPwdSettingActivity; no publish
                        // happens on this path.
                        CusDialog.showAlert(activity, R.drawable.img_tc4,
                                "还未设置支付密码，\n是否去设置?", 1, object : OnCallback<Int> {
                            override fun callback(result: Int?) {
                                if (result != null && result == 1) {
                                    activity.startActivity(Intent(activity, PayPwdSettingActivity::class.java))
                                }
                            }
                        })
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as
            // Handler.Callback defines.
            return false
        }
    }

    /**
     * Registered through setPermissionCallback in initData. Only PERMISSION_CAMERA is acted on;
     * other constants fall through to the empty branches.
     */
    private class CameraPermissionCallback(internal val activity: OrdinaryPublishActivity) : OnPermissionCallback {

        override fun success(constance: Constance) {
            when (constance) {
                // cameraType 0 shows the video-source popup unless it is already showing.
                Constance.PERMISSION_CAMERA -> if (activity.cameraType == 0) {
                    if (!activity.popupChooseCamera?.isShowing!!) {
                        activity.popupChooseCamera?.showPopupWindow()
                    }
                } else if (activity.cameraType == 1) {
                    // Picks one cover image. The list is cleared first, so a result without a
                    // compressed file leaves videoCoverList empty, and pay then rejects the video
                    // post.
                    ImageSelector.selectSingle(activity, object : OnResultCallbackListener<LocalMedia> {
                        public override fun onResult(result: List<LocalMedia>?) {
                            if (result != null && !result.isEmpty()) {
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
                }
                else -> {
                }
            }
        }

        /**
         * A denied permission only shows a toast; cameraType keeps its value for the next attempt.
         */
        override fun fail() {
            ToastUtils.showShort("拒绝权限后不能使用相机")
        }

    }

    /**
     * Used for the rule dialog, whose button result needs no action.
     */
    private class NoopIntegerCallback : OnCallback<Int> {
        override fun callback(t: Int?) {

        }
    }

    /**
     * Handles the publish response. Success shows a toast, finishes any open MyPublishActivity,
     * starts a new one at index 0 and closes this screen. Code 430 offers recharge, 431 offers a
     * coupon purchase, and any other failure shows the server message.
     */
    private class PublishSubscriber(private val activity: OrdinaryPublishActivity, context: Activity) : MyObservableSubscriber<ResultBean<String>>(context) {

        public override fun onSuccess(t: ResultBean<String>) {
            if (t.isSuccess) {
                ToastUtils.showShort("发布成功")
                MyPublishActivity.instance?.finish()
                activity.startActivity(Intent(activity, MyPublishActivity::class.java)
                        .putExtra("index", 0))
                activity.finish()
            } else {
                if (430 == t.getCode()) {
                    CusDialog.showAlert(activity, R.drawable.img_tc4,
                            "余额不足，请先充值！", 1, object : OnCallback<Int> {
                        override fun callback(result: Int?) {
                            if (result != null && result == 1) {
                                activity.startActivity(Intent(activity, RechargeActivity::class.java))
                            }
                        }
                    })
                } else if (431 == t.getCode()) {
                    CusDialog.showAlert(activity, R.drawable.img_tc4,
                            "搜索券不足，请先购买！", 1, object : OnCallback<Int> {
                        override fun callback(result: Int?) {
                            if (result != null && result == 1) {
                                activity.startActivity(Intent(activity, CouponBuyActivity::class.java))
                            }
                        }
                    })
                } else {
                    ToastUtils.showShort(t.getMsg())
                }
            }
        }

        /**
         * A transport failure only shows the message. baseParam keeps its uploaded file names and
         * password, so the next pay press starts the upload step again.
         */
        public override fun onFailed(t: String?) {
            ToastUtils.showShort(t)
        }
    }

    private var videoCoverByte: ByteArray? = null
    private var videoCover: String? = null
    /**
     * Categories offered by the info-type picker. categoryList adds to it on every successful
     * response.
     */
    private val typeList = ArrayList<CategoryBean>()
    /**
     * Selected category. A null value blocks submission. New posts default to the first category
     * fetched, and edit mode rebuilds it from the loaded post.
     */
    private var categoryBean: CategoryBean? = null
    /**
     * Amount shown on the pay button. Only the two price watchers change it, and it keeps its last
     * value while either field is empty.
     */
    private var totalPrice = BigDecimal(0)

    /**
     * Request body filled in stages: form fields on pay, file and imgCover after upload,
     * payPassword from the popup, remakeId in edit mode and questionDtoList from the question
     * data.
     */
    private var baseParam = BaseParam()
    /**
     * Set by the radio group listener. It decides which checks run on pay and whether images or
     * video plus cover are uploaded.
     */
    private var infoType = 0 // 信息类型 0=图文 1=视频
    /**
     * Last subject list received through UPDATE_SUBJECT.
     */
    private var subList = java.util.ArrayList<SubjectBean>()
    /**
     * A non-empty infoId switches picking to append mode, and LocalMedia is then no longer tracked
     * in imgSelectMedia.
     */
    private var infoId = ""
    /**
     * Post loaded in edit mode. The share_ratio handler uses its packetMoney to set the price text
     * again.
     */
    private var information: InformationBean? = null
    /**
     * Whole-number percent. Example: 1 turns a 10.00 packet into 0.10 commission. The share_ratio
     * config replaces it, or sets 0 when the value is null.
     */
    private var commissionScale = 1 // 佣金比例(百分比)
    /**
     * Questions converted for the request. Both onMessageEvent and update replace it and copy it
     * into baseParam.
     */
    var questionList: MutableList<QuestionBean>? = null
    /**
     * Text shown by the rule dialog; empty until red_packet_rule arrives.
     */
    private var redPacketRule = ""//红包规则
    /**
     * Day offsets from now for the earliest and latest end date. The post_min_time and
     * post_max_time configs replace them.
     */
    private var minTime = 3L// 默认最少3天
    private var maxTime = 30L// 默认最多30天
    /**
     * Earliest date the end-date picker allows; set in initData and again when post_min_time
     * arrives.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Latest date the end-date picker allows; set in initData and again when post_max_time
     * arrives.
     */
    private val endCalendar = Calendar.getInstance()

    /**
     * Runs before initData. It sets instance, registers for EventBus and reads the post id, and
     * builds the password popup and the image adapter that later steps dereference.
     */
    override fun initView() {
        MyBarUtils.setTitle(this, true)
        instance = this
        // The isRegistered check avoids EventBus rejecting a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val bundle = this.intent.extras
        // A missing "id" extra leaves infoId empty, which means a new post.
        infoId = if (bundle?.getString("id") != null) {
            bundle.getString("id")!!
        } else {
            ""
        }
        // The detail request is asynchronous; update fills the form when it answers.
        if (!TextUtils.isEmpty(infoId)) {
            getInformationDetail()
        }

        findViewById<RecyclerView>(R.id.rvPics).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvPics).layoutManager = GridLayoutManager(this, 3)
        // The popup spans the full screen width and 70% of the screen height.
        popupPwd = PopupPwd(this, ScreenUtils.getScreenWidth(), (ScreenUtils.getScreenHeight() * 0.7).toInt())
        popupPwd?.setOnCallback(object : OnCallback<String> {
            override fun callback(t: String?) {
                // An empty password is ignored and the popup stays open. Otherwise the password is
                // stored and publish runs, which is publish's only call site.
                if (!TextUtils.isEmpty(t)) {
                    popupPwd?.dismiss()
                    baseParam.payPassword = t
                    publish()
                }
            }
        })
        // 图片选择
        imgAdapter = ImageListAdapter(this, imgList, 9)
        findViewById<RecyclerView>(R.id.rvPics).adapter = imgAdapter
        imgAdapter?.setOnItemClickListener(OtherBeanCallback(this))
    }

    /**
     * Sets up defaults, watchers, listeners and the config fetches. It relies on initView having
     * created the adapter and the password popup.
     */
    override fun initData() {
        // Starts the grid with just the empty trailing slot.
        imgList.add("")
        imgAdapter?.notifyDataSetChanged()

        val startDate = Date()
        // minTime days in milliseconds. Example: 3 × 86,400,000 = 259,200,000 ms after now.
        // minTime is a Long, so the product is computed in Long.
        startDate.time = System.currentTimeMillis() + minTime * 24 * 60 * 60 * 1000 // 默认是3天后
        calendar.time = startDate  // 日期选择器开始日期

        val endDate = Date()
        endDate.time = System.currentTimeMillis() + maxTime * 24 * 60 * 60 * 1000
        endCalendar.time = endDate // 日期选择器的最大日期
        LogUtils.e("====开始日期===" + (System.currentTimeMillis() + minTime * 24 * 60 * 60 * 1000))
        LogUtils.e("====截止日期===" + (System.currentTimeMillis() + maxTime * 24 * 60 * 60 * 1000))

        // The end date text starts at the earliest allowed date. Pay later appends a midnight time
        // to this text.
        findViewById<TextView>(R.id.tvEndTime).text = DateUtils.toYMD(startDate.time)

        val ssb = SpannableString("红包规则?分享红包")
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue))
        // Colors the first five characters of the rule text.
        ssb.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvRule).text = ssb

        // Limits the price field to two decimal places.
        AppUtils.setDecimalFilter(findViewById<EditText>(R.id.editPrice), 2)
        findViewById<EditText>(R.id.editPrice).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val price = s.toString()
                // The price is capped at 8 characters by deleting the 9th, e.g. "123456789"
                // becomes "12345678". The edit runs this watcher again, so the early return avoids
                // working on the old text.
                if (price.length > 8) {
                    s?.delete(8, 9)
                    return
                }
                val num = findViewById<EditText>(R.id.editNum).text.toString().trim()
                if (!TextUtils.isEmpty(price)) {
                    // 删除开头的小数点
                    if (price.startsWith(".")) {
                        // A leading dot is deleted, and the re-entered watcher handles the
                        // corrected text.
                        s?.delete(0, 1)
                        return
                    }
                    // Unit = price + price × percent/100, rounded up to cents; total = unit ×
                    // count, rounded up. Example at 1%: 10.00 gives 10.10, and ×5 gives 50.50.
                    // 0.15 gives 0.0015, rounded up to 0.01, so the unit is 0.16.
                    if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(num)) {
                        // 总价 = (单个红包金额 + 佣金) × 红包个数
                        totalPrice =
                            BigDecimal(price).add(
                                BigDecimal(price).multiply(
                                    java.math.BigDecimal.valueOf(commissionScale.toLong()).divide(
                                        java.math.BigDecimal(
                                            100
                                        )
                                    )
                                ).setScale(2, java.math.BigDecimal.ROUND_UP)
                            ).multiply(BigDecimal(num.toInt())).setScale(2, java.math.BigDecimal.ROUND_UP)
                    }
                    // The per-packet commission label is updated even when the count is empty,
                    // with the same upward rounding as the total.
                    val commission = BigDecimal(price).multiply(
                        java.math.BigDecimal.valueOf(
                            commissionScale.toLong()
                        ).divide(java.math.BigDecimal(100))
                    ).setScale(2, java.math.BigDecimal.ROUND_UP)
                    findViewById<TextView>(R.id.tvCommission).text =
                        String.format("¥%.2f", commission)
                    findViewById<Button>(R.id.btnPay).text = String.format("支付¥ %.2f", totalPrice)
                }
            }

        })
        findViewById<EditText>(R.id.editNum).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A leading zero is removed, e.g. "05" becomes "5". The deletion runs the watcher
                // again, and this pass goes on with the old text, which toInt still reads as 5.
                val num = s.toString().trim()
                if (num.startsWith("0")) {
                    s?.delete(0, 1)
                }
                val price = findViewById<EditText>(R.id.editPrice).text.toString().trim()
                if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(price)) {
                    // 总价 = (单个红包金额 + 佣金) × 红包个数
                    totalPrice =
                        BigDecimal(price).add(BigDecimal(price).multiply(java.math.BigDecimal.valueOf(commissionScale.toLong()).divide(java.math.BigDecimal(100))).setScale(
                            2, java.math.BigDecimal.ROUND_UP))
                            .multiply(BigDecimal(num.toInt()))
                            .setScale(2, java.math.BigDecimal.ROUND_UP)
                }
                // Runs even when a field is empty, so the button then shows the previous total.
                findViewById<Button>(R.id.btnPay).text = String.format("支付¥ %.2f", totalPrice)
            }
        })

        // Switches between the image grid and the video section. update() calls check() on this
        // group, which also runs this listener and sets infoType.
        findViewById<RadioGroup>(R.id.rbGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb1 -> {
                    this.infoType = 0
                    findViewById<LinearLayout>(R.id.linVideo).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvPics).visibility = View.VISIBLE
                }
                R.id.rb2 -> {
                    this.infoType = 1
                    findViewById<RecyclerView>(R.id.rvPics).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linVideo).visibility = View.VISIBLE
                }
            }
        }
        // Choice 1 calls startVideo and choice 2 calls startAlbum; any other value is ignored.
        popupChooseCamera = PopupChooseCamera(this)
        popupChooseCamera?.setOnCallback(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                when (t) {
                    1 -> {
                        startVideo()
                    }
                    2 -> {
                        startAlbum()
                    }
                }
            }
        })
        // cameraType selects the action once the camera permission is granted: 0 the video source
        // popup, 1 a single cover image.
        setPermissionCallback(CameraPermissionCallback(this))
        // These requests answer in any order, and each one only sets its own fields.
        categoryList()
        getSysCode("red_packet_rule", "tooltip_text")
        getSysCode("share_ratio", "system")
        getSysCode("post_min_time", "system")
        getSysCode("post_max_time", "system")
        // Every view registered here is handled in onClickView.
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightImg.setOnClickListener(this)
        findViewById<ImageView>(R.id.imgVideo).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgCover).setOnClickListener(this)
        findViewById<Button>(R.id.btnPay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSubjectSet).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlInfoType).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlEndTime).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgClose).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRule).setOnClickListener(this)

    }

    /**
     * Refreshes the balance each time the screen returns, e.g. after the recharge screen opened
     * from a 430 response.
     */
    override fun onResume() {
        super.onResume()
        getWalletInfo()
    }

    /**
     * Handles the two video request codes; other codes only reach the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branch checks only that data carries a Uri; the duration is read from the videoPath
        // already held.
        if (requestCode == RESULT_VIDEO) {
            try {
                if (data?.data != null) {
                    val longTime = FileUtils.getPlayTime(videoPath)
                    LogUtils.e("====视频时长==" + longTime)
                    // The limit is 60,000 ms: a 60,001 ms clip is rejected and one of exactly 60 s
                    // is kept. A rejected clip clears videoPath and restores the placeholder.
                    if (longTime > 60 * 1000) {
                        ToastUtils.showShort("视频时长不能大于60秒")
                        videoPath = ""
                        ImageLoader.showImage(this, R.drawable.icon_tjsp, findViewById<ImageView>(R.id.imgVideo))
                        findViewById<ImageView>(R.id.imgClose).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tvVideoTips).visibility = View.VISIBLE
                        return
                    }
                    ImageLoader.loadVideoImg(this, videoPath, findViewById<ImageView>(R.id.imgVideo))
                    findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
                }
            } catch (e: Exception) {
                // Any exception while reading the video is only logged, and the views keep their
                // state.
                LogUtils.e("获取视频异常=" + e.toString())
            }
        }else if(requestCode== RESULT_VIDEO_2){
            if(data!=null){
                if(data.data!=null){
                    // The picked Uri is turned into a file path, which is kept only when the
                    // video passes the duration check.
                    val file = UriUtils.uri2File(data.data!!)
                    // The duration is checked before videoPath is replaced, so a rejected clip
                    // leaves the previous video selected.
                    val longTime = FileUtils.getPlayTime(file.absolutePath)
                    LogUtils.e("====视频时长==" + longTime)
                    if (longTime > 60 * 1000) {
                        ToastUtils.showShort("视频时长不能大于60秒")
                        return
                    }
                    videoPath = file.absolutePath
                    ImageLoader.loadVideoImg(this, videoPath, findViewById<ImageView>(R.id.imgVideo))
                    findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sends baseParam as it stands. Callers must first have set file and imgCover through the
     * upload step and payPassword through the popup.
     */
    private fun publish() {
        HttpRequest<Any>().send(
            IHttpManager.request().publishInformation(baseParam),
            PublishSubscriber(this, this)
        )
    }

    /**
     * Delivered on the main thread. UPDATE_SUBJECT turns the edited subjects into QuestionBean
     * entries for the request and marks the question row as set or not set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageBean) {
        when (event.type) {
            CMD.UPDATE_SUBJECT -> {
                val list = ArrayList<QuestionBean>()
                // The event payload is cast without a check; a different element type only fails
                // once it is read in the loop.
                val subjects = event.datas as java.util.ArrayList<SubjectBean>
                this.subList = subjects
                for (item in subjects) {
                    if (!TextUtils.isEmpty(item.title)) {
                        val questionBean = QuestionBean()
                        questionBean.title = item.title
                        val itemList = ArrayList<QuestionBean>()
                        val answers = item.answers
                        if (answers != null) {
                            var index = 0
                            // Answers with empty content are skipped and not counted. itemIndex
                            // numbers only the kept ones from "1", e.g. answers A, empty, C get
                            // "1" and "2".
                            for (subItem in answers) {
                                if (!TextUtils.isEmpty(subItem.content)) {
                                    val questionBeanItem = QuestionBean()
                                    // isCheck true gives correct 1; false or null gives 0.
                                    if (subItem.isCheck == true) {
                                        questionBeanItem.correct = 1
                                    } else {
                                        questionBeanItem.correct = 0
                                    }
                                    questionBeanItem.item = subItem.content
                                    index++
                                    questionBeanItem.itemIndex = "" + index
                                    itemList.add(questionBeanItem)
                                }
                            }
                        }
                        // A question whose answers are all empty is dropped entirely.
                        if (itemList.isNotEmpty()) {
                            questionBean.items = itemList
                            list.add(questionBean)
                        }
                    }
                }
                if (list.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvQuestionStatus).text = "已设置"
                } else {
                    findViewById<TextView>(R.id.tvQuestionStatus).text = ""
                }
                // Replaces the earlier questions even when the new list is empty.
                this.questionList = list
                baseParam.questionDtoList = questionList
            }
        }
    }


    companion object {
        /**
         * Set in initView and cleared in onDestroy, so it refers to the open screen.
         */
        var instance: OrdinaryPublishActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in initView.
        EventBus.getDefault().unregister(this)
        instance = null
    }

    override fun layoutID(): Int {
        return R.layout.activity_ordinary_publish
    }

    /**
     * Fetches the wallet and copies the balance into the cached MyApp.userBean and the balance
     * label. Failures are silent.
     */
    private fun getWalletInfo() {
        HttpRequest<Any>().send(
            IHttpManager.request().getWalletInfo(),
            object : MyObservableSubscriber<ResultBean<UserBean?>>() {
                override fun onFailed(msg: String?) {

                }

                override fun onSuccess(result: ResultBean<UserBean?>) {
                    if (result.isSuccess) {
                        if (result.data != null) {
                            if (MyApp.userBean != null) {
                                MyApp.userBean!!.balance = result.data!!.balance
                            }
                            findViewById<TextView>(R.id.tvBalance).text = String.format("%.2f",result.data!!.balance)
                        }
                    }
                }
            })
    }

    // 分类列表
    private fun categoryList() {
        // Fills typeList. In new-post mode the first category becomes the default; in edit mode
        // update() supplies the category.
        HttpRequest<Any>().send(IHttpManager.request().categoryList(),
            object : MyObservableSubscriber<ResultBean<List<CategoryBean>?>>() {
                override fun onFailed(msg: String?) {

                }

                override fun onSuccess(result: ResultBean<List<CategoryBean>?>) {
                    if (result.isSuccess) {
                        if (result.data != null) {
                            typeList.addAll(result.data!!)
                            if (result.data!!.isNotEmpty() && TextUtils.isEmpty(infoId)) {
                                categoryBean = result.data!![0]
                                findViewById<TextView>(R.id.tvInfoType).text = result.data!![0].name
                            }
                        }
                    }
                }
            })
    }

    /**
     * Loads the post named by infoId and passes it to update. The subscriber gets this activity as
     * its context.
     */
    private fun getInformationDetail() {
        HttpRequest<Any>().send(
            IHttpManager.request().myInformationDetail(infoId),
            object : MyObservableSubscriber<ResultBean<InformationBean?>>(this) {
                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }

                override fun onSuccess(result: ResultBean<InformationBean?>) {
                    if (result.isSuccess) {
                        if (result.data != null) {
                            information = result.data
                            update(result.data!!)
                        }
                    } else {
                        ToastUtils.showShort(result.msg)
                    }
                }
            }
        )
    }

    /**
     * Fills the form from a loaded post. fileType 0 means images; any other value means video. The
     * image branch splits the stored file string into grid entries and rebuilds the grid.
     */
    private fun update(informationBean: InformationBean) {
        if ((informationBean.fileType == 0)) {
            findViewById<RadioGroup>(R.id.rbGroup).check(R.id.rb1)
            findViewById<LinearLayout>(R.id.linVideo).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvPics).visibility = View.VISIBLE
            val list = ImageUrlSplit.splitToList(informationBean.file)
            imgSelectList.clear()
            for (item in list) {
                imgSelectList.add(item)
            }
            handler.sendEmptyMessage(0)
        } else {
            findViewById<RadioGroup>(R.id.rbGroup).check(R.id.rb2)
            findViewById<LinearLayout>(R.id.linVideo).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvPics).visibility = View.GONE
            // The video path becomes a stored name, not a local file, so uploadFile skips
            // uploading it unless the user picks a new one.
            videoPath = ImageUrlSplit.split(informationBean.file)
            ImageLoader.loadVideoImg(this,
                "https://media.example/" + videoPath,
                findViewById<ImageView>(R.id.imgVideo))
            findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
            // The cover is optional in a loaded post. Without one, videoCoverList stays as it was,
            // and pay requires a cover to be picked.
            if (!TextUtils.isEmpty(informationBean.imgCover)) {
                videoCoverList.clear()
                videoCoverList.add(informationBean.imgCover ?: "")
                ImageLoader.showImage(
                    this,
                    informationBean.imgCover ?: "",
                    R.drawable.icon_scfm,
                    findViewById<ImageView>(R.id.imgCover)
                )
            }
        }
        // setText runs the price and count watchers, so the commission and total are recalculated
        // from the loaded amounts.
        findViewById<EditText>(R.id.editPrice).setText(String.format("%.2f", informationBean.packetMoney))
        findViewById<EditText>(R.id.editNum).setText(String.format("%s",informationBean.packetTotalNum))
        findViewById<EditText>(R.id.editTitle).setText(informationBean.title)
        findViewById<EditText>(R.id.editContent).setText(informationBean.content)
        findViewById<TextView>(R.id.tvInfoType).text = informationBean.infoTypeName
        findViewById<EditText>(R.id.editContact).setText(informationBean.contact)
        findViewById<TextView>(R.id.tvEndTime).text = AppUtils.splitTime(informationBean.expireTime)
        // A category built from the post's id and name lets the pay checks pass without using the
        // picker.
        categoryBean = CategoryBean()
        categoryBean?.name = informationBean.infoTypeName
        categoryBean?.id = informationBean.infoTypeId
        // Carries the loaded post's id into the publish request.
        baseParam.remakeId = informationBean.id
        // State 2 shows the status label, and the reason when one is present. States 0 and 1 hide
        // both, and other values leave them unchanged.
        when (informationBean.auditState) {
            1 -> {
                findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                findViewById<TextView>(R.id.tvReason).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                if (TextUtils.isEmpty(informationBean.auditReason)) {
                    findViewById<TextView>(R.id.tvReason).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvReason).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvReason).text = informationBean.auditReason
                }
            }
            0 -> {
                findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                findViewById<TextView>(R.id.tvReason).visibility = View.GONE
            }
        }
        // A null list leaves any earlier questions untouched. Otherwise items are numbered the
        // same way as in onMessageEvent, keeping the stored correct value.
        val list = informationBean.questionVos
        if (list != null) {
            if (list.isNotEmpty()) {
                findViewById<TextView>(R.id.tvQuestionStatus).text = "已设置"
            } else {
                findViewById<TextView>(R.id.tvQuestionStatus).text = ""
            }
            val questionList = ArrayList<QuestionBean>()

            for (item in list) {
                if (!TextUtils.isEmpty(item.title)) {
                    val questionBean = QuestionBean()
                    questionBean.title = item.title
                    val itemList = ArrayList<QuestionBean>()
                    if (item.items != null) {
                        var index = 0
                        for (subItem in item.items!!) {
                            if (!TextUtils.isEmpty(subItem.item)) {
                                val questionBeanItem = QuestionBean()
                                questionBeanItem.correct = subItem.correct
                                index++
                                questionBeanItem.item = subItem.item
                                questionBeanItem.itemIndex = "" + index
                                itemList.add(questionBeanItem)
                            }
                        }
                    }
                    if (itemList.isNotEmpty()) {
                        questionBean.items = itemList
                        questionList.add(questionBean)
                    }
                }
            }
            this.questionList = questionList
            baseParam.questionDtoList = questionList
        }
    }

    /**
     * Fetches one config value; code chooses which field the answer sets, and key is passed to the
     * request.
     */
    private fun getSysCode(code: String, key: String) {
        HttpRequest<Any>().send(
            IHttpManager.request().getSysCode(
                code,
                key
            ),
            object : MyObservableSubscriber<ResultBean<SysBean?>>() {
                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }

                override fun onSuccess(result: ResultBean<SysBean?>) {
                    if (result.isSuccess) {
                        if (result.data != null) {
                            when (code) {
                                "red_packet_rule" -> {

                                    redPacketRule = result.data!!.codeValue ?: ""
                                }
                                "share_ratio" -> {

                                    // The ratio is read as a whole percent. Setting the price text
                                    // again runs the watchers, so commission and total use the new
                                    // ratio.
                                    commissionScale = result.data!!.codeValue?.toInt() ?: 0
                                    findViewById<EditText>(R.id.editPrice).setText(
                                        String.format(
                                            "%.2f", if (information != null) information!!.packetMoney else null
                                        )
                                    )
                                }
                                "post_min_time" -> {
                                    // A new minimum moves the picker's earliest date to now plus
                                    // that many days; the end date text already shown stays as it
                                    // is.
                                    minTime = result.data!!.codeValue?.toLong() ?: 3L
                                    val date = Date()
                                    date.time = System.currentTimeMillis() + minTime * 24 * 60 * 60 * 1000
                                    calendar.time = date  // 日期选择器开始日期
                                }
                                "post_max_time" -> {
                                    // A new maximum moves the picker's latest date to now plus
                                    // that many days.
                                    maxTime = result.data!!.codeValue?.toLong() ?: 30L
                                    val date = Date()
                                    date.time = System.currentTimeMillis() + maxTime * 24 * 60 * 60 * 1000
                                    endCalendar.time = date // 日期选择器的最大日期
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort(result.msg)
                    }
                }
            }
        )
    }

    /**
     * Builds the comma-separated image string. Stored names go into urls first and local paths are
     * uploaded. When nothing is local, the whole list is joined and the flow goes straight to
     * message 1.
     */
    private fun uploadMultiFile(imgs: List<String>) {
        var num = 0
        var urls = ""
        val imgSel = ArrayList<String>()
        for (item in imgs) {
            // Only paths under FileUtils.getRoot() count as local.
            if (item.startsWith(FileUtils.getRoot())) {/* 本地图片才需要上传*/
                imgSel.add(item)
            } else {
                urls += "$item,"
            }
        }
        if (imgSel.isEmpty()) {
            val urlStr = ImageUrlSplit.splitToString(imgs)
            baseParam.file = urlStr
            handler.sendEmptyMessage(1)
            return
        }
        // The loading dialog stays up until every upload has returned or one has failed.
        showLoading()
        OssUtils.get().uploadMultiFile(
            imgSel,
            object : OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?> {
                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // A failure shows a toast and sends no message 1, so nothing is published.
                    dismissDialog()
                    num--
                    ToastUtils.showShort("上传失败,请重新上传")
                }

                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult?
                ) {

                }

                override fun onProgress(progress: Int?) {

                }

                // Returned names are added after the stored ones. Example: [a, local b, local c]
                // gives "a,kb,kc," and, once two names are back, the trailing comma is cut to
                // "a,kb,kc".
                override fun onResultData(data: List<String>?) {
                    /* 全部上传成功后回调*/
                    LogUtils.e("===上传了几次==$num")
                    data?.let {
                        for (item in data) {
                            urls += "$item,"
                        }
                        // Only a result with at least as many names as local files finishes the
                        // step and opens the password popup.
                        if (data.size >= imgSel.size) {
                            dismissDialog()
                            val urlStr = urls.substring(0, urls.length - 1)
                            baseParam.file = urlStr
                            handler.sendEmptyMessage(1)
                        }
                    }
                }

                // Keeps the count reported after each upload; it is logged when results arrive.
                override fun onNum(num1: Int?) {
                    /* 每次上传后调用*/
                    num = num1 ?: 0
                }

            }
        )
    }

    /**
     * Puts the video and its cover into baseParam, uploading whichever is local. When neither is
     * local, both values go in as they are and message 1 follows.
     */
    private fun uploadFile(video: String, cover: String) {
        val imgList = ArrayList<String>()
        if (video.startsWith(FileUtils.getRoot())) {
            imgList.add(video)
        }
        if (cover.startsWith(FileUtils.getRoot())) {
            /* 本地文件才需要上传*/
            imgList.add(cover)
        }
        if (imgList.isEmpty()) {
            baseParam.file = video
            baseParam.imgCover = cover
            handler.sendEmptyMessage(1)
            return
        }
        showLoading()
        // A local cover is uploaded first, and a local video follows from its success callback, so
        // the two uploads never run at once.
        if (cover.startsWith(FileUtils.getRoot())) {
            OssUtils.get().uploadFile(
                cover,
                object : OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        dismissDialog()
                        ToastUtils.showShort("上传失败,请重新上传")
                    }

                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {
                        // The stored cover value is the upload's object key.
                        baseParam.imgCover = request?.objectKey
                        LogUtils.e("===视频封面==" + request?.objectKey)
                        // A stored video needs no upload, so the flow goes on to the password
                        // popup. A local video chains into uploadVideo, which closes the dialog
                        // itself.
                        if (!video.startsWith(FileUtils.getRoot())) {
                            baseParam.file = video
                            dismissDialog()
                            handler.sendEmptyMessage(1)
                        } else {
                            if (video.startsWith(FileUtils.getRoot())) {
                                uploadVideo(video)
                            } else {
                                dismissDialog()
                            }
                        }
                    }

                    override fun onProgress(progress: Int?) {

                    }

                }
            )

        } else {
            // Here only the video is local: the stored cover goes in unchanged and only the video
            // is uploaded.
            if (video.startsWith(FileUtils.getRoot())) {
                baseParam.imgCover = cover
                uploadVideo(video)
            }
        }
    }

    // 上传视频
    private fun uploadVideo(video: String) {
        // Uploads the video. Success stores its object key as file, closes the dialog and sends
        // message 1; failure shows a toast and stops.
        OssUtils.get().uploadFile(
            video,
            object: OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    dismissDialog()
                    ToastUtils.showShort("上传失败,请重新上传")
                }

                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult?
                ) {
                    dismissDialog()
                    baseParam.file = request?.objectKey
                    handler.sendEmptyMessage(1)
                }

                override fun onProgress(progress: Int?) {

                }

            }
        )
    }

    /**
     * Dispatches every registered click by view id.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> { // 返回
                // Leaves only when ClickUtils.isMultiClick(2000) returns true; otherwise a toast
                // asks for a second press.
                if (ClickUtils.isMultiClick(2000)) {
                    finish()
                } else {
                    ToastUtils.showShort("再按一次退出发布")
                }
            }
            R.id.btnRightImg -> {
                // Opens WebActivity with type 4.
                startActivity(
                    Intent(this, WebActivity::class.java).putExtra(
                        "type",
                        4
                    )
                )
            }
            R.id.imgVideo -> { // 选择视频
                // cameraType 0 makes the permission callback show the video-source popup.
                cameraType = 0
                checkPermission(Constance.PERMISSION_CAMERA)
            }
            R.id.imgClose -> { // 删除视频
                // Clears only the video; any chosen cover stays in videoCoverList.
                videoPath = ""
                ImageLoader.showImage(this, R.drawable.icon_tjsp, findViewById<ImageView>(R.id.imgVideo))
                findViewById<ImageView>(R.id.imgClose).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvVideoTips).visibility = View.VISIBLE
            }
            R.id.imgCover -> { // 选择视频封面
                // cameraType 1 makes the permission callback pick a single cover image.
                cameraType = 1
                checkPermission(Constance.PERMISSION_CAMERA)
            }
            // Checks the fields in a fixed order, and the first failure shows a toast and returns.
            // It then fills baseParam and starts the upload, which leads through message 1 to the
            // password popup and publish.
            R.id.btnPay -> {
                val title = findViewById<EditText>(R.id.editTitle).text.toString().trim()
                val content = findViewById<EditText>(R.id.editContent).text.toString().trim()
                val contact = findViewById<EditText>(R.id.editContact).text.toString().trim()
                val singleMoney = findViewById<EditText>(R.id.editPrice).text.toString().trim()
                val packetNum = findViewById<EditText>(R.id.editNum).text.toString().trim()
                val endTime = findViewById<TextView>(R.id.tvEndTime).text.toString().trim()
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showShort("请填写标题")
                    return
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写内容")
                    return
                }
                // A missing category also fetches the categories again so the picker has entries.
                if (categoryBean == null) {
                    ToastUtils.showShort("请选择信息类别")
                    categoryList()
                    return
                }
                /* 判断图片和视频*/
                if (infoType == 0) {
                    if (imgSelectList.isEmpty()) {
                        ToastUtils.showShort("请上传图片")
                        return
                    }
                } else {
                    if (TextUtils.isEmpty(videoPath)) {
                        ToastUtils.showShort("请上传视频")
                        return
                    }
                    if (videoCoverList.isEmpty()) {
                        ToastUtils.showShort("请上传视频封面")
                        return
                    }
                }
                if (TextUtils.isEmpty(contact)) {
                    ToastUtils.showShort("请输入联系方式")
                    return
                }
                if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.showShort("请选择截止时间")
                    return
                }
                if (TextUtils.isEmpty(singleMoney)) {
                    ToastUtils.showShort("请输入单个红包金额")
                    return
                }
                // The amount must be at least 0.01; the input filter already limits it to two
                // decimals.
                if (singleMoney.toDouble() < 0.01) {
                    ToastUtils.showShort("金额不能小于0.01")
                    return
                }
                if (TextUtils.isEmpty(packetNum)) {
                    ToastUtils.showShort("请输入红包个数")
                    return
                }
                // The count must be positive; the count watcher strips leading zeros.
                if (packetNum.toInt() <= 0) {
                    ToastUtils.showShort("红包数量大于1")
                    return
                }
                // This screen always sends type "0".
                baseParam.type = "0"
                baseParam.title = title
                baseParam.content = content
                baseParam.infoTypeId = categoryBean?.id
                if (infoType == 0) {
                    baseParam.fileType = "0"
                    var urls = ""
                    for (item in imgSelectList) {
                        urls += "$item,"
                    }
                } else { /* 视频*/
                    baseParam.fileType = "1"
                }
                baseParam.contact = contact
                // Appends a midnight time to the date text shown in tvEndTime.
                baseParam.expireTime = String.format("%s 00:00:00", endTime)
                baseParam.packetMoney = singleMoney
                baseParam.packetTotalNum = packetNum
                if (infoType == 0) { /* 图片*/
                    uploadMultiFile(imgSelectList)
                } else { // 上传视频和封面
                    // The cover check above makes index 0 present here.
                    uploadFile(videoPath, videoCoverList[0])
                }
            }
            R.id.rlInfoType -> {
                KeyboardUtils.hideSoftInput(this)
                // Offers typeList. A null choice keeps the previous category.
                com.obnoria.hyxad.utils.PickerUtils.showTypePicker(this, typeList, object : OnCallback<CategoryBean?> {
                    override fun callback(t: CategoryBean?) {
                        if (t != null) {
                            categoryBean = t
                            findViewById<TextView>(R.id.tvInfoType).text = t.name
                        }
                    }
                })
            }
            R.id.rlEndTime -> {
                KeyboardUtils.hideSoftInput(this)
                // The picker is bounded by calendar and endCalendar, i.e. minTime to maxTime days
                // from when they were last set.
                PickerUtils.getInstance(this)
                    .showTimePickerView(calendar, endCalendar, object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            findViewById<TextView>(R.id.tvEndTime).text = DateUtils.toYMD(date?.time)
                        }
                    })
            }
            R.id.rlSubjectSet -> {
                // onActivityResult has no branch for request code 5. Questions are taken from
                // UPDATE_SUBJECT events in onMessageEvent.
                startActivityForResult(
                    Intent(this, SubjectSettingActivity::class.java).putExtra(
                        "type", 1
                    ), 5
                )
            }
            R.id.tvRule -> {
                // Shows the rule text fetched as red_packet_rule; it is empty until that answer
                // arrives.
                CusDialog.showAlert(this, R.drawable.img_tc4, redPacketRule,
                    NoopIntegerCallback())
            }
        }
    }

    /**
     * The back key uses the same double-press rule as the title bar back button and is always
     * consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ClickUtils.isMultiClick(2000)) {
                finish()
            } else {
                ToastUtils.showShort("再按一次退出发布")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)

    }
}
