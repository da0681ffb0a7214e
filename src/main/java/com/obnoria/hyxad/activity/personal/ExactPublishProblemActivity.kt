/*
 * Builds and submits an information post with a money amount and a coupon count, tied to a survey
 * answer. It runs in one of two ways: started from a chosen question (type 0), or reloaded from an
 * existing post for editing (types 1 and 2). On start it loads the categories, the survey or
 * information detail, the wallet and three system settings, and update() copies the detail into
 * the form and into the targeting object publishParam. Three text watchers keep the total price
 * and total coupon count in step as the user types. Submitting validates the form, fills baseParam
 * and uploads any local image or video files to OSS. It then posts message 1 to handler, which
 * opens the password popup, and only the password callback calls publish().
 */
package com.obnoria.hyxad.activity.personal

import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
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
import com.obnoria.hyxad.activity.publish.SubjectSettingActivity
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.CategoryBean
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.PublishParam
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.bean.SubjectBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.popup.PopupPwd
import com.obnoria.hyxad.utils.PickerUtils
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.ImageListAdapter
import com.obnoria.module.bean.MessageBean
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
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageUrlSplit
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.OssUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One onClickView handles every view that initView and initData register, dispatching by id. The
 * companion's instance points at this screen from initView until onDestroy.
 */
class ExactPublishProblemActivity : BaseActivity(), IClickListener {
    /**
     * Mode from the intent extra "type". 0 reads a QuestionBean extra and loads the survey detail.
     * 1 also reads infoId. 1 and 2 load the information detail and refill the whole form in
     * update().
     */
    private var type = 0
    /**
     * Only set for type 0; its id becomes researchItemId when the form is submitted.
     */
    private var question: QuestionBean? = null
    /**
     * Latest converted question list, set either by an UPDATE_SUBJECT event or by update(). The
     * same list is stored in baseParam.questionDtoList.
     */
    var questionList: List<QuestionBean>? = null
    private var adapter: ImageListAdapter? = null
    private var imgList = ArrayList<String>() //展示的图片
    /**
     * Each entry is either a path under FileUtils.root, which the submit flow uploads, or an
     * already stored key, which is sent as it is.
     */
    internal var imgSelectList = ArrayList<String>() //要上传的图片
    internal var imgSelectMedia = ArrayList<LocalMedia>()
    private var popupPwd: PopupPwd? = null
    private var infoType = 0 //0 图片 1 视频
    internal var videoCoverList = ArrayList<String>() //视频封面路径集合
    internal var popupChooseCamera: PopupChooseCamera? = null
    internal var cameraType:Int = 0 // 0,1
    private val sexs: ArrayList<String>
    /**
     * Id for both detail requests; stays empty when the extra is missing.
     */
    internal var detailId: String = ""
    /**
     * Backing list of MyTagAdapter, replaced from accurateVo.conditions in update().
     */
    private val tagList = ArrayList<ConditionBean>()
    private var tagAdapter: MyTagAdapter? = null
    private val typeList = ArrayList<CategoryBean>()
    /**
     * Category whose id becomes infoTypeId on submit. It is set by categoryList(), by the type
     * picker, or by update() for types 1 and 2.
     */
    private var categoryBean: CategoryBean? = null
    private var videoCover: String? = null
    private var videoCoverByte: ByteArray? = null
    /**
     * Price times red packet count at scale 2, rebuilt by the price and count watchers. It keeps
     * its last value when either field is emptied.
     */
    private var totalPrice = BigDecimal(0)
    /**
     * Coupons per packet times packet count, rebuilt by the coupon and count watchers; it keeps
     * its last value when a field is emptied.
     */
    private var totalCoupon = 0
    private var subList = ArrayList<SubjectBean>()
    /**
     * Request body for publishInformation. It is filled piece by piece in update(),
     * onMessageEvent, the submit click, the upload callbacks and the password callback, and
     * publish() sends it as it stands.
     */
    private var baseParam = BaseParam()
    /**
     * Targeting object, sent as baseParam.accurate and to searchCondition. update() swaps it for
     * the server's accurateVo.
     */
    private var publishParam: PublishParam? = PublishParam()
    private var informationBean: InformationBean? = null
    private var infoId = ""
    /**
     * Both counts are Long, so the millisecond sums below stay in Long: 30 days is 2,592,000,000
     * ms, which is above Int's maximum of 2,147,483,647.
     */
    private var minTime: Long = 3//投放日期范围最短天数
    private var maxTime: Long = 30//投放日期范围最长天数
    /**
     * calendar holds now plus minTime days and is the end date picker's starting selection.
     * endCalendar holds now plus maxTime days.
     */
    private val calendar = Calendar.getInstance()
    private val endCalendar = Calendar.getInstance()

    init {
        sexs = ArrayList()
        sexs.add("全部")
        sexs.add("男")
        sexs.add("女")
    }

    override fun layoutID(): Int {
        return R.layout.activity_exact_publish_problem
    }

    /**
     * Sets the mode from the extras, shows the mode-specific labels, and wires the image grid and
     * tag flow layout that later replies fill.
     */
    override fun initView() {
        MyBarUtils.setTitle(this,true)
        instance = this
        // EventBus throws when the same subscriber registers twice, so the check guards against
        // repeated calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        detailId = intent.extras?.getString("id") ?: ""
        type = intent.extras?.getInt("type") ?: 0
        // Type 0 shows the chosen answer followed by its chooser count, e.g. item "A" with 12
        // choosers becomes "A(12人)".
        if (type == 0) {
            question = intent.extras?.getSerializable("question") as QuestionBean?
            question?.let {
                findViewById<TextView>(R.id.tvAnswer).text = String.format("%s(%d人)", it.item, it.chooseNum)
            }
        } else if (type == 2) {
            findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
        } else {
            infoId = intent.extras?.getString("infoId") ?: ""
            findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(R.id.rvPics).isNestedScrollingEnabled = false
        // Three columns per row; the adapter gets 9, the same cap that handler message 0 uses for
        // the add tile.
        findViewById<RecyclerView>(R.id.rvPics).layoutManager = GridLayoutManager(this, 3)
        adapter = ImageListAdapter(this, imgList, 9)
        findViewById<RecyclerView>(R.id.rvPics).adapter = adapter
        adapter?.setOnItemClickListener(ImageSelectCallback(this))

        tagAdapter = MyTagAdapter()
        findViewById<TagFlowLayout>(R.id.flowLayout).adapter = tagAdapter
    }

    /**
     * Sets the add-tile placeholder, the password popup, the date range, the watchers and the
     * listeners, then starts the network loads, whose replies arrive in no fixed order.
     */
    override fun initData() {
        // An empty string is the add tile. Handler message 0 keeps one at the end while there are
        // fewer than 9 images.
        imgList.add("")
        adapter?.notifyDataSetChanged()

        // The popup spans the full screen width and 70% of its height.
        popupPwd = PopupPwd(this, ScreenUtils.getScreenWidth(), (ScreenUtils.getScreenHeight() * 0.7).toInt())
        popupPwd?.setOnCallback(object : OnCallback<String> {
            override fun callback(password: String?) {
                // Empty input leaves the popup open. A non-empty password is stored in baseParam
                // and publish() sends the whole prepared body, so the uploads must already have
                // set file and imgCover.
                if (!TextUtils.isEmpty(password)) {
                    popupPwd?.dismiss()
                    baseParam.payPassword = password
                    publish()

                }
            }
        })

        //投放日期设置
        var startDate = Date()
        // minTime is a Long, so 3 days becomes 3*24*60*60*1000 = 259,200,000 ms added to the
        // current time.
        startDate.time = System.currentTimeMillis() + minTime *24 *60 *60 *1000
        calendar.time = startDate

        var endDate = Date()
        endDate.time = System.currentTimeMillis() + maxTime *24 *60 *60 *1000
        endCalendar.time = endDate

        // The end date label starts at the earliest allowed day, now plus minTime, in
        // year-month-day form.
        findViewById<TextView>(R.id.tvEndDate).text = DateUtils.toYMD(startDate.time)

        // Placeholder texts shown until the wallet loads. The index ranges color only the figures:
        // 3 to 9 in the 9-character balance text covers the ¥ amount, and 6 to 7 covers the single
        // coupon digit.
        AppUtils.setPartColor(this, findViewById(R.id.tvCouponNum), R.color.red, "剩余搜索券：0", 6, 7)
        AppUtils.setPartColor(this, findViewById(R.id.tvBalance), R.color.red, "余额：¥ 0.00", 3, 9)

        AppUtils.setDecimalFilter(findViewById(R.id.editPrice2), 2)
        findViewById<EditText>(R.id.editPrice2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Total price is price times red packet count, e.g. price 12.5 and count 3 give 37.50
            // after setScale(2, ROUND_UP).
            override fun afterTextChanged(s: Editable?) {
                var price = s.toString()
                // Past 8 characters, the ninth character is removed. The delete fires this watcher
                // again, so this pass returns, and a longer paste is cut one character per pass
                // until 8 remain.
                if (price.length > 8) {
                    s?.delete(8, 9)
                    return
                }
                // num is the red packet count. Without it the total keeps its earlier value.
                var num = findViewById<EditText>(R.id.editRedNum).text.toString().trim()
                if (!TextUtils.isEmpty(price)) {
                    // Removing a leading "." fires this watcher again with the shortened text, so
                    // this pass returns.
                    if (price.startsWith(".")) {
                        s?.delete(0,1)
                        return
                    }
                    if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(num)) {
                        var priceB = BigDecimal(price)
                        var numI = num.toInt()
                        var numB = BigDecimal(numI)

                        totalPrice = priceB.multiply(numB)
                        totalPrice = totalPrice.setScale(2, BigDecimal.ROUND_UP)

                    }
                    // The label is refreshed whenever the price is non-empty, using whatever
                    // totalPrice currently holds.
                    findViewById<TextView>(R.id.tvTotalPrice).text = String.format("¥ %.2f", totalPrice)
                }
            }
        })
        findViewById<EditText>(R.id.editCouponNum).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Total coupons are coupons per packet times packet count, e.g. 2 coupons and 5
            // packets give 10.
            override fun afterTextChanged(s: Editable?) {
                var couponNum = s.toString()
                var redNum = findViewById<EditText>(R.id.editRedNum).text.toString().trim()
                if (!TextUtils.isEmpty(couponNum)) {
                    if (couponNum.startsWith(".")) {
                        s?.delete(0,1)
                    }
                    if (!TextUtils.isEmpty(couponNum) && !TextUtils.isEmpty(redNum)) {
                        totalCoupon = couponNum.toInt() * redNum.toInt()
                    }
                    findViewById<TextView>(R.id.tvTotalCoupon).text = totalCoupon.toString()
                }
            }
        })

        findViewById<EditText>(R.id.editRedNum).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The packet count feeds both totals, so this watcher recomputes both, e.g. count 4
            // with price 2.50 and 3 coupons gives 10.00 and 12.
            override fun afterTextChanged(s: Editable?) {
                var num = s.toString().trim()
                var price = findViewById<EditText>(R.id.editPrice2).text.toString().trim()

                // A leading zero is deleted, and the deletion fires this watcher again with the
                // shorter text.
                if (num.startsWith("0")) {
                    s?.delete(0,1)
                }

                if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(price)) {
                    var numI = num.toInt()
                    var numB = BigDecimal(numI)
                    var priceB = BigDecimal(price)

                    totalPrice = numB.multiply(priceB)
                    totalPrice = totalPrice.setScale(2, BigDecimal.ROUND_UP)

                }

                var couponNum = findViewById<EditText>(R.id.editCouponNum).text.toString().trim()
                if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(couponNum)) {
                    totalCoupon = num.toInt() * couponNum.toInt()
                }
                // Both labels are rewritten on every change, even when the field is empty, so they
                // show the last computed totals.
                findViewById<TextView>(R.id.tvTotalPrice).text = String.format("¥ %.2f", totalPrice)
                findViewById<TextView>(R.id.tvTotalCoupon).text = totalCoupon.toString()

            }
        })

        // infoType decides which media the submit flow checks and uploads: 0 means images from the
        // grid, 1 means a video plus a cover.
        findViewById<RadioGroup>(R.id.rbGroup).setOnCheckedChangeListener { _, checkedId ->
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


        // Chooser result 1 starts video capture and 2 opens the album; other values do nothing.
        popupChooseCamera = PopupChooseCamera(this)
        popupChooseCamera?.setOnCallback(object : OnCallback<Int> {
            override fun callback(type: Int?) {
                if (type == 1) {
                    startVideo()
                } else if (type == 2) {
                    startAlbum() //相册
                }
            }
        })

        // cameraType records which tile asked for permission. The video tile (0) shows the
        // chooser, and the cover tile (1) picks a single cover image.
        setPermissionCallback(CameraPermissionCallback(this))

        // These requests run in parallel. categoryList() and update() both set categoryBean and
        // the category label, so for types 1 and 2 the values of whichever reply arrives later
        // stay.
        categoryList()

        // Types 1 and 2 load an existing post, type 0 the survey it builds on; both replies pass
        // through update().
        if (type == 1 || type == 2) {
            getInformationDetail()
        }else {
            getSurveyDetail()
        }
        getWalletInfo()

        // Loads the coupon description text, plus the minimum and maximum day counts that replace
        // the defaults 3 and 30 in the two calendars.
        getSysCode("exact_coupon_describe", "tooltip_text")
        getSysCode("post_min_time", "system")
        getSysCode("post_max_time", "system")

        // Every listener is this activity, so onClickView tells the views apart by id.
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightImg.setOnClickListener(this)
        findViewById<ImageView>(R.id.imgVideo).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgCover).setOnClickListener(this)
        findViewById<Button>(R.id.btnPay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSubjectSet).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linSearch).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linAddress).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlEndDate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linAge).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linSex).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlInfoType).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDelete).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)

    }

    /**
     * Fetches the balance and coupon count, copies both into MyApp.userBean and rewrites the two
     * colored labels. It runs again on each UPDATE_MY_WALLET event.
     */
    private fun getWalletInfo() {
        HttpRequest<UserBean>().send(
            IHttpManager.request().getWalletInfo(),
            object : MyObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    if (t.isSuccess) {
                        var bean = t.data
                        bean?.let {
                            MyApp.userBean?.balance = bean.balance
                            MyApp.userBean?.ticketNum = bean.ticketNum
                            var balance = String.format("余额：¥ %.2f", bean.balance)
                            // Coloring starts after the 3-character prefix and runs to the end, so
                            // a balance of 12.5 shows "¥ 12.50" in red.
                            AppUtils.setPartColor(
                                this@ExactPublishProblemActivity,
                                findViewById<TextView>(R.id.tvBalance),
                                R.color.red,
                                balance,
                                3,
                                balance.length
                            )
                            // Same for coupons with the 6-character prefix, e.g. 7 coupons colors
                            // only the "7".
                            var couponText = String.format("剩余搜索券：%d", bean.ticketNum)
                            AppUtils.setPartColor(
                                this@ExactPublishProblemActivity,
                                findViewById<TextView>(R.id.tvCouponNum),
                                R.color.red,
                                couponText,
                                6,
                                couponText.length
                            )
                        }
                    }
                }

                override fun onFailed(msg: String?) {
                }
            }
        )
    }

    /**
     * Fills typeList for the category picker and preselects the first entry. An empty list leaves
     * the selection and the label untouched.
     */
    private fun categoryList(){
        HttpRequest<List<CategoryBean>?>().send(
            IHttpManager.request().categoryList(),
            object : MyObservableSubscriber<ResultBean<List<CategoryBean>?>>() {
                override fun onSuccess(t: ResultBean<List<CategoryBean>?>) {
                    if (t.isSuccess) {
                        t.data?.let {
                            typeList.addAll(it)
                            if (it.isNotEmpty()){
                                categoryBean = it[0]
                                findViewById<TextView>(R.id.tvInfoType).text = it[0].name
                            }
                        }
                    }
                }
                override fun onFailed(msg: String?) {
                }
            },
        )
    }

    /**
     * Back is consumed in every case. The screen closes only when ClickUtils.isMultiClick(2000)
     * reports a repeated press; otherwise a toast asks for another press, the same as the title
     * back button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {

                if (ClickUtils.isMultiClick(2000)) {
                    finish()
                } else {
                    ToastUtils.showShort("再按一次退出发布")
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs on the main thread. UPDATE_SUBJECT carries a SubjectBean list that is converted into
     * QuestionBean questions, each with its answer items. UPDATE_MY_WALLET reloads the wallet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageBean: MessageBean) {
        messageBean.run {
            if (messageBean.type == CMD.UPDATE_SUBJECT) {
                val list = ArrayList<QuestionBean>()
                // The cast expects datas to be an ArrayList of SubjectBean; the raw list is also
                // kept in subList.
                subList = messageBean.datas as ArrayList<SubjectBean>
                subList.forEach { subject ->
                    if (!TextUtils.isEmpty(subject.title)) {
                        var questionBean = QuestionBean()
                        questionBean.title = subject.title
                        val items = ArrayList<QuestionBean>()
                        var index = 0
                        subject.answers?.forEach {
                            if (!TextUtils.isEmpty(it.content)) {
                                var item = QuestionBean()
                                // isCheck true maps to correct 1; false and null both map to 0.
                                if (it.isCheck == true) {
                                    item.correct = 1
                                } else {
                                    item.correct = 0
                                }
                                item.item = it.content
                                // Indexes count only the kept answers, starting at 1, e.g. answers
                                // A, blank, C get indexes 1 and 2.
                                item.itemIndex = (++index).toString()
                                items.add(item)
                            }
                        }

                        if (items.isNotEmpty()) {
                            questionBean.items = items
                            list.add(questionBean)
                        }
                    }

                }

                // The status label shows the set text only when at least one question survived the
                // conversion.
                if (list.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvQuestionStatus).text = "已设置"
                } else {
                    findViewById<TextView>(R.id.tvQuestionStatus).text = ""
                }
                questionList = list
                baseParam.questionDtoList = list

            }else if (messageBean.type == CMD.UPDATE_MY_WALLET) {
            getWalletInfo()
        }
        }

    }

    /**
     * RESULT_VIDEO checks the already-set videoPath, while RESULT_VIDEO_2 checks a file resolved
     * from the returned Uri. Both reject videos longer than 60,000 ms, so exactly 60 s is
     * accepted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_VIDEO) {
            try {
                // Nothing changes when the result carries no data Uri.
                if (data?.data != null) {
                    findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
                    val len = FileUtils.getPlayTime(videoPath)
                    LogUtils.e("====视频时长==$len")
                    // A video that is too long clears videoPath and restores the add-video image,
                    // the tips and the hidden delete icon.
                    if (len > 60 * 1000) {
                        ToastUtils.showShort("视频时长不能大于60秒")
                        videoPath = ""
                        ImageLoader.showImage(this, R.drawable.icon_tjsp, findViewById(R.id.imgVideo))
                        findViewById<ImageView>(R.id.imgDelete).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tvVideoTips).visibility = View.VISIBLE
                        return
                    }
                    ImageLoader.loadVideoImg(this, videoPath, findViewById(R.id.imgVideo))
                }

            } catch (e: Exception) {
                // Any exception while reading the duration or loading the thumbnail is only
                // logged, leaving the views as they were.
                LogUtils.e("获取视频异常=$e")

            }

        } else if (requestCode == RESULT_VIDEO_2) {
            if (data != null) {
                if (data.data != null) {
                    // The picked video's path is taken from the returned Uri, unlike RESULT_VIDEO,
                    // which uses videoPath as already set. It is kept only when the video passes
                    // the duration check.
                    val uri = data.data
                    val file = UriUtils.uri2File(uri)
                    val video = file.absolutePath
                    val len = FileUtils.getPlayTime(video)
                    LogUtils.e("====视频时长==$len")
                    // On rejection, videoPath and the views keep their previous video.
                    if (len > 60 * 1000) {
                        ToastUtils.showShort("视频时长不能大于60秒")
                        return
                    }
                    videoPath = video
                    ImageLoader.loadVideoImg(this, videoPath, findViewById(R.id.imgVideo))
                    findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
                }
            }
        }
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                if (ClickUtils.isMultiClick(2000)) {
                    finish()
                } else {
                    ToastUtils.showShort("再按一次退出发布")
                }
            }
            R.id.btnRightImg -> {
                startActivity(
                    Intent(this, WebActivity::class.java)
                        .putExtra("type", 4))
            }

            R.id.imgCover -> {
                cameraType = 1
                checkPermission(Constance.PERMISSION_CAMERA)
            }

            R.id.imgVideo -> {
                cameraType = 0
                checkPermission(Constance.PERMISSION_CAMERA)
            }

            R.id.rlSubjectSet -> {//设置题目
                startActivity(
                    Intent(this, SubjectSettingActivity::class.java)
                        .putExtra("type", 3)
                )
            }
            R.id.linSearch -> {//搜索券账户

            }

            R.id.linAddress -> {//地址

            }

            // The picker opens on calendar, which is now plus minTime days. The chosen date is
            // shown in year-month-day form and later sent as expireTime.
            R.id.rlEndDate -> {//投放截止日期
                KeyboardUtils.hideSoftInput(this)
                com.obnoria.module.utils.picker.PickerUtils.getInstance(this)
                    .showTimePickerView(calendar, null, object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            findViewById<TextView>(R.id.tvEndDate).text = DateUtils.toYMD(date?.time)
                        }
                    })
            }
            R.id.linAge -> {

            }

            R.id.linSex -> {

            }

            // Picks from typeList, which categoryList() fills. The pick replaces categoryBean and
            // its label.
            R.id.rlInfoType -> {//信息类别
                KeyboardUtils.hideSoftInput(this)
                PickerUtils.showTypePicker(this,typeList, object : OnCallback<CategoryBean?> {
                    override fun callback(t: CategoryBean?) {
                        t?.let {
                            categoryBean = t
                            findViewById<TextView>(R.id.tvInfoType).text = t.name
                        }
                    }
                })
            }
            // Clearing videoPath makes the submit check ask for a video again.
            R.id.imgDelete -> {
                videoPath = ""
                ImageLoader.showImage(this, R.drawable.icon_tjsp, findViewById(R.id.imgVideo))
                findViewById<ImageView>(R.id.imgDelete).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvVideoTips).visibility = View.VISIBLE
            }
            // Both buttons run the same flow. It validates in order and stops at the first gap
            // with a toast, fills baseParam, then uploads and continues in handler message 1.
            R.id.btnSubmit,R.id.btnPay -> {
                var title = findViewById<EditText>(R.id.editTitle).text.toString().trim()
                var content = findViewById<EditText>(R.id.editContent).text.toString().trim()
                var infoTypeName = findViewById<TextView>(R.id.tvInfoType).text.toString().trim()
                var contanct = findViewById<EditText>(R.id.editContact).text.toString().trim()
                var endDate = findViewById<TextView>(R.id.tvEndDate).text.toString().trim()
                var couponUnit = findViewById<EditText>(R.id.editPrice2).text.toString().trim()
                var redNum = findViewById<EditText>(R.id.editRedNum).text.toString().trim()
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showShort("请填写标题")
                    return
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写信息内容")
                    return
                }
                if (TextUtils.isEmpty(infoTypeName)) {
                    ToastUtils.showShort("请选择信息类别")
                    return
                }
                // Image mode needs at least one entry in imgSelectList. Video mode needs videoPath
                // and a cover in videoCoverList.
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
                if (TextUtils.isEmpty(contanct)) {
                    ToastUtils.showShort("请输入联系方式")
                    return
                }
                if (TextUtils.isEmpty(endDate)) {
                    ToastUtils.showShort("请选择截止日期")
                    return
                }
                baseParam.type = "2"
                baseParam.title = title
                baseParam.content = content
                baseParam.infoTypeId = categoryBean?.id

                if (infoType == 0) {
                    baseParam.fileType = "0"
                } else {
                    baseParam.fileType = "1"
                }
                baseParam.contact = contanct
                // The date text gets a fixed 00:00:00 time of day appended.
                baseParam.expireTime = String.format("%s 00:00:00", endDate)
                // The unit price and packet count are sent as the raw field text, not as the
                // computed totals.
                baseParam.packetMoney = couponUnit
                baseParam.packetTotalNum = redNum
                // The ids depend on the mode. Type 1 uses infoId and the detail's itemId, type 2
                // the detail's own research ids, and type 0 the survey id plus the chosen
                // question's id. A detail that has not loaded leaves them null.
                if (this.type == 1) {
                    baseParam.researchId = infoId
                    baseParam.researchItemId = informationBean?.itemId
                }else if (this.type == 2) {
                    baseParam.researchId = informationBean?.researchId
                    baseParam.researchItemId = informationBean?.researchItemId
                } else {
                    baseParam.researchId = informationBean?.id
                    baseParam.researchItemId = question?.id
                }

                baseParam.accurate = publishParam


                // Image mode uploads the local images. Video mode sends videoPath with the first
                // cover.
                if (infoType == 0) {//图片不用上传视频封面
                    uploadMultiFile(imgSelectList)
                } else {
                    uploadFile(videoPath, videoCoverList[0])
                }

            }
        }
    }

    /**
     * Type 0 load by detailId. On success the bean is kept for the submit ids and fills the form;
     * a failure flag or a request error shows the message.
     */
    private fun getSurveyDetail() {
        HttpRequest<InformationBean>().send(
            IHttpManager.request().mySurveyDetail(detailId),
            object : MyObservableSubscriber<ResultBean<InformationBean>>(this) {
                override fun onSuccess(t: ResultBean<InformationBean>) {
                    if (t.isSuccess) {
                        t.data?.let {
                            informationBean = it
                            update(it)
                        }
                    }else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }

            }
        )
    }

    /**
     * For types 1 and 2, refills every field from the saved post, including media, questions,
     * category id and remakeId; for type 0, shows only the first question's title. For every mode,
     * accurateVo then fills the targeting labels and becomes publishParam.
     */
    private fun update(bean: InformationBean) {
        if (type == 1 || type == 2) {
            if (!TextUtils.isEmpty(bean.auditReason)) {
                findViewById<TextView>(R.id.tvReason).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvReason).text = bean.auditReason
            }
            findViewById<TextView>(R.id.tvProblem).text = bean.question
            findViewById<TextView>(R.id.tvAnswer).text =
                String.format("%s(%d人)", bean.item, bean.chooseNum)
            // Set here on the current publishParam and set again below once accurateVo replaces
            // it; a null chooseNum gives "0".
            publishParam?.matchingNum = (bean.chooseNum ?: 0).toString()
            findViewById<EditText>(R.id.editTitle).setText(bean.title)
            findViewById<EditText>(R.id.editContent).setText(bean.content)
            findViewById<TextView>(R.id.tvInfoType).text = bean.infoTypeName
            findViewById<EditText>(R.id.editContact).setText(bean.contact)
            findViewById<TextView>(R.id.tvEndDate).text = AppUtils.splitTime(bean.expireTime)
            // Any fileType other than 0 is handled as video. The stored key goes into videoPath,
            // so uploadFile() sees no FileUtils.root prefix and sends it as is.
            if (bean.fileType != 0) {//视频
                findViewById<RadioGroup>(R.id.rbGroup).check(R.id.rb2)
                findViewById<LinearLayout>(R.id.linVideo).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvPics).visibility = View.GONE
                videoPath = ImageUrlSplit.split(bean.file)
                ImageLoader.loadVideoImg(this,"https://media.oss.example/" + videoPath,findViewById(R.id.imgVideo))
                findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
                // The stored cover fills videoCoverList, so it passes the submit check without a
                // new upload.
                if (!TextUtils.isEmpty(bean.imgCover)) {
                    videoCoverList.clear()
                    videoCoverList.add(bean.imgCover ?: "")
                    ImageLoader.showImage(this,bean.imgCover ?: "",R.drawable.icon_scfm,findViewById(R.id.imgCover))
                }
            }else {//图片
                findViewById<RadioGroup>(R.id.rbGroup).check(R.id.rb1)
                findViewById<LinearLayout>(R.id.linVideo).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvPics).visibility = View.VISIBLE
                // Stored image keys fill imgSelectList, and message 0 rebuilds the grid from them.
                var list = ImageUrlSplit.splitToList(bean.file)
                imgSelectList.clear()
                list.forEach {
                    imgSelectList.add(it)
                }
                handler.sendEmptyMessage(0)
            }

            // Converted the same way as UPDATE_SUBJECT, except that correct is copied from each
            // item instead of being derived from isCheck.
            bean.questionVos?.let { questionVos ->
                if (questionVos.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvQuestionStatus).text = "已设置"
                } else {
                    findViewById<TextView>(R.id.tvQuestionStatus).text = ""
                }
                val list = java.util.ArrayList<QuestionBean>()
                questionVos.forEach { questionVo ->
                    if (!TextUtils.isEmpty(questionVo.title)) {
                        var questionBean = QuestionBean()
                        questionBean.title = questionVo.title
                        val items = java.util.ArrayList<QuestionBean>()
                        var index = 0
                        questionVo.items?.forEach {
                            if (!TextUtils.isEmpty(it.item)) {
                                var item = QuestionBean()
                                item.correct = it.correct
                                item.item = it.item
                                item.itemIndex = (++index).toString()
                                items.add(item)
                            }
                        }

                        if (items.isNotEmpty()) {
                            questionBean.items = items
                            list.add(questionBean)
                        }
                    }

                }

                if (list.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvQuestionStatus).text = "已设置"
                } else {
                    findViewById<TextView>(R.id.tvQuestionStatus).text = ""
                }
                questionList = list
                baseParam.questionDtoList = list
            }

            // The detail gives only the category id, so a bare CategoryBean carries it into
            // infoTypeId.
            categoryBean = CategoryBean()
            categoryBean?.id = bean.infoTypeId
            // remakeId takes the loaded post's id.
            baseParam.remakeId = bean.id
        }else {
            bean.questionApiVoList?.let { questionApiVoList ->
                if (questionApiVoList.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvProblem).text = String.format("%s",questionApiVoList[0].title)
                }
            }
        }

        bean.accurateVo?.let {
            findViewById<TextView>(R.id.tvAddress).text = it.address
            // An empty or "0" bound shows the fixed no-limit label in place of a number.
            if (!TextUtils.isEmpty(it.ageMin) && it.ageMin != "0") {
                findViewById<TextView>(R.id.tvStartAge).text = it.ageMin
            } else {
                findViewById<TextView>(R.id.tvStartAge).text = "不限"
            }
            if (!TextUtils.isEmpty(it.ageMax) && it.ageMax != "0") {
                findViewById<TextView>(R.id.tvEndAge).text = it.ageMax
            } else{
                findViewById<TextView>(R.id.tvEndAge).text = "不限"
            }

            // sex "1" and "0" show the two sex labels; any other value, null included, shows the
            // all label.
            findViewById<TextView>(R.id.tvSex).text = when {
                it.sex == "1" -> "男"
                it.sex == "0" -> "女"
                else -> "全部"
            }
            findViewById<TextView>(R.id.tvJob).text = it.industryName
            // Conditions replace tagList, and the flow layout redraws from it.
            it.conditions?.let {
                tagList.clear()
                tagList.addAll(it)
                tagAdapter?.notifyDataChanged()
            }

            this.publishParam = it

            // Types 1 and 2 reuse the saved chooseNum. Type 0 asks the server instead, whose reply
            // fills the search coupon field.
            if (type == 1 || type == 2) {
                this.publishParam?.matchingNum = bean.chooseNum?.toString() ?: 0.toString()
            }else {
                searchCondition(false)
            }
        }

        // Setting these fields fires their watchers. The coupon field goes first, while the packet
        // count may still be empty, and the count's watcher then computes both totals.
        if (type == 1 || type == 2) {
            findViewById<EditText>(R.id.editCouponNum).setText(String.format("%d", bean.ticketUnitNum ?: 0))
            findViewById<EditText>(R.id.editPrice2).setText(String.format("%.2f", bean.packetMoney))
            findViewById<EditText>(R.id.editRedNum).setText(String.format("%d", bean.packetTotalNum ?: 0))
        }
    }

    /**
     * Types 1 and 2 load by detailId. Success keeps the bean for the submit ids and passes it to
     * update(); a failure flag or a request error shows the message.
     */
    private fun getInformationDetail() {
        HttpRequest<InformationBean>().send(
            IHttpManager.request().myInformationDetail(detailId),
            object : MyObservableSubscriber<ResultBean<InformationBean>>(this) {
                override fun onSuccess(t: ResultBean<InformationBean>) {
                    if (t.isSuccess) {
                        t.data?.let {
                            informationBean = it
                            update(it)
                        }
                    }else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }

            }
        )
    }

    /**
     * Replies arrive after initData has set the calendars, so the day counts rebuild them from the
     * current time, and a null codeValue keeps the defaults. The end date label already on screen
     * is left as it is.
     */
    private fun getSysCode(key: String, type: String) {
        HttpRequest<SysBean>().send(
            IHttpManager.request().getSysCode(key, type),
            object : MyObservableSubscriber<ResultBean<SysBean>>() {
                override fun onSuccess(t: ResultBean<SysBean>) {
                    if (t.isSuccess) {
                        t.data?.let {
                            when (key) {
                                "exact_coupon_describe" -> {
                                    findViewById<TextView>(R.id.tvCouponDesc).text = it.codeValue
                                }
                                "post_min_time" -> {
                                    minTime = it.codeValue?.toLong() ?: 3
                                    val startDate = Date()
                                    startDate.time = System.currentTimeMillis() + minTime *24 *60 *60 *1000
                                    calendar.time = startDate
                                }
                                "post_max_time" -> {
                                    maxTime = it.codeValue?.toLong() ?: 30
                                    val endDate = Date()
                                    endDate.time = System.currentTimeMillis() + maxTime *24 *60 *60 *1000
                                    endCalendar.time = endDate
                                }
                            }
                        }
                    }else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }

            }
        )
    }

    /**
     * Built with no explicit Looper, so messages run on the looper of the thread that creates the
     * activity. Returning false lets Handler's own handleMessage run too, which does nothing.
     */
    internal val handler = Handler(Handler.Callback { msg ->
        //type = 0 更新适配器 1 发布
        when (msg.what) {

            0 -> {
                imgList.clear()
                val size: Int = imgSelectList.size
                for (i in 0 until size) {
                    imgList.add(imgSelectList[i])
                }
                // Example: 9 images leave no add tile, while 8 images get one as the ninth cell.
                if (imgList.size < 9) {
                    imgList.add("")
                }
                adapter?.notifyDataSetChanged()
            }
            1 -> {
                // The popup only opens when it is not already showing, so repeated posts do not
                // reopen it.
                if (popupPwd != null) {
                    if (popupPwd?.isShowing == false) {
                        popupPwd?.showPopupWindow()
                        popupPwd?.updateView()
                    }
                }
            }
        }
        false
    })

    private fun searchCondition(isMatching: Boolean) {
        // The matching flag is sent with the targeting object. A non-matching reply fills the
        // search coupon field with its ticketNum.
        publishParam?.matching = isMatching//是否是智能匹配
        // publishParam!! throws if it is null; update() calls this only after assigning accurateVo
        // to it.
        HttpRequest<Int>().send(
            IHttpManager.request().searchCondition(publishParam!!),
            SearchConditionSubscriber(this, isMatching, this)
        )
    }

    /**
     * Sends baseParam as built by the submit click, the uploads and the password;
     * PublishSubscriber handles the reply.
     */
    private fun publish() {
        HttpRequest<Any>().send(
            IHttpManager.request().publishInformation(baseParam),
            PublishSubscriber(this, this)
        )
    }

    /**
     * Splits the images into local paths under FileUtils.root, which get uploaded, and stored
     * keys, which are kept in urls with trailing commas.
     */
    private fun uploadMultiFile(imgs: List<String>) {
        val files = ArrayList<String>()
        var urls = ""
        imgs.forEach {
            if (it.startsWith(FileUtils.root)) {
                files.add(it)
            } else {
                urls += "$it,"
            }
        }

        // With nothing local, the whole list is joined by ImageUrlSplit.splitToString and the
        // password step follows at once.
        if (files.isEmpty()) {
            val url = ImageUrlSplit.splitToString(imgs)
            baseParam.file = url
            handler.sendEmptyMessage(1)
            return
        }

        showLoading()
        OssUtils.get()?.uploadMultiFile(files,
            object :
                OssMultiCallbackListener<PutObjectRequest?, PutObjectResult?> {
                var num = 0
                // Returned keys are appended after the stored ones. Once their count reaches the
                // number of local files, the trailing comma is cut, e.g. stored a and local b go
                // from "a," to "a,kb," to "a,kb".
                override fun onResultData(strings: List<String>?) {
                    if (strings == null) return
                    var size = strings.size
                    strings.forEach {
                        urls += "$it,"
                    }
                    if (size >= files.size) {
                        dismissDialog()
                        urls = urls.substring(0, urls.length - 1)
                        baseParam.file = urls
                        handler.sendEmptyMessage(1)
                    }
                }

                override fun onFailure(
                    putObjectRequest: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // Failure closes the loading dialog and shows a toast. baseParam.file stays
                    // unset and message 1 is not sent.
                    dismissDialog()
                    num--
                    ToastUtils.showShort("上传失败")
                }

                override fun onNum(num: Int?) {
                    this.num = num ?: 0
                }

                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult?
                ) {
                }

                override fun onProgress(progress: Int?) {

                }
            })
    }

    /**
     * Covers three cases. Nothing local sends both values at once; a local cover is uploaded first
     * and then a local video; only a local video keeps the stored cover and uploads the video.
     */
    private fun uploadFile(video: String, cover: String) {
        val files = ArrayList<String>()
        if (video.startsWith(FileUtils.root)) {
            files.add(video)
        }
        if (cover.startsWith(FileUtils.root)) {
            files.add(cover)
        }
        if (files.isEmpty()) {
            baseParam.file = video
            baseParam.imgCover = cover
            handler.sendEmptyMessage(1)
            return
        }
        showLoading()
        if (cover.startsWith(FileUtils.root)) {
            OssUtils.get()?.uploadFile(cover,
                object :
                    OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {
                        // The cover's object key replaces the local path. A stored video is sent
                        // as is, while a local one is uploaded next.
                        baseParam.imgCover = request?.objectKey
                        LogUtils.e("===视频封面==${request?.objectKey}")
                        if(!video.startsWith(FileUtils.root)) {
                            baseParam.file = video
                            dismissDialog()
                            handler.sendEmptyMessage(1)
                        } else{
                            if (video.startsWith(FileUtils.root)) {
                                uploadVideo(video)
                            } else {
                                dismissDialog()
                            }
                        }
                    }

                    override fun onFailure(
                        putObjectRequest: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        dismissDialog()
                        ToastUtils.showShort("上传失败,请重新上传")
                    }

                    override fun onProgress(progress: Int?) {
                    }
                })
        } else {
            if (video.startsWith(FileUtils.root)) {
                // Only the video is local here, so the stored cover is kept as it is.
                baseParam.imgCover = cover
                uploadVideo(video)
            }
        }
    }

    /**
     * Last step of both local-video paths. Its object key becomes baseParam.file before message 1
     * opens the password popup, and a failure shows a toast and stops there.
     */
    private fun uploadVideo(video: String) {

        OssUtils.get()?.uploadFile(video,
            object :
                OssCallbackListener<PutObjectRequest?, PutObjectResult?> {
                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult?
                ) {
                    dismissDialog()
                    baseParam.file = request?.objectKey
                    handler.sendEmptyMessage(1)
                }

                override fun onFailure(
                    putObjectRequest: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    dismissDialog()
                    ToastUtils.showShort("上传失败,请重新上传")
                }

                override fun onProgress(progress: Int?) {
                }
            })
    }

    /**
     * Unregisters from EventBus and clears the static instance, so no event or outside caller
     * reaches this screen after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        instance = null
    }

    /**
     * Static reference to the open screen, set in initView and cleared in onDestroy; it is null
     * when no instance is open.
     */
    companion object {
        var instance: ExactPublishProblemActivity? = null
    }

    /**
     * Each tag shows conditionName:conditionItemName read from tagList by position, not from the
     * passed item; calling notifyDataChanged after tagList changes redraws them.
     */
    inner class MyTagAdapter : TagAdapter<ConditionBean>(tagList) {
        override fun getView(parent: FlowLayout?, position: Int, t: ConditionBean?): View {
            val inflater = LayoutInflater.from(this@ExactPublishProblemActivity)
            val view = inflater.inflate(R.layout.view_personal_tag_list, parent, false)
            view.findViewById<TextView>(R.id.tvTag).text =
                String.format("%s:%s", tagList[position].conditionName,tagList[position].conditionItemName)

            return view
        }
    }
}
