/*
 * Robolectric tests of how MainActivity keeps a session. They check that it loads the signed-in
 * user and switches among its four tabs, and that an expired token or a frozen account empties the
 * saved token and raises an alert whose confirm button starts LoginActivity. They also cover the
 * second back press that closes the screen and the request signature that the backend insists on.
 * Each test signs in its own phone number through AppTest's helpers before opening MainActivity.
 * notTheFirstRun runs before every test.
 */
package com.obnoria.hyxad

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import com.obnoria.hyxad.activity.LoginActivity
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.fragment.HomeFragment
import com.obnoria.hyxad.fragment.PersonalFragment
import com.obnoria.hyxad.fragment.PublishFragment
import com.obnoria.hyxad.fragment.ShareFragment
import com.obnoria.module.utils.OssUtils
import com.obnoria.module.utils.SharePreUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SessionTest : AppTest() {

    @Before
    fun notTheFirstRun() {
        // The saved isfirst flag is false before every test, whatever order the tests run in.
        SharePreUtils.saveBool(app, "isfirst", false)
    }

    /**
     * Gives the most recent dialog that is still showing and holds a tv_sure view, or null if
     * there is none. Dialogs that were shown earlier in the test and then dismissed are skipped by
     * the isShowing check.
     */
    private fun alert(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tv_sure) != null }

    /** The bucket that the decrypted upload voucher gave OssUtils. */
    private fun bucket() = OssUtils::class.java.getDeclaredField("bucketName").apply { isAccessible = true }.get(OssUtils.get())

    @Test
    fun theMainScreenLoadsTheSessionAndSwitchesTabs() {
        signIn("13900000031")
        val main = open(MainActivity::class.java)
        // All three values come in asynchronously after the screen opens. The bucket name is read
        // from OssUtils' private field by bucket().
        waitUntil { MyApp.userBean?.phone == "13900000031" && app.verifyIdentity == 1 && bucket() == "hyx-media" }
        val tabs = listOf(R.id.rb1 to HomeFragment::class.java, R.id.rb2 to PublishFragment::class.java,
            R.id.rb3 to ShareFragment::class.java, R.id.rb4 to PersonalFragment::class.java)
        for ((radio, fragment) in tabs) {
            click(main, radio)
            // Only fragments of the four tab classes count, so other fragments in the manager
            // cannot break the check. Exactly one of them must be visible after each tap.
            val shown = main.supportFragmentManager.fragments.filter { !it.isHidden && tabs.any { tab -> tab.second == it.javaClass } }
            assertEquals(listOf(fragment.name), shown.map { it.javaClass.name })
        }
    }

    @Test
    fun anAnswer401ClearsTheTokenAndLeadsBackToSignIn() {
        signIn("13900000032")
        // A controller rather than open(), so that the test can pause and resume the same activity
        // later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { MyApp.userBean?.phone == "13900000032" }
        // The app shows its dialog for the first 401 or 441 after 500 ms without one: late answers of the test before go first.
        Thread.sleep(600)
        // Runs whatever the main looper has queued so far. The second sleep then gives a further
        // quiet spell longer than 500 ms before this test's own 401.
        ShadowLooper.idleMainLooper()
        Thread.sleep(600)
        // Signs the user in afresh at the backend while the app keeps its saved token. The resume
        // below then makes the screen send requests, and the test expects the alert and an emptied
        // token.
        backend.signIn(backend.userByPhone("13900000032"))
        controller.pause().resume()
        waitUntil { alert() != null }
        assertEquals("", savedToken())
        click(alert()!!.findViewById<View>(R.id.tv_sure))
        // nextStartedActivity takes the most recent started intent, which must be the one fired by
        // the alert's confirm button.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun aFrozenAccountIsAnswered441AndSignedOut() {
        signIn("13900000033")
        backend.freeze("13900000033")
        open(MainActivity::class.java)
        // There is no assertion after this: the test passes only once both the alert and the
        // emptied token have been seen.
        waitUntil { alert() != null && savedToken() == "" }
    }

    @Test
    fun theSecondBackPressWithinTwoSecondsLeaves() {
        signIn("13900000034")
        val main = open(MainActivity::class.java)
        // Calls onKeyDown directly with a null event. The first press only shows the toast and
        // leaves the activity open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        toast("再按一次退出")
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertTrue(main.isFinishing)
    }

    @Test
    fun everyRequestIsSignedAndAnUnsignedOneIsRefused() {
        // The same Request object goes to both clients, so the only difference between the two
        // calls is the client that sends it.
        val request = Request.Builder().url(backend.address() + "/svc/commonApi/getSysCode?codeKey=is_valid_cert").build()
        assertEquals(200, IHttpManager.httpClient.newCall(request).execute().code())
        // A plain OkHttpClient adds no signature, and the backend refuses the request with 411.
        assertEquals(411, OkHttpClient().newCall(request).execute().code())
    }
}
