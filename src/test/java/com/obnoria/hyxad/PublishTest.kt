/*
 * Drives the app's publishing flow under Robolectric against the base class's backend object: the
 * certification and profile gate, an ordinary post with pictures, a video post, the order of the
 * form's checks, pay-password and balance handling, re-sending a rejected post, and the quiz
 * editor. The helpers build on each other. publisher seeds a backend user record, mainOnPublishTab
 * signs that user in and waits until the main screen has loaded it, album puts pictures where the
 * picker looks, and fill completes the form. confirm, payWith and started then handle the dialogs
 * and launched screens that follow a tap. Results are read from the backend's posts, bills,
 * messages and stored objects, and from the user JsonObject, which tests also edit in place
 * between steps.
 */
package com.obnoria.hyxad

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnoria.hyxad.activity.msg.MessageListActivity
import com.obnoria.hyxad.activity.personal.MyAuthenticationActivity
import com.obnoria.hyxad.activity.personal.MyPublishActivity
import com.obnoria.hyxad.activity.personal.PerfectInfoActivity
import com.obnoria.hyxad.activity.personal.safety.PayPwdSettingActivity
import com.obnoria.hyxad.activity.personal.wallet.RechargeActivity
import com.obnoria.hyxad.activity.publish.ExactPublishActivity
import com.obnoria.hyxad.activity.publish.ExactSurveyActivity
import com.obnoria.hyxad.activity.publish.OrdinaryPublishActivity
import com.obnoria.hyxad.activity.publish.SubjectSettingActivity
import com.obnoria.module.custom.TitleView
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.module.http.HttpUrl
import com.obnoria.module.utils.FileUtils
import com.obnoria.module.utils.OssUtils
import com.obnoria.module.utils.SharePreUtils
import org.junit.Assert.assertArrayEquals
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
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class PublishTest : AppTest() {

    /** A publisher who may publish: certified, with a complete profile, a pay password and a balance. */
    private fun publisher(phone: String, balance: Double = 100.0, payPassword: String? = "123456"): JsonObject =
        (backend.userByPhone(phone) ?: backend.addUser(phone, "123456")).apply {
            // Both profile flags are set here, so the gate the first test walks through
            // (certification, then profile) is already passed.
            addProperty("perfectCert", true)
            addProperty("perfectInfo", true)
            addProperty("balance", balance)
            // A null pay password leaves the user without one, so the pay button offers to set it
            // first, as the checks test expects.
            if (payPassword != null) {
                addProperty("payPassword", payPassword)
                addProperty("perfectPayPassword", true)
            }
        }

    /** Signs in and opens the main screen, which loads the user and the upload voucher; on the publish tab. */
    private fun mainOnPublishTab(phone: String): MainActivity {
        // The user must be signed in before MainActivity opens, because the wait below compares
        // the loaded user's phone with this one.
        signIn(phone)
        SharePreUtils.saveBool(app, "isfirst", false)
        val main = open(MainActivity::class.java)
        // Three conditions must all hold: the user bean is this user's, the OSS client exists for
        // uploads, and verifyIdentity is 1. Publishing tests upload through OssUtils later, so
        // opening the form earlier could race the voucher load.
        waitUntil { MyApp.userBean?.phone == phone && OssUtils.get().ossClient != null && app.verifyIdentity == 1 }
        // rb2 is the tab whose imgPublish1..3 buttons the tests tap.
        click(main.findViewById<RadioButton>(R.id.rb2))
        return main
    }

    /** Pictures in the device's album (under the storage root, as on a device), and the permissions the picker needs. */
    private fun album(vararg names: String): List<File> {
        // Points the public storage directory at FileUtils.root, so the pictures directory below
        // lies under the app's storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(FileUtils.root))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Wiping the directory first keeps pictures left by an earlier test out of the picker.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { deleteRecursively(); mkdirs() }
        return names.map { File(dir, it).apply { writeBytes("picture $it".toByteArray()) } }
    }

    private fun fill(screen: OrdinaryPublishActivity, price: String, num: String) {
        // Waits for the default information type to load before typing, so the form is fully set
        // up.
        waitUntil { text(screen, R.id.tvInfoType) == "招聘求职" }
        type(screen, R.id.editTitle, "招聘店员")
        type(screen, R.id.editContent, "周末兼职")
        val grid = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvPics)
        // Tapping the first cell's linImg picks from the album. With the two-picture albums these
        // tests use, the grid is expected to reach three cells.
        click(grid.getChildAt(0).findViewById<View>(R.id.linImg))
        waitUntil { grid.adapter!!.itemCount == 3 }
        type(screen, R.id.editContact, "13711112222")
        type(screen, R.id.editPrice, price)
        type(screen, R.id.editNum, num)
    }

    /**
     * Picks the newest dialog that is still showing and has the text anywhere in its view tree;
     * older dismissed dialogs stay in the shown list, so isShowing matters.
     */
    private fun shown(text: String) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).contains(text) }

    /** Waits for the dialog with this text and takes its offer. */
    private fun confirm(text: String) {
        waitUntil { shown(text) != null }
        val dialog = shown(text)!!
        val sure = dialog.findViewById<View>(R.id.tvSure)
        // Two dialog layouts occur: one with a visible tvSure, one with tvComplete. The visible
        // tvSure is preferred, otherwise tvComplete is tapped.
        click(if (sure != null && sure.visibility == View.VISIBLE) sure else dialog.findViewById(R.id.tvComplete))
    }

    /** Types the pay password into the popup the pay button opens. */
    private fun payWith(password: String) {
        // A local function, so each poll of waitUntil looks again at the dialogs showing at that
        // moment.
        fun field() = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<EditText>(R.id.passwd) }.lastOrNull()
        waitUntil { field() != null }
        // Only the text is set and no button is tapped, so the test relies on the popup acting
        // once the password is entered.
        field()!!.setText(password)
    }

    private fun started(from: android.app.Activity): String? {
        // Peeking leaves the launch queued; nextStartedActivity then takes it, so successive calls
        // return launches in the order they happened.
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity.component?.className
    }

    @Test
    fun thePublishTabAsksForCertificationAndAProfileThenOpensItsThreeScreens() {
        // The same JsonObject is edited between the three rounds below, and each round reopens the
        // main screen so the app reloads the changed user.
        val me = backend.addUser("13700000070", "123456")
        val tab = mainOnPublishTab("13700000070")
        click(tab, R.id.imgPublish1)
        confirm("请先认证身份\n 才可发布")
        // Without perfectCert the first tap asks for certification and accepting opens
        // MyAuthenticationActivity.
        assertEquals(MyAuthenticationActivity::class.java.name, started(tab))

        me.addProperty("perfectCert", true)
        val again = mainOnPublishTab("13700000070")
        click(again, R.id.imgPublish2)
        confirm("请先完善信息\n 才可发布")
        assertEquals(PerfectInfoActivity::class.java.name, started(again))

        // With both flags set, the three publish buttons open their screens without a dialog.
        me.addProperty("perfectInfo", true)
        val ready = mainOnPublishTab("13700000070")
        click(ready, R.id.imgPublish1)
        assertEquals(OrdinaryPublishActivity::class.java.name, started(ready))
        click(ready, R.id.imgPublish2)
        assertEquals(ExactPublishActivity::class.java.name, started(ready))
        click(ready, R.id.imgPublish3)
        assertEquals(ExactSurveyActivity::class.java.name, started(ready))
    }

    @Test
    fun anOrdinaryPostUploadsItsPicturesIsPaidAndWaitsForReview() {
        val me = publisher("13700000071")
        val pictures = album("shop-front.jpg", "shop-inside.jpg")
        backend.objects["hyx-media/shop-front.jpg"] = "another user's picture".toByteArray()
        val tab = mainOnPublishTab("13700000071")
        click(tab, R.id.imgPublish1)
        val screen = follow(tab, OrdinaryPublishActivity::class.java)
        // The balance shows with two decimals: 100.0 becomes "100.00".
        waitUntil { text(screen, R.id.tvBalance) == "100.00" }
        fill(screen, "1.5", "10")
        // Ten packets of 1.5 make 15.00, and with the 0.15 commission per packet (10 × 0.15 =
        // 1.50) the button reads 16.50.
        waitUntil { text(screen, R.id.btnPay) == "支付¥ 16.50" }
        assertEquals("¥0.15", text(screen, R.id.tvCommission))
        click(screen, R.id.btnPay)
        payWith("123456")
        toast("发布成功")
        assertEquals(MyPublishActivity::class.java.name, started(screen))

        // The newest post should be pending (auditState 0), with the default information type id
        // 1.
        val post = backend.posts.last()
        assertEquals("招聘店员 0 1.5 10 1", listOf("title", "auditState", "packetMoney", "packetTotalNum", "infoTypeId")
            .joinToString(" ") { post[it].asString })
        // Each picture is stored under a key of its own, whatever else the bucket holds under its name.
        val keys = post["file"].asString.split(",")
        assertTrue(post["file"].asString.matches(uploaded("shop-front.jpg", "shop-inside.jpg")))
        assertEquals(pictures.map { it.readText() }, keys.map { URL(HttpUrl.IMAGE_URL + it).readText() })
        assertEquals("another user's picture", String(backend.objects["hyx-media/shop-front.jpg"]!!))
        // 100 − 16.5 = 83.5 is left after paying.
        assertEquals(83.5, me["balance"].asDouble, 0.0)
        // The bill records the same 16.5 with inOut "2".
        assertEquals("发布信息 16.5 2", backend.bills.last().let { "${it["title"].asString} ${it["price"].asDouble} ${it["inOut"].asString}" })

        // Approving the review sets auditState to 1 and sends the publisher a message.
        backend.review(post["id"].asString, true, null)
        assertEquals(1, post["auditState"].asInt)
        assertEquals("您发布的《招聘店员》已通过审核", backend.messages.last()["title"].asString)
    }

    @Test
    fun aVideoPostUploadsItsCoverThenTheVideoAndALongVideoIsRefused() {
        publisher("13700000075")
        album("cover.jpg")
        val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).apply { deleteRecursively(); mkdirs() }
        // ShadowMediaPlayer is told each file's duration, 90 s and 15 s, so the app's duration
        // check sees those values for these paths.
        val (long, clip) = listOf("long.mp4" to 90_000, "clip.mp4" to 15_000).map { (name, millis) ->
            File(movies, name).apply { writeBytes("video $name".toByteArray()) }
                .also { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(millis, 0)) }
        }
        val tab = mainOnPublishTab("13700000075")
        click(tab, R.id.imgPublish1)
        val screen = follow(tab, OrdinaryPublishActivity::class.java)
        // rb2 on this screen switches the post to video.
        click(screen, R.id.rb2)
        type(screen, R.id.editTitle, "招聘店员")
        type(screen, R.id.editContent, "周末兼职")
        // The long video goes first and must be refused; then the short clip is picked.
        for (video in listOf(long, clip)) {
            click(screen, R.id.imgVideo)
            fun album() = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<View>(com.obnoria.module.R.id.tvAlbum) }.lastOrNull()
            waitUntil { album() != null }
            click(album()!!)
            // The album choice starts a GET_CONTENT request for a result, and the test answers it
            // with the video's file URI.
            val asked = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
            // After the 60-second refusal, paying still reports a missing video, which shows the
            // long file was not kept.
            if (video == long) toast("视频时长不能大于60秒").also { click(screen, R.id.btnPay) }.also { toast("请上传视频") }
        }
        // The close icon is visible once the clip has been accepted.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.imgClose).visibility)
        // A cover picture is required before paying.
        click(screen, R.id.btnPay).also { toast("请上传视频封面") }
        // The cover is picked from the album, which holds only cover.jpg.
        click(screen.findViewById<View>(R.id.linVideo).findViewById<View>(R.id.imgCover))
        type(screen, R.id.editContact, "13711112222")
        type(screen, R.id.editPrice, "2")
        type(screen, R.id.editNum, "5")
        click(screen, R.id.btnPay)
        payWith("123456")
        toast("发布成功")
        val post = backend.posts.last()
        // fileType is "1" for a video post, while picture posts carry 0.
        assertEquals("1", post["fileType"].asString)
        assertTrue(post["file"].asString.matches(uploaded("clip.mp4")) && post["imgCover"].asString.matches(uploaded("cover.jpg")))
        // The uploaded video must have the same bytes as clip.mp4.
        assertArrayEquals(clip.readBytes(), URL(HttpUrl.IMAGE_URL + post["file"].asString).readBytes())
    }

    @Test
    fun theChecksInOrderTheRoundedTotalThePayPasswordAndAShortBalance() {
        // A zero balance and no pay password make both the password offer and the recharge offer
        // reachable.
        val me = publisher("13700000072", balance = 0.0, payPassword = null)
        album("flyer.jpg", "menu.jpg")
        mainOnPublishTab("13700000072")
        // The form is opened directly; the main screen before it only loads the user and the
        // voucher.
        val screen = open(OrdinaryPublishActivity::class.java)
        waitUntil { text(screen, R.id.tvInfoType) == "招聘求职" }
        val pay = screen.findViewById<View>(R.id.btnPay)
        // Each tap below should fail on the first missing field, in order: title, content,
        // pictures (or video), contact, packet amount, minimum amount, packet count.
        click(pay).also { toast("请填写标题") }
        type(screen, R.id.editTitle, "招聘店员")
        click(pay).also { toast("请填写内容") }
        type(screen, R.id.editContent, "周末兼职")
        click(pay).also { toast("请上传图片") }
        // Switching to video changes which media is reported missing; rb1 then switches back to
        // pictures.
        click(screen, R.id.rb2)
        click(pay).also { toast("请上传视频") }
        click(screen, R.id.rb1)
        // fill types the title and content again and picks the pictures, but leaves price and
        // count empty so their checks can be reached.
        fill(screen, "", "")
        type(screen, R.id.editContact, "")
        click(pay).also { toast("请输入联系方式") }
        type(screen, R.id.editContact, "13711112222")
        click(pay).also { toast("请输入单个红包金额") }
        type(screen, R.id.editPrice, "0.00")
        click(pay).also { toast("金额不能小于0.01") }
        type(screen, R.id.editPrice, "0.15")
        click(pay).also { toast("请输入红包个数") }
        type(screen, R.id.editNum, "3")
        // 3 × 0.15 = 0.45. The per-packet commission 0.015 shows as 0.02, and 3 × (0.15 + 0.02) =
        // 0.51 is the total.
        assertEquals("支付¥ 0.51 ¥0.02", text(screen, R.id.btnPay) + " " + text(screen, R.id.tvCommission))

        click(pay)
        confirm("还未设置支付密码，\n是否去设置?")
        val setting = follow(screen, PayPwdSettingActivity::class.java)
        type(setting, R.id.editPwd, "123456")
        type(setting, R.id.editPwd2, "123456")
        click(setting, R.id.tvSubmit)
        toast("设置成功")
        // With the password now set, a wrong one is refused and a second tap is needed.
        click(pay)
        payWith("654321")
        toast("支付密码错误")
        click(pay)
        payWith("123456")
        // The right password meets a zero balance, so the recharge offer appears instead of a
        // payment.
        confirm("余额不足，请先充值！")
        assertEquals(RechargeActivity::class.java.name, started(screen))
        // Neither refusal took any money.
        assertEquals(0.0, me["balance"].asDouble, 0.0)
    }

    @Test
    fun aRejectedPostIsRefundedAndSentAgainFromItsAuditMessage() {
        val me = publisher("13700000074", balance = 10.0)
        // The stored objects match the post's file names, so the edit screen can show its
        // pictures.
        backend.objects["hyx-media/stall.jpg"] = "picture".toByteArray()
        backend.objects["hyx-media/stall2.jpg"] = "picture 2".toByteArray()
        // The end date is ten days ahead, at 86,400,000 ms a day, formatted yyyy-MM-dd as the edit
        // screen shows it.
        val end = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 10 * 86_400_000L))
        val post = backend.addPost(JsonParser.parseString("""{"type":0,"userId":"${me["id"].asString}","title":"摊位出租",
            "content":"夜市摊位","contact":"13711112222","infoTypeId":"2","infoTypeName":"房屋租售","fileType":0,"file":"stall.jpg,stall2.jpg",
            "packetMoney":1.0,"packetTotalNum":5,"paid":5.5,"auditState":0,"expireTime":"$end 00:00:00"}""").asJsonObject)
        // Rejecting refunds what was paid: 10 + 5.5 = 15.5.
        backend.review(post["id"].asString, false, "联系方式不完整")
        assertEquals(15.5, me["balance"].asDouble, 0.0)

        mainOnPublishTab("13700000074")
        // The index extra of 1 picks the message list that holds the audit message.
        val list = open(MessageListActivity::class.java, Intent(app, MessageListActivity::class.java).putExtra("index", 1))
        val rows = list.findViewById<RecyclerView>(R.id.rvMsgList)
        waitUntil { rows.childCount > 0 && texts(rows.getChildAt(0)).contains("您发布的《摊位出租》未通过审核：联系方式不完整") }
        click(rows.getChildAt(0).findViewById<View>(R.id.linContent))
        val edit = follow(list, OrdinaryPublishActivity::class.java)
        waitUntil { text(edit, R.id.editTitle) == "摊位出租" }
        // The edit screen is filled from the rejected post: its reason, its information type and
        // its end date.
        assertEquals("联系方式不完整 房屋租售 $end", listOf(R.id.tvReason, R.id.tvInfoType, R.id.tvEndTime).joinToString(" ") { text(edit, it) })
        type(edit, R.id.editContact, "夜市管理处 13711112222")
        click(edit, R.id.btnPay)
        payWith("123456")
        toast("发布成功")
        // Sending again resets auditState to 0, keeps the stored files and resets packetRestNum to
        // the five packets.
        assertEquals("0 夜市管理处 13711112222 stall.jpg,stall2.jpg 5", listOf("auditState", "contact", "file", "packetRestNum").joinToString(" ") { post[it].asString })
        // Paying the 5.5 again brings the balance from 15.5 back to 10.
        assertEquals(10.0, me["balance"].asDouble, 0.0)
    }

    /** The fields of the quiz screen's first question: its title, then its answers. */
    private fun fields(quiz: SubjectSettingActivity): List<EditText> {
        // EditTexts come in view order, so index 0 is the title and 1 and 2 are the answers.
        return views(quiz.findViewById<RecyclerView>(R.id.rvSubjectList).getChildAt(0)).filterIsInstance<EditText>()
    }

    @Test
    fun quizQuestionsAreCheckedAndReachThePublishScreen() {
        // Only signing in is needed here; the quiz screen does not depend on the main screen's
        // loading.
        signIn("13700000073")
        val screen = open(OrdinaryPublishActivity::class.java)
        click(screen, R.id.rlSubjectSet)
        val quiz = follow(screen, SubjectSettingActivity::class.java)
        waitUntil { text(quiz, R.id.tvTips) == "最多设置3道题目，每道题至少一个正确答案；读者全部答对才能领取红包。" }
        val submit = quiz.findViewById<TitleView>(R.id.titleView).btnRightText
        click(submit).also { toast("请填写标题") }
        fields(quiz)[0].setText("招牌是什么颜色？")
        // With both answers empty, the duplicate check fires before the empty check, so two blank
        // answers count as equal.
        click(submit).also { toast("答案不能重复") }
        fields(quiz)[1].setText("红")
        // Once one answer is filled, the remaining blank one is reported as missing.
        click(submit).also { toast("请填写答案") }
        fields(quiz)[2].setText("红")
        click(submit).also { toast("答案不能重复") }
        fields(quiz)[2].setText("蓝")
        click(submit).also { toast("答案至少选中1项") }
        // Checking the first box marks the first answer, which shows as 1 in the list below, while
        // the second shows 0.
        click(views(quiz.findViewById<RecyclerView>(R.id.rvSubjectList).getChildAt(0)).filterIsInstance<CheckBox>().first())
        click(submit)
        waitUntil { text(screen, R.id.tvQuestionStatus) == "已设置" }
        assertEquals("招牌是什么颜色？ 红:1 蓝:0", screen.questionList!!.joinToString { q ->
            q.title + " " + q.items!!.joinToString(" ") { "${it.item}:${it.correct}" } })

        click(screen, R.id.rlSubjectSet)
        val again = follow(screen, SubjectSettingActivity::class.java)
        // Reopening the editor shows the question already set.
        assertEquals("招牌是什么颜色？", fields(again)[0].text.toString())
        // Starting from one question, two adds reach the limit of three, and a third add is
        // refused.
        repeat(2) { click(again, R.id.btnAdd) }
        click(again, R.id.btnAdd).also { toast("最多添加3道题目") }
        assertEquals(3, again.subList.size)
    }
}
