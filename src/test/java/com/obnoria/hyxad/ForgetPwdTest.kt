/*
 * Drives password recovery end to end, starting from the login screen's password tab. The security
 * answers and mail address are put straight into the backend's user object. Each screen is then
 * reached from the one before through follow, filled in and submitted. The last check reads the
 * new password from that same object.
 */
package com.obnoria.hyxad

import com.google.gson.JsonObject
import com.obnoria.hyxad.activity.ChangePwdActivity
import com.obnoria.hyxad.activity.ForgetPwdActivity
import com.obnoria.hyxad.activity.LoginActivity
import com.obnoria.hyxad.activity.VerifyidentityActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgetPwdTest : AppTest() {

    @Test
    fun resetsTheLoginPasswordWithTheSecurityAnswersAndAnEmailCode() {
        val user = backend.addUser("13900000021", "old123")
        // Keys 1, 3 and 5 are used, not 1 to 3, and the three answer fields below are typed in
        // that same order.
        user.add("answers", JsonObject().apply { addProperty("1", "张三"); addProperty("3", "北京"); addProperty("5", "红色") })
        user.addProperty("mail", "u21@mail.example")

        val login = open(LoginActivity::class.java)
        click(login, R.id.tvPwdLogin)
        click(login, R.id.tvForget)
        val forget = follow(login, ForgetPwdActivity::class.java)
        type(forget, R.id.editPhone, "13900000021")
        click(forget, R.id.tvNext)
        val verify = follow(forget, VerifyidentityActivity::class.java)
        // Typing waits until the questions have loaded and the third label shows.
        waitUntil { text(verify, R.id.tvQuestionName3) == "3.您最喜欢的颜色是？" }
        type(verify, R.id.editAnswer1, "张三")
        type(verify, R.id.editAnswer2, "北京")
        type(verify, R.id.editAnswer3, "红色")
        type(verify, R.id.editEmail, "u21@mail.example")
        click(verify, R.id.tvGetValidCode)
        waitUntil { backend.lastCode("u21@mail.example") != null }
        // The code is read from the backend, not from the screen, once the request has reached it.
        type(verify, R.id.editValidCode, backend.lastCode("u21@mail.example"))
        click(verify, R.id.tvNext)
        val change = follow(verify, ChangePwdActivity::class.java)
        type(change, R.id.editPwd, "new456")
        type(change, R.id.editPwd2, "new456")
        click(change, R.id.tvSubmit)
        toast("修改成功")
        // This reads the same JsonObject that addUser returned, so the change shows without
        // fetching the user again.
        assertEquals("new456", user.get("password").asString)
    }
}
