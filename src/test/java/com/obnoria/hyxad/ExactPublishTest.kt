/*
 * Robolectric tests that use the exact-targeted post, survey and red-packet top-up screens the way
 * a user would, then check the JSON records held by backend: balances, coupon counts, post fields
 * and whose feed or messages receive the result. Helpers build users and a signed-in publisher,
 * stage one album picture, find views by type or text, turn picker wheels, and type the pay
 * password into the screen's popup. Each test seeds the users to be matched before it opens a
 * screen, fills the form, pays, and reads back backend state. Posts the tests create are recorded
 * in added, and the @After step removes them from backend.posts.
 */
package com.obnoria.hyxad

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnoria.hyxad.activity.msg.QuestionnaireActivity
import com.obnoria.hyxad.activity.personal.AppendRedPacketActivity
import com.obnoria.hyxad.activity.personal.ExactPublishProblemActivity
import com.obnoria.hyxad.activity.personal.ExactSurveyDetailActivity
import com.obnoria.hyxad.activity.personal.MyPublishActivity
import com.obnoria.hyxad.activity.personal.MyPublishDetailActivity
import com.obnoria.hyxad.activity.personal.SurveyDetailActivity
import com.obnoria.hyxad.activity.personal.wallet.CouponBuyActivity
import com.obnoria.hyxad.activity.personal.wallet.RechargeActivity
import com.obnoria.hyxad.activity.publish.ExactPublishActivity
import com.obnoria.hyxad.activity.publish.ExactSurveyActivity
import com.obnoria.hyxad.activity.publish.SurveySubjectSettingActivity
import com.obnoria.hyxad.fragment.home.HomeInfoFragment
import com.obnoria.hyxad.popup.PopupPwd
import com.obnoria.module.utils.FileUtils
import com.obnoria.module.utils.OssUtils
import com.obnoria.module.utils.SharePreUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.file.Paths
import java.util.Calendar

/**
 * Activities, dialogs, the media player and storage run under Robolectric shadows, so results are
 * read through ShadowDialog, shadowOf and ShadowEnvironment rather than a device.
 */
@RunWith(RobolectricTestRunner::class)
class ExactPublishTest : AppTest() {

    private companion object {
        /**
         * These are the exact texts the address and job rows show after target makes its picks.
         * Both the publish screens and the detail and edit screens are checked against them.
         */
        const val AREA = "北京市-北京市市辖区-朝阳区"
        const val JOB = "互联网-程序员"
    }

    /** A user with a complete, certified profile and [more] of its own. */
    private fun user(phone: String, more: JsonObject.() -> Unit = {}): JsonObject =
        (backend.userByPhone(phone) ?: backend.addUser(phone, "123456")).apply {
            // Both flags are set on every call, including for an existing user, before more runs.
            // A test's own more block can therefore still override them.
            addProperty("perfectInfo", true)
            addProperty("perfectCert", true)
            more()
        }

    private val added = mutableListOf<JsonObject>()

    /** Approved posts still open would show in the home feed that other tests count. */
    @After
    fun removeThePosts() {
        // Gson's JsonObject equality compares members, so removeAll drops any post whose content
        // equals a recorded one.
        backend.posts.removeAll(added)
    }

    /** A publisher with this balance and the pay password 123456, signed in on the main screen. */
    private fun publisher(phone: String, balance: Double, tickets: Int = 0): MainActivity {
        // Balance, coupons and a set pay password are written before signIn and before the main
        // screen opens, so every screen the test opens afterwards starts from these values.
        user(phone) { addProperty("balance", balance); addProperty("ticketNum", tickets); addProperty("payPassword", "123456"); addProperty("perfectPayPassword", true) }
        signIn(phone)
        SharePreUtils.saveBool(app, "isfirst", false)
        // This returns only once the user bean carries this phone and the OSS client exists, so
        // later steps don't race the sign-in.
        return open(MainActivity::class.java).also { waitUntil { MyApp.userBean?.phone == phone && OssUtils.get().ossClient != null } }
    }

    /** The certified identity of someone [age] years old today (a woman unless [male]). */
    private fun cert(age: Int, male: Boolean = false) = JsonObject().apply {
        // The year segment is the current year minus age; for example, age 95 in year Y gives
        // Y−95. The three digits before the final 0 are 001 when male and 002 otherwise.
        addProperty("idNo", "110101${Calendar.getInstance().get(Calendar.YEAR) - age}0101${if (male) "001" else "002"}0")
    }

    /**
     * This is a depth-first walk that returns every view of type, a parent before its children and
     * children in index order. A ViewGroup that itself matches is returned without its
     * descendants.
     */
    private fun <T : View> all(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it), type) }
        else -> emptyList()
    }

    /**
     * Only a whole-text match counts. EditText and Button are TextViews and can match too. The
     * result is null when nothing matches.
     */
    private fun find(root: View, text: String): View? = all(root, TextView::class.java).firstOrNull { it.text.toString() == text }

    /** Turns the open picker's wheels to [values] and confirms them. */
    private fun pick(activity: Activity, vararg values: Int) {
        // Only visible wheels count, so hidden pickers elsewhere in the window don't shift the
        // indices. values[i] goes to the i-th wheel in layout order, and passing more values than
        // there are wheels throws.
        val wheels = all(activity.window.decorView, NumberPicker::class.java).filter { it.visibility == View.VISIBLE }
        values.forEachIndexed { i, value -> wheels[i].value = value }
        // The confirm button is looked up under the first wheel's grandparent, so it must sit in
        // that container. Setting NumberPicker.value in code does not fire the picker's change
        // listener.
        click(find(wheels[0].parent.parent as View, "确定")!!)
    }

    /** Targets 北京市-北京市市辖区-朝阳区 and 互联网-程序员 on a publish screen, as a person picks them. */
    private fun target(screen: Activity) {
        // chooseChaoyang fills the address row. The job row's picker is then turned to 1 on its
        // first wheel and 0 on its second, and confirmed.
        chooseChaoyang(screen, R.id.linAddress)
        click(screen, R.id.linJobs)
        pick(screen, 1, 0)
        // This checks that both picks landed before a caller goes on to count matching users.
        assertEquals(listOf(AREA, JOB), listOf(text(screen, R.id.tvAddress), text(screen, R.id.tvJobs)))
    }

    /** A user whom that targeting reaches, [age] years old. */
    private fun targeted(phone: String, age: Int) = user(phone) {
        // The area and industry ids are the same ones the answer-post survey's accurateVo carries.
        // The cert supplies the age that the start-age pick has to reach.
        add("cert", cert(age))
        add("area", JsonParser.parseString("""{"provinceId":"1","cityId":"3","areaId":"5"}"""))
        add("industry", JsonParser.parseString("""{"industryId":"1","jobId":"11"}"""))
    }

    /** My publication's screen [shown] shows that targeting; rejected, its edit screen [editor] keeps it, with the one user matched. */
    private fun shownAndKeptWhenRejected(shown: Activity, id: String, editor: Class<out Activity>) {
        // The detail screens use tvJob where the edit screens use tvJobs.
        assertEquals(listOf(AREA, JOB), listOf(text(shown, R.id.tvAddress), text(shown, R.id.tvJob)))
        // Rejecting first and then opening the editor by id checks that the edit screen reloads
        // the saved targeting for a rejected item.
        backend.review(id, false, "请修改")
        val edit = open(editor, Intent(app, editor).putExtra("id", id))
        // The title arriving marks the record as loaded; the other fields are read only after
        // that.
        waitUntil { text(edit, R.id.editTitle).isNotEmpty() }
        // The people count of 1 is the single user the caller set up with targeted.
        assertEquals(listOf(AREA, JOB, "1"), listOf(R.id.tvAddress, R.id.tvJobs, R.id.tvPeopleNum).map { text(edit, it) })
    }

    /**
     * This finds a system code's value in backend's sysCodes list. first throws when no entry has
     * the key, and the lookup fails if an entry lacks codeValue.
     */
    private fun code(key: String) = backend.data["sysCodes"].asJsonArray.map { it.asJsonObject }.first { it["codeKey"].asString == key }["codeValue"].asString

    /**
     * Reads a field by reflection whether or not it is private. getDeclaredField only sees fields
     * declared on the owner's own class, not inherited ones.
     */
    private fun field(owner: Any, name: String): Any? = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun password(screen: Activity, password: String) {
        // The pay popup lives in the screen's popupPwd field, which the cast requires to be a
        // PopupPwd.
        val popup = field(screen, "popupPwd") as PopupPwd
        waitUntil { popup.isShowing }
        // Only the text is set and no button is pressed. Each caller then waits for the toast or
        // dialog that follows.
        popup.findViewById<EditText>(R.id.passwd).setText(password)
    }

    private fun dialog(text: String) = waitUntil {
        // ShadowDialog keeps dismissed dialogs in its list, so only showing ones are searched for
        // a text equal to text.
        ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(text) }
    }

    /** Sets the survey's one question with two answers on its question screen. */
    private fun question(survey: ExactSurveyActivity) {
        click(survey, R.id.rlSubjectSet)
        val subject = follow(survey, SurveySubjectSettingActivity::class.java)
        // These are the subject list's EditTexts in layout order: the first takes the question,
        // the next two its two answers.
        val fields = all(subject.findViewById(R.id.rvSubjectList), EditText::class.java)
        listOf("您多久体检一次？", "每年", "从不").forEachIndexed { i, text -> fields[i].setText(text) }
        // Saving returns to the survey screen, whose status must then read as set.
        click(subject, R.id.btnRightText)
        assertEquals("已设置", text(survey, R.id.tvQuestionStatus))
    }

    /** An approved exact post of [phone]'s, ten packets of 2.50 (seven left) at two search coupons a packet. */
    private fun post(phone: String): JsonObject = backend.addPost(JsonParser.parseString("""{"type":1,"userId":"${backend.userByPhone(phone)["id"].asString}",
        "title":"新店开业送红包","content":"全场八折","fileType":0,"file":"files/head-2.png","packetMoney":2.5,"packetTotalNum":10,
        "packetRestNum":7,"ticketUnitNum":2,"expireTime":"2099-01-01 00:00:00","auditState":1}""").asJsonObject).also { added.add(it) }

    /** The top-up screen as my post's detail opens it, once the wallet and the commission have come. */
    private fun topUp(post: JsonObject): AppendRedPacketActivity {
        // This opens my post's detail by id and waits for its title before pressing the
        // add-packets button.
        val detail = open(MyPublishDetailActivity::class.java, Intent(app, MyPublishDetailActivity::class.java).putExtra("id", post["id"].asString))
        waitUntil { text(detail, R.id.tvInfoTitle) == post["title"].asString }
        click(detail, R.id.btnAddRed)
        return follow(detail, AppendRedPacketActivity::class.java).also {
            // The waits cover the 0.25 commission for this post's 2.50 packets, the wallet balance
            // and the user's coupon count. That way a test's first totals are computed from loaded
            // values.
            waitUntil { text(it, R.id.tvCommission) == "¥0.25" && text(it, R.id.tvBalance).startsWith("余额") && MyApp.userBean?.ticketNum != null }
        }
    }

    /** A picture in the device's album (under the storage root, as on a device), and the permissions the picker needs. */
    private fun album(name: String) {
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(FileUtils.root))
        // Camera and storage permissions are granted up front so that no permission request
        // interrupts the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The Pictures folder is emptied and recreated on each call, so it holds only this one
        // file.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { deleteRecursively(); mkdirs() }
        File(dir, name).writeBytes("picture $name".toByteArray())
    }

    /** The title of the newest post in [phone]'s home feed. */
    private fun newestInFeed(phone: String): String {
        // Signing in first makes the feed the one this viewer sees.
        signIn(phone)
        val main = open(MainActivity::class.java)
        // This is a lambda rather than a value, because the fragment and its list may not exist
        // yet, so each call looks them up again. It takes the HomeInfoFragment with index argument
        // 0 under the tag1 fragment; requireArguments throws for a fragment without arguments.
        val list = { main.supportFragmentManager.findFragmentByTag("tag1")!!.childFragmentManager.fragments.filterIsInstance<HomeInfoFragment>().firstOrNull { it.requireArguments().getInt("index") == 0 }
            ?.view?.findViewById<RecyclerView>(R.id.rvMsg) }
        waitUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST") val adapter = list()!!.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Row 0 is created and bound directly through the adapter, so the title read does not
        // depend on layout having placed any children.
        val row = adapter.createViewHolder(list()!!, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }.itemView
        return row.findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    /** Fills an exact post as a person would: one album picture, two packets of [price], from [age] up. */
    private fun fillIn(screen: ExactPublishActivity, title: String, content: String, price: String, age: Int) {
        // The info type text appearing marks the screen's startup data as loaded before any typing
        // starts.
        waitUntil { text(screen, R.id.tvInfoType) == "招聘求职" }
        type(screen, R.id.editTitle, title)
        type(screen, R.id.editContent, content)
        val grid = screen.findViewById<RecyclerView>(R.id.rvPics)
        // Tapping the grid's first cell opens the picker. The count then going from one cell to
        // two shows the album picture was added.
        click(grid.getChildAt(0).findViewById<View>(R.id.linImg))
        waitUntil { grid.adapter!!.itemCount == 2 }
        type(screen, R.id.editContact, "13711112222")
        type(screen, R.id.editPrice2, price)
        // Two packets at price each; the start-age pick below then decides which seeded users
        // match.
        type(screen, R.id.editRedNum, "2")
        click(screen, R.id.tvStartAge)
        // The start-age wheel is set to age and the end-age wheel to 0.
        pick(screen, age)
        click(screen, R.id.tvEndAge)
        pick(screen, 0)
    }

    /** Fills an exact survey: its question, for people of [age] only. */
    private fun fillIn(survey: ExactSurveyActivity, title: String, content: String, age: Int) {
        type(survey, R.id.editTitle, title)
        // On the survey screen, editContact takes the content text.
        type(survey, R.id.editContact, content)
        question(survey)
        click(survey, R.id.tvStartAge)
        pick(survey, age)
        click(survey, R.id.tvEndAge)
        pick(survey, 0)
    }

    /** Smart-matches the targeting's one user and pays with the password 123456. */
    private fun matchOneAndPay(screen: ExactPublishActivity) {
        // The refresh button recounts matching users, and paying waits until exactly one is
        // counted.
        click(screen, R.id.imgRefersh)
        waitUntil { text(screen, R.id.tvPeopleNum) == "1" }
        click(screen, R.id.btnPay)
        password(screen, "123456")
    }

    /**
     * Two users aged 95 and one aged 94 are seeded. With start age 95, two users match and the
     * coupon field shows 2 per packet, so two packets need 4 coupons and 5 leave 1. The 4.40 on
     * the pay button is two packets of 2.00 plus 0.40, and 100 − 4.40 leaves 95.6. After approval
     * a 95-year-old sees the post first in the feed and the 94-year-old does not.
     */
    @Test
    fun anExactPostTakesItsCouponsAndReachesTheMatchedUsersOnly() {
        listOf("13600080051", "13600080052").forEach { phone -> user(phone) { add("cert", cert(95)) } }
        user("13600080053") { add("cert", cert(94)) }
        album("exact-shop.jpg")
        val main = publisher("13600080050", 100.0, tickets = 5)
        click(main, R.id.rb2)
        click(main, R.id.imgPublish2)
        val screen = follow(main, ExactPublishActivity::class.java)
        fillIn(screen, "老年大学招生", "书法绘画班", "2", 95)
        click(screen, R.id.imgRefersh)
        waitUntil { text(screen, R.id.tvPeopleNum) == "2" && text(screen, R.id.editCouponNum) == "2" }
        assertEquals(listOf("支付¥ 4.40", "4"), listOf(text(screen, R.id.btnPay), text(screen, R.id.tvTotalCoupon)))
        click(screen, R.id.btnPay)
        password(screen, "123456")
        toast("发布成功")
        val post = backend.posts.last().also { added.add(it) }
        // auditState is 0 before review, matchingNum is the 2 counted, and ticketUnitNum is 2
        // coupons per packet.
        assertEquals(listOf("1", "0", "2", "2"), listOf("type", "auditState", "matchingNum", "ticketUnitNum").map { post[it].asString })
        val me = backend.userByPhone("13600080050")
        assertEquals(listOf(95.6, 1.0), listOf(me["balance"].asDouble, me["ticketNum"].asDouble))
        backend.review(post["id"].asString, true, null)
        assertEquals("老年大学招生", newestInFeed("13600080051"))
        assertTrue(newestInFeed("13600080053") != "老年大学招生")
    }

    /**
     * One 92-year-old with the targeted area and job is the only match. The screen must first show
     * the sys-code tip and coupon texts; after paying, the detail shows the targeting and the
     * rejected post's edit screen keeps it.
     */
    @Test
    fun myExactPostShowsItsTargetingAndItsEditScreenKeepsIt() {
        targeted("13600080091", 92)
        album("target-shop.jpg")
        publisher("13600080090", 100.0, tickets = 10)
        val screen = open(ExactPublishActivity::class.java)
        waitUntil { text(screen, R.id.tvTips) == code("exact_publish_txt") && text(screen, R.id.tvCouponDesc) == code("exact_coupon_describe") }
        fillIn(screen, "朝阳区招程序员", "待遇从优", "1", 92)
        target(screen)
        matchOneAndPay(screen)
        toast("发布成功")
        val post = backend.posts.last().also { added.add(it) }
        val detail = open(MyPublishDetailActivity::class.java, Intent(app, MyPublishDetailActivity::class.java).putExtra("id", post["id"].asString))
        waitUntil { text(detail, R.id.tvInfoTitle) == "朝阳区招程序员" }
        shownAndKeptWhenRejected(detail, post["id"].asString, ExactPublishActivity::class.java)
    }

    /**
     * Both exact screens run the same steps: choose video, open the album from the dialog, and
     * hand the file back as the result. The expected outcome is the duration toast and, on pay,
     * the message that a video is still needed.
     */
    @Test
    fun aVideoOverAMinuteIsNotKeptOnEitherExactScreen() {
        album("long-cover.jpg")
        val long = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).apply { mkdirs() }, "long.mp4")
            .apply { writeBytes("video long".toByteArray()) }
        // MediaInfo takes a duration and a preparation delay in milliseconds. 90,000 ms is 90
        // seconds, above the 60 seconds the toast names.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(long.path), ShadowMediaPlayer.MediaInfo(90_000, 0))
        publisher("13600080110", 10.0)
        for (screen in listOf(open(ExactPublishActivity::class.java), open(ExactPublishProblemActivity::class.java))) {
            waitUntil { text(screen, R.id.tvInfoType) == "招聘求职" }
            type(screen, R.id.editTitle, "视频招聘")
            type(screen, R.id.editContent, "短视频")
            click(screen, R.id.rb2)
            click(screen, R.id.imgVideo)
            // This local function is looked up fresh on each call. It returns the last showing
            // dialog that has the album row, whose id comes from the module's R.
            fun album() = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<View>(com.obnoria.module.R.id.tvAlbum) }.lastOrNull()
            waitUntil { album() != null }
            click(album()!!)
            // The file's URI is delivered as the OK result of the activity the album tap started.
            shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(long)))
            toast("视频时长不能大于60秒")
            click(screen, R.id.btnPay)
            toast("请上传视频")
        }
    }

    /**
     * One 93-year-old man is seeded. After the start age is set, the field shows 2 coupons per
     * packet; picking sex wheel 1 raises it to 3, so two packets need 6 coupons against the 3
     * held. The too-few-coupons dialog's confirm starts coupon buying, and the balance of 100 and
     * the 3 coupons are left untouched.
     */
    @Test
    fun everyTargetingChangeAsksForTheCouponsAndTooFewLeadToBuyingThem() {
        user("13600080071") { add("cert", cert(93, male = true)) }
        album("coupon-shop.jpg")
        publisher("13600080070", 100.0, tickets = 3)
        val screen = open(ExactPublishActivity::class.java)
        fillIn(screen, "长寿秘诀讲座", "免费入场", "1", 93)
        waitUntil { text(screen, R.id.editCouponNum) == "2" }
        click(screen, R.id.linSex)
        pick(screen, 1)
        waitUntil { text(screen, R.id.editCouponNum) == "3" && text(screen, R.id.tvTotalCoupon) == "6" }
        matchOneAndPay(screen)
        dialog("搜索券不足，请先购买！")
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvComplete))
        assertEquals(CouponBuyActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        val me = backend.userByPhone("13600080070")
        assertEquals(listOf(100.0, 3.0), listOf(me["balance"].asDouble, me["ticketNum"].asDouble))
    }

    @Test
    fun aPostToTheRespondentsOfOneAnswerReachesThemOnly() {
        // The respondents have no cert, so only their answers can select them.
        val respondents = listOf("13600080061", "13600080062", "13600080063").map { user(it) }
        album("answer-post.jpg")
        publisher("13600080060", 50.0, tickets = 10)
        val survey = backend.addSurvey(backend.userByPhone("13600080060"), JsonParser.parseString("""{"title":"早餐调研","content":"早餐习惯",
            "expireTime":"2024-01-01 00:00:00","packetMoney":1.0,"packetTotalNum":3,"auditState":1,
            "accurateVo":{"provinceId":"1","cityId":"3","areaId":"5","industryId":"1","jobId":"11"},
            "questionDtoList":[{"title":"您吃早餐吗？","items":[{"item":"每天吃"},{"item":"不吃"}]}]}""").asJsonObject)
        val items = survey["questionApiVoList"].asJsonArray[0].asJsonObject["items"].asJsonArray.map { it.asJsonObject }
        // zip pairs the three respondents with item indices 0, 0 and 1. chooseNum is raised by
        // hand alongside each answer so the results read two people for the first item.
        for ((who, item) in respondents.zip(listOf(0, 0, 1))) {
            survey["answers"].asJsonArray.add(JsonParser.parseString("""{"userId":"${who["id"].asString}","itemId":"${items[item]["id"].asString}"}"""))
            items[item].addProperty("chooseNum", items[item]["chooseNum"].asInt + 1)
        }
        val results = open(SurveyDetailActivity::class.java, Intent(app, SurveyDetailActivity::class.java).putExtra("id", survey["id"].asString))
        val answers = results.findViewById<RecyclerView>(R.id.rvQuestionSubject)
        waitUntil { find(answers, "每天吃(2人)") != null }
        // The first row's publish button opens a post aimed at that answer's respondents.
        click(answers.getChildAt(0).findViewById<View>(R.id.tvPublish))
        val screen = follow(results, ExactPublishProblemActivity::class.java)
        waitUntil { text(screen, R.id.tvInfoType) == "招聘求职" && text(screen, R.id.editCouponNum) == "3" }
        assertEquals(code("exact_coupon_describe"), text(screen, R.id.tvCouponDesc))
        type(screen, R.id.editTitle, "早餐店开业")
        type(screen, R.id.editContent, "豆浆油条")
        val grid = screen.findViewById<RecyclerView>(R.id.rvPics)
        click(grid.getChildAt(0).findViewById<View>(R.id.linImg))
        waitUntil { grid.adapter!!.itemCount == 2 }
        type(screen, R.id.editContact, "13711112222")
        // Paying with no price still asks for the password, and only after that is the missing
        // price reported.
        click(screen, R.id.btnPay)
        password(screen, "123456")
        toast("请输入单个红包金额")
        type(screen, R.id.editPrice2, "1")
        type(screen, R.id.editRedNum, "2")
        // This is 1 × 2 packets = 2.00, with nothing added on top.
        assertEquals("¥ 2.00", text(screen, R.id.tvTotalPrice))
        click(screen, R.id.btnPay)
        password(screen, "123456")
        toast("发布成功")
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val post = backend.posts.last().also { added.add(it) }
        // researchId and researchItemId tie the post to the survey and its first answer.
        // matchingNum 2 counts that answer's two respondents.
        assertEquals(listOf("2", survey["id"].asString, items[0]["id"].asString, "2"), listOf("type", "researchId", "researchItemId", "matchingNum").map { post[it].asString })
        val me = backend.userByPhone("13600080060")
        // 50 − 2.00 = 48, and 10 − (2 packets × 3 coupons) = 4.
        assertEquals(listOf(48.0, 4.0), listOf(me["balance"].asDouble, me["ticketNum"].asDouble))
        val detail = open(ExactSurveyDetailActivity::class.java, Intent(app, ExactSurveyDetailActivity::class.java).putExtra("id", post["id"].asString))
        waitUntil { text(detail, R.id.tvDetailTitle) == "早餐店开业" }
        assertEquals(listOf(AREA, JOB), listOf(text(detail, R.id.tvAddress), text(detail, R.id.tvJob)))
        backend.review(post["id"].asString, true, null)
        // The second respondent picked that answer and sees the post first; the third picked the
        // other answer and does not.
        assertEquals("早餐店开业", newestInFeed("13600080062"))
        assertTrue(newestInFeed("13600080063") != "早餐店开业")
    }

    /**
     * The post starts with 10 packets of 2.50, 7 of them left, at 2 coupons a packet. Adding 4
     * packets costs 4 × 2.50 + 4 × 0.25 = 11.00 and 4 × 2 = 8 coupons. That leaves a balance of 9
     * of 20 and 2 of 10 coupons, with 14 packets in total and 11 left, and one append record
     * holding those sums.
     */
    @Test
    fun redPacketsAddedToMyPostExtendItAndTakeTheirCost() {
        publisher("13600080030", 20.0, tickets = 10)
        val post = post("13600080030")
        val append = topUp(post)
        waitUntil { text(append, R.id.tvCouponNum) == "剩余搜索券：10" }
        // The coupon field takes the post's ticketUnitNum, and the end time shows the day part of
        // its expireTime.
        assertEquals(listOf("2", "2099-01-01"), listOf(text(append, R.id.editCouponNum), text(append, R.id.tvEndTime)))
        type(append, R.id.editNum, "4")
        assertEquals(listOf("11.00", "8"), listOf(text(append, R.id.tvTotalPrice), text(append, R.id.tvTotalCoupon)))
        click(append, R.id.btnPay)
        password(append, "123456")
        toast("操作成功")
        assertEquals(Activity.RESULT_OK, shadowOf(append).resultCode)
        val me = backend.userByPhone("13600080030")
        assertEquals(listOf(9.0, 2.0, 14.0, 11.0), listOf(me["balance"], me["ticketNum"], post["packetTotalNum"], post["packetRestNum"]).map { it.asDouble })
        assertEquals(listOf("11.0", "4"), post["appends"].asJsonArray[0].asJsonObject.let { listOf(it["totalMoney"].asString, it["packetNum"].asString) })
    }

    /**
     * The refusals come in this order: the count, an unset pay password, a wrong one, the coupons,
     * the balance. With 3 coupons, 2 packets need 4, so the coupon dialog comes first. With 20
     * coupons, 5 packets need only 10 but cost 5 × 2.75 = 13.75 against a balance of 10.00, so the
     * recharge dialog follows; nothing is charged.
     */
    @Test
    fun addingRedPacketsNeedsACountThePayPasswordTheCouponsAndTheBalance() {
        publisher("13600080040", 10.0, tickets = 3)
        // The pay password is removed after signing in, so the popup still opens and the not-set
        // message comes after a password is entered.
        val me = backend.userByPhone("13600080040").apply { remove("payPassword"); addProperty("perfectPayPassword", false) }
        val append = topUp(post("13600080040"))
        // With no count entered, the message shows without any password popup.
        click(append, R.id.btnPay).also { toast("请输入追加红包数量") }
        type(append, R.id.editNum, "2")
        click(append, R.id.btnPay)
        password(append, "123456")
        toast("请先设置支付密码")
        me.addProperty("payPassword", "123456")
        me.addProperty("perfectPayPassword", true)
        click(append, R.id.btnPay)
        password(append, "654321")
        toast("支付密码错误")
        click(append, R.id.btnPay)
        password(append, "123456")
        dialog("搜索券不足，请先购买！")
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvComplete))
        assertEquals(CouponBuyActivity::class.java.name, shadowOf(append).nextStartedActivity.component?.className)
        me.addProperty("ticketNum", 20)
        type(append, R.id.editNum, "5")
        click(append, R.id.btnPay)
        password(append, "123456")
        dialog("余额不足，请先充值！")
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvComplete))
        assertEquals(RechargeActivity::class.java.name, shadowOf(append).nextStartedActivity.component?.className)
        assertEquals(listOf(10.0, 20.0), listOf(me["balance"].asDouble, me["ticketNum"].asDouble))
    }

    /**
     * Two 98-year-olds and one 97-year-old are seeded. With start age 98 two users match, and two
     * packets of 1.5 total 3.00, leaving 97 of 100. Approval sends type-3 messages keyed by the
     * survey id to the two matched users only, in the order they were created. One of them answers
     * the second item, so the counts become 0 and 1 and one of the two packets remains.
     */
    @Test
    fun anExactSurveyGoesToTheMatchedUsersAndCountsTheirAnswers() {
        val old = listOf("13600080011", "13600080012").map { user(it) { add("cert", cert(98)) } }
        user("13600080013") { add("cert", cert(97)) }
        val main = publisher("13600080010", 100.0)
        click(main, R.id.rb2)
        click(main, R.id.imgPublish3)
        val survey = follow(main, ExactSurveyActivity::class.java)
        fillIn(survey, "老年人体检调研", "了解体检习惯", 98)
        waitUntil { text(survey, R.id.tvPeopleNum) == "2" && text(survey, R.id.editNum) == "2" }
        type(survey, R.id.editPrice, "1.5")
        assertEquals("总计：¥ 3.00", text(survey, R.id.tvCouponNum))
        click(survey, R.id.btnPay)
        password(survey, "123456")
        toast("发布成功")
        // After publishing, the next screen started is the list of my publications.
        assertEquals(MyPublishActivity::class.java.name, shadowOf(survey).nextStartedActivity.component?.className)
        val published = backend.surveys.last()
        assertEquals(listOf("老年人体检调研", "0", "2", "97.0"), listOf(published["title"].asString, published["auditState"].asString,
            published["matchingNum"].asString, backend.userByPhone("13600080010")["balance"].asString))
        backend.review(published["id"].asString, true, null)
        val sent = backend.messages.filter { it["type"].asInt == 3 && it["fkId"].asString == published["id"].asString }
        assertEquals(old.map { it["id"].asString }, sent.map { it["userId"].asString })
        signIn("13600080011")
        val questionnaire = open(QuestionnaireActivity::class.java, Intent(app, QuestionnaireActivity::class.java)
            .putExtra("id", published["id"].asString))
        val items = questionnaire.findViewById<RecyclerView>(R.id.rvSubject)
        waitUntil { items.childCount == 2 }
        click(find(items, "从不")!!)
        click(questionnaire, R.id.tvReceive)
        dialog("领取成功\n红包已存入余额!")
        val answers = published["questionApiVoList"].asJsonArray[0].asJsonObject["items"].asJsonArray.map { it.asJsonObject["chooseNum"].asInt }
        assertEquals(listOf(0, 1), answers)
        assertEquals(1, published["packetRestNum"].asInt)
    }

    /**
     * This mirrors the post version for a survey aimed at a 91-year-old. It checks the survey's
     * sys-code tip, the results screen's targeting, and that the rejected survey's edit screen
     * keeps it.
     */
    @Test
    fun mySurveyShowsItsTargetingAndItsEditScreenKeepsIt() {
        targeted("13600080101", 91)
        publisher("13600080100", 100.0)
        val survey = open(ExactSurveyActivity::class.java)
        waitUntil { text(survey, R.id.tvTips) == code("exact_survey_txt") }
        fillIn(survey, "程序员通勤调研", "了解通勤方式", 91)
        target(survey)
        waitUntil { text(survey, R.id.tvPeopleNum) == "1" }
        type(survey, R.id.editPrice, "1")
        click(survey, R.id.btnPay)
        password(survey, "123456")
        toast("发布成功")
        val published = backend.surveys.last()
        val results = open(SurveyDetailActivity::class.java, Intent(app, SurveyDetailActivity::class.java).putExtra("id", published["id"].asString))
        waitUntil { text(results, R.id.tvDetailTitle) == "程序员通勤调研" }
        shownAndKeptWhenRejected(results, published["id"].asString, ExactSurveyActivity::class.java)
    }

    /**
     * The checks show up one by one: question, amount, a minimum of 0.01, a people count while no
     * user is matched, wrong password, balance, and last the count range. The one 100-year-old
     * matches from start age 99. A 2.00 packet already exceeds the 1.00 balance, which stays 1.0,
     * and a count of 2 gives the range message because only one user matched.
     */
    @Test
    fun anExactSurveyNeedsAQuestionAnAmountPeopleThePayPasswordAndTheBalance() {
        user("13600080021") { add("cert", cert(100)) }
        publisher("13600080020", 1.0)
        val survey = open(ExactSurveyActivity::class.java)
        type(survey, R.id.editTitle, "百岁老人调研")
        type(survey, R.id.editContact, "生活习惯")
        click(survey, R.id.btnPay).also { toast("请设置题目") }
        question(survey)
        click(survey, R.id.btnPay).also { toast("请输入单个红包金额") }
        type(survey, R.id.editPrice, "0")
        click(survey, R.id.btnPay).also { toast("金额不能小于0.01") }
        type(survey, R.id.editPrice, "2")
        click(survey, R.id.btnPay).also { toast("人数不能少于0") }
        click(survey, R.id.tvStartAge)
        pick(survey, 99)
        waitUntil { text(survey, R.id.tvPeopleNum) == "1" }
        click(survey, R.id.btnPay)
        password(survey, "654321")
        toast("支付密码错误")
        click(survey, R.id.btnPay)
        password(survey, "123456")
        dialog("余额不足，请先充值！")
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvComplete))
        assertEquals(RechargeActivity::class.java.name, shadowOf(survey).nextStartedActivity.component?.className)
        assertEquals(1.0, backend.userByPhone("13600080020")["balance"].asDouble, 0.0)
        type(survey, R.id.editNum, "2")
        click(survey, R.id.btnPay)
        password(survey, "123456")
        toast("人数须在1到匹配人数1之间")
    }
}
