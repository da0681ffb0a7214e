/*
 * Tests MainActivity's personal tab and the screens its rows open: profile completion, the locking
 * of recently changed fields, avatar and nickname, certification and appeal, invitation code,
 * share tab, invited users' commission, feedback and customer service. personal() signs a user in,
 * builds MainActivity with a controller and switches to the tab. row() taps a view inside the
 * tab's fragment and follows the activity it starts. Fields edited as single texts go through
 * EditNameActivity for a result, which edit() runs and hands back with receiveResult. Uploads need
 * a file written into the Pictures folder by picture() and an OssUtils client before submitting.
 * Tests then check the backend's user or stored JSON.
 */
package com.obnoria.hyxad

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obnoria.hyxad.activity.personal.AuthenticationFailActivity
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.hyxad.activity.personal.EditNameActivity
import com.obnoria.hyxad.activity.personal.FeedbackActivity
import com.obnoria.hyxad.activity.personal.InvitationCodeActivity
import com.obnoria.hyxad.activity.personal.InvitationRulesActivity
import com.obnoria.hyxad.activity.personal.InvitationUserActivity
import com.obnoria.hyxad.activity.personal.MyAuthenticationActivity
import com.obnoria.hyxad.activity.personal.PerfectInfoActivity
import com.obnoria.hyxad.activity.personal.PersonalInfoActivity
import com.obnoria.module.custom.CusWebview
import com.obnoria.hyxad.fragment.ShareFragment
import com.obnoria.module.http.HttpUrl
import com.obnoria.module.popup.PopupShare
import com.obnoria.module.utils.OssUtils
import com.obnoria.module.utils.SharePreUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {

    @Before
    fun notTheFirstRun() {
        // Runs before each test, so MainActivity starts as it would after the first run.
        SharePreUtils.saveBool(app, "isfirst", false)
    }

    /** Signs [phone] in and opens the main screen on its personal tab (我的), once it shows the user. */
    private fun personal(phone: String): ActivityController<MainActivity> {
        signIn(phone)
        // Kept as a controller, so tests can later pause and resume the main screen to make the
        // tab show fresh data.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        click(main.get(), R.id.rb4)
        // Waits for both the global user and the tab's phone text, so later rows act on the
        // signed-in user.
        waitUntil { MyApp.userBean?.phone == phone && text(main.get(), R.id.tvPhone) == phone }
        return main
    }

    /** Taps a row of the personal tab and opens the screen it starts. */
    private fun <T : Activity> row(main: ActivityController<MainActivity>, id: Int, type: Class<T>): T {
        // The personal tab's fragment is found by tag "tag4"; requireView throws unless personal()
        // has already shown it.
        click(main.get().supportFragmentManager.findFragmentByTag("tag4")!!.requireView().findViewById<View>(id))
        return follow(main.get(), type)
    }

    /** Taps [id] on [from], writes [text] into the EditNameActivity it opens and confirms; the result goes back to [from]. */
    private fun edit(from: Activity, id: Int, text: String): EditNameActivity {
        click(from, id)
        // The row starts EditNameActivity for a result, which may happen after the click, so this
        // waits before taking the request.
        waitUntil { shadowOf(from).peekNextStartedActivityForResult() != null }
        val request = shadowOf(from).nextStartedActivityForResult
        // Opens the editor with the same intent, so it gets the extras the caller sent.
        val edit = open(EditNameActivity::class.java, request.intent)
        type(edit, R.id.editContent, text)
        click(edit, R.id.btnRightText)
        // Only an editor that finished, with its input accepted, hands a result back. Input
        // rejected by a toast (blank text, a 14-digit ID, a 7-digit phone) leaves it open, and
        // callers assert isFinishing is false.
        if (edit.isFinishing) shadowOf(from).receiveResult(request.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        return edit
    }

    /** Sets the wheels of the picker open on [activity] to [values] and confirms. */
    private fun pick(activity: Activity, vararg values: Int) {
        // Collects the visible wheels in layout order; the i-th value goes to the i-th wheel, and
        // passing more values than wheels throws.
        val wheels = views(activity.findViewById(android.R.id.content)).filterIsInstance<NumberPicker>().filter { it.visibility == View.VISIBLE }
        values.forEachIndexed { i, v -> wheels[i].value = v }
        // Confirms by the button's text, since the picker's button is looked up with no id.
        click(views(activity.findViewById(android.R.id.content)).first { it is TextView && it.text.toString() == "确定" })
    }

    private fun dialog(text: String): Dialog {
        // Matches only the text inside the dialog's tvContent view.
        waitUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.findViewById(R.id.tvContent)).contains(text) } }
        // Returns the last dialog still showing, which callers use as the one that matched, to tap
        // its tvComplete.
        return ShadowDialog.getShownDialogs().last { it.isShowing }
    }

    /**
     * mkdirs makes sure the folder exists before a picture is written into it.
     */
    private fun pictures() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }

    /** A picture in the device's Pictures folder, where the picker finds it, with the camera and storage permissions granted. */
    private fun picture(name: String) {
        // The camera and storage permissions are granted first, so the picker opens without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The file's bytes are "picture " plus its name, so a later download can be compared byte
        // for byte with the upload.
        File(pictures(), name).writeBytes("picture $name".toByteArray())
    }

    /**
     * The Long literal keeps the product from overflowing Int: 31 days is 2,678,400,000 ms, above
     * Int's 2,147,483,647. The result is formatted in the default time zone.
     */
    private fun daysAgo(days: Int) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - days * 86_400_000L))

    /** A home area the user chose [days] days ago. */
    private fun livesIn(user: JsonObject, days: Int) {
        user.add("area", com.google.gson.JsonParser.parseString("""{"provinceId":"1","provinceName":"浙江省","cityId":"2","cityName":"杭州市",
            "areaId":"3","areaName":"西湖区"}"""))
        // Replaces profileTimes with one holding only the area time, so callers adding other times
        // must call this first.
        user.add("profileTimes", JsonObject().apply { addProperty("area", daysAgo(days)) })
    }

    @Test
    fun theProfileIsCompletedFromThePersonalTab() {
        val info = row(personal("13900100001"), R.id.linPerfect, PerfectInfoActivity::class.java)
        val user = backend.userByPhone("13900100001")
        val conditions = info.findViewById<RecyclerView>(R.id.rvCondition)
        // Waits for the tips text and the two condition rows before any tap, since the rows come
        // from a load.
        waitUntil { text(info, R.id.tvTips).startsWith("完善资料") && conditions.childCount == 2 }
        // Checks run in this order: home area first, then industry and job.
        click(info, R.id.btnRightText).also { toast("请选择常住地") }
        // chooseChaoyang comes from AppTest; the address text joins province, city and area with
        // hyphens.
        chooseChaoyang(info, R.id.rlAddress)
        assertEquals("北京市-北京市市辖区-朝阳区", text(info, R.id.tvAddress))
        click(info, R.id.btnRightText).also { toast("请选择行业职位") }
        click(info, R.id.rlJobs)
        // Wheel values 0 and 1 give 互联网-产品经理, which is stored below as industryId 1 and jobId 12.
        pick(info, 0, 1)
        assertEquals("互联网-产品经理", text(info, R.id.tvJobs))
        click(conditions.getChildAt(1).findViewById(R.id.linContent))
        waitUntil { views(info.findViewById(android.R.id.content)).any { it is NumberPicker } }
        // The second condition row's single wheel set to 2 shows 本科及以上 and is stored under
        // conditions key "2" as "203".
        pick(info, 2)
        assertEquals("本科及以上", conditions.getChildAt(1).findViewById<TextView>(R.id.tvRight).text.toString())
        click(info, R.id.btnRightText)
        // Submitting asks for confirmation first; tvComplete in that dialog sends the profile.
        click(dialog("是否确认资料已完善？").findViewById(R.id.tvComplete))
        toast("提交成功")
        assertTrue(user["perfectInfo"].asBoolean)
        assertEquals(listOf("1", "12", "203"), listOf(user["industry"].asJsonObject["industryId"].asString,
            user["industry"].asJsonObject["jobId"].asString, user["conditions"].asJsonObject["2"].asString))
        // The stored area keeps both ids and names for province, city and area.
        assertEquals(listOf("1", "北京市", "3", "北京市市辖区", "5", "朝阳区"),
            listOf("provinceId", "provinceName", "cityId", "cityName", "areaId", "areaName").map { user["area"].asJsonObject[it].asString })
    }

    @Test
    fun whatWasChangedStaysLockedForTheValidDays() {
        signIn("13900100002")
        val user = backend.userByPhone("13900100002")
        // Sets the area as chosen 29 days ago, which the test expects to still be locked.
        livesIn(user, 29)
        user.add("industry", com.google.gson.JsonParser.parseString("""{"industryId":"2","jobId":"21"}"""))
        user.add("conditions", JsonObject().apply { addProperty("1", "101") })
        // profileTimes already exists because livesIn ran first. The job time is set 31 days back,
        // which must unlock; condition "1" is set 1 day back, which must stay locked.
        user["profileTimes"].asJsonObject.apply { addProperty("job", daysAgo(31)); addProperty("1", daysAgo(1)) }
        val info = row(personal("13900100002"), R.id.linPerfect, PerfectInfoActivity::class.java)
        val conditions = info.findViewById<RecyclerView>(R.id.rvCondition)
        // Stored ids are shown as names: industry 2 with job 21 as 教育-教师, and condition "1" value
        // 101 as 未婚.
        waitUntil { text(info, R.id.tvJobs) == "教育-教师" && conditions.childCount == 2 }
        assertFalse(info.findViewById<View>(R.id.rlAddress).isEnabled)
        assertTrue(info.findViewById<View>(R.id.rlJobs).isEnabled)
        assertEquals("未婚", conditions.getChildAt(0).findViewById<TextView>(R.id.tvRight).text.toString())
        click(conditions.getChildAt(0).findViewById(R.id.linContent))
        // A locked condition's row shows its value, but tapping it opens no picker.
        assertFalse(views(info.findViewById(android.R.id.content)).any { it is NumberPicker && it.visibility == View.VISIBLE })
    }

    @Test
    fun theAvatarAndNicknameAreChangedAndTheTabShowsThem() {
        val main = personal("13900100003")
        val info = row(main, R.id.linInfo, PersonalInfoActivity::class.java)
        assertEquals("13900100003", text(info, R.id.tvPhone))
        // A blank nickname ("  ") is refused with a toast, and the editor hands nothing back.
        edit(info, R.id.linNickname, "  ").also { toast("请填写内容") }
        edit(info, R.id.linNickname, "小雨")
        picture("head3.jpg")
        // Tapping the avatar picks the picture just written into the Pictures folder.
        click(info, R.id.imgHead)
        // Saving uploads through OssUtils, so this waits for its client to exist before tapping
        // save.
        waitUntil { OssUtils.get().ossClient != null }
        click(info, R.id.btnRightText)
        toast("操作成功")
        val user = backend.userByPhone("13900100003")
        val head = user["headImg"].asString
        assertEquals("小雨", user["nickname"].asString)
        // uploaded() from AppTest gives the pattern a stored path must match for that file name.
        assertTrue(head.matches(uploaded("head3.jpg")))
        assertArrayEquals("picture head3.jpg".toByteArray(), URL(HttpUrl.IMAGE_URL + head).readBytes())
        // Pause and resume make the tab reload, so it shows the new nickname and avatar.
        main.pause().resume()
        waitUntil { text(main.get(), R.id.tvName) == "小雨" && MyApp.userBean?.headImg == head }
    }

    @Test
    fun certificationChecksTheIdAndShowsWhatWasCertified() {
        val main = personal("13900100004")
        val auth = row(main, R.id.linAuth, MyAuthenticationActivity::class.java)
        click(auth, R.id.btnSubmit).also { toast("请输入真实姓名") }
        edit(auth, R.id.rlName, "张三")
        click(auth, R.id.btnSubmit).also { toast("请输入身份证号") }
        // A 14-digit number is refused inside the editor, which stays open.
        assertFalse(edit(auth, R.id.rlCardNo, "11010119900307").isFinishing).also { toast("请输入正确的身份证号码") }
        edit(auth, R.id.rlCardNo, "110101199003071234")
        click(auth, R.id.btnSubmit)
        toast("操作成功")
        assertTrue(auth.isFinishing)
        val user = backend.userByPhone("13900100004")
        // The backend derives the birthday from characters 7–14 of the ID (19900307 becomes
        // 1990-03-07) and stores sex as "1", which the screen shows as 男.
        assertEquals(listOf("1990-03-07", "1"), listOf(user["birthday"].asString, user["sex"].asString))
        main.pause().resume()
        // Certification reaches MyApp.userBean only after the tab reloads, and the next opening
        // depends on that.
        waitUntil { MyApp.userBean?.isPerfectCert == true }
        val view = row(main, R.id.linAuth, MyAuthenticationActivity::class.java)
        waitUntil { text(view, R.id.tvCardNo) == "110101199003071234" }
        assertEquals(listOf("张三", "1990-03-07", "男"), listOf(text(view, R.id.tvName), text(view, R.id.tvBirthDay), text(view, R.id.tvSex)))
        // Once certified, the screen shows the stored values and the name row can no longer be
        // edited.
        assertFalse(view.findViewById<View>(R.id.rlName).isEnabled)
    }

    @Test
    fun anIdentityInUseLeadsToTheAppealWithItsChecks() {
        signIn("13900100005")
        // Gives another user a certificate with this name and ID, so the next user's submission
        // hits an identity already in use.
        backend.userByPhone("13900100005").add("cert", com.google.gson.JsonParser.parseString("""{"name":"李四","idNo":"330106198512120021"}"""))
        val auth = row(personal("13900100006"), R.id.linAuth, MyAuthenticationActivity::class.java)
        edit(auth, R.id.rlName, "李四")
        edit(auth, R.id.rlCardNo, "330106198512120021")
        click(auth, R.id.btnSubmit)
        click(dialog("当前身份信息已被使用，是否进行申诉？").findViewById(R.id.tvComplete))
        val appeal = follow(auth, AuthenticationFailActivity::class.java)
        assertEquals(listOf("李四", "330106198512120021"), listOf(text(appeal, R.id.tvName), text(appeal, R.id.tvCardNo)))
        // Reaching the appeal does not certify the user.
        assertFalse(backend.userByPhone("13900100006")["perfectCert"].asBoolean)
        click(appeal, R.id.btnSubmit).also { toast("请输入电话号码") }
        // A 7-digit phone is refused inside the editor, which stays open.
        assertFalse(edit(appeal, R.id.rlPhone, "1390010").isFinishing).also { toast("请输入正确的电话号码") }
        edit(appeal, R.id.rlPhone, "13900100006")
        // The appeal asks for the phone first, then the front picture, then the back picture.
        click(appeal, R.id.btnSubmit).also { toast("请上传身份证人面像") }
        picture("front6.jpg")
        click(appeal, R.id.imgCard1)
        click(appeal, R.id.btnSubmit).also { toast("请上传身份证国徽像") }
        picture("back6.jpg") // first in the folder now, so the picker hands it over
        click(appeal, R.id.imgCard2)
        waitUntil { OssUtils.get().ossClient != null }
        click(appeal, R.id.btnSubmit)
        toast("提交成功")
        val stored = backend.data.getAsJsonArray("appeals").last().asJsonObject
        assertEquals(listOf("李四", "330106198512120021", "13900100006"), listOf("name", "idNo", "contact").map { stored[it].asString })
        // Each picture is stored in its own field: the front as imgPerson and the back as
        // imgEmblem.
        assertTrue(stored["imgPerson"].asString.matches(uploaded("front6.jpg")) && stored["imgEmblem"].asString.matches(uploaded("back6.jpg")))
        assertArrayEquals("picture back6.jpg".toByteArray(), URL(HttpUrl.IMAGE_URL + stored["imgEmblem"].asString).readBytes())
    }

    @Test
    fun theInvitersCodeIsSetOnceAndThenLocked() {
        signIn("13900100007")
        val inviter = backend.userByPhone("13900100007")["shareCode"].asString
        val main = personal("13900100008")
        val code = row(main, R.id.linInviteCode, InvitationCodeActivity::class.java)
        waitUntil { text(code, R.id.tvTips).startsWith("填写好友的邀请码") }
        click(code, R.id.btnComplete).also { toast("请输入邀请码") }
        // An unknown code, the user's own code and then a valid one are tried in turn; each
        // refusal is a separate toast.
        type(code, R.id.editInvitationCode, "NOSUCH")
        click(code, R.id.btnComplete).also { toast("邀请码不存在") }
        type(code, R.id.editInvitationCode, backend.userByPhone("13900100008")["shareCode"].asString)
        click(code, R.id.btnComplete).also { toast("不能填写自己的邀请码") }
        type(code, R.id.editInvitationCode, inviter)
        click(code, R.id.btnComplete).also { toast("设置成功") }
        // A valid code is stored on the user as parentShareCode.
        assertEquals(inviter, backend.userByPhone("13900100008")["parentShareCode"].asString)
        // A screen opened before the tab reloads still offers the input, so the second attempt is
        // refused by the backend.
        val stale = open(InvitationCodeActivity::class.java)
        type(stale, R.id.editInvitationCode, inviter)
        click(stale, R.id.btnComplete).also { toast("您已设置过邀请码") }
        main.pause().resume()
        waitUntil { MyApp.userBean?.parentShareCode == inviter }
        // After the reload the screen shows the code read-only: the input is disabled and the
        // confirm button is gone.
        val locked = row(main, R.id.linInviteCode, InvitationCodeActivity::class.java)
        assertEquals(listOf("已设置邀请码", inviter), listOf(text(locked, R.id.tvName), text(locked, R.id.editInvitationCode)))
        assertFalse(locked.findViewById<View>(R.id.editInvitationCode).isEnabled)
        assertEquals(View.GONE, locked.findViewById<View>(R.id.btnComplete).visibility)
    }

    @Test
    fun theShareTabCopiesAndSharesTheCodeAndShowsTheRules() {
        val main = personal("13900100009")
        val code = backend.userByPhone("13900100009")["shareCode"].asString
        click(main.get(), R.id.rb3)
        // The share tab's fragment is found by tag "tag3" after rb3 selects it.
        val share = main.get().supportFragmentManager.findFragmentByTag("tag3") as ShareFragment
        waitUntil { texts(share.requireView()).contains("邀请码：$code") }
        click(share.requireView().findViewById(R.id.tvCopy))
        toast("已复制到剪切板")
        // Copy puts the bare code, without its label, on the clipboard as the first item.
        assertEquals(code, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString())
        click(share.requireView().findViewById(R.id.tvShare))
        val popup = share.javaClass.getDeclaredField("popupShare").apply { isAccessible = true }.get(share) as PopupShare
        assertTrue(popup.isShowing)
        // Reads fields declared on PopupShare itself, since popupShare is private to the fragment.
        fun field(name: String) = PopupShare::class.java.getDeclaredField(name).apply { isAccessible = true }.get(popup)
        assertEquals(listOf("云帆", "答题领红包，发布信息精准送达。", "http://invite.example/share?fillShareCode=$code"),
            listOf("title", "intro", "url").map { field(it) })
        click(share.requireView().findViewById(R.id.tvRules))
        val rules = follow(main.get(), InvitationRulesActivity::class.java)
        // The rules page loads HTML through loadDataWithBaseURL; the shadow web view records the
        // data, and the test waits until it contains the heading.
        waitUntil { (shadowOf(rules.findViewById<CusWebview>(R.id.webView)).lastLoadDataWithBaseURL?.data ?: "").contains("邀请规则") }
    }

    @Test
    fun invitedUsersAndTheCommissionTheyBrought() {
        signIn("13900100010")
        val friend = backend.addUser("13900100011", "123456")
        friend.addProperty("nickname", "小周")
        friend.addProperty("parentShareCode", backend.userByPhone("13900100010")["shareCode"].asString)
        // The friend earns 30 by claiming and spends 20 by publishing; each is a separate
        // commission source.
        backend.pay(friend, 30.0, "领取红包", "新店开业")
        backend.pay(friend, -20.0, "发布信息", "招聘店员")
        val list = row(personal("13900100010"), R.id.linInviteUser, InvitationUserActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.rvUserList)
        // The first tab expects 3.00 from the friend's 30, which is 10%. The wait also requires a
        // price view in the row, so the row has been bound.
        waitUntil { text(list, R.id.tvTotal) == "¥ 3.00" && rows.childCount == 1 && rows.getChildAt(0).findViewById<View>(R.id.tvPrice) != null }
        assertEquals("¥ 3.00", text(list, R.id.tvMonthTotal))
        assertEquals(listOf("小周", "返佣 ¥3.00", "30%"), listOf(R.id.tvNickname, R.id.tvPrice, R.id.tvProgress).map { rows.getChildAt(0).findViewById<TextView>(it).text.toString() })
        click(list, R.id.rb2)
        // The second tab expects 1.00 from the 20 spent, which is 5%, and hides the progress bar.
        waitUntil { text(list, R.id.tvTotal) == "¥ 1.00" && rows.childCount == 1 && rows.getChildAt(0).findViewById<TextView>(R.id.tvPrice).text.toString() == "返佣 ¥1.00" }
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.rlProgress).visibility)
        // Both commissions reach the inviter's balance: 3 + 1 = 4.
        assertEquals(4.0, backend.userByPhone("13900100010")["balance"].asDouble, 0.001)
        // Refunding the 20 spent cancels that commission: the second tab drops to 0.00 and the
        // balance to 3.
        backend.pay(friend, 20.0, "发布驳回退款", "招聘店员")
        // Switching away and back makes the second tab load again.
        click(list, R.id.rb1)
        click(list, R.id.rb2)
        waitUntil { text(list, R.id.tvTotal) == "¥ 0.00" }
        assertEquals(3.0, backend.userByPhone("13900100010")["balance"].asDouble, 0.001)
    }

    @Test
    fun feedbackNeedsTextAndAPictureAndItsReplyComesAsAMessage() {
        val feedback = row(personal("13900100013"), R.id.linFeedback, FeedbackActivity::class.java)
        click(feedback, R.id.btnRightText).also { toast("请填写您遇到的问题") }
        type(feedback, R.id.etInput, "发布后看不到图片")
        click(feedback, R.id.btnRightText).also { toast("至少上传一张图片") }
        // Picks the third feedback type, stored below as type "2".
        click(feedback.findViewById<RecyclerView>(R.id.rvList).getChildAt(2).findViewById(R.id.linContent))
        picture("fb1.jpg")
        picture("fb2.jpg")
        val grid = feedback.findViewById<RecyclerView>(R.id.recycleView)
        // Both pictures are written first, so the grid's first cell hands them over; the grid then
        // holds three cells.
        click(grid.getChildAt(0).findViewById(R.id.linImg))
        waitUntil { grid.childCount == 3 }
        waitUntil { OssUtils.get().ossClient != null }
        click(feedback, R.id.btnRightText)
        toast("提交成功")
        val stored = backend.data.getAsJsonArray("feedbacks").last().asJsonObject
        assertEquals(listOf("2", "发布后看不到图片"), listOf("type", "content").map { stored[it].asString })
        // imgs keeps both upload paths comma-separated in picking order, so index 1 is fb2.jpg.
        assertTrue(stored["imgs"].asString.matches(uploaded("fb1.jpg", "fb2.jpg")))
        assertArrayEquals("picture fb2.jpg".toByteArray(), URL(HttpUrl.IMAGE_URL + stored["imgs"].asString.split(",")[1]).readBytes())
        backend.replyFeedback(stored["id"].asString, "已修复，请更新后重试")
        val message = backend.messages.last()
        // A reply adds a message that points back to the feedback through fkId, with type "2" and
        // skipWay "9".
        assertEquals(listOf("2", "9", stored["id"].asString), listOf("type", "skipWay", "fkId").map { message[it].asString })
        assertEquals("已修复，请更新后重试", stored["reply"].asString)
    }

    @Test
    fun customerServiceShowsTheContactText() {
        val service = row(personal("13900100012"), R.id.linService, ContactCustomerActivity::class.java)
        // The customer service screen shows the contact text as two lines, phone then working
        // hours.
        waitUntil { text(service, R.id.tvInformation) == "客服电话：400-000-0000\n工作时间：9:00-18:00" }
    }
}
