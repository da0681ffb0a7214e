/*
 * Drives a post's detail screen end to end under Robolectric against the backend that AppTest
 * provides. Each test seeds a publisher and a post with post() and signs a reader in. It then
 * opens InformationActivity through page(), taps views and waits until the screen or the backend's
 * JSON shows the outcome. Claim tests run answer(), then btnReceive, then a dialog or toast. They
 * then assert on the same JsonObjects that backend.addPost and backend.userByPhone returned, so
 * they rely on the backend changing those objects in place. find() and row() locate views by their
 * exact text, and field() reads private fields by reflection where the screen shows no view for a
 * value.
 */
package com.obnoria.hyxad

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnoria.hyxad.activity.InformationActivity
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.hyxad.activity.personal.EvaluateListActivity
import com.obnoria.hyxad.activity.personal.MyCollectActivity
import com.obnoria.hyxad.activity.personal.ReportActivity
import com.obnoria.module.activity.PreviewPicActivity
import com.obnoria.module.popup.PopupShare
import com.obnoria.module.utils.SharePreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PostTest : AppTest() {

    /** A publisher's post with three pictures, five packets of 1.50 and one question ("红" is right). */
    private fun post(publisher: String, extra: String = ""): JsonObject {
        // Reuses the publisher when the phone already exists, so one test can create several posts
        // under the same account, as the video post in thePageShowsThePostAndItsQuiz does.
        val user = backend.userByPhone(publisher) ?: backend.addUser(publisher, "123456")
        // The extra text goes inside the object after questionVos, so it must begin with a comma.
        // A repeated key wins over the earlier one because Gson's JsonObject replaces on add, so
        // ,"file":"" gives a post without pictures.
        return backend.addPost(JsonParser.parseString("""{"type":0,"userId":"${user["id"].asString}","title":"新店开业",
            "content":"全场八折","contact":"店长 13711112222","infoTypeName":"餐饮","doubt":"提示：看图","fileType":0,
            "file":"a.jpg,b.jpg,c.jpg","packetMoney":1.5,"packetTotalNum":5,"expireTime":"2099-01-01 00:00:00",
            "questionVos":[{"id":"q1","title":"招牌是什么颜色？","items":[{"id":"i1","item":"红","correct":1},
            {"id":"i2","item":"蓝","correct":0}]}] $extra}""").asJsonObject)
    }

    /** A reader who may claim: certified, with a complete profile. */
    private fun reader(phone: String): JsonObject {
        // The claim checks read perfectCert and perfectInfo from the backend's user object, so
        // both flags are set on that object after sign-in.
        signIn(phone)
        return backend.userByPhone(phone).apply { addProperty("perfectCert", true); addProperty("perfectInfo", true) }
    }

    /** Signs in and lets the main screen load the session's user, as after the sign-in screen. */
    private fun signInOnMain(phone: String) {
        signIn(phone)
        // Marks the first run as already past before MainActivity starts, as ProfileTest does
        // before each of its tests.
        SharePreUtils.saveBool(app, "isfirst", false)
        open(MainActivity::class.java)
        // The share test builds its expected link from MyApp.userBean, and the publisher's reply
        // test needs the publisher loaded, so this waits until the main screen has stored the
        // user.
        waitUntil { MyApp.userBean?.phone == phone }
    }

    /** Opens a post's page as a feed row does, once its detail is shown. */
    private fun page(post: JsonObject): InformationActivity =
        open(InformationActivity::class.java, Intent(app, InformationActivity::class.java).putExtra("id", post["id"].asString))
            .also { waitUntil { text(it, R.id.tvInfoTitle) == post["title"].asString } }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null. Callers use != null inside waits and !! where the view must already exist.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        // firstNotNullOfOrNull stops at the first match in child order, so with duplicate texts
        // the earliest one in the tree wins.
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** The comment row a text is in: the part that takes the tap. */
    private fun row(view: View): View = generateSequence(view) { it.parent as? View }.first { it.id == R.id.rlContent }

    /**
     * Taps the option's text inside the question list; !! fails the test at once if the option has
     * not been rendered.
     */
    private fun answer(page: InformationActivity, item: String) = click(find(page.findViewById(R.id.rvQuestion), item)!!)

    private fun dialog(text: String) = waitUntil {
        // Only dialogs still showing count, so a dialog that an earlier step dismissed cannot
        // satisfy a later wait for the same text.
        ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(text) }
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, and throws
     * NoSuchFieldException when the name is absent.
     */
    private fun field(owner: Any, name: String): Any? = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun thePageShowsThePostAndItsQuiz() {
        val post = post("13700000001")
        signIn("13700000002")
        // Reset before the page opens, so the wait below sees the value that this page sets, not
        // one left over from earlier.
        MyApp.restartTime = 0
        val page = page(post)
        // The expected default nickname ends in the publisher's last four phone digits:
        // 13700000001 gives 用户0001, as 13700000012 gives 用户0012 in the comment test.
        assertEquals("用户0001", text(page, R.id.tvNickname))
        // packetMoney 1.5 shows as 1.50, and the packets read rest/total, which is 5/5 before any
        // claim. The end time shows only the date part of expireTime.
        assertEquals("1.50 5/5 全场八折 餐饮 截止日期:2099-01-01", listOf(R.id.tvPrice, R.id.tvRedPacket, R.id.tvContent,
            R.id.tvInfoType, R.id.tvEndTime).joinToString(" ") { text(page, it) })
        // One banner child per name in file; a.jpg,b.jpg,c.jpg gives 3.
        assertEquals(3, page.findViewById<ViewGroup>(R.id.banPics).childCount)
        waitUntil { find(page.findViewById(R.id.rvQuestion), "1.招牌是什么颜色？") != null && MyApp.restartTime == 2L }
        // This reader has not collected the post, so the collect box starts unchecked.
        assertFalse(page.findViewById<CheckBox>(R.id.cbSelect).isChecked)
        // The extra overrides fileType and file and adds imgCover. The page then shows the player
        // and hides the picture banner.
        val video = page(post("13700000001", ""","fileType":1,"file":"v.mp4","imgCover":"v.jpg""""))
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.gsyPlayer).visibility)
        assertEquals(View.GONE, video.findViewById<View>(R.id.banPics).visibility)
    }

    @Test
    fun aPictureOpensFullScreen() {
        signIn("13700000003")
        val page = page(post("13700000001"))
        // Child 1 is the second picture, so the preview is expected to open on it, counted from 1
        // over all 3.
        click(page.findViewById<ViewGroup>(R.id.banPics).getChildAt(1))
        val preview = follow(page, PreviewPicActivity::class.java)
        assertEquals("2/3", text(preview, R.id.tvNum))
        assertEquals(3, preview.findViewById<ViewPager>(R.id.vPagerPics).adapter!!.count)
    }

    @Test
    fun theRightAnswerPaysThePacketIntoTheBalance() {
        val post = post("13700000001")
        val me = reader("13700000004")
        val page = page(post)
        // Claiming before any option is chosen only raises a toast and pays nothing.
        click(page, R.id.btnReceive).also { toast("请选择题目答案") }
        answer(page, "红")
        click(page, R.id.btnReceive)
        dialog("领取成功\n红包已存入余额!")
        // The balance rises from 0 by exactly packetMoney (1.5), and the five remaining packets
        // drop to 4.
        assertEquals(1.5, me["balance"].asDouble, 0.0)
        assertEquals(4, post["packetRestNum"].asInt)
        // After a successful claim the button stays disabled, so the same page cannot claim twice.
        waitUntil { !page.findViewById<View>(R.id.btnReceive).isEnabled }
    }

    @Test
    fun aWrongAnswerLocksTheQuizOutAndPaysNothing() {
        val post = post("13700000001")
        val me = reader("13700000005")
        val page = page(post)
        answer(page, "蓝")
        click(page, R.id.btnReceive)
        toast("回答错误，2分钟后可重新答题")
        // A wrong answer disables the claim and shows the countdown view instead of paying.
        assertFalse(page.findViewById<View>(R.id.btnReceive).isEnabled)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tvRestartTime).visibility)
        // A freshly opened page must still start locked, so the lock outlives the page that set
        // it.
        val again = page(post)
        assertFalse(again.findViewById<View>(R.id.btnReceive).isEnabled)
        waitUntil { text(again, R.id.tvRestartTime).endsWith("秒后重新答题") }
        // Neither the balance nor packetRestNum changes on a wrong answer.
        assertEquals(0.0, me["balance"].asDouble, 0.0)
        assertEquals(5, post["packetRestNum"].asInt)
    }

    @Test
    fun aPacketIsPaidOncePerUser() {
        val post = post("13700000001")
        val me = reader("13700000006")
        // Both pages load before either claims, so the second page still offers the claim. The
        // rejection below must therefore come from the claim itself, not from the page's state.
        val first = page(post)
        val second = page(post)
        answer(first, "红")
        click(first, R.id.btnReceive)
        dialog("领取成功\n红包已存入余额!")
        answer(second, "红")
        click(second, R.id.btnReceive)
        toast("您已领取过该红包")
        // Paid once: the balance is 1.5 and not 3.0, and one packet was taken, not two.
        assertEquals(1.5, me["balance"].asDouble, 0.0)
        assertEquals(4, post["packetRestNum"].asInt)
    }

    @Test
    fun theClaimNeedsCertificationAProfileAndPacketsLeft() {
        val post = post("13700000001")
        signIn("13700000007")
        val page = page(post)
        answer(page, "红")
        click(page, R.id.btnReceive)
        // The checks come in this order: certification, then profile, then packets left. Each flag
        // is flipped on the backend's object between taps, so the next check is reached without
        // reopening the page.
        dialog("实名认证后才可领取红包！\n 请先认证个人信息")
        backend.userByPhone("13700000007").addProperty("perfectCert", true)
        click(page, R.id.btnReceive)
        dialog("完善资料后才可领取红包！\n 请先完善资料")
        backend.userByPhone("13700000007").addProperty("perfectInfo", true)
        post.addProperty("packetRestNum", 0)
        click(page, R.id.btnReceive)
        dialog("来晚啦！\n红包已被领取完~")
        // An expireTime in the past replaces the date with 已截止 and disables the claim.
        val ended = page(post("13700000001", ""","expireTime":"2020-01-01 00:00:00""""))
        assertEquals("已截止", text(ended, R.id.tvEndTime))
        assertFalse(ended.findViewById<View>(R.id.btnReceive).isEnabled)
    }

    @Test
    fun aCollectedPostIsInMyCollectionUntilUncollected() {
        val post = post("13700000001", ""","file":""""") // without pictures
        signIn("13700000008")
        val me = backend.userByPhone("13700000008")["id"].asString
        click(page(post), R.id.cbSelect)
        // Collectors are kept as an object keyed by user id, so membership is checked with
        // has(me).
        waitUntil { post.getAsJsonObject("collectors")?.has(me) == true }
        // Built through a controller so the test can pause and resume this same screen later.
        val controller = Robolectric.buildActivity(MyCollectActivity::class.java).setup()
        val collection = controller.get()
        waitUntil { find(collection.findViewById(R.id.rvCollect), "新店开业") != null }
        click(collection.findViewById<RecyclerView>(R.id.rvCollect).getChildAt(0).findViewById(R.id.linContent))
        val again = follow(collection, InformationActivity::class.java)
        // The page opened from the collection must show the post as collected.
        waitUntil { again.findViewById<CheckBox>(R.id.cbSelect).isChecked }
        click(again, R.id.cbSelect)
        waitUntil { !post.getAsJsonObject("collectors").has(me) }
        // The test relies on pausing and resuming the collection screen to see the list without
        // the uncollected post.
        controller.pause().resume()
        waitUntil { find(collection.findViewById(R.id.rvCollect), "新店开业") == null }
    }

    @Test
    fun sharingNeedsWeChatOrQqAndHandsOnThePost() {
        val post = post("13700000001")
        // The expected share link includes MyApp.userBean's shareCode, so the main screen must
        // have loaded the user first.
        signInOnMain("13700000009")
        val page = page(post)
        click(page, R.id.tvShare)
        val popup = field(page, "popupShare") as PopupShare
        val board = popup.findViewById<View>(R.id.rvShare)
        waitUntil { find(board, "QQ") != null }
        // Without the client app installed, a tap only raises a toast, and the popup stays open.
        click(find(board, "微信")!!.parent as View).also { toast("请先安装微信客户端") }
        click(find(board, "QQ")!!.parent as View).also { toast("请先安装QQ客户端") }
        assertTrue(popup.isShowing)
        // Registering this package name with the shadow package manager makes QQ count as
        // installed, so the next tap shares and closes the popup.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        click(find(board, "QQ")!!.parent as View)
        assertFalse(popup.isShowing)
        // The popup receives the post's title, its content as intro, a link carrying the post id
        // and the sharer's code, and the first picture (a.jpg) prefixed by the image host.
        assertEquals(listOf("新店开业", "全场八折", "http://share.example/details?id=${post["id"].asString}&fillShareCode=${MyApp.userBean!!.shareCode}",
            "https://files.example/a.jpg"), listOf("title", "intro", "url", "imgUrl").map { field(popup, it) })
    }

    @Test
    fun aReportNeedsATextAndIsStored() {
        val post = post("13700000001", ""","file":""""") // without pictures
        signIn("13700000010")
        val page = page(post)
        // On the post page btnRightText opens the report screen for this post.
        click(page, R.id.btnRightText)
        val report = follow(page, ReportActivity::class.java)
        waitUntil { find(report.findViewById(R.id.rvContent), "新店开业") != null }
        // Submitting with no text only raises a toast; nothing is stored.
        click(report, R.id.btnRightText).also { toast("请填写您遇到的问题") }
        type(report, R.id.etInput, "虚假宣传")
        click(report, R.id.btnRightText)
        dialog("提交成功!")
        // Takes the newest stored report, the one this submission added.
        val stored = backend.data.getAsJsonArray("reports").map { it.asJsonObject }.last()
        assertEquals(listOf(post["id"].asString, "虚假宣传"), listOf(stored["infoId"].asString, stored["content"].asString))
    }

    @Test
    fun commentsAreWrittenByReadersAndAnsweredByThePublisherOnly() {
        val post = post("13700000011")
        signInOnMain("13700000012")
        val comments = follow(page(post).also { click(it, R.id.tvEvaluate) }, EvaluateListActivity::class.java)
        // An empty comment is refused with a toast before anything is sent.
        click(comments, R.id.tvSend).also { toast("请填写评论内容") }
        type(comments, R.id.editContent, "几点开门？")
        click(comments, R.id.tvSend).also { toast("评论成功") }
        val list = comments.findViewById<ViewGroup>(R.id.rvEvaluate)
        waitUntil { find(list, "几点开门？") != null }
        // A reader tapping a comment row leaves the plain hint, so readers cannot reply.
        click(row(find(list, "几点开门？")!!))
        assertEquals("写评论...", comments.findViewById<TextView>(R.id.editContent).hint.toString())
        // Signs the publisher in through the main screen, so MyApp.userBean becomes the publisher
        // before the list reopens.
        signInOnMain("13700000011")
        val mine = follow(page(post).also { click(it, R.id.tvEvaluate) }, EvaluateListActivity::class.java)
        waitUntil { find(mine.findViewById(R.id.rvEvaluate), "几点开门？") != null }
        click(row(find(mine.findViewById(R.id.rvEvaluate), "几点开门？")!!))
        // For the publisher, tapping the row turns the input into a reply addressed to the
        // commenter's nickname.
        assertEquals("回复：用户0012", mine.findViewById<TextView>(R.id.editContent).hint.toString())
        type(mine, R.id.editContent, "九点")
        click(mine, R.id.tvSend).also { toast("回复成功") }
        // Opened with type 1, the list is read-only: the reply shows, but the bottom input bar is
        // gone.
        val readOnly = open(EvaluateListActivity::class.java, Intent(app, EvaluateListActivity::class.java)
            .putExtra("type", 1).putExtra("id", post["id"].asString))
        waitUntil { find(readOnly.findViewById(R.id.rvEvaluate), "回复:九点") != null }
        assertEquals(View.GONE, readOnly.findViewById<View>(R.id.linBottom).visibility)
        // The reply does not add a second top-level entry; the post still holds one comment.
        assertEquals(1, post.getAsJsonArray("commentApiVos").size())
    }

    @Test
    fun theContactShowsThePublishersContact() {
        val post = post("13700000001")
        signIn("13700000013")
        val page = page(post)
        click(page, R.id.tvContact)
        // The contact screen shows the post's contact field verbatim.
        assertEquals("店长 13711112222", text(follow(page, ContactCustomerActivity::class.java), R.id.tvInformation))
    }
}
