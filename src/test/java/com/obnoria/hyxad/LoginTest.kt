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
        backend.addUser("13900000001", "123456")
        val login = open(LoginActivity::class.java)
        type(login, R.id.editPhone, "13900000001")
        click(login, R.id.tvGetValidCode)
        waitUntil { backend.lastCode("13900000001") != null }
        type(login, R.id.editValidCode, backend.lastCode("13900000001"))
        click(login, R.id.tvToLogin)
        val main = follow(login, MainActivity::class.java)
        assertEquals(backend.userByPhone("13900000001").get("id").asString, MyApp.userBean?.id)
        assertEquals(MyApp.userBean?.id, backend.userByToken(savedToken()).get("id").asString)
    }
}
