/*
 * Drives the home screen end to end against the test backend, reading results only through the
 * views. Each test signs in with its own phone number, opens MainActivity and waits on the home
 * fragment's pager page, filters and lists. Helpers pick the shown page by matching the pager's
 * current item to each child fragment's page number, and bind every adapter position by hand to
 * read row texts. Tests that add posts or replace notices undo this in a finally block, so later
 * tests see the seeded data.
 */
package com.obnoria.hyxad

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.obnoria.hyxad.activity.WebActivity
import com.obnoria.hyxad.activity.msg.NoticeDetailActivity
import com.obnoria.hyxad.fragment.HomeFragment
import com.obnoria.hyxad.fragment.home.HomeInfoFragment
import com.obnoria.hyxad.fragment.home.RankingFragment
import com.obnoria.module.activity.PicPreviewActivity
import com.obnoria.module.custom.CusWebview
import com.obnoria.module.utils.SharePreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The home feed with its tabs and filters, the banners and notices, the platform guide and the ranking. */
@RunWith(RobolectricTestRunner::class)
class FeedTest : AppTest() {

    /**
     * Re-read on every access from the backend's "posts" array, each element taken as an object.
     */
    private val seeded get() = backend.data.getAsJsonArray("posts").map { it.asJsonObject }

    private fun home(phone: String): MainActivity {
        // Stores false under "isfirst", the flag FirstRunTest sees cleared after the privacy
        // dialog, before signing in and opening the activity.
        SharePreUtils.saveBool(app, "isfirst", false)
        signIn(phone)
        return open(MainActivity::class.java)
    }

    /**
     * Throws if no fragment tagged "tag1" is attached yet.
     */
    private fun homeFragment(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("tag1") as HomeFragment
    private fun homeView(main: MainActivity) = homeFragment(main).requireView()

    /** The page the home pager shows. */
    private fun shown(main: MainActivity) = homeFragment(main).childFragmentManager.fragments.first { pageOf(it) == page(main) }.requireView()

    private fun page(main: MainActivity) = homeView(main).findViewById<ViewPager>(R.id.vPager).currentItem
    /**
     * Gives each child fragment the pager page it stands for. A HomeInfoFragment reads its "index"
     * argument and the ranking is fixed at 3, as the tests expect after the tabs at pages 2 and 3.
     * Any other fragment gets -1, so shown() never picks it.
     */
    private fun pageOf(f: Fragment) = when (f) {
        is HomeInfoFragment -> f.requireArguments().getInt("index")
        is RankingFragment -> 3
        else -> -1
    }

    /** The rows of a list as the list binds them. */
    private fun rows(page: View, list: Int): List<View> {
        val rv = page.findViewById<RecyclerView>(list)
        // The unchecked cast lets createViewHolder and bindViewHolder take any view holder of this
        // adapter.
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a new holder for every adapter position. Rows the RecyclerView has not
        // laid out are included, in adapter order.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(rv, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }.itemView }
    }

    /**
     * Counts adapter items, not laid-out children. The !! throws if the list has no adapter yet.
     */
    private fun count(main: MainActivity) = shown(main).findViewById<RecyclerView>(R.id.rvMsg).adapter!!.itemCount
    private fun titles(main: MainActivity) = rows(shown(main), R.id.rvMsg).map { it.textOf(R.id.tvTitle) }
    private fun View.textOf(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Depth-first search, children in index order, for the first TextView whose whole text equals
     * the given text. Returns null when none matches.
     */
    private fun withText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { withText(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * The !! fails the test when the tab strip has no label with that name.
     */
    private fun tab(main: MainActivity, name: String) = click(withText(homeView(main).findViewById(R.id.mTab), name)!!)

    /** Opens filter cell [cell] (0 category, 2 amount) and picks [name] in its popup. */
    private fun pick(main: MainActivity, cell: Int, name: String) {
        // getChildAt counts laid-out children, so cell means the child's position in the filter
        // row.
        click(homeView(main).findViewById<RecyclerView>(R.id.rvCategory).getChildAt(cell))
        // Re-evaluated on each call. Among the dialogs still showing it takes the last one holding
        // an rvSingle list.
        val popup = { ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<RecyclerView>(R.id.rvSingle) }.lastOrNull() }
        waitUntil { (popup()?.adapter?.itemCount ?: 0) > 0 }
        val list = popup()!!
        // Scrolls to each position and idles the main looper so that row is laid out before
        // searching. The return inside let leaves pick on the first match.
        for (n in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(n)
            ShadowLooper.idleMainLooper()
            withText(list, name)?.let { return click(it) }
        }
        fail("no $name in the popup")
    }

    /**
     * Empty until the web view has had data loaded, so the contains checks only pass after a load.
     */
    private fun loaded(web: CusWebview) = shadowOf(web).lastLoadDataWithBaseURL?.data ?: ""

    @Test
    fun browsesTheFeedByTabCategoryAndRefresh() {
        val main = home("13900000071")
        waitUntil { count(main) > 0 }
        // containsAll, because the shown list may also hold rows other than the seeded titles.
        assertTrue(titles(main).containsAll(seeded.map { it["title"].asString }))
        val row = rows(shown(main), R.id.rvMsg).first { it.textOf(R.id.tvTitle) == "两室一厅整租" }
        assertEquals(listOf("蓝海科技", "12.50"), listOf(row.textOf(R.id.tvNickname), row.textOf(R.id.tvGoldCoin)))

        tab(main, "专属信息")
        waitUntil { page(main) == 2 && titles(main).isNotEmpty() }
        // Compared as sets: page 2 must show exactly the seeded posts with type 1, in any order.
        assertEquals(seeded.filter { it["type"].asInt == 1 }.map { it["title"].asString }.toSet(), titles(main).toSet())

        pick(main, 0, "招聘求职")
        // Looked up once and read again in the waits below.
        val tip = shown(main).findViewById<View>(R.id.rlNoData)
        // Waits until the empty tip shows and the list has no laid-out rows.
        waitUntil { tip.visibility == View.VISIBLE && shown(main).findViewById<RecyclerView>(R.id.rvMsg).childCount == 0 }
        assertEquals("暂无符合条件的信息，换个条件试试吧", shown(main).findViewById<TextView>(R.id.tvNoDataInfo).text.toString())

        // deepCopy keeps the seeded post 104 unchanged.
        val added = seeded.first { it["id"].asString == "104" }.deepCopy().apply {
            addProperty("id", "1071"); addProperty("infoTypeId", "1"); addProperty("title", "急招外卖骑手")
            addProperty("fileType", 0); addProperty("file", "") // a post without pictures
        }
        backend.posts.add(added)
        // The finally block removes the post so later tests see only the seeded ones.
        try {
            pull(shown(main), R.id.rvMsg, down = true)
            // After the pull the filtered list must hold this post alone, and the empty tip must
            // be hidden again.
            waitUntil { titles(main) == listOf("急招外卖骑手") && tip.visibility == View.GONE }
        } finally {
            backend.posts.remove(added)
        }
    }

    @Test
    fun opensABannerAndANotice() {
        val main = home("13900000072")
        val banner = homeView(main).findViewById<ViewGroup>(R.id.bannerHome)
        // Waits until the banner has both of its children before tapping the first one.
        waitUntil { banner.childCount == 2 }
        click(banner.getChildAt(0))
        val page = follow(main, WebActivity::class.java)
        waitUntil { loaded(page.findViewById(R.id.webView)).contains("新人福利") }

        val notice = homeView(main).findViewById<View>(R.id.tvNotice)
        waitUntil { withText(notice, "平台升级公告") != null }
        click(notice)
        val detail = follow(main, NoticeDetailActivity::class.java)
        assertEquals("平台升级公告", text(detail, R.id.tvNoticeTitle))
        assertTrue(loaded(detail.findViewById(R.id.webView)).contains("系统升级"))
        // The notice page's web view must refuse file access from file URLs and never allow mixed
        // content.
        detail.findViewById<CusWebview>(R.id.webView).settings.run {
            assertFalse(allowFileAccessFromFileURLs)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, mixedContentMode)
        }

        // A tapped picture as the page hands it over: a picture without an address gives an empty piece before it.
        val preview = open(PicPreviewActivity::class.java, Intent(app, PicPreviewActivity::class.java)
            .putExtra("img", "b.jpg").putExtra("imgs", "^^a.jpg^^^^b.jpg").putExtra("position", 2))
        // The counter must read 2/2 for position 2, though the raw list holds empty pieces between
        // its separators.
        assertEquals("2/2", text(preview, R.id.tvNum))
    }

    @Test
    fun opensWithNoNotices() {
        // The original array is kept so the finally block can restore it.
        val notices = backend.data.remove("notices")
        backend.data.add("notices", JsonArray())
        try {
            val main = home("13900000078")
            // Two banner children show that the home data has arrived.
            waitUntil { homeView(main).findViewById<ViewGroup>(R.id.bannerHome).childCount == 2 }
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
            // Every text collected from the notice view must be empty.
            assertEquals(listOf(""), texts(homeView(main).findViewById(R.id.tvNotice)).distinct())
            // Cleared so that any activity started by the tap below would be seen.
            shadowOf(main).clearNextStartedActivities()
            click(homeView(main).findViewById(R.id.tvNotice))
            assertNull(shadowOf(main).nextStartedActivity)
            assertFalse(main.isFinishing)
        } finally {
            backend.data.add("notices", notices)
        }
    }

    @Test
    fun opensThePlatformGuide() {
        val main = home("13900000073")
        click(homeView(main).findViewById(R.id.imgExplain))
        val page = follow(main, WebActivity::class.java)
        assertEquals("平台说明", text(page, R.id.tvTitle))
        waitUntil { loaded(page.findViewById(R.id.webView)).contains("精准发布与精准调研") }
    }

    @Test
    fun ranksUsersByCommission() {
        val main = home("13900000074")
        // Changed on the backend after home is open. The ranking tab, opened later, must reflect
        // the new nickname and a commission of 86.0.
        val me = backend.userByPhone("13900000074").apply { addProperty("nickname", "小陈"); addProperty("commission", 86.0) }
        // The new user gets my share code as parent, so their payment earns me commission.
        val friend = backend.addUser("13900000079", "123456").apply { addProperty("parentShareCode", me["shareCode"].asString) }
        tab(main, "排行榜")
        val names = { rows(shown(main), R.id.rvRank).map { it.textOf(R.id.tvNickname) }.take(5) }
        waitUntil { page(main) == 3 && names() == listOf("晨光优选", "蓝海科技", "小林家政", "阿伟二手车", "小陈") }
        val rows = rows(shown(main), R.id.rvRank)
        // The top commission is shown with two decimals.
        assertEquals("已通过返佣获得1288.50元", rows[0].textOf(R.id.tvCommission))
        // Only the first three rows show the rlRank view; the fourth hides it and shows its number
        // in tvRank instead.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), rows.take(4).map { it.findViewById<View>(R.id.rlRank).visibility })
        assertEquals("4", rows[3].textOf(R.id.tvRank))

        // After the friend's 30.0 payment my commission must read 89.00, up 3.00 from 86.0. That
        // moves me from fifth to fourth.
        backend.pay(friend, 30.0, "领取红包", "新店开业")
        pull(shown(main), R.id.rvMsg, down = true)
        waitUntil { names() == listOf("晨光优选", "蓝海科技", "小林家政", "小陈", "阿伟二手车") }
        assertEquals("已通过返佣获得89.00元", rows(shown(main), R.id.rvRank)[3].textOf(R.id.tvCommission))
    }

    @Test
    fun theCategoryFilterShowsThatCategoryOnly() {
        val main = home("13900000075")
        waitUntil { count(main) > 0 }
        // Only the seeded rental post remains; the last pick restores the full seeded list.
        pick(main, 0, "房屋租售")
        waitUntil { titles(main) == listOf("两室一厅整租") }
        pick(main, 0, "不限")
        waitUntil { titles(main).containsAll(seeded.map { it["title"].asString }) }
    }

    @Test
    fun theAmountOrderSortsByPacketMoney() {
        val main = home("13900000076")
        waitUntil { count(main) > 0 }
        // Parses each row's amount text as a Double.
        val amounts = { rows(shown(main), R.id.rvMsg).map { it.textOf(R.id.tvGoldCoin).toDouble() } }
        pick(main, 2, "金额从高到低")
        // 50.0 and 8.0 are the highest and lowest seeded amounts, so each wait ends once the new
        // order has loaded.
        waitUntil { amounts().first() == 50.0 }
        assertEquals(amounts().sortedDescending(), amounts())
        pick(main, 2, "金额从低到高")
        waitUntil { amounts().first() == 8.0 }
        assertEquals(amounts().sorted(), amounts())
    }

    @Test
    fun loadMoreStopsAtTheTotal() {
        // 25 copies of post 105 with ids 901 to 909 and 9010 to 9025, all distinct, in type 4 with
        // numbered titles.
        val more = (1..25).map { n ->
            seeded.first { it["id"].asString == "105" }.deepCopy().apply {
                addProperty("id", "90$n"); addProperty("infoTypeId", "4"); addProperty("title", "社区服务$n")
                addProperty("auditTime", "2024-04-01 10:00:00")
            }
        }
        backend.posts.addAll(more)
        try {
            val main = home("13900000077")
            waitUntil { count(main) > 0 }
            pick(main, 0, "本地服务")
            // The first page holds 20 rows: one seeded post, then 19 copies.
            waitUntil { count(main) == 20 && titles(main).let { it[0] == "上门保洁，首单八折" && it.drop(1).all { t -> t.startsWith("社区服务") } } }
            loadMoreAfterAFailure(shown(main), R.id.rvMsg, "GET api/information/info/list")
            // 26 is the seeded post plus all 25 copies.
            waitUntil { count(main) == 26 }
            // No title repeats across the two pages.
            assertEquals(26, titles(main).toSet().size)
            pull(shown(main), R.id.rvMsg, down = false)
            val refresh = shown(main).findViewById<ViewGroup>(R.id.refresh)
            // After a further pull up at the total, every child of the refresh layout except the
            // list must be hidden.
            assertTrue((0 until refresh.childCount).map { refresh.getChildAt(it) }.filter { it !is RecyclerView }.all { it.visibility == View.GONE })
        } finally {
            backend.posts.removeAll(more)
        }
    }
}
