/*
 * Builds and publishes a paid, targeted survey: the user enters a title, content, end date,
 * questions, a per-person amount and a count, then narrows who it reaches by address, age, sex,
 * job and extra conditions. Every filter change writes into publishParam and calls
 * searchCondition, which posts the filters to the server and writes the matched count back into
 * publishParam.matchingNum and the count fields. Questions, address and conditions come back from
 * the screens this one opens through EventBus messages handled in onMessageEvent. The pay button
 * validates the form, copies it into baseParam and asks for a pay password, and the password
 * popup's callback calls publish. When started with an "id" extra, the screen first loads an
 * existing record and fills the form from it through update.
 */
package com.obnoria.hyxad.activity.publish

import android.content.Intent
import android.os.Bundle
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.WebActivity
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.hyxad.activity.personal.MyPublishActivity
import com.obnoria.hyxad.activity.personal.safety.PayPwdSettingActivity
import com.obnoria.hyxad.activity.personal.wallet.CouponBuyActivity
import com.obnoria.hyxad.activity.personal.wallet.RechargeActivity
import com.obnoria.hyxad.bean.AreaBean
import com.obnoria.hyxad.bean.BaseParam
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
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.ClickUtils
import com.obnoria.module.utils.DateUtils
import com.obnoria.module.utils.GsonUtils
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.SelectUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every registered view routes through the single onClickView dispatcher. The instance is
 * subscribed to EventBus from initView until onDestroy.
 */
class ExactSurveyActivity : BaseActivity(), IClickListener {

    /**
     * Holds the live screen from initView until onDestroy, and is null outside that span.
     */
    companion object {
        var instance: ExactSurveyActivity? = null
    }

    /**
     * The picker shows these labels in this order. The linSex callback maps them to
     * publishParam.sex as null, "1" or "0".
     */
    private val sexs = arrayListOf("全部", "男", "女")
    /**
     * Filled in initData with "0" through "99", so each entry's index equals its numeric value.
     * The age pickers show slices of it built by PickIntercept.
     */
    private val ages = ArrayList<String>()

    /**
     * Indexes into ages for the chosen start and end age, with -1 when none has been picked. Each
     * is passed to PickIntercept.intercept when the opposite picker's list is built.
     */
    private var startAgeIndex = -1
    private var endAgeIndex = -1

    /**
     * Parallel lists built by getJobList: jobNextList[i] holds the jobs under jobList[i], and
     * index 0 of both is the "不限" entry.
     */
    private val jobList = ArrayList<JobBean>()
    private val jobNextList = ArrayList<List<JobBean>>()

    /**
     * Conditions shown as tags, refilled from a CMD.UPDATE_CONDITION event or from a loaded
     * record. MyTagAdapter reads positions from it directly.
     */
    val tagList = ArrayList<ConditionBean>()

    private var information: InformationBean? = null

    /**
     * Last computed total of price times count, rounded up to two decimals. It keeps its old value
     * while either field is empty, so the total label shows the previous amount.
     */
    private var totalPrice: BigDecimal = BigDecimal(0)

    private var subList = ArrayList<SubjectBean>()

    /**
     * Chosen address levels keyed 0 to 4 from a CMD.UPDATE_ADDRESS event. It is serialised to JSON
     * when the address screen is opened.
     */
    private var addressMap: TreeMap<Int, AreaBean>? = null

    private var areaBean = AreaBean()

    /**
     * baseParam is the body sent by publish. publishParam is the filter body sent by
     * searchCondition, and it is also attached to baseParam.accurate on pay.
     */
    private var baseParam = BaseParam()
    var publishParam = PublishParam()

    private var questionList: List<QuestionBean>? = null

    /**
     * Empty for a new survey. A non-empty value makes initData load that record and hides the tag
     * delete icons.
     */
    private var detailId = ""

    /**
     * Allowed end-date window in days from now, 3 to 30 by default. The server values
     * "post_min_time" and "post_max_time" replace these.
     */
    private var minTime = 3L
    private var maxTime = 30L

    private var popupPwd: PopupPwd? = null

    override fun layoutID(): Int = R.layout.activity_exact_survey

    /**
     * Earliest and latest selectable end dates handed to the time picker. With the defaults they
     * sit 3 and 30 days after initData runs.
     */
    private val calendar = Calendar.getInstance()
    private val endCalendar = Calendar.getInstance()

    /**
     * Dispatches on the clicked view's id. Every branch that changes a filter ends by calling
     * searchCondition so the matched count stays current.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                // Finishes only when ClickUtils.isMultiClick(2000) reports true. Otherwise it
                // shows a toast asking for another press. onKeyDown applies the same rule to the
                // hardware back key.
                if (ClickUtils.isMultiClick(2000)) {
                    finish()
                } else {
                    ToastUtils.showShort("再按一次退出发布")
                }
            }

            R.id.btnRightImg -> {
                startActivity(Intent(this, WebActivity::class.java).putExtra("type", 4))
            }

            R.id.rlSubjectSet -> {
                // onActivityResult acts only on request code 5. The question list is updated in
                // the CMD.UPDATE_SUBJECT branch of onMessageEvent.
                startActivityForResult(
                    Intent(this, SurveySubjectSettingActivity::class.java)
                        .putExtra("type", 0), 7
                )
            }

            R.id.linSearch -> {
                val intent = Intent(this, SearchConditionActivity::class.java)
                val bundle = Bundle()
                // putSerializable requires PublishParam to be Serializable. Chosen conditions are
                // applied in the CMD.UPDATE_CONDITION branch, because onActivityResult ignores
                // request code 6.
                bundle.putSerializable("data", publishParam)
                intent.putExtras(bundle)
                startActivityForResult(intent, 6)
            }

            R.id.linAddress -> {
                val bundle = Bundle()
                // The current selection is sent as JSON. A result with request code 5 is handled
                // in onActivityResult only for the cleared case.
                bundle.putSerializable("data", GsonUtils.toJson(addressMap))
                startActivityForResult(
                    Intent(this, AddressAreaActivity::class.java)
                        .putExtras(bundle), 5
                )
            }

            R.id.rlEndDate -> {
                KeyboardUtils.hideSoftInput(this)
                // The picker is bounded by calendar and endCalendar, and the chosen day is written
                // as text. btnPay later appends a midnight time to that text.
                com.obnoria.module.utils.picker.PickerUtils.getInstance(this).showTimePickerView(
                    calendar, endCalendar,
                    object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            val tvTime = findViewById<TextView>(R.id.tvEndDate)
                            tvTime.text = DateUtils.toYMD(date?.time)
                        }
                    }
                )
            }

            R.id.linSex -> {
                KeyboardUtils.hideSoftInput(this)
                SelectUtils.showSingle(this, sexs, object : OnCallback<String> {
                    override fun callback(t: String?) {
                        // An empty choice or "全部" clears the sex filter. "男" maps to "1" and any
                        // other label maps to "0", matching the reverse mapping in update.
                        if (TextUtils.isEmpty(t) || t == "全部") {
                            publishParam.sex = null
                        } else {
                            publishParam.sex = if (t == "男") "1" else "0"
                        }
                        val tvSex: TextView = findViewById<TextView>(R.id.tvSex)
                        tvSex.text = t ?: ""
                        searchCondition(false)
                    }
                })
            }

            R.id.imgKf -> {
                startActivity(Intent(this, ContactCustomerActivity::class.java))
            }

            // Reads every field, then runs the checks in order. The first failing check shows a
            // toast and returns, so nothing is copied into baseParam until all of them pass.
            R.id.btnPay -> {
                val title = findViewById<EditText>(R.id.editTitle).text.toString().trim()
                val content = findViewById<EditText>(R.id.editContact).text.toString().trim()
                val expireTime = findViewById<TextView>(R.id.tvEndDate).text.toString().trim()
                val address = findViewById<TextView>(R.id.tvAddress).text.toString().trim()

                val ageStart = findViewById<TextView>(R.id.tvStartAge).text.toString().trim()
                val ageEnd = findViewById<TextView>(R.id.tvEndAge).text.toString().trim()
                val sex = findViewById<TextView>(R.id.tvSex).text.toString().trim()
                val jobs = findViewById<TextView>(R.id.tvJobs).text.toString().trim()

                val price = findViewById<EditText>(R.id.editPrice).text.toString().trim()
                val peopleNum = findViewById<EditText>(R.id.editNum).text.toString().trim()
                val questionStatus =
                    findViewById<TextView>(R.id.tvQuestionStatus).text.toString().trim()

                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showShort("请填写标题")
                    return
                }

                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写信息内容")
                    return
                }

                if (TextUtils.isEmpty(expireTime)) {
                    ToastUtils.showShort("请选择截止时间")
                    return
                }

                // tvQuestionStatus becomes non-empty only after at least one usable question is
                // kept, in onMessageEvent or update.
                if (TextUtils.isEmpty(questionStatus)) {
                    ToastUtils.showShort("请设置题目")
                    return
                }

                if (TextUtils.isEmpty(price)) {
                    ToastUtils.showShort("请输入单个红包金额")
                    return
                }

                // Text such as "0.00" parses to 0.0 and is rejected here.
                if (price.toDouble() < 0.01) {
                    ToastUtils.showShort("金额不能小于0.01")
                    return
                }

                // This check uses publishParam.matchingNum, which is set by searchCondition, a
                // condition event or a loaded record. It does not read the editNum text, so an
                // empty or "0" match count blocks paying even when editNum holds a number.
                if (TextUtils.isEmpty(publishParam.matchingNum) || publishParam.matchingNum == "0") {
                    ToastUtils.showShort("人数不能少于0")
                    return
                }

                baseParam.title = title
                baseParam.content = content
                // The picker stores only the day, so a midnight time is appended to build the full
                // expiry string.
                baseParam.expireTime = String.format("%s 00:00:00", expireTime)
                baseParam.packetMoney = price
                // packetTotalNum takes the editNum text as typed. The checks above do not cover
                // it.
                baseParam.packetTotalNum = peopleNum

                baseParam.accurate = publishParam

                val userBean = MyApp.userBean
                // With a pay password already set, the popup opens unless it is already showing.
                // Its callback from initView then stores the password and calls publish. Otherwise
                // a dialog offers to open the password setup screen when it reports 1.
                if (userBean != null && userBean.isPerfectPayPassword) {
                    if (!popupPwd!!.isShowing) {
                        popupPwd?.showPopupWindow()
                        popupPwd?.updateView()
                    }
                } else {
                    CusDialog.showAlert(this, R.drawable.img_tc4, "还未设置支付密码，\n是否去设置?", 1,
                            object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t == 1) {
                                        startActivity(
                                                Intent(
                                                        this@ExactSurveyActivity,
                                                        PayPwdSettingActivity::class.java
                                                )
                                        )
                                    }
                                }

                            })
                }
            }

            R.id.linJobs -> {
                KeyboardUtils.hideSoftInput(this)
                // Picking "不限" clears both job ids and the label. Any other pick stores the
                // industry and job ids and shows them as "industry-job".
                PickerUtils.showJobPicker(this, jobList, jobNextList, object : OnCallback<OtherBean> {
                    override fun callback(t: OtherBean?) {
                        if (t != null) {
                            if (t.option1 == "不限") {
                                publishParam.industryId = null
                                publishParam.jobId = null
                                searchCondition(false)
                                val tvJobs: TextView = findViewById<TextView>(R.id.tvJobs)
                                tvJobs.text = ""
                                return
                            }
                            publishParam.industryId = t.option1Id
                            publishParam.jobId = t.option2Id

                            val tvJobs: TextView = findViewById<TextView>(R.id.tvJobs)
                            tvJobs.text = String.format("%s-%s", t.option1, t.option2)

                            searchCondition(false)
                        }
                    }
                })
            }

            R.id.tvStartAge -> {
                KeyboardUtils.hideSoftInput(this)
                // PickIntercept builds the start list using endAgeIndex. The picker reports a
                // position within that shorter list, so indexOf maps it back to the full list. For
                // example, if the slice starts at "20" and t is 2, the text is "22" and
                // startAgeIndex becomes 22.
                val startAges = PickIntercept.intercept(0, ages, endAgeIndex) as List<String>
                SelectUtils.showSingle2(this, startAges, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        startAgeIndex = ages.indexOf(startAges[t ?: 0])
                        publishParam.ageMin = startAges[t ?: 0]
                        val tvAge: TextView = findViewById<TextView>(R.id.tvStartAge)
                        tvAge.text = startAges[t ?: 0]

                        searchCondition(false)
                    }
                })
            }

            R.id.tvEndAge -> {
                KeyboardUtils.hideSoftInput(this)
                // This mirrors the start picker. Mode 1 and startAgeIndex shape the list, and the
                // picked text is mapped back to its index in ages.
                val endAges = PickIntercept.intercept(1, ages, startAgeIndex) as List<String>
                SelectUtils.showSingle2(this, endAges, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        endAgeIndex = ages.indexOf(endAges[t ?: 0])
                        publishParam.ageMax = endAges[t ?: 0]
                        val tvAge: TextView = findViewById<TextView>(R.id.tvEndAge)
                        tvAge.text = endAges[t ?: 0]

                        searchCondition(false)
                    }
                })
            }

            R.id.tvAgeClear -> {
                // Resets both labels to "不限" and removes both age bounds from the filter before
                // the count is refreshed.
                val tvStartAge: TextView = findViewById<TextView>(R.id.tvStartAge)
                tvStartAge.text = "不限"
                val tvEndAge: TextView = findViewById<TextView>(R.id.tvEndAge)
                tvEndAge.text = "不限"
                publishParam.ageMin = null
                publishParam.ageMax = null
                searchCondition(false)
            }

            R.id.imgRefersh -> {
                searchCondition(true)
            }
        }
    }

    fun getQuestionList(): List<QuestionBean>? = questionList

    fun setQuestionList(questionList: List<QuestionBean>?) {
        this.questionList = questionList
    }

    /**
     * Binds tagList entries as "name:item" chips in the flow layout. The delete icon is hidden
     * when detailId is set, so tags from a loaded record cannot be removed here.
     */
    inner class MyTagAdapter : TagAdapter<ConditionBean>(tagList) {
        override fun getView(parent: FlowLayout?, position: Int, t: ConditionBean?): View {
            val view = LayoutInflater.from(this@ExactSurveyActivity).inflate(
                R.layout.view_personal_tag_list, parent,
                false
            )
            val tvTag: TextView = view.findViewById(R.id.tvTag)
            val imgDelete: ImageView = view.findViewById(R.id.imgDel)
            tvTag.setBackgroundResource(R.drawable.bg_arc_white_20)
            tvTag.setTextColor(ContextCompat.getColor(this@ExactSurveyActivity, R.color.black_333))

            tvTag.text = String.format(
                "%s:%s",
                tagList[position].conditionName,
                tagList[position].conditionItemName
            )

            if (!TextUtils.isEmpty(detailId)) {
                imgDelete.visibility = View.GONE
            } else {
                imgDelete.visibility = View.VISIBLE
            }

            imgDelete.setOnClickListener {
                // tagList and publishParam.conditions are filled in the same order by the
                // CMD.UPDATE_CONDITION branch, so the same position is removed from both.
                tagList.removeAt(position)
                tagAdapter?.notifyDataChanged()

                searchCondition(true)
                publishParam.conditions?.removeAt(position)

                // With no tags left, the search row shows the unselected label again.
                if (tagList.isEmpty()) {
                    val tvSearch: TextView = findViewById<TextView>(R.id.tvSearch)
                    tvSearch.text = "未选择"
                }
            }

            return view
        }
    }

    var tagAdapter: MyTagAdapter? = null

    /**
     * Sets instance and reads the optional "id" extra. The registration is guarded because
     * EventBus throws when the same subscriber registers twice.
     */
    override fun initView() {
        MyBarUtils.setTitle(this, true)
        instance = this
        detailId = intent.extras?.getString("id") ?: ""
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        tagAdapter = MyTagAdapter()
        val flowLayout: TagFlowLayout =
            findViewById<TagFlowLayout>(R.id.flowLayout) // 标签流布局
        flowLayout.adapter = tagAdapter

        val width = ScreenUtils.getScreenWidth()
        val height = ScreenUtils.getScreenHeight()
        // The popup spans the full screen width and 70% of the height. For example, a 2000 px tall
        // screen gives a 1400 px popup.
        popupPwd = PopupPwd(this, width, (height * 0.7).toInt())
        popupPwd?.setOnCallback(object : OnCallback<String> {
            override fun callback(t: String?) {
                // An empty password is ignored and the popup stays open. A non-empty one is stored
                // in baseParam and triggers publish.
                if (!TextUtils.isEmpty(t)) {
                    popupPwd?.dismiss()

                    baseParam.payPassword = t

                    publish()
                }
            }
        })
    }

    /**
     * Fills ages, sets default date bounds, attaches the amount watchers, then starts the network
     * loads. A record load for edit mode runs only after the watchers exist, so the values it sets
     * through setText also recompute the total.
     */
    override fun initData() {
        getJobList()

        for (i in 0..99) {
            ages.add(i.toString())
        }

        val startDate = Date()
        // Days are converted to milliseconds in Long arithmetic because minTime is a Long. For
        // example, 3 days is 259,200,000 ms and 30 days is 2,592,000,000 ms, which is past the Int
        // range.
        startDate.time = System.currentTimeMillis() + (minTime * 24 * 60 * 60 * 1000)
        calendar.time = startDate

        val endDate = Date()
        endDate.time = System.currentTimeMillis() + (maxTime * 24 * 60 * 60 * 1000)
        endCalendar.time = endDate

        val tvEndDate: TextView = findViewById<TextView>(R.id.tvEndDate)
        // The end date starts at the earliest allowed day, so the required-date check passes
        // unless the user clears it.
        tvEndDate.text = DateUtils.toYMD(startDate.time)

        // The range 3 to 9 starts at "¥" in this nine-character string and runs to its end. For
        // the balance text, 5 to 11 does the same. The watchers later pass content.length as the
        // end so the range keeps up with longer amounts.
        AppUtils.setPartColor(this, findViewById<TextView>(R.id.tvCouponNum), R.color.red, "总计：¥ 0.00", 3, 9)
        AppUtils.setPartColor(this, findViewById<TextView>(R.id.tvBalance), R.color.red, "钱包余额：¥ 0.00", 5, 11)

        AppUtils.setDecimalFilter(findViewById<EditText>(R.id.editPrice), 2) // 限定小数后两位

        findViewById<EditText>(R.id.editPrice).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val price = s.toString()
                // Text longer than eight characters loses the character at index 8. For example,
                // "123456789" becomes "12345678". That edit runs the watcher again, so this pass
                // returns.
                if (price.length > 8) {
                    s?.delete(8, 9)
                    return
                }

                val num =
                    findViewById<EditText>(R.id.editNum).text.toString().trim()

                if (!TextUtils.isEmpty(price)) {
                    // A leading "." is dropped, so BigDecimal always gets a digit first. For
                    // example, ".5" becomes "5". The deletion fires this watcher again with the
                    // shorter text, so this pass returns.
                    if (price.startsWith(".")) {
                        s?.delete(0, 1)
                        return
                    }
                    if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(num)) {
                        // With at most two decimals in the price and an integer count, the product
                        // already has scale 2 or less. For example, 1.25 * 3 = 3.75.
                        val decimal = BigDecimal(price).multiply(BigDecimal(num.toInt())).setScale(2, BigDecimal.ROUND_UP)
                        totalPrice = decimal
                    }

                    // The label uses totalPrice even when the count is empty, so it shows the last
                    // computed total.
                    val content = String.format("总计：¥ %.2f", totalPrice)
                    AppUtils.setPartColor(this@ExactSurveyActivity, findViewById<TextView>(R.id.tvCouponNum), R.color.red, content, 3, content.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Recomputes the total when the count changes. editNum is also set by searchCondition,
        // condition events and update, so those paths refresh the total too.
        findViewById<EditText>(R.id.editNum).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val num = s.toString().trim()
                // One leading zero is removed per pass, and the deletion runs the watcher again on
                // the shorter text. This pass continues with its earlier text, and BigDecimal
                // reads "07" as 7, so the product is unchanged.
                if (num.startsWith("0")) {
                    s?.delete(0, 1)
                }
                val price =
                    findViewById<EditText>(R.id.editPrice).text.toString().trim()
                if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(price)) {
                    // For example, a count of "3" and a price of "1.25" give 3.75.
                    val decimal = BigDecimal(num).multiply(BigDecimal(price)).setScale(2, BigDecimal.ROUND_UP)
                    totalPrice = decimal
                }
                val content = String.format("总计：¥ %.2f", totalPrice)
                AppUtils.setPartColor(this@ExactSurveyActivity, findViewById<TextView>(R.id.tvCouponNum), R.color.red, content, 3, content.length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // A non-empty detailId means an existing record is being edited, so its values are loaded
        // into the form.
        if (!TextUtils.isEmpty(detailId)) {
            getSurveyDetail()
        }

        getWalletInfo()
        // These requests finish independently. Until the two time codes return, the date picker
        // uses the default 3 and 30 day bounds set above.
        getSysCode("exact_survey_txt", "tooltip_text")
        getSysCode("post_min_time", "system")
        getSysCode("post_max_time", "system")

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)

        findViewById<TitleView>(R.id.titleView).btnRightImg.setOnClickListener(this)
        findViewById<Button>(R.id.btnPay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSubjectSet).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linSearch).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linAddress).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlEndDate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linAge).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linSex).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgKf).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linJobs).setOnClickListener(this)
        findViewById<TextView>(R.id.tvStartAge).setOnClickListener(this)
        findViewById<TextView>(R.id.tvEndAge).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAgeClear).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgRefersh).setOnClickListener(this)
    }

    /**
     * Acts only on request code 5 with RESULT_OK, and only when the returned address is empty or
     * "不限". In that case it shows "不限" and clears all five area ids. Other address choices are
     * applied by the CMD.UPDATE_ADDRESS branch of onMessageEvent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 5 && resultCode == RESULT_OK) {
            val address = data?.extras?.getString("address") ?: ""
            if (TextUtils.isEmpty(address) || address == "不限") {
                val tvAddress: TextView = findViewById<TextView>(R.id.tvAddress)
                tvAddress.text = "不限"

                publishParam.provinceId = null
                publishParam.cityId = null
                publishParam.areaId = null
                publishParam.streetId = null
                publishParam.districtId = null
            }
        }
    }

    /**
     * Fetches one server code and routes the value by key: the tip text goes to tvTips, and the
     * two time keys recompute the date bounds from the current time. A response with success but
     * no data changes nothing.
     */
    private fun getSysCode(key: String, type: String) {
        HttpRequest<ResultBean<SysBean>>().send(
            IHttpManager.request().getSysCode(key, type),
            object : MyObservableSubscriber<ResultBean<SysBean>>() {
                override fun onSuccess(t: ResultBean<SysBean>) {
                    if (t.isSuccess) {
                        if (t.data != null) {
                            when (key) {
                                "exact_survey_txt" -> {
                                    val tvTips: TextView = findViewById<TextView>(R.id.tvTips)
                                    tvTips.text = t.data?.codeValue ?: ""
                                }
                                "post_min_time" -> {
                                    // A missing value falls back to the default of 3 days, or 30
                                    // days for the maximum. The picker bound is recomputed from
                                    // the current time, but tvEndDate keeps its earlier text.
                                    minTime = t.data?.codeValue?.toLong() ?: 3L
                                    val startDate = Date()
                                    startDate.time =
                                        System.currentTimeMillis() + (minTime * 24 * 60 * 60 * 1000)
                                    calendar.time = startDate
                                }

                                "post_max_time" -> {
                                    maxTime = t.data?.codeValue?.toLong() ?: 30L
                                    val endDate = Date()
                                    endDate.time =
                                        System.currentTimeMillis() + (maxTime * 24 * 60 * 60 * 1000)
                                    endCalendar.time = endDate
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            }
        )
    }

    /**
     * Copies balance and ticketNum into MyApp.userBean when one exists, then shows the balance.
     * Failed requests are ignored without a message. It also runs on a CMD.UPDATE_MY_WALLET event.
     */
    private fun getWalletInfo() {
        HttpRequest<ResultBean<UserBean>>().send(
            IHttpManager.request().getWalletInfo(),
            object : MyObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    if (t.isSuccess) {
                        if (t.data != null) {
                            MyApp.userBean?.balance = t.data!!.balance
                            MyApp.userBean?.ticketNum = t.data!!.ticketNum
                            val balance = String.format("钱包余额：¥ %.2f", t.data?.balance)
                            AppUtils.setPartColor(this@ExactSurveyActivity, findViewById<TextView>(R.id.tvBalance), R.color.red, balance, 5, balance.length)
                        }
                    }
                }

                override fun onFailed(t: String?) {
                }

            }
        )
    }

    /**
     * Rebuilds the two parallel job lists from scratch with "不限" at index 0 of each. An industry
     * with null jobs still gets an empty sublist, so indexes stay aligned. For example, industries
     * A with two jobs and B with null jobs give jobList [不限, A, B] and jobNextList [[不限], [a1,
     * a2], []].
     */
    private fun getJobList() {
        HttpRequest<ResultBean<List<JobBean>>>().send(
            IHttpManager.request().getJobList(),
            object : MyObservableSubscriber<ResultBean<List<JobBean>>>() {
                override fun onSuccess(t: ResultBean<List<JobBean>>) {
                    if (t.isSuccess) {
                        jobList.clear()
                        jobNextList.clear()

                        val jobBean = JobBean()
                        jobBean.name = "不限"
                        jobList.add(jobBean)

                        val jobs = java.util.ArrayList<JobBean>()
                        val job = JobBean()
                        job.name = "不限"
                        jobs.add(job)
                        jobNextList.add(jobs)
                        if (t.data != null) {
                            for (industry in t.data!!) {
                                val jobs = java.util.ArrayList<JobBean>()
                                if (industry.jobs != null) {
                                    for (job in industry.jobs!!) {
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

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            }
        )
    }

    /**
     * Runs on the main thread because every branch touches views. Each branch casts event.datas to
     * the type its sender is expected to use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageBean) {
        when (event.type) {
            // Converts edited subjects into request questions. Subjects with an empty title and
            // answers with empty content are dropped, and numbering counts only the kept answers.
            // For example, answers "", "x", "y" become "x" with index 1 and "y" with index 2. A
            // checked answer gets correct 1. A subject with no kept answers is left out.
            CMD.UPDATE_SUBJECT -> {
                val list = ArrayList<QuestionBean>()
                subList = event.datas as ArrayList<SubjectBean>

                for (subject in subList) {
                    if (!TextUtils.isEmpty(subject.title)) {
                        val questionBean = QuestionBean()
                        questionBean.title = subject.title

                        val items = ArrayList<QuestionBean>()

                        if (subject.answers != null) {
                            var i = 1
                            for (item in subject.answers!!) {
                                if (!TextUtils.isEmpty(item.content)) {
                                    val itemBean = QuestionBean()
                                    if (item.isCheck == true) {
                                        itemBean.correct = 1
                                    } else {
                                        itemBean.correct = 0
                                    }
                                    itemBean.item = item.content
                                    itemBean.itemIndex = String.format("%s", i++)
                                    items.add(itemBean)
                                }
                            }
                        }
                        if (!items.isEmpty()) {
                            questionBean.items = items
                            list.add(questionBean)
                        }
                    }
                }
                // An empty list sets the status text to "", which makes btnPay refuse with its
                // question toast.
                if (!list.isEmpty()) {
                    val tvQuestionStatus: TextView = findViewById<TextView>(R.id.tvQuestionStatus)
                    tvQuestionStatus.text = "已设置"
                } else {
                    val tvQuestionStatus: TextView = findViewById<TextView>(R.id.tvQuestionStatus)
                    tvQuestionStatus.text = ""
                }
                questionList = list
                baseParam.questionDtoList = list
            }

            // Clears all five area levels in both areaBean and publishParam, then sets the levels
            // present in the map. A TreeMap iterates in ascending key order, so the label runs
            // from level 0 downward. For example, {0: P, 1: C} gives "P-C" with only provinceId
            // and cityId set.
            CMD.UPDATE_ADDRESS -> {
                addressMap = event.datas as TreeMap<Int, AreaBean>?
                var address = ""
                publishParam.provinceId = null
                publishParam.cityId = null
                publishParam.areaId = null
                publishParam.streetId = null
                publishParam.districtId = null
                areaBean.provinceId = null
                areaBean.cityId = null
                areaBean.areaId = null
                areaBean.streetId = null
                areaBean.districtId = null

                if (addressMap != null) {
                    for (entry in addressMap!!) {
                        when (entry.key) {
                            0 -> {
                                areaBean.provinceId = entry.value.id
                                publishParam.provinceId = entry.value.id
                            }
                            1 -> {
                                areaBean.cityId = entry.value.id
                                publishParam.cityId = entry.value.id
                            }
                            2 -> {
                                areaBean.areaId = entry.value.id
                                publishParam.areaId = entry.value.id
                            }
                            3 -> {
                                areaBean.streetId = entry.value.id
                                publishParam.streetId = entry.value.id
                            }
                            4 -> {
                                areaBean.districtId = entry.value.id
                                publishParam.districtId = entry.value.id
                            }
                        }
                        address = address + entry.value.name + "-"
                    }
                }
                val tvAddress: TextView = findViewById<TextView>(R.id.tvAddress)
                // The substring removes the trailing "-" added after the last name.
                tvAddress.text = address.substring(0, address.length - 1)
                searchCondition(false)
            }

            // When conditions are present, they replace the filter's conditions and match count,
            // rebuild the tags and fill the count fields. Setting editNum runs its watcher and
            // updates the total. The search afterwards runs in every case and overwrites
            // matchingNum with the server's figure.
            CMD.UPDATE_CONDITION -> {
                val params = event.datas as PublishParam?
                if (params != null) {
                    if (params.conditions != null) {
                        publishParam.conditions = params.conditions
                        publishParam.matchingNum = params.matchingNum

                        tagList.clear()
                        params.conditions?.let {
                            for (condition in it) {
                                tagList.add(condition)
                            }
                        }
                        tagAdapter?.notifyDataChanged()

                        val tvSearch: TextView = findViewById<TextView>(R.id.tvSearch)
                        tvSearch.text = "已选择"

                        val tvPeopleNum: TextView = findViewById<TextView>(R.id.tvPeopleNum)
                        tvPeopleNum.text = params.matchingNum

                        val editNum: EditText = findViewById<EditText>(R.id.editNum)
                        editNum.setText(params.matchingNum)
                    }
                }
                searchCondition(false)
            }

            CMD.UPDATE_MY_WALLET -> {
                getWalletInfo()
            }
        }
    }

    /**
     * Marks the filter for matching and sends publishParam. On success the returned peopleNum goes
     * to the label, editNum (whose watcher recomputes the total) and publishParam.matchingNum,
     * which btnPay checks. The returned people list is stored in baseParam.matchingList for
     * publish.
     */
    fun searchCondition(isMatching: Boolean) {
        publishParam.matching = true
        HttpRequest<ResultBean<ConditionBean>>().send(
            IHttpManager.request().searchExactCondition(publishParam),
            object : MyObservableSubscriber<ResultBean<ConditionBean>>(this) {
                override fun onSuccess(t: ResultBean<ConditionBean>) {
                    if (t.isSuccess) {
                        val tvPeopleNum: TextView = findViewById<TextView>(R.id.tvPeopleNum)
                        tvPeopleNum.text = t.data?.peopleNum
                        val editNum: EditText = findViewById<EditText>(R.id.editNum)
                        editNum.setText(t.data?.peopleNum)
                        publishParam.matchingNum = t.data?.peopleNum
                        baseParam.matchingList = t.data?.peopleList
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    /**
     * Sends baseParam, which btnPay and the password popup have filled. On success it finishes any
     * live MyPublishActivity and opens a new one with index 2, then closes this screen.
     */
    private fun publish() {
        HttpRequest<ResultBean<String>>().send(
            IHttpManager.request().exactPublishInformation(baseParam),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        ToastUtils.showShort("发布成功")
                        MyPublishActivity.instance?.finish()
                        startActivity(
                            Intent(
                                this@ExactSurveyActivity,
                                MyPublishActivity::class.java
                            )
                                .putExtra("index", 2)
                        )
                        finish()
                    } else {
                        // Code 430 offers RechargeActivity and code 431 offers CouponBuyActivity,
                        // each opened only when the dialog reports 1. Any other failure shows the
                        // server message.
                        if (t.code == 430) {
                            CusDialog.showAlert(this@ExactSurveyActivity, R.drawable.img_tc4, "余额不足，请先充值！", 1,
                                    object : OnCallback<Int> {
                                        override fun callback(t: Int?) {
                                            if (t == 1) {
                                                startActivity(
                                                        Intent(
                                                                this@ExactSurveyActivity,
                                                                RechargeActivity::class.java
                                                        )
                                                )
                                            }
                                        }

                                    })
                        } else if (t.code == 431) {
                            CusDialog.showAlert(this@ExactSurveyActivity, R.drawable.img_tc4, "搜索券不足，请先购买！", 1,
                                    object : OnCallback<Int> {
                                        override fun callback(t: Int?) {
                                            if (t == 1) {
                                                startActivity(
                                                        Intent(
                                                                this@ExactSurveyActivity,
                                                                CouponBuyActivity::class.java
                                                        )
                                                )
                                            }
                                        }

                                    })
                        } else {
                            ToastUtils.showShort(t.msg)
                        }
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            }
        )
    }

    /**
     * Loads the record named by detailId and hands it to update. A successful response without
     * data leaves the form as it is.
     */
    private fun getSurveyDetail() {
        HttpRequest<ResultBean<InformationBean>>().send(
            IHttpManager.request().mySurveyDetail(detailId),
            object : MyObservableSubscriber<ResultBean<InformationBean>>(this) {
                override fun onSuccess(t: ResultBean<InformationBean>) {
                    if (t.isSuccess) {
                        if (t.data != null) {
                            information = t.data
                            information?.let {
                                update(it)
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    /**
     * Fills the form from a saved record. auditState 0 and 1 hide the status and reason. State 2
     * shows the failed-audit text and shows the reason only when it is non-empty. Any other state
     * leaves both views unchanged.
     */
    private fun update(informationBean: InformationBean) {
        when (informationBean.auditState) {
            0 -> {
                val tvStatus: TextView = findViewById<TextView>(R.id.tvStatus)
                tvStatus.visibility = View.GONE
                val tvReason: TextView = findViewById<TextView>(R.id.tvReason)
                tvReason.visibility = View.GONE
            }
            1 -> {
                val tvStatus: TextView = findViewById<TextView>(R.id.tvStatus)
                tvStatus.visibility = View.GONE
                val tvReason: TextView = findViewById<TextView>(R.id.tvReason)
                tvReason.visibility = View.GONE
            }
            2 -> {
                val tvStatus: TextView = findViewById<TextView>(R.id.tvStatus)
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = "审核失败"
                if (TextUtils.isEmpty(informationBean.auditReason)) {
                    val tvReason: TextView = findViewById<TextView>(R.id.tvReason)
                    tvReason.visibility = View.GONE
                } else {
                    val tvReason: TextView = findViewById<TextView>(R.id.tvReason)
                    tvReason.visibility = View.VISIBLE
                    tvReason.text = informationBean.auditReason
                }
            }
        }

        // remakeId ties the next publish to this record. The saved match count and list are reused
        // until a later searchCondition replaces them.
        baseParam.remakeId = informationBean.id
        publishParam.matchingNum = informationBean.matchingNum
        baseParam.matchingList = informationBean.matchingList

        val editTitle: EditText = findViewById<EditText>(R.id.editTitle)
        editTitle.setText(informationBean.title)
        val editContact: EditText = findViewById<EditText>(R.id.editContact)
        editContact.setText(informationBean.content)
        val tvEndDate: TextView = findViewById<TextView>(R.id.tvEndDate)
        tvEndDate.text = AppUtils.splitTime(informationBean.expireTime)
        val tvPeopleNum: TextView = findViewById<TextView>(R.id.tvPeopleNum)
        tvPeopleNum.text = informationBean.matchingNum

        val editNum: EditText = findViewById<EditText>(R.id.editNum)
        // editNum is set before editPrice, so the price watcher sees the count. For example, count
        // "3" and money 1.5, written as "1.50", give a total of 4.50. A null count becomes "0".
        editNum.setText(String.format("%d", informationBean.packetTotalNum ?: 0))
        val editPrice: EditText = findViewById<EditText>(R.id.editPrice)
        editPrice.setText(String.format("%.2f", informationBean.packetMoney))

        // Copies the saved targeting into both areaBean and publishParam. An age bound of "0" is
        // stored as null, and its label shows "不限", the same as an empty bound.
        if (informationBean.accurateVo != null) {
            areaBean.provinceId = informationBean.accurateVo!!.provinceId
            areaBean.cityId = informationBean.accurateVo!!.cityId
            areaBean.areaId = informationBean.accurateVo!!.areaId
            areaBean.streetId = informationBean.accurateVo!!.streetId
            areaBean.districtId = informationBean.accurateVo!!.districtId

            publishParam.provinceId = informationBean.accurateVo!!.provinceId
            publishParam.cityId = informationBean.accurateVo!!.cityId
            publishParam.areaId = informationBean.accurateVo!!.areaId
            publishParam.streetId = informationBean.accurateVo!!.streetId
            publishParam.districtId = informationBean.accurateVo!!.districtId

            publishParam.ageMin = if (informationBean.accurateVo!!.ageMin == "0") {
                null
            } else {
                informationBean.accurateVo!!.ageMin
            }
            publishParam.ageMax = if (informationBean.accurateVo!!.ageMax == "0") {
                null
            } else {
                informationBean.accurateVo!!.ageMax
            }
            publishParam.sex = informationBean.accurateVo!!.sex
            publishParam.industryId = informationBean.accurateVo!!.industryId
            publishParam.jobId = informationBean.accurateVo!!.jobId
            publishParam.conditions = informationBean.accurateVo!!.conditions

            val tvAddress: TextView = findViewById<TextView>(R.id.tvAddress)
            tvAddress.text = informationBean.accurateVo!!.address
            if (TextUtils.isEmpty(informationBean.accurateVo!!.ageMin) || informationBean.accurateVo!!.ageMin == "0") {
                val tvStartAge: TextView = findViewById<TextView>(R.id.tvStartAge)
                tvStartAge.text = "不限"
            } else {
                val tvStartAge: TextView = findViewById<TextView>(R.id.tvStartAge)
                tvStartAge.text = informationBean.accurateVo!!.ageMin
            }
            if (TextUtils.isEmpty(informationBean.accurateVo!!.ageMax) || informationBean.accurateVo!!.ageMax == "0") {
                val tvEndAge: TextView = findViewById<TextView>(R.id.tvEndAge)
                tvEndAge.text = "不限"
            } else {
                val tvEndAge: TextView = findViewById<TextView>(R.id.tvEndAge)
                tvEndAge.text = informationBean.accurateVo!!.ageMax
            }

            val tvSex: TextView = findViewById<TextView>(R.id.tvSex)
            // Reverses the linSex mapping: "1" and "0" map back to their labels, and any other
            // value, including null, shows "全部".
            tvSex.text = when (informationBean.accurateVo!!.sex) {
                "1" -> {
                    "男"
                }
                "0" -> {
                    "女"
                }
                else -> {
                    "全部"
                }
            }
            // Shows only the industry name, unlike the picker's "industry-job" label.
            val tvJobs: TextView = findViewById<TextView>(R.id.tvJobs)
            tvJobs.text = informationBean.accurateVo!!.industryName

            // tagList is replaced only when the record has conditions. The search label changes
            // only when tags end up present.
            if (informationBean.accurateVo!!.conditions != null) {
                tagList.clear()
                tagList.addAll(informationBean.accurateVo!!.conditions!!)
                tagAdapter?.notifyDataChanged()
            }

            if (!tagList.isEmpty()) {
                val tvSearch: TextView = findViewById<TextView>(R.id.tvSearch)
                tvSearch.text = "已选择"
            }
        }

        // Titles, item text, correct flags and item indexes are rebuilt from the loaded questions.
        // Questions with no non-empty items are dropped, as in message type 3.
        val list = ArrayList<QuestionBean>()
        // The status label, questionList and baseParam.questionDtoList are set only when the
        // record carries a question list. Otherwise they keep their previous values.
        if (informationBean.questionApiVoList != null) {
            for (info in informationBean.questionApiVoList!!) {
                if (!TextUtils.isEmpty(info.title)) {
                    val questionBean = QuestionBean()
                    questionBean.title = info.title

                    val items = ArrayList<QuestionBean>()

                    if (info.items != null) {
                        var i = 1
                        for (item in info.items!!) {
                            if (!TextUtils.isEmpty(item.item)) {
                                val itemBean = QuestionBean()
                                itemBean.correct = item.correct
                                itemBean.item = item.item
                                itemBean.itemIndex = String.format("%s", i++)
                                items.add(itemBean)
                            }
                        }
                    }
                    if (!items.isEmpty()) {
                        questionBean.items = items
                        list.add(questionBean)
                    }
                }
            }
            if (!list.isEmpty()) {
                val tvQuestionStatus: TextView = findViewById<TextView>(R.id.tvQuestionStatus)
                tvQuestionStatus.text = "已设置"
            } else {
                val tvQuestionStatus: TextView = findViewById<TextView>(R.id.tvQuestionStatus)
                tvQuestionStatus.text = ""
            }
            questionList = list
            baseParam.questionDtoList = list
        }
    }

    /**
     * Clears the static reference and the EventBus subscription that initView set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        instance = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * The back key is always consumed here, so it never reaches the default handling. It finishes
     * only on the press that ClickUtils.isMultiClick(2000) accepts, as with btnBack. Other keys go
     * to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ClickUtils.isMultiClick(2000)) {
                finish()
            } else {
                ToastUtils.showShort("再按一次退出发布")
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}
