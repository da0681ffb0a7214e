/*
 * Covers the first run of the app: the privacy dialog, the agreement pages opened by type, and the
 * update check with its download. Dialogs are found through Robolectric's list of shown dialogs,
 * and web content through the last data loaded into a web view. The backend log counts update
 * checks, so a test can wait for the app to have started. Tests that change backend data restore
 * it in finally.
 */
package com.obnoria.hyxad

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.obnoria.hyxad.activity.WebActivity
import com.obnoria.module.custom.CusWebview
import com.obnoria.module.utils.SharePreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The privacy policy on first run, the agreement pages, and the update check. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest : AppTest() {

    /**
     * Empty until data is loaded, so the waits below keep polling.
     */
    private fun loaded(web: CusWebview) = shadowOf(web).lastLoadDataWithBaseURL?.data ?: ""

    @Test
    fun showsThePrivacyPolicyOnceOnTheFirstRun() {
        // "isfirst" is left unset here, so the first-run dialog is expected.
        signIn("13900000041")
        open(MainActivity::class.java)
        // The privacy dialog is the one holding a tvAlert view.
        waitUntil { ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.tvAlert) != null } }
        val dialog = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.tvAlert) != null }
        assertTrue(loaded(dialog.findViewById(R.id.webView)).contains("隐私政策"))
        // With true as the default, reading false proves the flag was saved.
        assertFalse(SharePreUtils.getBool(app, "isfirst", true))
        // Only dialogs shown after this count belong to the second start.
        val before = ShadowDialog.getShownDialogs().size
        open(MainActivity::class.java)
        // A second update check shows that the second MainActivity has finished starting up.
        waitUntil { backend.log.count { it == "update check" } >= 2 }
        assertFalse(ShadowDialog.getShownDialogs().drop(before).any { it.findViewById<View>(R.id.tvAlert) != null })
    }

    @Test
    fun opensTheUserAgreementAndThePrivacyPolicy() {
        // Type 1 and type 2 each must give their own title and content.
        for ((type, title, text) in listOf(Triple(1, "用户协议", "红包在发布时从余额中扣除"), Triple(2, "隐私政策", "我们只收集"))) {
            val page = open(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("type", type))
            assertEquals(title, text(page, R.id.tvTitle))
            waitUntil { loaded(page.findViewById(R.id.webView)).contains(text) }
        }
    }

    @Test
    fun offersANewerVersionAndDownloadsIt() {
        SharePreUtils.saveBool(app, "isfirst", false)
        signIn("13900000042")
        val main = open(MainActivity::class.java)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否升级到1.0.1版本？", shadowOf(dialog).title.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The download is done once an activity is started with the APK MIME type.
        waitUntil { shadowOf(app).peekNextStartedActivity()?.type == "application/vnd.android.package-archive" }
        val apk = File(main.externalCacheDir, "update.apk")
        assertEquals("package 1.0.1", apk.readText())
    }

    @Test
    fun theSameVersionOffersNothing() {
        SharePreUtils.saveBool(app, "isfirst", false)
        val update = backend.data.getAsJsonObject("appUpdate")
        update.addProperty("new_version", "1.0")
        try {
            signIn("13900000043")
            // Counted first, so the wait below needs a new check.
            val checks = backend.log.count { it == "update check" }
            open(MainActivity::class.java)
            waitUntil { backend.log.count { it == "update check" } > checks }
            // Gives a dialog posted after the response time to appear before asserting that none
            // did.
            repeat(20) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(20) }
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        } finally {
            // Restored to the 1.0.1 that offersANewerVersionAndDownloadsIt expects.
            update.addProperty("new_version", "1.0.1")
        }
    }
}
