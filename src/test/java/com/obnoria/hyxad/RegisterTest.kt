/*
 * Covers registration: reaching the screen from the sign-in screen's link, the order in which the
 * form's checks fire, and the refusals of a wrong SMS code and of a phone already registered.
 * register fills every field and submits, so each call in checksTheFieldsInOrder varies one field
 * from an otherwise valid set and expects that check's toast.
 */
package com.obnoria.hyxad

import com.obnoria.hyxad.activity.LoginActivity
import com.obnoria.hyxad.activity.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterTest : AppTest() {

    /**
     * confirm defaults to the password, and agree taps the consent row, so by default only phone
     * and code decide the outcome.
     */
    private fun register(phone: String, code: String, password: String = "abc123", confirm: String = password, agree: Boolean = true): RegisterActivity {
        val screen = open(RegisterActivity::class.java)
        type(screen, R.id.editPhone, phone)
        type(screen, R.id.editValidCode, code)
        type(screen, R.id.editPwd, password)
        type(screen, R.id.editPwd2, confirm)
        if (agree) click(screen, R.id.linAgree)
        click(screen, R.id.btnRegister)
        return screen
    }

    @Test
    fun registersFromTheSignInScreenAndOpensTheMainScreen() {
        val login = open(LoginActivity::class.java)
        // The link is a ClickableSpan inside the text; the last span is invoked directly with the
        // view, since a plain click on the TextView would not reach the span.
        login.findViewById<android.widget.TextView>(R.id.tvToRegister).text.let { text ->
            (text as android.text.Spanned).getSpans(0, text.length, android.text.style.ClickableSpan::class.java).last()
                .onClick(login.findViewById(R.id.tvToRegister))
        }
        val screen = follow(login, RegisterActivity::class.java)
        type(screen, R.id.editPhone, "13900000002")
        click(screen, R.id.tvGetValidCode)
        // The code the backend issued is read back and typed, as a user would copy it from the
        // SMS.
        waitUntil { backend.lastCode("13900000002") != null }
        type(screen, R.id.editValidCode, backend.lastCode("13900000002"))
        type(screen, R.id.editPwd, "abc123")
        type(screen, R.id.editPwd2, "abc123")
        click(screen, R.id.linAgree)
        click(screen, R.id.btnRegister)
        // Success is shown by MainActivity being launched, not by a toast.
        waitUntil { shadowOf(screen).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        // The token saved at sign-up must belong to the new user with the typed password.
        val user = backend.userByToken(savedToken())
        assertEquals("13900000002", user.get("phone").asString)
        assertEquals("abc123", user.get("password").asString)
        assertEquals(user.get("id").asString, MyApp.userBean?.id)
    }

    @Test
    fun checksTheFieldsInOrder() {
        register("", "1").also { toast("请输入手机号") }
        register("12345", "1").also { toast("请输入正确的手机号") }
        register("13900000003", "").also { toast("请输入验证码") }
        register("13900000003", "1", "").also { toast("请输入密码") }
        // "abc12" has five characters, one short of the six required.
        register("13900000003", "1", "abc12", "abc12").also { toast("密码最少为6位数") }
        register("13900000003", "1", "abc123", "abc124").also { toast("两次输入密码不一致") }
        register("13900000003", "1", agree = false).also { toast("请选择同意用户协议和隐私政策") }
        // None of the failed attempts created the account.
        assertNull(backend.userByPhone("13900000003"))
    }

    @Test
    fun refusesAWrongSmsCodeAndAPhoneAlreadyRegistered() {
        val screen = open(RegisterActivity::class.java)
        type(screen, R.id.editPhone, "13900000004")
        click(screen, R.id.tvGetValidCode)
        waitUntil { backend.lastCode("13900000004") != null }
        // Picks a six-digit code that cannot equal the issued one.
        val wrong = if (backend.lastCode("13900000004") == "000000") "111111" else "000000"
        register("13900000004", wrong)
        toast("验证码错误")
        assertNull(backend.userByPhone("13900000004"))
        backend.addUser("13900000005", "123456")
        val again = open(RegisterActivity::class.java)
        type(again, R.id.editPhone, "13900000005")
        click(again, R.id.tvGetValidCode)
        // The registered phone is refused as soon as a code is requested.
        toast("该手机号已注册")
    }
}
