/*
 * Runs the screen for composing and paying for a targeted red-packet post. The user fills in a
 * title, content, category, images or a video with cover, contact, deadline, per-packet amount,
 * packet count and coupon count, then narrows the audience by area, age, sex, industry/job and
 * extra conditions. Each targeting change writes into publishParam and resends searchCondition;
 * the area, question-bank and condition screens report back through onActivityResult or EventBus
 * messages handled in onMessageEvent. Three text watchers keep commission, totalPrice and
 * totalCoupon current. On pay, the form is checked, baseParam is filled and local files go to OSS
 * before handler message 1; publish() runs only from the payment-password popup.
 */
package com.obnoria.hyxad.activity.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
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
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.luck.picture.lib.entity.LocalMedia
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.WebActivity
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.hyxad.bean.AreaBean
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.CategoryBean
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.JobBean
import com.obnoria.hyxad.bean.PublishParam
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.bean.SubjectBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.popup.PopupPwd
import com.obnoria.hyxad.utils.PickIntercept
import com.obnoria.hyxad.utils.PickerUtils
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.callback.OssMultiCallbackListener
import com.obnoria.module.custom.TitleView
import com.obnoria.module.enumer.Constance
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.listener.OssCallbackListener
import com.obnoria.module.popup.PopupChooseCamera
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.ClickUtils
import com.obnoria.module.utils.DateUtils
import com.obnoria.module.utils.FileUtils
import com.obnoria.module.utils.GsonUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.OssUtils
import com.obnoria.module.utils.SelectUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar
import java.util.TreeMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Describe:精准投放发布页面
 */
class ExactPublishActivity : BaseActivity(), IClickListener {
    /**
     * Set just before checkPermission by the video tile (0) and the cover tile (1), so
     * CameraPermissionCallback can read which picker flow was requested once permission is
     * granted.
     */
    var cameraType = 0
    private var categoryBean: CategoryBean? = null
    var imgAdapter: ImageListAdapter? = null
    /**
     * 0 means an image post and 1 a video post; the radio group and update() set it, and btnPay
     * uses it to choose both the required fields and the upload path.
     */
    private var infoType = 0
    private var information: InformationBean? = null
    var popupChooseCamera: PopupChooseCamera? = null
    var popupPwd: PopupPwd? = null
    var questionList: MutableList<QuestionBean>? = null
    private var tagAdapter: MyTagAdapter? = null
    /**
     * Product of the coupon count and the packet count; it is written by the coupon and
     * packet-count watchers and keeps its last value when either field is cleared.
     */
    private var totalCoupon = 0
    private var videoCover: String? = null
    private var videoCoverByte: ByteArray? = null

    var imgList = arrayListOf<String>()
    var imgSelectList: ArrayList<String> = arrayListOf()
    var imgSelectMedia: ArrayList<LocalMedia> = arrayListOf()
    var videoCoverList: ArrayList<String> = arrayListOf()
    /**
     * Chosen area levels keyed 0 to 4 (province, city, area, street, district), as read in the
     * CMD.UPDATE_ADDRESS branch. The map is sent back as JSON when the area screen is reopened.
     */
    private var addressMap: TreeMap<Int, AreaBean>? = null

    private val typeList = arrayListOf<CategoryBean>()
    private val sexs = arrayListOf("全部", "男", "女")
    private val ages = arrayListOf<String>()
    /**
     * Positions in ages of the chosen minimum and maximum age, -1 until a choice is made. Each
     * picker passes the other bound's index to PickIntercept.intercept.
     */
    private var startAgeIndex = -1
    private var endAgeIndex = -1

    val tagList = arrayListOf<ConditionBean>()
    /**
     * Amount shown on the pay button and total label, rebuilt by the price and packet-count
     * watchers from the per-packet amount, commissionScale and the packet count.
     */
    private var totalPrice = BigDecimal(0)
    var informationId: String = ""
    /**
     * Commission percentage added on top of each packet amount. It stays 1 until the share_ratio
     * system code arrives, and becomes 0 if that code has no value.
     */
    private var commissionScale = 1
    private var redPacketRule = ""

    private var baseParam = BaseParam()
    /**
     * Audience filter sent on every searchCondition call and attached to baseParam.accurate on
     * pay, so each targeting control writes its field here and null means no limit.
     */
    var publishParam = PublishParam()
    private var subList = arrayListOf<SubjectBean>()

    private val jobList = arrayListOf<JobBean>()
    private val jobNextList = arrayListOf<List<JobBean>>()
    /**
     * Mirrors the selected area ids and codes alongside publishParam; it is reset whenever a new
     * area selection arrives.
     */
    private var areaBean = AreaBean()

    /**
     * Earliest and latest deadline offsets in days. The defaults 3 and 30 are used until the
     * post_min_time and post_max_time codes replace them.
     */
    private var minTime = 3L
    private var maxTime = 30L
    /**
     * Lower and upper bounds handed to the deadline picker; both are recomputed from minTime and
     * maxTime as each system code arrives.
     */
    private val calendar = Calendar.getInstance()
    private val endCalendar = Calendar.getInstance()

    companion object {
        // Set in initView and cleared in onDestroy, so it is non-null only while this screen
        // exists.
        var instance: ExactPublishActivity? = null
    }

    /**
     * Single click handler for every view registered at the end of initData; each branch either
     * opens a picker or screen or updates publishParam and reruns the audience search.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            // The screen finishes only when ClickUtils.isMultiClick(2000L) reports true; otherwise
            // it shows a press-again toast. onKeyDown applies the same rule to the hardware back
            // key.
            R.id.btnBack -> if (ClickUtils.isMultiClick(2000L)) {
                finish()
            } else {
                ToastUtils.showShort("再按一次退出发布")
            }
            R.id.btnRightImg -> startActivity(
                Intent(
                    this,
                    WebActivity::class.java
                ).putExtra("type", 4)
            )
            R.id.imgVideo -> {
                cameraType = 0
                checkPermission(Constance.PERMISSION_CAMERA)
            }//选择视频
            R.id.imgCover -> {
                cameraType = 1
                checkPermission(Constance.PERMISSION_CAMERA)
            }//选择视频封面
            // All form values are read fresh from the views at tap time rather than from fields,
            // so whatever the watchers or update() last placed in the views is what gets checked.
            R.id.btnPay -> {
                val title = findViewById<EditText>(R.id.editTitle).text.toString().trim()
                val content = findViewById<EditText>(R.id.editContent).text.toString().trim()
                val infoTypeName = findViewById<TextView>(R.id.tvInfoType).text.toString().trim()
                val contact = findViewById<EditText>(R.id.editContact).text.toString().trim()
                val endDate = findViewById<TextView>(R.id.tvEndDate).text.toString().trim()
                val address = findViewById<TextView>(R.id.tvAddress).text.toString().trim()
                val ageStart = findViewById<TextView>(R.id.tvStartAge).text.toString().trim()
                val ageEnd = findViewById<TextView>(R.id.tvEndAge).text.toString().trim()
                val sex = findViewById<TextView>(R.id.tvSex).text.toString().trim()
                val trade = findViewById<TextView>(R.id.tvJobs).text.toString().trim()
                val singlePrice = findViewById<EditText>(R.id.editPrice2).text.toString().trim()
                val redNum = findViewById<EditText>(R.id.editRedNum).text.toString().trim()

                var fileString = ""
                // The checks run top to bottom and the first failing one shows its toast and
                // stops; image posts need at least one selected image, while video posts need a
                // video path and a cover.
                when {
                    TextUtils.isEmpty(title) -> ToastUtils.showShort("请填写标题")
                    TextUtils.isEmpty(content) -> ToastUtils.showShort("请填写信息内容")
                    TextUtils.isEmpty(infoTypeName) -> ToastUtils.showShort("请选择信息类别")
                    infoType == 0 && imgSelectList.isEmpty() -> ToastUtils.showShort("请上传图片")
                    infoType != 0 && TextUtils.isEmpty(getVideoPath()) -> ToastUtils.showShort("请上传视频")
                    infoType != 0 && videoCoverList.isEmpty() -> ToastUtils.showShort("请上传视频封面")
                    TextUtils.isEmpty(contact) -> ToastUtils.showShort("请输入联系方式")
                    TextUtils.isEmpty(endDate) -> ToastUtils.showShort("请选择截止日期")
                    TextUtils.isEmpty(singlePrice) -> ToastUtils.showShort("请输入单个红包金额")
                    // Parsing happens only after the empty check above has passed. For example,
                    // 0.005 is rejected here, while 0.01 is accepted.
                    singlePrice.toDouble() < 0.01 -> ToastUtils.showShort("金额不能小于0.01")
                    TextUtils.isEmpty(redNum) -> ToastUtils.showShort("请输入红包个数")
                    redNum.toInt() <= 0 -> ToastUtils.showShort("红包数量大于1")
                    else -> {
                        // Only the else branch fills baseParam; nothing here is sent to the
                        // server, since the upload methods end by posting handler message 1.
                        baseParam.type = "1"
                        baseParam.title = title
                        baseParam.content = content
                        baseParam.infoTypeId = categoryBean?.id
                        //图片数据
                        if (infoType == 0) {
                            baseParam.fileType = "0"
                            for (path in imgSelectList) {
                                fileString += "$path,"
                            }
                        } else {//视频数据
                            baseParam.fileType = "1"
                        }
                        baseParam.contact = contact
                        // Appends a midnight time to the picked date text so the deadline is sent
                        // as a full date-time.
                        baseParam.expireTime = endDate + " 00:00:00"
                        baseParam.packetMoney = singlePrice
                        baseParam.packetTotalNum = redNum
                        // Assigns the same PublishParam object rather than a snapshot, so later
                        // targeting edits made before publish still show up in baseParam.accurate.
                        baseParam.accurate = publishParam
                        //上传文件到oss
                        if (infoType == 0) {
                            uploadMultiFile(imgSelectList)
                        } else uploadFile(getVideoPath(), videoCoverList[0])
                    }
                }
            }
            R.id.rlInfoType -> {//信息类别
                KeyboardUtils.hideSoftInput(this)
                PickerUtils.showTypePicker(
                    this,
                    typeList,
                    object : OnCallback<CategoryBean> {
                        override fun callback(t: CategoryBean?) {
                            if (t != null) {
                                categoryBean = t
                                findViewById<TextView>(R.id.tvInfoType).text = t.name
                            }
                        }
                    })
            }
            R.id.imgKf -> startActivity(Intent(this, ContactCustomerActivity::class.java))//联系客服
            R.id.linSex -> {//选择性别
                KeyboardUtils.hideSoftInput(this)
                SelectUtils.showSingle(this, sexs, object : OnCallback<String> {
                    override fun callback(t: String?) {
                        // An empty choice or the "all" entry clears the sex filter; otherwise the
                        // male entry maps to "1" and anything else to "0", matching the reverse
                        // mapping in update().
                        if (TextUtils.isEmpty(t) || t == "全部") {
                            publishParam.sex = null
                        } else {
                            publishParam.sex = if (t == "男") "1" else "0"
                        }
                        findViewById<TextView>(R.id.tvSex).text = t ?: ""
                        // Every targeting change ends with searchCondition(false), so the matching
                        // count is refreshed without the matching flag that the refresh button
                        // sets.
                        searchCondition(false)
                    }
                })
            }
            R.id.linAddress -> {//用户属地
                startActivityForResult(
                    Intent(
                        this,
                        AddressAreaActivity::class.java
                    ).putExtras(
                        Bundle().apply {
                            // The current area map travels as a JSON string so the area screen can
                            // restore the previous selection; a null map is passed through
                            // GsonUtils as is.
                            putSerializable("data", GsonUtils.toJson(addressMap))
                        }), 5
                )
            }
            R.id.linSearch -> { //全局搜索
                startActivityForResult(
                    Intent(
                        this,
                        SearchConditionActivity::class.java
                    ).putExtras(
                        Bundle().apply {
                            putSerializable("data", publishParam)
                        }), 6
                )
            }
            R.id.rlSubjectSet -> startActivityForResult(
                Intent(
                    this,
                    SubjectSettingActivity::class.java
                ).putExtra("type", 2), 7
            )
            // The picker is limited to the range between calendar and endCalendar, that is, now
            // plus minTime days up to now plus maxTime days.
            R.id.rlEndDate -> {
                KeyboardUtils.hideSoftInput(this)
                com.obnoria.module.utils.picker.PickerUtils.getInstance(this)
                    .showTimePickerView(calendar, endCalendar, OnTimeSelectListener { date, v ->
                        findViewById<TextView>(R.id.tvEndDate).text = DateUtils.toYMD(date?.time)
                    })
            }//截至日期
            R.id.linJobs -> {
                KeyboardUtils.hideSoftInput(this)
                PickerUtils.showJobPicker(
                    this,
                    jobList,
                    jobNextList,
                    object : OnCallback<OtherBean> {
                        override fun callback(t: OtherBean?) {
                            t?.let {
                                // The no-limit entry comes from the placeholder that getJobList
                                // puts first in both job lists; picking it clears both ids and the
                                // label instead of showing "option1-option2".
                                if (t.option1 == "不限") {
                                    publishParam.industryId = null
                                    publishParam.jobId = null
                                    searchCondition(false)
                                    findViewById<TextView>(R.id.tvJobs).text = ""
                                } else {
                                    publishParam.industryId = t.option1Id
                                    publishParam.jobId = t.option2Id
                                    findViewById<TextView>(R.id.tvJobs).text =
                                        String.format("%s-%s", t.option1, t.option2)
                                    searchCondition(false)
                                }
                            }
                        }
                    })
            }//行业/职业
            R.id.tvAgeClear -> {//年龄清除按钮
                findViewById<TextView>(R.id.tvStartAge).text = "不限"
                findViewById<TextView>(R.id.tvEndAge).text = "不限"
                publishParam.ageMin = null
                publishParam.ageMax = null
                searchCondition(false)
            }
            R.id.tvEndAge -> {//最大年龄
                KeyboardUtils.hideSoftInput(this)
                // The list offered is derived from all ages and the current minimum index; the
                // chosen string is then mapped back to its position in ages so the minimum picker
                // can use it.
                val maxAges = PickIntercept.intercept(1, ages, startAgeIndex) as List<String>
                SelectUtils.showSingle2(this, maxAges, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        // A null picker result falls back to position 0 of the offered list, so
                        // the first entry is chosen.
                        endAgeIndex = ages.indexOf(maxAges[t ?: 0])
                        publishParam.ageMax = maxAges[t ?: 0]
                        findViewById<TextView>(R.id.tvEndAge).text = maxAges[t ?: 0]
                        searchCondition(false)
                    }
                })
            }
            R.id.tvStartAge -> {//最小年龄
                KeyboardUtils.hideSoftInput(this)
                val minAges = PickIntercept.intercept(0, ages, endAgeIndex) as List<String>
                SelectUtils.showSingle2(this, minAges, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        startAgeIndex = ages.indexOf(minAges[t ?: 0])
                        publishParam.ageMin = minAges[t ?: 0]
                        findViewById<TextView>(R.id.tvStartAge).text = minAges[t ?: 0]
                        searchCondition(false)
                    }
                })
            }
            R.id.tvRule -> {
                CusDialog.showAlert(
                    this,
                    R.drawable.img_tc4,
                    redPacketRule,
                    object : OnCallback<Int> {
                        override fun callback(t: Int?) {
                        }
                    }
                )
            }
            // This is the only path that sends searchCondition(true); every other targeting change
            // sends false.
            R.id.imgRefersh -> {
                searchCondition(true)
            }
            // Clears the stored video path and restores the placeholder image, delete icon and
            // hint to their empty state; the cover list is not touched.
            R.id.imgDelete -> {
                setVideoPath("")
                ImageLoader.showImage(
                    this,
                    R.drawable.icon_tjsp,
                    findViewById(R.id.imgVideo),
                )
                findViewById<ImageView>(R.id.imgDelete).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvVideoTips).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Registers for EventBus once, because the area, subject, condition and wallet updates all
     * arrive through onMessageEvent; onDestroy unregisters.
     */
    override fun initView() {
        MyBarUtils.setTitle(this, true)
        instance = this
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // An empty id means a new post; a non-empty id makes initData load the post for editing
        // and hides the tag delete icons.
        informationId = intent.extras?.getString("id") ?: ""
        findViewById<RecyclerView>(R.id.rvPics).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvPics).layoutManager = GridLayoutManager(this, 3)
        imgAdapter = ImageListAdapter(this, imgList, 9)
        findViewById<RecyclerView>(R.id.rvPics).adapter = imgAdapter
        imgAdapter?.setOnItemClickListener(OtherActionCallback(this))

        //支付密码弹窗
        val width = ScreenUtils.getScreenWidth()
        // The payment-password popup is full screen width and 70% of the screen height, for
        // example 1400 px on a 2000 px tall screen.
        val height = (ScreenUtils.getScreenHeight() * 0.7).toInt()
        popupPwd = PopupPwd(this, width, height)
        // An empty password is ignored and leaves the popup open; a non-empty one is stored in
        // baseParam before publish() sends the request.
        popupPwd?.setOnCallback(object : OnCallback<String> {
            override fun callback(t: String?) {
                if (!TextUtils.isEmpty(t)) {
                    popupPwd?.dismiss()
                    baseParam.payPassword = t
                    //发布
                    publish()
                }
            }
        })
    }

    /**
     * Builds the age list, pricing watchers, media toggle and picker bounds, then starts all
     * network loads and wires the click listeners.
     */
    override fun initData() {
        imgList.add("")
        imgAdapter?.notifyDataSetChanged()
        // Adds the strings "0" to "99", giving 100 entries, so an index into ages equals the age
        // value.
        for (i in 0..99) {
            ages.add(i.toString())
        }
        //富文本
        val ruleText = "红包规则?分享红包"
        val spannableString = SpannableString(ruleText)
        // Colors characters 0 to 4 blue, the rule label up to and including its question mark; the
        // rest of the text keeps its default color.
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue)),
            0,
            5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //========================================时间设置===========================================
        //最早截止日期
        val startDate = java.util.Date()
        // Days become milliseconds through 24 * 60 * 60 * 1000 = 86,400,000 per day, so with
        // minTime 3 the earliest deadline is 259,200,000 ms from now.
        startDate.time = System.currentTimeMillis() + minTime * 24 * 60 * 60 * 1000
        calendar.time = startDate
        //配置截至日期最晚时间
        val endDate = java.util.Date()
        endDate.time = System.currentTimeMillis() + maxTime * 24 * 60 * 60 * 1000
        endCalendar.time = endDate
        //截至日期(默认最早截止日期)
        findViewById<TextView>(R.id.tvEndDate).text = DateUtils.toYMD(startDate.time)
        //富文本
        findViewById<TextView>(R.id.tvRule).text = spannableString
        //搜索劵
        val num = MyApp.userBean?.ticketNum
        // The colored range starts at index 6, right after the six-character prefix, so only the
        // coupon count is red; a null ticketNum is formatted as "null".
        val couponText = String.format("剩余搜索券：%d", num)
        AppUtils.setPartColor(this, findViewById(R.id.tvCouponNum), R.color.red, couponText, 6, couponText.length)
        //余额
        val balance = MyApp.userBean?.balance ?: 0.0
        val balanceText = String.format("余额：¥ %.2f", balance)
        AppUtils.setPartColor(this, findViewById(R.id.tvBalance), R.color.red, balanceText, 3, balanceText.length)
        //单个金额
        AppUtils.setDecimalFilter(findViewById(R.id.editPrice2), 2)
        // Keeps commission, totalPrice and the pay labels in step with the per-packet amount;
        // setDecimalFilter above limits it to two decimals.
        findViewById<EditText>(R.id.editPrice2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val singlePrice = s.toString()
                // Text longer than 8 characters loses its ninth character; the delete re-enters
                // this watcher, so this pass returns early.
                if (singlePrice.length > 8) {
                    s?.delete(8, 9)
                    return
                }
                val redNum = findViewById<EditText>(R.id.editRedNum).text.toString().trim()

                if (!TextUtils.isEmpty(singlePrice)) {
                    // Dropping a leading dot also re-enters the listener with the shorter text, so
                    // this pass returns.
                    if (singlePrice.startsWith(".")) {
                        s?.delete(0, 1)
                        return
                    }

                    if (!TextUtils.isEmpty(singlePrice) && !TextUtils.isEmpty(redNum)) {
                        // Commission per packet is rounded up to cents and then added before
                        // multiplying. With 0.33, a 5% rate and 3 packets: 0.0165 rounds up to
                        // 0.02, giving 0.35 per packet and 1.05 in total.
                        totalPrice = ((BigDecimal(singlePrice) + (BigDecimal(singlePrice) * BigDecimal.valueOf(
                            commissionScale.toLong()
                        ).divide(BigDecimal(100))).setScale(2, BigDecimal.ROUND_UP)) * BigDecimal(
                            redNum.toInt()
                        )).setScale(2, BigDecimal.ROUND_UP)
                    }
                    //佣金
                    findViewById<TextView>(R.id.tvCommission).text = String.format(
                        "¥%.2f",
                        BigDecimal(singlePrice) * BigDecimal.valueOf(commissionScale.toLong()).divide(
                            BigDecimal(100)
                        ).setScale(2, BigDecimal.ROUND_UP)
                    )
                    findViewById<Button>(R.id.btnPay).text =
                        String.format("支付¥ %.2f", totalPrice)
                    findViewById<TextView>(R.id.tvTotalPrice).text =
                        String.format("¥ %.2f", totalPrice)
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Recomputes totalCoupon when the per-packet coupon count changes; it needs the packet
        // count already entered to update the product.
        findViewById<EditText>(R.id.editCouponNum).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val couponNum = s.toString()
                val redNum = findViewById<EditText>(R.id.editRedNum).text.toString().trim()

                if (!TextUtils.isEmpty(couponNum)) {
                    // The delete runs this watcher again with the shorter text, so this pass returns.
                    if (couponNum.startsWith(".")) {
                        s?.delete(0, 1)
                        return
                    }

                    if (!TextUtils.isEmpty(couponNum) && !TextUtils.isEmpty(redNum)) {
                        // For example, 2 coupons per packet and 5 packets give 10. Both strings
                        // are parsed as Int, so the input must hold whole numbers.
                        totalCoupon = couponNum.toInt() * redNum.toInt()
                    }
                    findViewById<TextView>(R.id.tvTotalCoupon).text = totalCoupon.toString()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //红包个数
        findViewById<EditText>(R.id.editRedNum).addTextChangedListener(object : TextWatcher {
            // Recomputes both totals whenever the packet count changes, since totalPrice and
            // totalCoupon each scale with it.
            override fun afterTextChanged(s: Editable?) {
                val redNum = s.toString().trim()
                val sigalPrice = findViewById<EditText>(R.id.editPrice2).text.toString().trim()
                val couponNum = findViewById<EditText>(R.id.editCouponNum).text.toString().trim()
                // A leading zero is removed, which re-runs this watcher with the shorter text;
                // this pass goes on with the text read before the delete, so "05" is still counted
                // as 5.
                if (redNum.startsWith("0")) {
                    s?.delete(0, 1)
                }
                // This uses the same formula as the price watcher, so either field can be entered
                // first; for example, 1.00 at a 5% rate with 10 packets gives 1.05 × 10 = 10.50.
                if (!TextUtils.isEmpty(redNum) && !TextUtils.isEmpty(sigalPrice)) {
                    totalPrice = ((BigDecimal(sigalPrice) + (BigDecimal(sigalPrice) * BigDecimal.valueOf(
                        commissionScale.toLong()
                    ).divide(BigDecimal(100))).setScale(2, BigDecimal.ROUND_UP)) * BigDecimal(
                        redNum.toInt()
                    )).setScale(2, BigDecimal.ROUND_UP)
                }
                //搜索券
                if (!TextUtils.isEmpty(redNum) && !TextUtils.isEmpty(couponNum)) {
                    totalCoupon = redNum.toInt() * couponNum.toInt()
                }
                findViewById<Button>(R.id.btnPay).text =
                    String.format("支付¥ %.2f", totalPrice)
                findViewById<TextView>(R.id.tvTotalPrice).text =
                    String.format("¥ %.2f", totalPrice)
                findViewById<TextView>(R.id.tvTotalCoupon).text = totalCoupon.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Only switches infoType and which media area is visible; images or video already chosen
        // for the other type are kept.
        findViewById<RadioGroup>(R.id.rbGroup)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    when (checkedId) {
                        R.id.rb1 -> {
                            infoType = 0
                            findViewById<LinearLayout>(R.id.linVideo).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rvPics).visibility = View.VISIBLE
                        }
                        R.id.rb2 -> {
                            infoType = 1
                            findViewById<RecyclerView>(R.id.rvPics).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.linVideo).visibility = View.VISIBLE
                        }
                    }
                }
            })
        // Popup result 1 starts video capture and 2 opens the album; any other value does nothing.
        popupChooseCamera = PopupChooseCamera(this)
        popupChooseCamera?.setOnCallback(object : OnCallback<Int> {
            override fun callback(t: Int?) {
                when (t) {
                    1 -> startVideo()
                    2 -> startAlbum()
                }
            }
        })
        // cameraType 0 (video) offers a choice between recording and the album.
        // cameraType 1 (cover) picks a single cover image.
        setPermissionCallback(CameraPermissionCallback(this))

        //流布局
        tagAdapter = MyTagAdapter()
        findViewById<TagFlowLayout>(R.id.flowLayout).adapter = tagAdapter

        // These requests are independent and finish in any order; for example, the share_ratio
        // handler refills the price field so the totals use the loaded commission rate.
        categoryList()
        //余额
        getWalletInfo()
        //行业岗位
        getJobList()
        //红包
        getSysCode("red_packet_rule", "tooltip_text")
        //抽佣
        getSysCode("share_ratio", "system")
        //广告投放提示
        getSysCode("exact_publish_txt", "tooltip_text")
        //搜索券提示
        getSysCode("exact_coupon_describe", "tooltip_text")
        //最小截至日期(获取)
        getSysCode("post_min_time", "system")
        //最大截至日期(获取)
        getSysCode("post_max_time", "system")

        //详情
        if (!TextUtils.isEmpty(informationId)) {
            // The detail load runs only when editing. Its update() may finish before or after the
            // category, job and system-code responses.
            getInformationDetail()
        }

        //标题
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightImg.setOnClickListener(this)
        //视频
        findViewById<ImageView>(R.id.imgVideo).setOnClickListener(this)
        //视频封面
        findViewById<ImageView>(R.id.imgCover).setOnClickListener(this)
        //支付
        findViewById<Button>(R.id.btnPay).setOnClickListener(this)
        //题库设置
        findViewById<RelativeLayout>(R.id.rlSubjectSet).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linSearch).setOnClickListener(this)
        //用户属地
        findViewById<LinearLayout>(R.id.linAddress).setOnClickListener(this)
        //截至日期
        findViewById<RelativeLayout>(R.id.rlEndDate).setOnClickListener(this)
        //年龄
        findViewById<LinearLayout>(R.id.linAge).setOnClickListener(this)
        //性别
        findViewById<LinearLayout>(R.id.linSex).setOnClickListener(this)
        //联系客服
        findViewById<ImageView>(R.id.imgKf).setOnClickListener(this)
        //信息类别
        findViewById<RelativeLayout>(R.id.rlInfoType).setOnClickListener(this)
        //删除视频选择
        findViewById<ImageView>(R.id.imgDelete).setOnClickListener(this)
        findViewById<TextView>(R.id.tvStartAge).setOnClickListener(this)
        findViewById<TextView>(R.id.tvEndAge).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linJobs).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAgeClear).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRule).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgRefersh).setOnClickListener(this)
    }

    /**
     * Fills typeList for the category picker; it appends without clearing, so each call adds the
     * full list again.
     */
    private fun categoryList() {
        HttpRequest().send(IHttpManager.request().categoryList(),
            object : MyObservableSubscriber<ResultBean<List<CategoryBean>>>() {
                override fun onSuccess(t: ResultBean<List<CategoryBean>>) {
                    if (t.isSuccess()) {
                        t.data?.let {
                            typeList.addAll(it)
                            //默认第一个
                            if (it.isNotEmpty() && TextUtils.isEmpty(informationId)) {
                                categoryBean = it[0]
                                findViewById<TextView>(R.id.tvInfoType).text = it[0].name
                            }
                        }
                    }
                }

                override fun onFailed(failed: String?) {
                }
            })
    }

    //获取系统参数code
    private fun getSysCode(key: String, type: String) {
        // Each response is routed by its key. Text codes go to labels or redPacketRule; numeric
        // codes replace commissionScale or the deadline bounds.
        HttpRequest().send(IHttpManager.request().getSysCode(key, type),
            object : MyObservableSubscriber<ResultBean<SysBean>>() {
                override fun onSuccess(t: ResultBean<SysBean>) {
                    if (t.isSuccess()) {
                        t.data?.let {
                            when (key) {
                                "exact_publish_txt" -> findViewById<TextView>(R.id.tvTips).text =
                                    it.codeValue
                                "exact_coupon_describe" -> findViewById<Button>(R.id.tvCouponDesc).text =
                                    it.codeValue
                                "red_packet_rule" -> redPacketRule = it.codeValue ?: ""
                                "share_ratio" -> { //佣金比例
                                    // After the rate changes, the loaded amount is written back
                                    // into the price field; setText fires the price watcher, so
                                    // commission and totals are recomputed with the new rate.
                                    commissionScale =
                                        it.codeValue?.toInt() ?: 0
                                    information?.let { info ->
                                        findViewById<EditText>(R.id.editPrice2).setText(
                                            String.format("%.2f", info.packetMoney)
                                        )
                                    }
                                }
                                "post_min_time" -> {//最小截至日期
                                    // A missing value falls back to the 3- and 30-day defaults.
                                    // Only the picker bounds change here, while tvEndDate keeps
                                    // the date set in initData.
                                    minTime = it.codeValue?.toLong() ?: 3
                                    val date = java.util.Date()
                                    date.time =
                                        System.currentTimeMillis() + minTime * 24 * 60 * 60 * 1000
                                    calendar.time = date
                                }
                                "post_max_time" -> {//最大截至日期
                                    maxTime = it.codeValue?.toLong() ?: 30
                                    val date = java.util.Date()
                                    date.time =
                                        System.currentTimeMillis() + maxTime * 24 * 60 * 60 * 1000
                                    endCalendar.time = date
                                }
                                else -> {}
                            }
                        }
                    } else ToastUtils.showShort(t.msg)
                }

                override fun onFailed(failed: String?) {
                    ToastUtils.showShort(failed)
                }
            }
        )
    }

    //余额
    private fun getWalletInfo() {
        // Writes the returned balance and coupon count into MyApp.userBean, then redraws both
        // labels; CMD.UPDATE_MY_WALLET triggers this again.
        HttpRequest().send(IHttpManager.request().getWalletInfo(),
            object : MyObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    if (t.isSuccess()) {
                        t.data?.let {
                            MyApp.userBean?.balance = it.balance
                            MyApp.userBean?.ticketNum = it.ticketNum
                            val balance = String.format("余额：¥ %.2f", it.balance)
                            AppUtils.setPartColor(
                                this@ExactPublishActivity,
                                findViewById(R.id.tvBalance),
                                R.color.red,
                                balance,
                                3,
                                balance.length
                            )
                            val couponText = String.format("剩余搜索券：%d", it.ticketNum)
                            AppUtils.setPartColor(
                                this@ExactPublishActivity,
                                findViewById(R.id.tvCouponNum),
                                R.color.red,
                                couponText,
                                6,
                                couponText.length
                            )
                        }
                    }
                }

                override fun onFailed(failed: String?) {
                }
            }
        )
    }

    /**
     * Sends the fully built baseParam, including payPassword, the uploaded file keys and the
     * accurate filter; PublishSubscriber receives the response.
     */
    private fun publish() {
        HttpRequest().send(IHttpManager.request().publishInformation(baseParam),
            PublishSubscriber(this, this)
        )
    }

    /**
     * Request codes 5 (area), 6 (condition search) and 7 (question bank) are used when starting
     * those screens; only the video codes and code 5 are handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_VIDEO) {//视频选择
            try {
                val uri = data?.data
                if (uri != null) {
                    findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
                    // The duration is read from getVideoPath() rather than from the returned uri,
                    // and any value above 60,000 ms clears the video and restores the empty state.
                    val time = FileUtils.getPlayTime(getVideoPath())
                    LogUtils.e("====视频时长==$time")
                    if (time > 1000 * 60) {//大于60秒
                        ToastUtils.showShort("视频时长不能大于60秒")
                        setVideoPath("")
                        ImageLoader.showImage(this, R.drawable.icon_tjsp, findViewById(R.id.imgVideo))
                        findViewById<ImageView>(R.id.imgDelete).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tvVideoTips).visibility = View.VISIBLE
                        return
                    }
                    ImageLoader.loadVideoImg(this, getVideoPath(), findViewById(R.id.imgVideo))
                }
            } catch (e: Exception) {
                LogUtils.e("获取视频异常=${e}")
            }
        } else if (requestCode == RESULT_VIDEO_2) {
            // The album result is turned into a file path, and a video longer than 60,000 ms is
            // rejected before setVideoPath is called, so the previous video stays in place.
            if (data?.data != null) {
                val file = UriUtils.uri2File(data.data!!)
                val path = file.absolutePath
                val time = FileUtils.getPlayTime(path)
                LogUtils.e("====视频时长==$time")
                if (time > 1000 * 60) {//大于60秒
                    ToastUtils.showShort("视频时长不能大于60秒")
                    return
                }
                setVideoPath(path)
                ImageLoader.loadVideoImg(this, getVideoPath(), findViewById(R.id.imgVideo))
                findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
            }

        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            //清除地址不限
            val address = data?.extras?.getString("address") ?: ""
            // Only a cleared or no-limit result is handled here; a real selection fills the ids in
            // the CMD.UPDATE_ADDRESS branch of onMessageEvent.
            if (TextUtils.isEmpty(address) || address == "不限") {
                findViewById<TextView>(R.id.tvAddress).text = "不限"
                publishParam.provinceId = null
                publishParam.cityId = null
                publishParam.areaId = null
                publishParam.streetId = null
                publishParam.districtId = null
                searchCondition(false)
            }
        }
    }

    /**
     * Runs on the main thread, so each branch can touch views directly; the event type selects how
     * datas is cast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageBean) {
        when (event.type) {
            CMD.UPDATE_SUBJECT -> {//题库设置完成 --> 显示已设置
                // Subjects without a title are skipped, and so are answers with blank content; a
                // subject is kept only if at least one answer survives.
                subList = event.datas as ArrayList<SubjectBean>
                val list = arrayListOf<QuestionBean>()
                for (subject in subList) {
                    if (!TextUtils.isEmpty(subject.title)) {
                        val questionBean = QuestionBean()
                        questionBean.title = subject.title
                        var items = arrayListOf<QuestionBean>()
                        if (!subject.answers.isNullOrEmpty()) {
                            // Numbering counts only kept answers, so answers "a", "" and "c"
                            // become items with itemIndex "1" and "2".
                            var n = 0
                            for (answer in subject.answers!!) {
                                if (!TextUtils.isEmpty(answer.content)) {
                                    val item = QuestionBean()
                                    if (answer.isCheck == true) {
                                        item.correct = 1
                                    } else {
                                        item.correct = 0
                                    }
                                    n++
                                    item.item = answer.content
                                    item.itemIndex = n.toString()
                                    items.add(item)
                                }
                            }
                        }
                        // The resulting list also decides the status label: non-empty shows the
                        // set marker, and an empty list clears it.
                        if (!items.isNullOrEmpty()) {
                            questionBean.items = items
                            list.add(questionBean)
                        }
                        items = arrayListOf()
                    }
                }
                if (list.isNotEmpty()) findViewById<TextView>(R.id.tvQuestionStatus).text = "已设置"
                else findViewById<TextView>(R.id.tvQuestionStatus).text = ""
                questionList = list
                baseParam.questionDtoList = questionList
            }
            CMD.UPDATE_ADDRESS -> {//用户属地选择完成
                // All five level ids are cleared first, so a shorter new selection leaves no
                // deeper level from the previous one.
                addressMap = event.datas as TreeMap<Int, AreaBean>?
                var text = ""
                publishParam.provinceId = null
                publishParam.cityId = null
                publishParam.areaId = null
                publishParam.streetId = null
                publishParam.districtId = null

                areaBean.apply {
                    provinceId = null
                    cityId = null
                    areaId = null
                    streetId = null
                    districtId = null
                }
                addressMap?.let {
                    // TreeMap iterates keys in ascending order, so names join from province down;
                    // for keys 0 and 1 named A and B, text becomes "A-B-".
                    for (entry in it) {
                        when (entry.key) {
                            0 -> {
                                areaBean.provinceId = entry.value.id
                                areaBean.provinceCode = entry.value.code
                                publishParam.provinceId = entry.value.id
                            }
                            1 -> {
                                areaBean.cityId = entry.value.id
                                areaBean.cityCode = entry.value.code
                                publishParam.cityId = entry.value.id
                            }
                            2 -> {
                                areaBean.areaId = entry.value.id
                                areaBean.areaCode = entry.value.code
                                publishParam.areaId = entry.value.id
                            }
                            3 -> {
                                areaBean.streetId = entry.value.id
                                areaBean.streetCode = entry.value.code
                                publishParam.streetId = entry.value.id
                            }
                            4 -> {
                                areaBean.districtId = entry.value.id
                                publishParam.districtId = entry.value.id
                            }
                        }
                        text += entry.value.name + "-"
                    }
                }
                // Drops the trailing dash, turning "A-B-" into "A-B".
                findViewById<TextView>(R.id.tvAddress).text = text.substring(0, text.length - 1)
                searchCondition(false)
            }
            CMD.UPDATE_CONDITION -> {//精准条件选择完成
                // The filter and tag list change only when the event carries conditions, but the
                // search is rerun in every case.
                val param = event.datas as PublishParam?
                if (param?.conditions != null) {
                    publishParam.conditions = param.conditions
                    publishParam.matchingNum = param.matchingNum

                    tagList.clear()
                    param.conditions?.let { conditions ->
                        for (condition in conditions) {
                            tagList.add(condition)
                        }
                    }
                    tagAdapter?.notifyDataChanged()
                    findViewById<TextView>(R.id.tvSearch).text = "已选择"
                    findViewById<TextView>(R.id.tvPeopleNum).text = param.matchingNum
                }
                searchCondition(false)
            }
            CMD.UPDATE_MY_WALLET -> {//更新余额及搜索券剩余数量
                getWalletInfo()
            }
        }
    }

    //行业/职业
    private fun getJobList() {
        // Builds two parallel lists for the two-level job picker: jobList[i] is an industry and
        // jobNextList[i] holds its jobs.
        HttpRequest().send(IHttpManager.request().getJobList(),
            object : MyObservableSubscriber<ResultBean<List<JobBean>>>() {
                override fun onSuccess(t: ResultBean<List<JobBean>>) {
                    if (t.isSuccess()) {
                        jobList.clear()
                        jobNextList.clear()

                        //固定先加入不限
                        val jobBean = JobBean()
                        // Index 0 of both lists is a no-limit placeholder, which keeps the indexes
                        // aligned and gives the linJobs callback its clearing option.
                        jobBean.name = "不限"
                        jobList.add(jobBean)

                        val jobs = arrayListOf<JobBean>()
                        val jobBean2 = JobBean()
                        jobBean2.name = "不限"
                        jobs.add(jobBean2)
                        jobNextList.add(jobs)

                        // An industry with null jobs still adds an empty job list, so the two
                        // lists stay the same length.
                        t.data?.let { data ->
                            for (industry in data) {
                                val jobs = arrayListOf<JobBean>()
                                industry.jobs?.let { industryJobs ->
                                    for (job in industryJobs) {
                                        jobs.add(job)
                                    }
                                }
                                jobNextList.add(jobs)
                                jobList.add(industry)
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(failed: String?) {
                    ToastUtils.showShort(failed)
                }
            }
        )
    }

    /**
     * Unregistering here pairs with the register in initView; instance is cleared so other code
     * sees no live screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        instance = null
    }

    /**
     * Upload and edit paths post message 1 once files are ready and message 0 after update() loads
     * images; ExactPublishHandlerCallback handles both.
     */
    val handler = Handler(ExactPublishHandlerCallback(this))

    //上传图片
    private fun uploadMultiFile(imgs: List<String>) {
        // Local paths (under FileUtils.root) are collected for upload, while remote paths go
        // straight into url, each followed by a comma.
        var url = ""
        var files: ArrayList<String> = arrayListOf()
        for (img in imgs) {
            //本地路径
            if (img.startsWith(FileUtils.root)) {
                LogUtils.e("===本地路径---${img}")
                files.add(img)
            } else {
                LogUtils.e("===线上路径---${img}")
                //直接用网络路径加入到集合中
                url += "${img},"
            }
        }
        //证明全是网络路径
        if (files.isEmpty()) {
            // When no path is local, the file string is built from all of imgs at once and no
            // upload starts.
            baseParam.file = ImageUrlSplit.splitToString(imgs)
            handler.sendEmptyMessage(1)
            return
        } else {
            // The loading dialog is dismissed on the first failure or once onResultData decides
            // the batch is complete.
            showLoading()
            var num = 0
            OssUtils.get().uploadMultiFile(
                files,
                object : OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?> {
                    override fun onNum(n: Int?) {
                        num = n ?: 0
                    }

                    override fun onProgress(progress: Int?) {
                    }

                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {

                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        dismissDialog()
                        num -= 1
                        ToastUtils.showShort("上传失败,请重新上传")
                    }

                    // Uploaded keys are appended after the remote paths already in url, so the
                    // final file string lists remote paths first and then uploaded ones.
                    override fun onResultData(data: List<String>?) {
                        data?.let {
                            for (s in it) {
                                url += "$s,"
                            }

                            if (it.size >= files.size - 1) {
                                LogUtils.e("===上传==进来了")

                                dismissDialog()
                                //保存数据
                                baseParam.file = url.substring(0, url.length - 1)
                                handler.sendEmptyMessage(1)
                            } else LogUtils.e("===上传==$num===${files.size}")
                        }
                    }

                })
        }
    }

    //视频跟视频封面上传
    private fun uploadFile(video: String, cover: String) {
        // This local list only records which of the two paths are local, and it shadows the field
        // of the same name.
        val videoCoverList = arrayListOf<String>()
        if (video.startsWith(FileUtils.root)) {
            videoCoverList.add(video)
        }
        if (cover.startsWith(FileUtils.root)) {
            videoCoverList.add(cover)
        }

        // When both paths are remote they are stored as given, and message 1 is posted without any
        // upload.
        if (videoCoverList.isEmpty()) {//文件地址都不是本地的
            baseParam.file = video
            baseParam.imgCover = cover
            handler.sendEmptyMessage(1)
        } else {
            showLoading()
            // A local cover is uploaded first, and the video follows only after the cover's
            // onSuccess; a cover failure stops the chain with a toast.
            if (cover.startsWith(FileUtils.root)) {
                //先上传封面，再上传视频
                OssUtils.get()
                    .uploadFile(cover,
                        object :
                            OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
                            override fun onProgress(progress: Int?) {
                            }

                            override fun onSuccess(
                                request: PutObjectRequest?,
                                result: PutObjectResult?
                            ) {
                                // The OSS object key, not the local path, becomes the stored
                                // cover.
                                baseParam.imgCover = request?.objectKey
                                LogUtils.e("===视频封面==${request?.objectKey}")
                                if (!video.startsWith(FileUtils.root)) {
                                    baseParam.file = video
                                    dismissDialog()
                                    handler.sendEmptyMessage(1)
                                } else if (video.startsWith(FileUtils.root)) {
                                    //上传视频,本地路径
                                    uploadVideo(video)
                                } else dismissDialog()
                            }

                            override fun onFailure(
                                request: PutObjectRequest?,
                                clientException: ClientException?,
                                serviceException: ServiceException?
                            ) {
                                dismissDialog()
                                ToastUtils.showShort("上传失败,请重新上传")
                            }
                        })
            } else if (video.startsWith(FileUtils.root)) {
                // A remote cover is kept as is, and only the video is uploaded.
                baseParam.imgCover = cover
                //上传视频,本地路径
                uploadVideo(video)
            }
        }
    }

    //上传视频
    private fun uploadVideo(path: String) {
        // On success the object key becomes baseParam.file and message 1 is posted; on failure the
        // dialog closes and a retry toast shows.
        OssUtils.get()
            .uploadFile(path,
                object :
                    OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
                    override fun onProgress(progress: Int?) {
                    }

                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {
                        dismissDialog()
                        baseParam.file = request?.objectKey
                        handler.sendEmptyMessage(1)
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        dismissDialog()
                        ToastUtils.showShort("上传失败,请重新上传")
                    }
                })
    }

    /**
     * Loads the post being edited; the result is kept in information so the share_ratio handler
     * can later refill the price field.
     */
    private fun getInformationDetail() {
        HttpRequest().send(
            IHttpManager.request().myInformationDetail(informationId),
            object : MyObservableSubscriber<ResultBean<InformationBean>>(this) {
                override fun onSuccess(t: ResultBean<InformationBean>) {
                    if (t.isSuccess()) {
                        t.data?.let {
                            information = it
                            update(it)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(failed: String?) {
                    ToastUtils.showShort(failed)
                }
            })
    }

    /**
     * The flag is written into publishParam itself, so it stays set on the shared object until the
     * next call replaces it.
     */
    fun searchCondition(isMatching: Boolean) {
        publishParam.matching = isMatching
        HttpRequest().send(IHttpManager.request().searchCondition(publishParam),
            SearchConditionSubscriber(
                this,
                isMatching,
                this
            )
        )
    }

    /**
     * The back key is always consumed here and follows the same press-twice rule as the title back
     * button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            if (ClickUtils.isMultiClick(2000L)) {
                finish()
            } else {
                ToastUtils.showShort("再按一次退出发布")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Refills every form field and the targeting state from a loaded post, so a later pay
     * resubmits them together with remakeId.
     */
    private fun update(informationBean: InformationBean) {
        //赋值操作
        if (informationBean.fileType == 0) {//图片
            // Checking the radio button fires the group listener, which also sets infoType; the
            // visibility lines repeat what that listener does.
            findViewById<RadioGroup>(R.id.rbGroup).check(R.id.rb1)
            findViewById<LinearLayout>(R.id.linVideo).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvPics).visibility = View.VISIBLE
            imgSelectList.clear()
            val split = ImageUrlSplit.splitToList(informationBean.file)
            for (s in split) {
                imgSelectList.add(s)
            }
            handler.sendEmptyMessage(0)
        } else {
            findViewById<RadioGroup>(R.id.rbGroup).check(R.id.rb2)
            findViewById<LinearLayout>(R.id.linVideo).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvPics).visibility =
                View.GONE
            // The stored video path keeps the form returned by ImageUrlSplit.split; the prefixed
            // address built next is used only to load the preview.
            setVideoPath(
                ImageUrlSplit.split(informationBean.file)
            )
            val videoPath = "https://files.example/${getVideoPath()}"

            ImageLoader.loadVideoImg(this, videoPath, findViewById(R.id.imgVideo))
            findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
            if (!TextUtils.isEmpty(informationBean.imgCover)) {
                videoCoverList.clear()
                videoCoverList.add(informationBean.imgCover ?: "")
                ImageLoader.showImage(
                    this,
                    informationBean.imgCover ?: "",
                    R.drawable.icon_scfm,
                    findViewById(R.id.imgCover),
                )
            }
        }
        //金额/人数
        findViewById<EditText>(R.id.editPrice2).setText(
            String.format(
                "%.2f",
                informationBean.packetMoney
            )
        )
        // Each setText fires that field's watcher, so totalPrice, the commission and totalCoupon
        // are recomputed from the loaded values without a separate call.
        findViewById<EditText>(R.id.editRedNum).setText(
            String.format(
                "%d",
                informationBean.packetTotalNum
            )
        )
        //标题
        findViewById<EditText>(R.id.editTitle).setText(informationBean.title)
        //内容
        findViewById<EditText>(R.id.editContent).setText(informationBean.content)
        //信息类别
        findViewById<TextView>(R.id.tvInfoType).text = informationBean.infoTypeName
        //联系方式
        findViewById<EditText>(R.id.editContact).setText(informationBean.contact)
        //截至日期
        findViewById<TextView>(R.id.tvEndDate).text =
            AppUtils.splitTime(informationBean.expireTime)
        //搜索券
        findViewById<EditText>(R.id.editCouponNum).setText(
            String.format(
                "%d",
                informationBean.ticketUnitNum
            )
        )

        //审核状态
        when (informationBean.auditState) {
            // States 0 and 1 hide both status lines; state 2 shows the failure label and shows the
            // reason only when one is present. Any other state leaves the views unchanged.
            0, 1 -> {
                findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                findViewById<TextView>(R.id.tvReason).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvStatus).text = "审核失败"
                if (!TextUtils.isEmpty(informationBean.auditReason)) {
                    findViewById<TextView>(R.id.tvReason).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvReason).text = informationBean.auditReason
                } else {
                    findViewById<TextView>(R.id.tvReason).visibility = View.GONE
                }
            }
        }
        //题库
        if (informationBean.questionVos != null) {
            //有设置
            if (!informationBean.questionVos.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvQuestionStatus).text = "已设置"
            } else findViewById<TextView>(R.id.tvQuestionStatus).text = ""
            // This uses the same conversion as CMD.UPDATE_SUBJECT, except that each item's correct
            // flag is copied from the server instead of taken from a checkbox.
            val list = arrayListOf<QuestionBean>()
            informationBean.questionVos?.let { beans ->
                for (bean in beans) {
                    if (!TextUtils.isEmpty(bean.title)) {
                        val questionBean = QuestionBean()
                        questionBean.title = bean.title
                        var items = arrayListOf<QuestionBean>()
                        if (!bean.items.isNullOrEmpty()) {
                            var n = 0
                            for (questionItem in bean.items!!) {
                                if (!TextUtils.isEmpty(questionItem.item)) {
                                    val item = QuestionBean()
                                    item.correct = questionItem.correct
                                    n++
                                    item.item = questionItem.item
                                    item.itemIndex = n.toString()
                                    items.add(item)
                                }
                            }
                        }
                        if (!items.isNullOrEmpty()) {
                            questionBean.items = items
                            list.add(questionBean)
                        }
                        items = arrayListOf()
                    }
                }
            }
            if (list.isNotEmpty()) findViewById<TextView>(R.id.tvQuestionStatus).text = "已设置"
            else findViewById<TextView>(R.id.tvQuestionStatus).text = ""
            questionList = list
            baseParam.questionDtoList = questionList
        }

        // Carries the loaded record's id into the publish request made later.
        baseParam.remakeId = informationBean.id
        publishParam.matchingNum = information?.matchingNum
        findViewById<TextView>(R.id.tvPeopleNum).text = information?.matchingNum

        //信息类别
        categoryBean = CategoryBean()
        // A new CategoryBean is built from the post's name and id, so validation and
        // baseParam.infoTypeId work even before the category list loads.
        categoryBean?.name = informationBean.infoTypeName
        categoryBean?.id = informationBean.infoTypeId

        //精准条件设置
        informationBean.accurateVo?.let {
            areaBean.apply {
                provinceId = it.provinceId
                cityId = it.cityId
                areaId = it.areaId
                streetId = it.streetId
                districtId = it.districtId
            }
            publishParam.provinceId = it.provinceId
            publishParam.cityId = it.cityId
            publishParam.areaId = it.areaId
            publishParam.streetId = it.streetId
            publishParam.districtId = it.districtId
            // An age of "0" from the server is treated as no limit: the filter becomes null and
            // the label shows the no-limit text.
            publishParam.ageMin = if (it.ageMin == "0") null else it.ageMin
            publishParam.ageMax = if (it.ageMax == "0") null else it.ageMax
            publishParam.sex = it.sex
            findViewById<TextView>(R.id.tvAddress).text = it.address
            if (!TextUtils.isEmpty(it.ageMin) && it.ageMin != "0") {
                findViewById<TextView>(R.id.tvStartAge).text = it.ageMin
            } else {
                findViewById<TextView>(R.id.tvStartAge).text = "不限"
            }
            if (!TextUtils.isEmpty(it.ageMax) && it.ageMax != "0") {
                findViewById<TextView>(R.id.tvEndAge).text = it.ageMax
            } else {
                findViewById<TextView>(R.id.tvEndAge).text = "不限"
            }
            // "1" shows male, "0" shows female and any other value shows all, the reverse of the
            // mapping used by the sex picker.
            findViewById<TextView>(R.id.tvSex).text =
                if (it.sex == "1") "男" else if (it.sex == "0") "女" else "全部"
            publishParam.industryId = it.industryId
            publishParam.jobId = it.jobId
            findViewById<TextView>(R.id.tvJobs).text = it.industryName

            // The loaded conditions are both the search filter and the tag list, and the selected
            // label appears only when at least one tag exists.
            publishParam.conditions = it.conditions
            it.conditions?.let { datas ->
                tagList.clear()
                tagList.addAll(datas)
                tagAdapter?.notifyDataChanged()
            }
            if (tagList.isNotEmpty())
                findViewById<TextView>(R.id.tvSearch).text = "已选择"
        }
    }

    override fun layoutID(): Int = R.layout.activity_exact_publish

    /**
     * Renders tagList, which is shared with the activity, so callers must call notifyDataChanged
     * after changing that list.
     */
    inner class MyTagAdapter : TagAdapter<ConditionBean>(tagList) {
        val activity: ExactPublishActivity get() = this@ExactPublishActivity

        override fun getView(parent: FlowLayout?, position: Int, t: ConditionBean?): View {
            val tagView =
                LayoutInflater.from(this@ExactPublishActivity)
                    .inflate(R.layout.view_personal_tag_list, parent, false)
            val tvTag = tagView.findViewById<TextView>(R.id.tvTag)
            val imgDelete = tagView.findViewById<ImageView>(R.id.imgDel)

            //编辑已有信息时隐藏删除按钮
            if (!TextUtils.isEmpty(informationId)) {
                // When editing a loaded post (non-empty informationId), tags cannot be removed;
                // for a new post each tag shows its delete icon.
                imgDelete.visibility = View.GONE
            } else imgDelete.visibility = View.VISIBLE

            tvTag.setBackgroundResource(R.drawable.bg_arc_white_20)
            tvTag.setTextColor(ContextCompat.getColor(this@ExactPublishActivity, R.color.black_333))
            tvTag.text = java.lang.String.format(
                "%s:%s", tagList[position].conditionName,
                tagList[position].conditionItemName
            )
            // Each delete icon is bound to its position at render time, so the list must be
            // redrawn after a removal for later positions to stay correct.
            imgDelete.setOnClickListener(TagRemoveClickListener(this, position))
            return tagView
        }
    }
}
