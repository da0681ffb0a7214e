/*
 * Exercises the account-security screens against the backend. The scenarios are changing the bound
 * phone with two SMS codes or with the password and security answers, changing the login password,
 * and setting security questions and an email. Others set, change and reset the pay password, and
 * check the safety centre's markers for what is unset. Where a screen reads the signed-in user
 * from MyApp.userBean, tests first edit the backend's user JsonObject (adding answers or a mail
 * address) and then rebuild the bean from it with Gson, so the screen and the backend see the same
 * data. Codes are read from backend.lastCode after each request, and toasts confirm the outcomes.
 */
package com.obnoria.hyxad

import com.google.gson.Gson
import com.google.gson.JsonObject
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.hyxad.activity.ChangePwdActivity
import com.obnoria.hyxad.activity.personal.safety.BindEmailActivity
import com.obnoria.hyxad.activity.personal.safety.ChangePersonalPwdActivity
import com.obnoria.hyxad.activity.personal.safety.SafetyCenterActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import com.obnoria.hyxad.activity.personal.safety.PayPwdChangeNextActivity
import com.obnoria.hyxad.activity.personal.safety.VerificationPayPwdActivity
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.activity.personal.safety.ChangeBindPhoneActivity
import com.obnoria.hyxad.activity.personal.safety.ChangePhoneActivity
import com.obnoria.hyxad.activity.personal.safety.VerificationBindPhoneActivity
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import com.obnoria.hyxad.activity.personal.safety.ChangePwdNewActivity
import com.obnoria.hyxad.activity.personal.safety.PayPwdChangeActivity
import com.obnoria.hyxad.activity.personal.safety.PayPwdSettingActivity
import com.obnoria.hyxad.activity.personal.safety.SecretSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityTest : AppTest() {

    private fun user(phone: String) = backend.userByPhone(phone)

    @Test
    fun changesTheBoundPhoneWithBothSmsCodes() {
        signIn("13900000051")
        val screen = open(ChangeBindPhoneActivity::class.java)
        type(screen, R.id.editPhone, "13900000051")
        click(screen, R.id.tvGetValidCode)
        type(screen, R.id.editNewPhone, "13900000052")
        click(screen, R.id.tvGetNewValidCode)
        // Both codes are requested before waiting, so one wait covers both sends.
        waitUntil { backend.lastCode("13900000051") != null && backend.lastCode("13900000052") != null }
        type(screen, R.id.editValidCode, backend.lastCode("13900000051"))
        type(screen, R.id.editNewValidCode, backend.lastCode("13900000052"))
        click(screen, R.id.btnRegister)
        toast("修改成功")
        assertEquals("13900000052", backend.userByToken(savedToken()).get("phone").asString)
    }

    @Test
    fun changesTheBoundPhoneAfterProvingWhoIAmWithThePasswordAndTheAnswers() {
        signIn("13900000060", "pw6060")
        val user = user("13900000060")
        // Answers are keyed by question id, here 1, 3 and 5; the screen lists those questions in
        // that order.
        user.add("answers", JsonObject().apply { addProperty("1", "c1"); addProperty("3", "c3"); addProperty("5", "c5") })
        MyApp.userBean = Gson().fromJson(user, UserBean::class.java)
        val bound = open(ChangeBindPhoneActivity::class.java)
        click(bound, R.id.tvRetrieve)
        val verify = follow(bound, VerificationBindPhoneActivity::class.java)
        // The third label starting with "3." shows the questions are numbered by position and
        // loaded.
        waitUntil { text(verify, R.id.tvQuestionName3).startsWith("3.") }
        type(verify, R.id.editPwd, "pw6060")
        type(verify, R.id.editPwd2, "pw6060")
        type(verify, R.id.editAnswer1, "c1")
        // The answers go in the order of their question ids: c3 belongs to the second listed
        // question.
        type(verify, R.id.editAnswer2, "c3")
        type(verify, R.id.editAnswer3, "c5")
        click(verify, R.id.tvNext)
        val change = follow(verify, ChangePhoneActivity::class.java)
        type(change, R.id.editNewPhone, "13900000061")
        click(change, R.id.tvGetNewValidCode)
        waitUntil { backend.lastCode("13900000061") != null }
        type(change, R.id.editNewValidCode, backend.lastCode("13900000061"))
        click(change, R.id.tvSubmit)
        toast("修改成功")
        // The backend changed the same JsonObject read before, so the new phone is visible on it.
        assertEquals("13900000061", user.get("phone").asString)
    }

    @Test
    fun theVerificationScreensOfferToSetWhatIsMissing() {
        signIn("13900000062")
        MyApp.userBean = Gson().fromJson(user("13900000062"), UserBean::class.java)
        val verify = open(VerificationBindPhoneActivity::class.java)
        // This user has no security answers, so the screen opens with a dialog offering to set
        // them.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("还未绑定密保问题，立即绑定？", dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        // The answer fields stay disabled while no questions are bound.
        assertFalse(verify.findViewById<EditText>(R.id.editAnswer1).isEnabled)
        // Accepting opens SecretSettingActivity.
        click(dialog.findViewById(R.id.tvComplete))
        follow(verify, SecretSettingActivity::class.java)
        // The email route of the same screen is refused for an address no user has bound.
        type(verify, R.id.editEmail, "nobody62@mail.example")
        click(verify, R.id.tvGetValidCode)
        toast("该邮箱未绑定")
    }

    @Test
    fun changesTheLoginPasswordAndRefusesAWrongOldOne() {
        signIn("13900000053", "old123")
        val screen = open(ChangePwdNewActivity::class.java)
        type(screen, R.id.editOldPwd, "bad123")
        type(screen, R.id.editPwd, "new123")
        type(screen, R.id.editPwd2, "new123")
        click(screen, R.id.tvSubmit)
        // After the refusal only the old password is retyped; the new ones stay from the first
        // attempt.
        toast("旧密码错误")
        type(screen, R.id.editOldPwd, "old123")
        click(screen, R.id.tvSubmit)
        toast("修改成功")
        assertEquals("new123", user("13900000053").get("password").asString)
    }

    @Test
    fun setsTheSecurityQuestionsAndBindsAnEmail() {
        signIn("13900000054")
        val questions = open(SecretSettingActivity::class.java)
        waitUntil { text(questions, R.id.tvProblem3).isNotEmpty() }
        type(questions, R.id.editAnswer1, "a1")
        type(questions, R.id.editAnswer2, "a2")
        type(questions, R.id.editAnswer3, "a3")
        click(questions, R.id.tvSubmit)
        toast("设置成功")
        // Answers are compared as a set, because their keys are question ids, not positions.
        assertEquals(setOf("a1", "a2", "a3"), user("13900000054").getAsJsonObject("answers").entrySet().map { it.value.asString }.toSet())
        // Saving answers also sets perfectSecurity.
        assertTrue(user("13900000054").get("perfectSecurity").asBoolean)

        val mail = open(BindEmailActivity::class.java)
        type(mail, R.id.editEmail, "u54@mail.example")
        click(mail, R.id.tvGetValidCode)
        waitUntil { backend.lastCode("u54@mail.example") != null }
        type(mail, R.id.editValidCode, backend.lastCode("u54@mail.example"))
        click(mail, R.id.tvSubmit)
        toast("绑定成功")
        assertEquals("u54@mail.example", user("13900000054").get("mail").asString)
    }

    @Test
    fun setsAndChangesThePayPassword() {
        signIn("13900000055")
        val set = open(PayPwdSettingActivity::class.java)
        type(set, R.id.editPwd, "123456")
        // A mismatch is refused before anything is stored.
        type(set, R.id.editPwd2, "123457")
        click(set, R.id.tvSubmit)
        toast("两次输入密码不一致")
        type(set, R.id.editPwd2, "123456")
        click(set, R.id.tvSubmit)
        toast("设置成功")
        assertEquals("123456", user("13900000055").get("payPassword").asString)

        val change = open(PayPwdChangeActivity::class.java)
        type(change, R.id.editOldPwd, "654321")
        type(change, R.id.editPwd, "112233")
        type(change, R.id.editPwd2, "112233")
        click(change, R.id.tvSubmit)
        // A wrong old pay password is refused and the stored one stays.
        toast("支付密码错误")
        type(change, R.id.editOldPwd, "123456")
        click(change, R.id.tvSubmit)
        toast("修改成功")
        assertEquals("112233", user("13900000055").get("payPassword").asString)
    }

    @Test
    fun resetsAForgottenPayPasswordWithTheSmsCodeAndTheAnswersOnce() {
        signIn("13900000056")
        val user = user("13900000056")
        // The answers for ids 2, 4 and 6 are typed below in that order.
        user.add("answers", JsonObject().apply { addProperty("2", "b2"); addProperty("4", "b4"); addProperty("6", "b6") })
        MyApp.userBean = Gson().fromJson(user, UserBean::class.java)
        val verify = open(VerificationPayPwdActivity::class.java)
        // Waits until the question texts have loaded before answering.
        waitUntil { text(verify, R.id.tvQuestionName3).contains("宠物") }
        type(verify, R.id.editPhone, "13900000056")
        click(verify, R.id.tvGetPhoneValidCode)
        waitUntil { backend.lastCode("13900000056") != null }
        type(verify, R.id.editCode, backend.lastCode("13900000056"))
        type(verify, R.id.editAnswer1, "b2")
        type(verify, R.id.editAnswer2, "b4")
        type(verify, R.id.editAnswer3, "b6")
        click(verify, R.id.tvNext)
        // Peeks at the launch without taking it, keeping the intent so the same step can be
        // replayed later.
        val intent = org.robolectric.Shadows.shadowOf(verify).also { s -> waitUntil { s.peekNextStartedActivity() != null } }.peekNextStartedActivity()
        val next = follow(verify, PayPwdChangeNextActivity::class.java)
        type(next, R.id.editPwd, "778899")
        type(next, R.id.editPwd2, "778899")
        click(next, R.id.tvSubmit)
        toast("修改成功")
        assertEquals("778899", user.get("payPassword").asString)
        // Reopening the next step with the already used intent must fail: the proof of identity
        // works only once.
        val again = open(PayPwdChangeNextActivity::class.java, intent)
        type(again, R.id.editPwd, "111111")
        type(again, R.id.editPwd2, "111111")
        click(again, R.id.tvSubmit)
        toast("身份验证已失效，请重新验证")
        assertEquals("778899", user.get("payPassword").asString)
    }

    @Test
    fun resetsTheLoginPasswordSignedInWithTheSmsCodeAndAnEmailCode() {
        signIn("13900000058", "old123")
        val user = user("13900000058")
        // The mail must be on the user before the bean is rebuilt, because the screen needs an
        // email code for a bound address.
        user.addProperty("mail", "u58@mail.example")
        MyApp.userBean = Gson().fromJson(user, UserBean::class.java)
        val verify = open(ChangePersonalPwdActivity::class.java)
        type(verify, R.id.editPhone, "13900000058")
        click(verify, R.id.tvGetPhoneValidCode)
        type(verify, R.id.editEmail, "u58@mail.example")
        click(verify, R.id.tvGetValidCode)
        // Phone and email codes are both requested before one wait covers them.
        waitUntil { backend.lastCode("13900000058") != null && backend.lastCode("u58@mail.example") != null }
        type(verify, R.id.editPhoneCode, backend.lastCode("13900000058"))
        type(verify, R.id.editValidCode, backend.lastCode("u58@mail.example"))
        click(verify, R.id.tvNext)
        val change = follow(verify, ChangePwdActivity::class.java)
        type(change, R.id.editPwd, "new789")
        type(change, R.id.editPwd2, "new789")
        click(change, R.id.tvSubmit)
        toast("修改成功")
        assertEquals("new789", user.get("password").asString)
    }

    @Test
    fun theSafetyCentreMarksWhatIsNotSetYet() {
        signIn("13900000059")
        MyApp.userBean = Gson().fromJson(user("13900000059"), UserBean::class.java)
        // The centre stays alive through the pay-password change, so the same list can be checked
        // before and after.
        val centre = Robolectric.buildActivity(SafetyCenterActivity::class.java).setup()
        val list = centre.get().findViewById<RecyclerView>(R.id.rvList)
        // Reads the red markers of adapter rows 2, 3 and 4; all three are on for a new user.
        fun marks() = (2..4).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.vRed).visibility == View.VISIBLE }
        assertEquals(listOf(true, true, true), marks())
        val set = open(PayPwdSettingActivity::class.java)
        type(set, R.id.editPwd, "246810")
        type(set, R.id.editPwd2, "246810")
        click(set, R.id.tvSubmit)
        toast("设置成功")
        // Pausing and resuming makes the centre refresh, and idling the main looper runs the work
        // that refresh posts, so the third marker turns off once the pay password is set.
        centre.pause().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(true, true, false), marks())
    }
}
