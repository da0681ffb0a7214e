/*
 * Exercises the login screen's two tabs, SMS code and password, against the test backend. Each
 * test opens LoginActivity, types, clicks, and then either follows into MainActivity or checks the
 * toast that a refused input brings. A successful login is checked two ways: against
 * MyApp.userBean, and against the user the backend finds for the saved token.
 */
package com.obnoria.hyxad

import com.obnoria.hyxad.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    @Test
    fun logsInWithTheSmsCode() {
        // The phone is registered first, because asking for a code for an unknown number is
        // refused.
        backend.addUser("13900000001", "123456")
        val login = open(LoginActivity::class.java)
        type(login, R.id.editPhone, "13900000001")
        click(login, R.id.tvGetValidCode)
        waitUntil { backend.lastCode("13900000001") != null }
        type(login, R.id.editValidCode, backend.lastCode("13900000001"))
        click(login, R.id.tvToLogin)
        val main = follow(login, MainActivity::class.java)
        // Both the in-memory user and the stored token must lead to the same backend user id.
        assertEquals(backend.userByPhone("13900000001").get("id").asString, MyApp.userBean?.id)
        assertEquals(MyApp.userBean?.id, backend.userByToken(savedToken()).get("id").asString)
    }

    @Test
    fun logsInWithThePasswordAndRefusesAWrongOne() {
        backend.addUser("13900000006", "pass123")
        val login = open(LoginActivity::class.java)
        // Switches to the password tab before the password is typed.
        click(login, R.id.tvPwdLogin)
        type(login, R.id.editPhone, "13900000006")
        type(login, R.id.editPwd, "pass124")
        click(login, R.id.tvToLogin)
        toast("账号或密码错误")
        // The login screen stays open after the refusal, so the right password goes into the same
        // field.
        type(login, R.id.editPwd, "pass123")
        click(login, R.id.tvToLogin)
        follow(login, MainActivity::class.java)
        assertEquals("13900000006", backend.userByToken(savedToken()).get("phone").asString)
    }

    @Test
    fun checksTheFieldsOfBothTabs() {
        val login = open(LoginActivity::class.java)
        // The checks build on each other in this order: empty phone, short phone, missing code,
        // then an unregistered phone, then the password tab's empty and too-short password. Each
        // step leaves the fields as the next one needs them.
        click(login, R.id.tvToLogin).also { toast("请输入手机号") }
        type(login, R.id.editPhone, "1390000")
        click(login, R.id.tvGetValidCode).also { toast("请输入正确的手机号") }
        type(login, R.id.editPhone, "13900000007")
        click(login, R.id.tvToLogin).also { toast("请输入验证码") }
        // 13900000007 is never added to the backend, so its code request is refused.
        click(login, R.id.tvGetValidCode).also { toast("该手机号未注册") }
        click(login, R.id.tvPwdLogin)
        click(login, R.id.tvToLogin).also { toast("请输入密码") }
        type(login, R.id.editPwd, "12345")
        // Five characters, one below the minimum that the message names.
        click(login, R.id.tvToLogin).also { toast("密码最少为6位数") }
    }
}
