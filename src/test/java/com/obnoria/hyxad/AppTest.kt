package com.obnoria.hyxad

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.blankj.utilcode.util.ActivityUtils
import com.obnoria.hyxad.activity.publish.AddressAreaActivity
import com.obnoria.module.custom.TitleView
import com.obnoria.module.enumer.Constance
import com.obnoria.module.http.ShareUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * What the app tests share: the backend stand-in on this machine, which the app is pointed at, and
 * ways to use the screens as a person would.
 */
abstract class AppTest {

    val backend: Backend = Backend.shared().also { System.setProperty("hyxad.host", it.address()) }
    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    /** The screens of the tests before stay subscribed to the app's default EventBus and in the list of
     * open screens that the app shows its dialogs on: each test starts with a new bus and with them finished. */
    @Before
    fun closeEarlierScreens() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        ActivityUtils.finishAllActivities()
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Waits for [from] to start a screen, then opens it as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return open(type, intent)
    }

    /** Lets the app's requests and the main thread run until [done] holds (at most 10 s). */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Waits for the toast with this text (the app's toasts carry their text in a view of their own). */
    fun toast(text: String) = waitUntil { texts(ShadowToast.getLatestToast()?.view).contains(text) }

    /** Chooses 北京市-北京市市辖区-朝阳区 on the area screen that [screen]'s area row [row] opens, as a person does. */
    fun chooseChaoyang(screen: Activity, row: Int) {
        click(screen, row)
        val area = follow(screen, AddressAreaActivity::class.java)
        listOf("北京市", "市", "北京市市辖区", "区", "朝阳区").forEach { tap(area, it) }
        click(area.findViewById<TitleView>(R.id.titleView).btnRightText)
    }

    /** A view and all the views under it. */
    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Taps what reads [text] on [screen] (a row or a tab), once it shows. */
    fun tap(screen: Activity, text: String) {
        fun shown() = views(screen.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
        waitUntil { shown() != null }
        click(generateSequence(shown()!!) { it.parent as? View }.first { it.hasOnClickListeners() })
    }

    fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /** Clicks as a person does: the app ignores a click that comes within 500 ms of the one before. */
    fun click(view: View) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(maxOf(0L, lastClick + 520 - System.currentTimeMillis()))
        view.performClick()
        lastClick = System.currentTimeMillis()
        ShadowLooper.idleMainLooper()
    }

    fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    companion object {
        private var lastClick = 0L
    }

    fun savedToken(): String = ShareUtils.getContent(app, Constance.TOKEN.v2, "")

    /** Signs a user in as LoginActivity does, without the screens. */
    fun signIn(phone: String, password: String = "123456") {
        val user = backend.userByPhone(phone) ?: backend.addUser(phone, password)
        ShareUtils.saveContent(app, Constance.TOKEN.v2, backend.signIn(user))
    }

    /** The keys that the uploads of files named [names] are stored under (the upload's time, then the name), joined as the app sends them. */
    fun uploaded(vararg names: String) = Regex(names.joinToString(",") { "\\d+_" + Regex.escape(it) })

    /** Asks [list] for more once while the backend fails [route] (HTTP 502), then again once it answers. */
    fun loadMoreAfterAFailure(page: View, list: Int, route: String) {
        backend.failing = route
        try {
            pull(page, list, down = false)
            toast("请检查网络连接")
        } finally {
            backend.failing = null
        }
        pull(page, list, down = false)
    }

    /** Drags [list] down (refresh) or, scrolled to its end, up (load more) by 200 px, as a person does. */
    fun pull(page: View, list: Int, down: Boolean) {
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refresh)
        if (!down) page.findViewById<RecyclerView>(list).run { scrollToPosition(adapter!!.itemCount - 1) }
        ShadowLooper.idleMainLooper()
        // Rows whose pictures came in since may have grown, so the end is reached by scrolling past it.
        if (!down) page.findViewById<RecyclerView>(list).scrollBy(0, 100_000)
        val t = SystemClock.uptimeMillis()
        val y = refresh.height / 2f
        val dy = if (down) 200f else -200f
        for ((action, to) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y + to, 0))
        }
    }
}
