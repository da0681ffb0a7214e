/*
 * Tests the My publications screen and the screens it opens. These are the tabs of my ordinary
 * posts, exact posts and surveys, the detail of one of my posts, and the results of one of my
 * surveys. Helpers build posts and surveys as JSON objects from fixed defaults that an extra
 * fragment overrides, hand them to the backend, and record every post so it is removed after the
 * test. Lists are read by binding each adapter position into a fresh holder, so rows off screen
 * count too. Taps are checked by the class and id extra of the next started activity.
 */
package com.obnoria.hyxad

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnoria.hyxad.activity.personal.AppendRedPacketActivity
import com.obnoria.hyxad.activity.personal.EvaluateListActivity
import com.obnoria.hyxad.activity.personal.ExactPublishProblemActivity
import com.obnoria.hyxad.activity.personal.ExactSurveyDetailActivity
import com.obnoria.hyxad.activity.personal.MyPublishActivity
import com.obnoria.hyxad.activity.personal.MyPublishDetailActivity
import com.obnoria.hyxad.activity.personal.SurveyDetailActivity
import com.obnoria.hyxad.activity.publish.ExactPublishActivity
import com.obnoria.hyxad.activity.publish.ExactSurveyActivity
import com.obnoria.hyxad.activity.publish.OrdinaryPublishActivity
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.fragment.publish.MyPublishFragment
import com.obnoria.hyxad.fragment.publish.SurveyFragment
import com.obnoria.module.utils.SharePreUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My publications: the lists of my posts and surveys, one of my posts, my survey's results. */
@RunWith(RobolectricTestRunner::class)
class MyPublishTest : AppTest() {

    /**
     * Every post made through post() is kept here so the After step removes exactly those.
     */
    private val added = mutableListOf<JsonObject>()

    /** Approved posts still open would show in the home feed that other tests count. */
    @After
    fun removeThePosts() {
        backend.posts.removeAll(added)
    }

    private fun me(phone: String): JsonObject {
        signIn(phone)
        // Signs in, then returns the backend's own user object for that phone.
        return backend.userByPhone(phone)
    }

    /** Another user, not signed in. */
    private fun other(phone: String): JsonObject = backend.userByPhone(phone) ?: backend.addUser(phone, "123456")

    /** A post of [owner] with one picture, ten packets of 2.50 (seven left), approved and open unless [extra] says otherwise. */
    private fun post(owner: JsonObject, title: String, extra: String = ""): JsonObject = backend.addPost(with(""""type":0,
        "userId":"${owner["id"].asString}","title":"$title","content":"周末特价","infoTypeName":"餐饮","fileType":0,"file":"files/head-2.png",
        "packetMoney":2.5,"packetTotalNum":10,"packetRestNum":7,"expireTime":"2099-01-01 00:00:00","auditState":1""", extra)).also { added.add(it) }

    /** A survey of [owner] with one question and two answers, five packets of 1.00, approved and open unless [extra] says otherwise. */
    private fun survey(owner: JsonObject, title: String, extra: String = ""): JsonObject = backend.addSurvey(owner, with(""""title":"$title",
        "content":"出行习惯调研","expireTime":"2099-01-01 00:00:00","packetMoney":1.0,"packetTotalNum":5,"auditState":1,
        "questionDtoList":[{"title":"您怎么上班？","items":[{"item":"地铁"},{"item":"公交"}]}]""", extra))

    /** A JSON object of [fields], with those of [extra] put over them. */
    private fun with(fields: String, extra: String) = JsonParser.parseString("{$fields}").asJsonObject.apply {
        // extra is parsed as its own object, and each of its keys replaces the default. For
        // example, "auditState":2 over the default 1 gives 2. An empty extra parses to an empty
        // object and changes nothing.
        JsonParser.parseString("{$extra}").asJsonObject.entrySet().forEach { add(it.key, it.value) }
    }

    /**
     * The answer objects of the first question in questionApiVoList. Changing them, as chooseNum
     * below, changes what the results screen shows.
     */
    private fun answers(survey: JsonObject) = survey["questionApiVoList"].asJsonArray[0].asJsonObject["items"].asJsonArray.map { it.asJsonObject }

    /** My publications as the personal tab opens them. */
    private fun myPublications(phone: String): MyPublishActivity {
        // isfirst is stored as false before MainActivity opens. The tab rb4 and then linPublish
        // lead to MyPublishActivity.
        SharePreUtils.saveBool(app, "isfirst", false)
        signIn(phone)
        val main = open(MainActivity::class.java)
        click(main, R.id.rb4)
        click(main, R.id.linPublish)
        return follow(main, MyPublishActivity::class.java)
    }

    /**
     * Index 2 is the SurveyFragment. Indexes 0 and 1 are the MyPublishFragment whose param1
     * argument equals index. requireView throws if that page has no view yet.
     */
    private fun page(screen: MyPublishActivity, index: Int): View = screen.supportFragmentManager.fragments.first {
        if (index == 2) it is SurveyFragment else it is MyPublishFragment && it.requireArguments().getInt("param1") == index
    }.requireView()

    /**
     * withText is null when no tab shows name, and the !! then throws.
     */
    private fun tab(screen: MyPublishActivity, name: String) = click(withText(screen.findViewById(R.id.mTab), name)!!)

    /** Every row of a list as the list binds it, whether on screen or not; an empty list's 暂无数据 row is none. */
    private fun rows(list: RecyclerView): List<View> {
        // The cast lets the generic createViewHolder and bindViewHolder calls accept any holder.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each position gets a new holder of its own view type, bound at that position. The result
        // does not depend on scrolling or on which children the list has attached.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }.itemView }
            .filterNot { it is TextView && it.text.toString() == "暂无数据" }
    }

    private fun rows(page: View, list: Int) = rows(page.findViewById<RecyclerView>(list))

    /**
     * Depth-first search for the first TextView whose whole text equals text. A view is checked
     * before its children.
     */
    private fun withText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { withText(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * first throws if no row holds title.
     */
    private fun row(rows: List<View>, title: String) = rows.first { withText(it, title) != null }

    /** What a row shows of its state: the texts of its views that are shown, among [ids]. */
    private fun shown(view: View, vararg ids: Int) = ids.map { view.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    /**
     * Searches the whole window from its decor view, so any id on the screen can be read. Hidden
     * views drop out, so the list's length tells how many were shown.
     */
    private fun shown(screen: Activity, vararg ids: Int) = shown(screen.window.decorView, *ids)

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so two calls see two different
     * starts, and a second call after a single start sees null.
     */
    private fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity

    /**
     * The class name and the id extra of the next start, as one list so a single assertion checks
     * both.
     */
    private fun opened(from: Activity): List<String?> = started(from).let { listOf(it.component?.className, it.getStringExtra("id")) }

    /**
     * Opens the detail straight from an id, without passing through the lists.
     */
    private fun detail(id: String) = open(MyPublishDetailActivity::class.java, Intent(app, MyPublishDetailActivity::class.java).putExtra("id", id))

    private fun results(id: String) = open(SurveyDetailActivity::class.java, Intent(app, SurveyDetailActivity::class.java).putExtra("id", id))

    private fun visible(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun myPublicationsListMyPostsAndSurveysAndOpenThem() {
        val me = me("13900090001")
        val mine = post(me, "我的新品试吃")
        post(other("13900090002"), "别人的帖子")
        // 3 packets left of 5 shows as completion 5 - 3 = 2, that is 2/5.
        val survey = survey(me, "通勤方式调研").apply { addProperty("packetRestNum", 3) }
        val screen = myPublications("13900090001")
        val ordinary = page(screen, 0)
        // Only my own post is listed; the other user's post must not appear.
        waitUntil { rows(ordinary, R.id.rvPublish).size == 1 }
        val row = rows(ordinary, R.id.rvPublish)[0]
        // Five ids give four texts because tvType is hidden for an approved open post. 2.50 is
        // packetMoney, and 7/10 is packetRestNum over packetTotalNum.
        assertEquals(listOf("用户0001", "我的新品试吃", "2.50", "7/10"), shown(row, R.id.tvName, R.id.tvTitle, R.id.tvType, R.id.tvGoldCoin, R.id.tvJoinInfo))
        click(row.findViewById(R.id.linContent))
        assertEquals(listOf(MyPublishDetailActivity::class.java.name, mine["id"].asString), opened(screen))
        tab(screen, "精准调研")
        // The survey tab has its own page, index 2, and loads after the tab is tapped.
        waitUntil { rows(page(screen, 2), R.id.rvSurvey).size == 1 }
        val surveyRow = rows(page(screen, 2), R.id.rvSurvey)[0]
        assertEquals(listOf("通勤方式调研", "完成度：2/5"), shown(surveyRow, R.id.tvName, R.id.tvStatus))
        click(surveyRow.findViewById(R.id.rlContent))
        assertEquals(listOf(SurveyDetailActivity::class.java.name, survey["id"].asString), opened(screen))
    }

    @Test
    fun eachRowShowsItsAuditAndExpiryStateAndARejectedOneOpensForEditing() {
        val me = me("13900090003")
        val review = post(me, "审核中的帖子", """"auditState":0""")
        val rejected = post(me, "被驳回的帖子", """"auditState":2,"auditReason":"图片不清晰"""")
        post(me, "已通过的帖子")
        val ended = post(me, "已截止的帖子", """"expireTime":"2020-01-01 00:00:00"""")
        val exact = post(me, "被驳回的精准帖子", """"type":1,"auditState":2""")
        survey(me, "审核中的调研", """"auditState":0""")
        val rejectedSurvey = survey(me, "被驳回的调研", """"auditState":2""")
        survey(me, "已截止的调研", """"expireTime":"2020-01-01 00:00:00"""")
        val screen = myPublications("13900090003")
        val ordinary = page(screen, 0)
        // Four ordinary posts; the exact one, type 1, is counted on the other tab.
        waitUntil { rows(ordinary, R.id.rvPublish).size == 4 }
        val states = rows(ordinary, R.id.rvPublish).map { shown(it, R.id.tvTitle, R.id.tvType, R.id.tvGoldCoin, R.id.tvJoinInfo) }
        // Rows come newest first. An ended, rejected or in-review row shows only its state label,
        // while the approved open row shows its money and packets instead.
        assertEquals(listOf(listOf("已截止的帖子", "已截止"), listOf("已通过的帖子", "2.50", "7/10"), listOf("被驳回的帖子", "审核失败"),
            listOf("审核中的帖子", "审核中")), states)
        // Only the rejected post opens for editing; the in-review and ended posts open the detail.
        for ((post, screenType) in listOf(rejected to OrdinaryPublishActivity::class.java, review to MyPublishDetailActivity::class.java,
                ended to MyPublishDetailActivity::class.java)) {
            // Rows are looked up by title each time, since rows() binds a fresh set on every call.
            click(row(rows(ordinary, R.id.rvPublish), post["title"].asString).findViewById(R.id.linContent))
            assertEquals(listOf(screenType.name, post["id"].asString), opened(screen))
        }
        tab(screen, "精准发布")
        waitUntil { rows(page(screen, 1), R.id.rvPublish).size == 1 }
        click(rows(page(screen, 1), R.id.rvPublish)[0].findViewById(R.id.linContent))
        assertEquals(listOf(ExactPublishActivity::class.java.name, exact["id"].asString), opened(screen))
        tab(screen, "精准调研")
        // Three surveys, newest first, each with its state shown in tvStatus.
        waitUntil { rows(page(screen, 2), R.id.rvSurvey).size == 3 }
        assertEquals(listOf(listOf("已截止的调研", "已截止"), listOf("被驳回的调研", "审核失败"), listOf("审核中的调研", "审核中")),
            rows(page(screen, 2), R.id.rvSurvey).map { shown(it, R.id.tvName, R.id.tvStatus) })
        click(row(rows(page(screen, 2), R.id.rvSurvey), "被驳回的调研").findViewById(R.id.rlContent))
        assertEquals(listOf(ExactSurveyActivity::class.java.name, rejectedSurvey["id"].asString), opened(screen))
    }

    @Test
    fun theListPagesByTwentyAndReloadsOnResume() {
        val me = me("13900090004")
        for (n in 1..25) post(me, "帖子$n", if (n == 25) "\"file\":\"\"" else "") // the newest without pictures
        // Built as a controller so pause and resume can reload it. Index 0 opens the ordinary tab.
        val controller = Robolectric.buildActivity(MyPublishActivity::class.java, Intent(app, MyPublishActivity::class.java).putExtra("index", 0)).setup()
        val ordinary = page(controller.get(), 0)
        val count = { ordinary.findViewById<RecyclerView>(R.id.rvPublish).adapter!!.itemCount }
        // The first page holds 20 of the 25 posts.
        waitUntil { count() == 20 }
        // The next page is asked for through the helper, given the list request path, and 20 + 5
        // gives 25.
        loadMoreAfterAFailure(ordinary, R.id.rvPublish, "GET api/information/info/list")
        waitUntil { count() == 25 }
        // The titles run 25 down to 1 with none repeated, so the two pages join without overlap.
        assertEquals((25 downTo 1).map { "帖子$it" }, rows(ordinary, R.id.rvPublish).map { shown(it, R.id.tvTitle)[0] })
        pull(ordinary, R.id.rvPublish, down = false)
        val refresh = ordinary.findViewById<ViewGroup>(R.id.refresh)
        // After pulling up with every row loaded, both children of the refresh layout other than
        // the list are hidden.
        assertEquals(listOf(View.GONE, View.GONE), (0 until refresh.childCount).map { refresh.getChildAt(it) }.filter { it !is RecyclerView }.map { it.visibility })
        post(me, "新发的帖子")
        // Resuming reloads from the first page, so the count falls back to 20 and the new post is
        // on top.
        controller.pause().resume()
        waitUntil { count() == 20 && shown(rows(ordinary, R.id.rvPublish)[0], R.id.tvTitle) == listOf("新发的帖子") }
    }

    @Test
    fun oneOfMyPostsShowsItsMediaStateTargetingQuizCommentsAndTopUps() {
        val me = me("13900090005")
        // fileType 1 with an mp4 file makes the detail show the player instead of the picture
        // banner. type 1 makes it an exact post, listed under 精准发布.
        val post = post(me, "精准推送的新品", """"type":1,"fileType":1,"file":"files/v.mp4","imgCover":"files/head-2.png","matchingNum":"120",
            "accurateVo":{"address":"广东省深圳市南山区","ageMin":"20","ageMax":"0","sex":"0","industryName":"互联网/程序员",
              "conditions":[{"conditionName":"学历","conditionItemName":"本科"}]},
            "questionVos":[{"id":"mq1","title":"店在哪条街？","items":[{"id":"mi1","item":"科技路","itemIndex":"1","correct":1}]}],
            "commentApiVos":[{"id":"mc1","nickname":"路人甲","content":"好吃吗？","reply":"好吃","createTime":"2024-06-02 08:00:00"}],
            "appends":[{"totalMoney":25.0,"packetNum":"10","createTime":"2024-06-01 10:00:00"}]""")
        val screen = myPublications("13900090005")
        tab(screen, "精准发布")
        waitUntil { rows(page(screen, 1), R.id.rvPublish).size == 1 }
        click(rows(page(screen, 1), R.id.rvPublish)[0].findViewById(R.id.linContent))
        val detail = follow(screen, MyPublishDetailActivity::class.java)
        waitUntil { text(detail, R.id.tvInfoTitle) == "精准推送的新品" }
        assertEquals(listOf(true, false), listOf(visible(detail, R.id.gsyPlayer), visible(detail, R.id.banPics)))
        // Per this assertion, ageMax "0" shows as 不限 and sex "0" as 女, while matchingNum 120 fills
        // the status line.
        assertEquals(listOf("总共分享120人", "用户0005", "2.50", "7/10", "截止日期:2099-01-01", "周末特价", "广东省深圳市南山区", "20", "不限", "女", "互联网/程序员"),
            shown(detail, R.id.tvStatus, R.id.tvNickname, R.id.tvPrice, R.id.tvRedPacket, R.id.tvEndTime, R.id.tvContent, R.id.tvAddress,
                R.id.tvStartAge, R.id.tvEndAge, R.id.tvSex, R.id.tvJob))
        assertEquals(listOf("学历:本科"), texts(detail.findViewById(R.id.flowLayout)))
        assertEquals(listOf("1.店在哪条街？"), rows(detail.findViewById(R.id.rvQuestion)).flatMap { texts(it) })
        assertEquals(listOf("路人甲", "好吃吗？", "回复:好吃"), rows(detail.findViewById(R.id.rvEvaluate))[0].let { shown(it, R.id.tvNickname, R.id.tvContent, R.id.tvReply) })
        // Row 1 of the record list holds the single top-up, and 25.0 shows as 25.00.
        assertEquals(listOf("2024-06-01 10:00:00", "10", "25.00"), rows(detail.findViewById(R.id.rvRecord))[1].let { shown(it, R.id.tvTime, R.id.tvNum, R.id.tvTotal) })
        click(detail, R.id.tvMoreEvaluate)
        val comments = started(detail)
        // The comments list receives the post id and type 1.
        assertEquals(listOf(EvaluateListActivity::class.java.name, post["id"].asString, 1), listOf(comments.component?.className, comments.getStringExtra("id"), comments.getIntExtra("type", 0)))
        click(detail, R.id.btnAddRed)
        val topUp = started(detail)
        assertEquals(AppendRedPacketActivity::class.java.name, topUp.component?.className)
        // The top-up screen receives the post as a serialized InformationBean with the same id.
        assertEquals(post["id"].asString, (topUp.getSerializableExtra("data") as InformationBean).id)
    }

    @Test
    fun myPostsPageShowsItsAuditAndExpiryStateAndOnlyToItsPublisher() {
        val me = me("13900090006")
        val review = detail(post(me, "审核中的精准帖子", """"type":1,"auditState":0""")["id"].asString)
        waitUntil { text(review, R.id.tvInfoTitle) == "审核中的精准帖子" }
        assertEquals(listOf("审核中"), shown(review, R.id.tvStatus))
        // A post in review hides the targeting conditions and the bottom bar.
        assertEquals(listOf(false, false), listOf(visible(review, R.id.linCondition), visible(review, R.id.linBottom)))
        val rejected = detail(post(me, "被驳回的帖子", """"auditState":2""")["id"].asString)
        waitUntil { text(rejected, R.id.tvInfoTitle) == "被驳回的帖子" }
        // A rejected post hides its status, linCon and the top-up row.
        assertEquals(listOf(false, false, false), listOf(visible(rejected, R.id.tvStatus), visible(rejected, R.id.linCon), visible(rejected, R.id.rlAppend)))
        val ended = detail(post(me, "已截止的帖子", """"expireTime":"2020-01-01 00:00:00"""")["id"].asString)
        waitUntil { text(ended, R.id.tvInfoTitle) == "已截止的帖子" }
        assertEquals(listOf("已截止", "已截止"), shown(ended, R.id.tvEndTime, R.id.tvEndTime2))
        assertEquals(false, visible(ended, R.id.linBottom))
        // A post that exists but belongs to another user is still refused with 信息不存在.
        detail(post(other("13900090007"), "别人的帖子")["id"].asString)
        toast("信息不存在")
    }

    @Test
    fun mySurveysResultsCountEachAnswerAndLeadToThePostsForItsRespondents() {
        val me = me("13900090008")
        // An ended survey with 3 of its 5 packets left, shown below as 3/5.
        val survey = survey(me, "已结束的通勤调研", """"expireTime":"2020-01-01 00:00:00"""").apply { addProperty("packetRestNum", 3) }
        val (metro, bus) = answers(survey)
        // chooseNum 2 on the metro answer shows as 地铁(2人). The bus answer is left alone and shows
        // 0.
        metro.addProperty("chooseNum", 2)
        // type 2 with researchId and researchItemId ties this post to the survey and its metro
        // answer. The post made for another survey must stay off the list, so one row is expected.
        val sent = post(me, "地铁族专享优惠", """"type":2,"researchId":"${survey["id"].asString}","researchItemId":"${metro["id"].asString}","matchingNum":"2"""")
        post(me, "另一个调研的帖子", """"type":2,"researchId":"${survey(me, "另一个调研")["id"].asString}"""")
        val screen = myPublications("13900090008")
        tab(screen, "精准调研")
        waitUntil { rows(page(screen, 2), R.id.rvSurvey).size == 2 }
        click(row(rows(page(screen, 2), R.id.rvSurvey), "已结束的通勤调研").findViewById(R.id.rlContent))
        val results = follow(screen, SurveyDetailActivity::class.java)
        waitUntil { text(results, R.id.tvDetailTitle) == "已结束的通勤调研" && rows(results.findViewById(R.id.rvPublishList)).size == 1 }
        assertEquals(listOf("已截止", "1.00", "3/5", "您怎么上班？"), shown(results, R.id.tvStatus, R.id.tvPrice, R.id.tvRedPacket, R.id.tvQuestionName))
        // An ended survey hides flSelect and shows the list of posts made for its respondents.
        assertEquals(listOf(false, true), listOf(visible(results, R.id.flSelect), visible(results, R.id.rlPublishList)))
        val answerRows = rows(results.findViewById(R.id.rvQuestionSubject))
        assertEquals(listOf("地铁(2人)", "公交(0人)"), answerRows.map { shown(it, R.id.tvProblemName)[0] })
        assertEquals(listOf("您怎么上班？", "地铁(2人)", "地铁族专享优惠", "2.50", "7/10"),
            shown(rows(results.findViewById(R.id.rvPublishList))[0], R.id.tvPublishName, R.id.tvTime, R.id.tvItemTitle, R.id.tvGoldCoin, R.id.tvRedPacket))
        click(answerRows[1].findViewById(R.id.tvPublish))
        // An answer that nobody chose cannot be published to.
        toast("人数不能小于1")
        click(answerRows[0].findViewById(R.id.tvPublish))
        val publish = started(results)
        // The publish screen receives the survey id, type 0 and the chosen answer as a
        // QuestionBean.
        assertEquals(listOf(ExactPublishProblemActivity::class.java.name, survey["id"].asString, 0, metro["id"].asString),
            listOf(publish.component?.className, publish.getStringExtra("id"), publish.getIntExtra("type", -1), (publish.getSerializableExtra("question") as QuestionBean).id))
        click(rows(results.findViewById(R.id.rvPublishList))[0].findViewById(R.id.linContent))
        val post = follow(results, ExactSurveyDetailActivity::class.java)
        waitUntil { text(post, R.id.tvDetailTitle) == "地铁族专享优惠" }
        assertEquals(listOf("总共分享2人"), shown(post, R.id.tvStatus))
        // The detail is opened with the linked post's id, not the survey's.
        assertEquals(sent["id"].asString, post.intent.getStringExtra("id"))
    }

    @Test
    fun mySurveyInReviewOrRunningShowsItsQuestionAndOnlyToItsOwner() {
        val me = me("13900090009")
        val review = results(survey(me, "审核中的调研", """"auditState":0""")["id"].asString)
        waitUntil { text(review, R.id.tvDetailTitle) == "审核中的调研" }
        // In review, the status shows next to the question, and the answers are listed without
        // counts.
        assertEquals(listOf("审核中", "您怎么上班？"), shown(review, R.id.tvStatus, R.id.tvProblem))
        assertEquals(listOf("地铁", "公交"), rows(review.findViewById(R.id.rvQuestion)).map { shown(it, R.id.tvSubName)[0] })
        val running = results(survey(me, "进行中的调研")["id"].asString)
        waitUntil { text(running, R.id.tvDetailTitle) == "进行中的调研" }
        // While the survey runs, tvStatus is hidden, so only the question is shown.
        assertEquals(listOf("您怎么上班？"), shown(running, R.id.tvStatus, R.id.tvProblem))
        assertEquals(listOf(true, false, false), listOf(visible(running, R.id.flSelect), visible(running, R.id.linSelect), visible(running, R.id.rlPublishList)))
        // Another user's survey is refused with 调研不存在.
        results(survey(other("13900090010"), "别人的调研")["id"].asString)
        toast("调研不存在")
    }
}
