/*
 * Tests the message centre and the message lists it leads to. It covers the unread badges, opening
 * each kind of message, answering a survey message to earn its red packet, and marking rows as
 * read. Helpers seed the backend with users, posts, surveys, reports and feedbacks, and
 * sendMessage gives each message a kind, a skip way and an optional linked id. Lists are kept as
 * MessageListActivity controllers, so a test can pause and resume one to reload it. Taps are
 * checked by the class and extras of the next started activity, and dialogs are found among
 * Robolectric's shown dialogs by their text.
 */
package com.obnoria.hyxad

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnoria.hyxad.activity.msg.MessageActivity
import com.obnoria.hyxad.activity.msg.MessageListActivity
import com.obnoria.hyxad.activity.msg.MsgDetailActivity
import com.obnoria.hyxad.activity.msg.QuestionnaireActivity
import com.obnoria.hyxad.activity.personal.ExactPublishProblemActivity
import com.obnoria.hyxad.activity.personal.ExactSurveyDetailActivity
import com.obnoria.hyxad.activity.personal.FeedbackDetailActivity
import com.obnoria.hyxad.activity.personal.MyAuthenticationActivity
import com.obnoria.hyxad.activity.personal.MyPublishDetailActivity
import com.obnoria.hyxad.activity.personal.PerfectInfoActivity
import com.obnoria.hyxad.activity.personal.ReportActivity
import com.obnoria.hyxad.activity.personal.SurveyDetailActivity
import com.obnoria.hyxad.activity.personal.wallet.BillActivity
import com.obnoria.hyxad.activity.personal.wallet.MyWalletActivity
import com.obnoria.hyxad.activity.publish.ExactPublishActivity
import com.obnoria.hyxad.activity.publish.ExactSurveyActivity
import com.obnoria.hyxad.activity.publish.OrdinaryPublishActivity
import com.obnoria.module.utils.SharePreUtils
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

@RunWith(RobolectricTestRunner::class)
class MessageTest : AppTest() {

    @Before
    fun notTheFirstRun() {
        // Runs before every test, so the saved isfirst flag is false whatever an earlier test
        // left.
        SharePreUtils.saveBool(app, "isfirst", false)
    }

    /**
     * Signs in as phone and marks the profile and the certification both complete, or both
     * incomplete when perfect is false. The backend's own object is returned, so a later
     * addProperty on it changes what the app reads.
     */
    private fun user(phone: String, perfect: Boolean = true): JsonObject {
        signIn(phone)
        return backend.userByPhone(phone).apply {
            addProperty("perfectInfo", perfect)
            addProperty("perfectCert", perfect)
        }
    }

    /** A post by the seed user 13800000004, ended (so that it stays out of the home feed). */
    private fun post(auditState: Int = 1): String = backend.addPost(JsonParser.parseString("""{"type":0,"title":"高价回收旧手机",
        "userId":"${backend.userByPhone("13800000004")["id"].asString}","packetMoney":1.0,"packetTotalNum":5,"fileType":0,
        "file":"files/post-102.png","expireTime":"2024-01-01 00:00:00","auditState":$auditState}""").asJsonObject)["id"].asString

    /** A survey by the seed user 13800000001, sent to [to]. */
    private fun survey(to: JsonObject, packets: Int = 5, auditState: Int = 1): JsonObject {
        // The body takes its packet count and audit state from the arguments, and its expiry is
        // far ahead so the survey stays open.
        val survey = backend.addSurvey(backend.userByPhone("13800000001"), JsonParser.parseString("""{"title":"您常用哪种支付方式？",
            "content":"支付习惯调研","expireTime":"2099-12-31 00:00:00","packetMoney":2.5,"packetTotalNum":$packets,"auditState":$auditState,
            "questionDtoList":[{"title":"常用支付方式","items":[{"item":"微信"},{"item":"支付宝"}]}]}""").asJsonObject)
        // The message is of kind 3 with skip way 0 and carries the survey id. Tapping it opens the
        // questionnaire for that id.
        backend.sendMessage(to, 3, 0, survey["title"].asString, survey["id"].asString)
        return survey
    }

    /**
     * The index extra picks the message kind. setup brings the activity to resumed, and the
     * controller is returned so that pause and resume can reload the list.
     */
    private fun list(index: Int): ActivityController<MessageListActivity> =
        Robolectric.buildActivity(MessageListActivity::class.java, Intent(app, MessageListActivity::class.java).putExtra("index", index)).setup()

    /** Waits for the list's first row to show [title], then taps it. */
    private fun tapFirst(list: Activity, title: String) {
        val rows = list.findViewById<RecyclerView>(R.id.rvMsgList)
        // Rows bind asynchronously, so the wait is for row 0 to hold the title.
        waitUntil { rows.childCount > 0 && texts(rows.getChildAt(0)).contains(title) }
        // Rows carry either linContent or rlContent as their tap target. linContent is tried
        // first.
        click(rows.getChildAt(0).findViewById<View>(R.id.linContent) ?: rows.getChildAt(0).findViewById(R.id.rlContent))
    }

    /** Opens the survey [id] and chooses its answer [choice] once the answers have come. */
    private fun questionnaire(id: String, choice: Int): QuestionnaireActivity {
        val questionnaire = open(QuestionnaireActivity::class.java, Intent(app, QuestionnaireActivity::class.java).putExtra("id", id))
        val items = questionnaire.findViewById<RecyclerView>(R.id.rvSubject)
        // The survey's one question has exactly two answers, so two children means the answers
        // have arrived. choice is a child index, 0 or 1.
        waitUntil { items.childCount == 2 }
        click(items.getChildAt(choice).findViewById(R.id.tvName))
        return questionnaire
    }

    private fun dialog(text: String): Dialog {
        // A dialog counts only while it is showing and its tvContent holds text. The last dialog
        // still showing is then returned.
        waitUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.findViewById(R.id.tvContent)).contains(text) } }
        return ShadowDialog.getShownDialogs().last { it.isShowing }
    }

    /**
     * The survey_msg_describe value from the backend's sysCodes, which a survey row is expected to
     * show. first throws if the key is absent.
     */
    private fun describe() = backend.data["sysCodes"].asJsonArray.map { it.asJsonObject }
        .first { it["codeKey"].asString == "survey_msg_describe" }["codeValue"].asString

    /** The text of a view that shows, "" for a hidden one. */
    private fun visibleText(activity: Activity, id: Int) =
        if (activity.findViewById<View>(id).visibility == View.VISIBLE) text(activity, id) else ""

    @Test
    fun theBadgeAndTheMessageCentreCountUnreadMessages() {
        val me = user("13900060001")
        // One unread message of kind 0 and one of kind 2, so the main badge shows 2 and the centre
        // shows 1 and 1.
        backend.sendMessage(me, 0, 4, "您的提现已到账", null)
        backend.sendMessage(me, 2, 7, "感谢您的反馈，我们会尽快处理", null)
        val main = open(MainActivity::class.java)
        waitUntil { visibleText(main, R.id.tvMsgNum) == "2" }
        click(main, R.id.imgMsg)
        // MessageActivity is built from the intent that main started, as a controller, so it can
        // be paused and resumed later.
        val centre = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        waitUntil { visibleText(centre.get(), R.id.tvSysNum) == "1" && visibleText(centre.get(), R.id.tvPlatformNum) == "1" }
        // The audit and research counters stay hidden, so both read as empty and their joined text
        // is empty.
        assertEquals("", visibleText(centre.get(), R.id.tvAuditNum) + visibleText(centre.get(), R.id.tvResearchNum))
        click(centre.get(), R.id.linSys)
        val list = follow(centre.get(), MessageListActivity::class.java)
        assertTrue(texts(list.findViewById(R.id.titleView)).contains("系统消息"))
        tapFirst(list, "您的提现已到账")
        assertEquals(MyWalletActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        // The read state is confirmed on the backend first, so the resume reloads counts that have
        // already changed.
        waitUntil { backend.messages.none { it["userId"] == me["id"] && it["type"].asInt == 0 && it["isRead"].asInt == 0 } }
        centre.pause().resume()
        // The system counter hides, and the main badge drops from 2 to 1 because the kind 2
        // message is still unread.
        waitUntil { visibleText(centre.get(), R.id.tvSysNum) == "" && visibleText(main, R.id.tvMsgNum) == "1" }
    }

    @Test
    fun aPlatformReplyOpensTheReportAndTheFeedbackItAnswers() {
        val me = user("13900060002")
        // infoId points at an ended post, whose title the report screen is expected to list.
        backend.data.getAsJsonArray("reports").add(JsonParser.parseString("""{"id":"msg-report-1","userId":"${me["id"].asString}",
            "infoId":"${post()}","content":"虚假信息"}"""))
        backend.data.getAsJsonArray("feedbacks").add(JsonParser.parseString("""{"id":"msg-feedback-1","userId":"${me["id"].asString}",
            "type":1,"content":"希望增加夜间模式","imgs":"","reply":"已列入计划，感谢建议"}"""))
        backend.sendMessage(me, 2, 8, "您的举报已处理", "msg-report-1")
        val list = list(2)
        tapFirst(list.get(), "您的举报已处理")
        val report = follow(list.get(), ReportActivity::class.java)
        waitUntil { text(report, R.id.etInput) == "虚假信息" && texts(report.findViewById(R.id.rvContent)).contains("高价回收旧手机") }
        // The report content is shown but cannot be edited.
        assertFalse(report.findViewById<EditText>(R.id.etInput).isEnabled)
        backend.sendMessage(me, 2, 9, "您的反馈已回复", "msg-feedback-1")
        // The second message is sent while the list is open, so pause and resume reload it before
        // the tap.
        list.pause().resume()
        tapFirst(list.get(), "您的反馈已回复")
        val feedback = follow(list.get(), FeedbackDetailActivity::class.java)
        waitUntil { text(feedback, R.id.tvBackContent) == "已列入计划，感谢建议" }
        assertEquals("类型:功能建议", text(feedback, R.id.tvType))
    }

    @Test
    fun aSurveyMessageIsAnsweredAndPaysItsRedPacket() {
        val me = user("13900060003")
        val survey = survey(me)
        val list = list(3).get()
        val rows = list.findViewById<RecyclerView>(R.id.rvMsgList)
        // packetMoney 2.5 is shown with two decimals as 2.50. The row must also show the unclaimed
        // state and the describe text.
        waitUntil { rows.childCount == 1 && texts(rows.getChildAt(0)).containsAll(listOf("点击领取¥ 2.50红包 >", "待领取", describe())) }
        click(rows.getChildAt(0).findViewById(R.id.rlContent))
        val questionnaire = follow(list, QuestionnaireActivity::class.java)
        val items = questionnaire.findViewById<RecyclerView>(R.id.rvSubject)
        waitUntil { text(questionnaire, R.id.tvQuestionName) == "常用支付方式" && items.childCount == 2 }
        click(questionnaire, R.id.tvReceive)
        // Receiving is refused while no answer is chosen.
        toast("请选择题目")
        click(items.getChildAt(1).findViewById(R.id.tvName))
        click(questionnaire, R.id.tvReceive)
        click(dialog("领取成功\n红包已存入余额!").findViewById(R.id.tvSure))
        // Confirming the success dialog finishes the questionnaire.
        assertTrue(questionnaire.isFinishing)
        // The whole 2.5 packet lands in the user's balance.
        assertEquals(2.5, me["balance"].asDouble, 0.0)
        // Only the chosen second answer is counted, giving chooseNum values 0 and 1.
        assertEquals(listOf(0, 1), survey["questionApiVoList"].asJsonArray[0].asJsonObject["items"].asJsonArray.map { it.asJsonObject["chooseNum"].asInt })
        val again = open(QuestionnaireActivity::class.java, Intent(app, QuestionnaireActivity::class.java).putExtra("id", survey["id"].asString))
        waitUntil { text(again, R.id.tvQuestionName) == "常用支付方式" }
        // Once answered, the survey opens again without the receive button.
        assertEquals(View.GONE, again.findViewById<View>(R.id.tvReceive).visibility)
    }

    @Test
    fun eachSkipWayOpensItsScreen() {
        val me = user("13900060004")
        val approved = post()
        val rejected = post(auditState = 2)
        val surveyId = survey(me)["id"].asString
        val rejectedSurveyId = survey(me, auditState = 2)["id"].asString
        // Each Way pairs a message kind, a skip way and a linked id with the screen a tap must
        // open.
        class Way(val kind: Int, val skipWay: Int, val fkId: String?, val screen: Class<*>)
        // Skip way 2 appears twice, once with the rejected post and once with the approved one.
        // The linked post's audit state decides between the editing screen and the detail.
        val ways = listOf(
            Way(1, 0, approved, MyPublishDetailActivity::class.java), Way(1, 1, surveyId, SurveyDetailActivity::class.java),
            Way(1, 2, rejected, OrdinaryPublishActivity::class.java), Way(1, 2, approved, MyPublishDetailActivity::class.java),
            Way(1, 3, rejectedSurveyId, ExactSurveyActivity::class.java), Way(0, 4, null, MyWalletActivity::class.java),
            Way(0, 5, null, BillActivity::class.java), Way(1, 6, surveyId, SurveyDetailActivity::class.java),
            Way(1, -1, approved, MyPublishDetailActivity::class.java), Way(1, -2, rejected, ExactPublishActivity::class.java),
            Way(1, -3, approved, ExactSurveyDetailActivity::class.java), Way(1, -4, rejected, ExactPublishProblemActivity::class.java),
            Way(2, 7, null, MsgDetailActivity::class.java), Way(2, 8, "msg-report-2", ReportActivity::class.java),
            Way(2, 9, "msg-feedback-2", FeedbackDetailActivity::class.java))
        // These records are added before any message is sent, so they exist when the rows are
        // tapped.
        backend.data.getAsJsonArray("reports").add(JsonParser.parseString("""{"id":"msg-report-2","userId":"${me["id"].asString}","infoId":"$approved"}"""))
        backend.data.getAsJsonArray("feedbacks").add(JsonParser.parseString("""{"id":"msg-feedback-2","userId":"${me["id"].asString}"}"""))
        val lists = mutableMapOf<Int, ActivityController<MessageListActivity>>()
        for ((i, way) in ways.withIndex()) {
            backend.sendMessage(me, way.kind, way.skipWay, "消息$i", way.fkId)
            /**
             * One list per kind is built on first use and kept. For example, the first way builds
             * list 1, and the second, also of kind 1, reloads that list through pause and resume.
             */
            val list = lists[way.kind]?.apply { pause().resume() } ?: list(way.kind).also { lists[way.kind] = it }
            /**
             * Each message is sent just before its tap and must be row 0, so the newest message is
             * listed first.
             */
            tapFirst(list.get(), "消息$i")
            val started = shadowOf(list.get()).nextStartedActivity
            assertEquals("skipWay ${way.skipWay}", way.screen.name, started.component?.className)
            /**
             * Skip way 7 passes the message text as content. Every other way passes the linked id,
             * which is null for ways 4 and 5.
             */
            if (way.skipWay == 7) assertEquals("消息$i", started.getStringExtra("content"))
            else assertEquals(way.fkId, started.getStringExtra("id"))
        }
    }

    @Test
    fun theSurveyPacketAsksForAProfileThenCertificationAndRunsOut() {
        // Profile and certification both start incomplete.
        val me = user("13900060005", perfect = false)
        // Only one packet, so a second taker finds none.
        val surveyId = survey(me, packets = 1)["id"].asString
        val mine = questionnaire(surveyId, choice = 0)
        val asks = listOf("完善资料后才可参与此次调研！\n 请先完善资料" to PerfectInfoActivity::class.java,
            "实名认证后才可参与此次调研！\n 请先认证个人信息" to MyAuthenticationActivity::class.java)
        // Each round taps receive, confirms the dialog and checks the screen it starts. Setting
        // perfectInfo after the first round turns the next ask into the certification one.
        for ((ask, screen) in asks) {
            click(mine, R.id.tvReceive)
            click(dialog(ask).findViewById(R.id.tvSure))
            val started = shadowOf(mine).nextStartedActivity
            assertEquals(screen.name, started.component?.className)
            // The -1 default would show up if the status extra were missing.
            if (screen == MyAuthenticationActivity::class.java) assertEquals(0, started.getIntExtra("status", -1))
            me.addProperty("perfectInfo", true)
        }
        me.addProperty("perfectCert", true)
        // another respondent takes the only packet first
        backend.sendMessage(user("13900060007"), 3, 0, "调研", surveyId)
        click(questionnaire(surveyId, choice = 1), R.id.tvReceive)
        dialog("领取成功\n红包已存入余额!")
        signIn("13900060005")
        click(mine, R.id.tvReceive)
        dialog("来晚啦！\n红包已被领取完~")
        // The late user's balance stays at 0.
        assertEquals(0.0, me["balance"].asDouble, 0.0)
    }

    @Test
    fun readingMarksTheRowAndADeletedSubjectIsNotOpened() {
        val me = user("13900060006")
        // msg-gone exists in no backend list, so its subject counts as deleted.
        backend.sendMessage(me, 1, 0, "您发布的信息已被删除", "msg-gone")
        // Sent second, so it becomes row 0 and the deleted one moves to row 1.
        backend.sendMessage(me, 1, 4, "红包已退回钱包", null)
        val list = list(1)
        val rows = list.get().findViewById<RecyclerView>(R.id.rvMsgList)
        tapFirst(list.get(), "红包已退回钱包")
        waitUntil { rows.childCount == 2 }
        click(rows.getChildAt(1).findViewById(R.id.linContent))
        toast("该内容已被删除!")
        // Only the wallet tap started a screen. The queue is empty after it because the deleted
        // row opens nothing.
        assertEquals(MyWalletActivity::class.java.name, shadowOf(list.get()).nextStartedActivity.component?.className)
        assertEquals(null, shadowOf(list.get()).nextStartedActivity)
        // Exactly one message is marked read: the wallet one.
        waitUntil { backend.messages.count { it["userId"] == me["id"] && it["isRead"].asInt == 1 } == 1 }
        list.pause().resume()
        val grey = list.get().getColor(R.color.grey)
        // After the reload, the read row's title turns grey while the unread row keeps another
        // color.
        waitUntil { rows.getChildAt(0)?.findViewById<TextView>(R.id.tvTitle)?.currentTextColor == grey }
        assertFalse(rows.getChildAt(1).findViewById<TextView>(R.id.tvTitle).currentTextColor == grey)
    }
}
